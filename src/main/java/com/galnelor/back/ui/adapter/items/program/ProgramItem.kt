/*
 * Binds one Program to a card in a Groupie list. The card shows the title and description and
 * loads the photo from Firebase Storage through Glide. A tap passes the program to the listener,
 * which decides what opens.
 */
package com.galnelor.back.ui.adapter.items.program

import com.galnelor.back.R
import com.galnelor.back.model.data.Program
import com.galnelor.back.utils.glide.GlideApp
import com.galnelor.back.utils.helpers.click
import com.google.firebase.storage.FirebaseStorage
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.card_program.view.*

class ProgramItem(
    private val program: Program,
    private val listener: ProgramEventListener
) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.apply {
            tvProgramTitle.text = program.title
            tvProgramDescription.text = program.description
            // program.photo has to be a Firebase Storage URL for getReferenceFromUrl, and Glide
            // can load the resulting reference only because App registered FirebaseImageLoader for
            // StorageReference.
            GlideApp.with(context)
                .load(FirebaseStorage.getInstance().getReferenceFromUrl(program.photo))
                .placeholder(R.drawable.placeholder)
                .centerCrop()
                .into(ivProgram)
            // Set again on every bind, so a recycled card reports the program it now shows, not
            // the one it showed before.
            vCard.click {
                listener.onProgramClick(program)
            }
        }
    }

    override fun getLayout(): Int = R.layout.card_program

    interface ProgramEventListener {
        fun onProgramClick(program: Program)
    }
}
