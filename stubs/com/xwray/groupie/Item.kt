// Stand-in for Groupie's Item and GroupieViewHolder (see GroupAdapter.kt).
package com.xwray.groupie

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class Item<VH : GroupieViewHolder> {
    abstract fun bind(viewHolder: VH, position: Int)

    abstract fun getLayout(): Int

    /** ItemTouchHelper directions in which the item may be swiped away; none by default. */
    open fun getSwipeDirs(): Int = 0

    @Suppress("UNCHECKED_CAST")
    open fun createViewHolder(itemView: View): VH = GroupieViewHolder(itemView) as VH
}

open class GroupieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var item: Item<*>? = null
        internal set

    val swipeDirs: Int get() = item?.getSwipeDirs() ?: 0
}
