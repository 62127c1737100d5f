/*
 * Shows one finished training session as a Groupie list card. Binding fills the name, duration,
 * photo, level icon and start–finish clock range from the held TrainingHistory, and the item lets
 * ItemTouchHelper swipe it leftward only.
 */
package com.galnelor.back.ui.adapter.items.training

import androidx.recyclerview.widget.ItemTouchHelper
import com.galnelor.back.R
import com.galnelor.back.model.data.TrainingHistory
import com.galnelor.back.utils.glide.GlideApp
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.card_training_history.view.*
import java.text.SimpleDateFormat
import java.util.Locale

class TrainingHistoryItem(val trainingHistory: TrainingHistory) : Item() {
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.apply {
            tvTrainingTitle.text = trainingHistory.trainingName
            tvDuration.text = trainingHistory.trainingDuration
            // Glide shows the placeholder until the photo loads, and centerCrop fills ivHistory.
            GlideApp.with(context)
                .load(trainingHistory.photo)
                .placeholder(R.drawable.placeholder)
                .centerCrop()
                .into(ivHistory)
            // Levels outside 0..3, such as 5 or -1, fall back to ic_level_0, the same icon as
            // level 0.
            ivLevel.setImageResource(
                when (trainingHistory.level) {
                    0 -> R.drawable.ic_level_0
                    1 -> R.drawable.ic_level_1
                    2 -> R.drawable.ic_level_2
                    3 -> R.drawable.ic_level_3
                    else -> R.drawable.ic_level_0
                }
            )
            // The 24-hour pattern keeps only the time of day, so a start at 09:05 and a finish at
            // 10:40 read "09:05 - 10:40" with no date.
            val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            val dateTime = "${dateFormat.format(trainingHistory.startDate)} - ${dateFormat.format(trainingHistory.finishDate)}"
            tvTrainingTime.text = dateTime
        }
    }

    override fun getLayout(): Int = R.layout.card_training_history

    // swipe to the left only
    override fun getSwipeDirs(): Int = ItemTouchHelper.LEFT
}
