// Stand-in for Groupie's Kotlin Android Extensions items (see ../GroupAdapter.kt): the item's views are
// reached through the holder's itemView.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

/**
 * No containerView here; the real holder implements LayoutContainer.
 */
open class GroupieViewHolder(itemView: View) : com.xwray.groupie.GroupieViewHolder(itemView)

abstract class Item : com.xwray.groupie.Item<GroupieViewHolder>() {
    override fun createViewHolder(itemView: View) = GroupieViewHolder(itemView)
}
