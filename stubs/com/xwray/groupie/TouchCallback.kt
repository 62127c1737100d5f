// Stand-in for Groupie's TouchCallback (see GroupAdapter.kt): swipes each item in the directions its
// getSwipeDirs gives.
package com.xwray.groupie

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

abstract class TouchCallback : ItemTouchHelper.SimpleCallback(0, 0) {
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        (viewHolder as GroupieViewHolder).swipeDirs
}
