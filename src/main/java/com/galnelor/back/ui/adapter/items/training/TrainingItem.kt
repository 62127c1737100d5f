/*
 * Renders one training of a program as a Groupie card and forwards card taps and download-icon
 * taps to the caller's TrainingItemListener. SettingsPreferences.isPro() decides both the lock
 * badge and whether cache controls appear at all. For pro users, VideoCacheManager is asked about
 * the video by training number and programId. That answer picks a downloaded icon, a progress bar,
 * or an enabled download button.
 */
package com.galnelor.back.ui.adapter.items.training

import android.view.View
import com.galnelor.back.R
import com.galnelor.back.model.cache.VideoCacheManager
import com.galnelor.back.model.data.Training
import com.galnelor.back.model.preference.SettingsPreferences
import com.galnelor.back.utils.glide.GlideApp
import com.galnelor.back.utils.helpers.click
import com.galnelor.back.utils.helpers.gone
import com.galnelor.back.utils.helpers.visible
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.card_training.view.*

class TrainingItem(
    private val training: Training, val programId: String,
    private val listener: TrainingItemListener
) : Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.apply {
            tvTrainingTitle.text = training.title
            tvTrainingDescription.text = training.description
            tvDuration.text = training.duration
            GlideApp.with(context)
                .load(training.previewUrl)
                .placeholder(R.drawable.placeholder)
                .centerCrop()
                .into(ivTraining)
            // The level icon is chosen from training.number, and any number above 3 falls back to
            // ic_level_0.
            ivLevel.setImageResource(
                when (training.number) {
                    0 -> R.drawable.ic_level_0
                    1 -> R.drawable.ic_level_1
                    2 -> R.drawable.ic_level_2
                    3 -> R.drawable.ic_level_3
                    else -> R.drawable.ic_level_0
                }
            )
            // Pro users never see the lock, while other users see it only on trainings not marked
            // free.
            if (SettingsPreferences(context).isPro()) {
                ivLocked.visibility = View.GONE
            } else {
                ivLocked.visibility =
                    if (training.isFree) View.GONE else View.VISIBLE
            }
            if (SettingsPreferences(context).isPro()) {
                // Both controls are hidden and the icon disabled first because the card's views
                // are reused. Each branch below then re-shows only what its state needs.
                pbTrainingCache.gone()
                ivTrainingCache.gone()
                ivTrainingCache.isEnabled = false
                // States are checked in order: downloaded, then downloading, otherwise not cached.
                if (VideoCacheManager.isVideoDownloaded(
                        context,
                        training.number,
                        programId
                    )
                ) {
                    // The downloaded icon stays disabled from the reset above.
                    ivTrainingCache.setImageResource(R.drawable.ic_downloaded)
                    ivTrainingCache.visible()
                } else if (VideoCacheManager.isVideoDownloading(
                        training.number,
                        programId
                    )
                ) {
                    // While downloading, only the progress bar shows and the icon stays hidden.
                    pbTrainingCache.visible()
                } else {
                    ivTrainingCache.setImageResource(R.drawable.ic_download)
                    ivTrainingCache.visible()
                    // The icon is enabled only in this not-cached state.
                    ivTrainingCache.isEnabled = true
                }
            } else {
                // Non-pro users get neither the progress bar nor the icon.
                pbTrainingCache.gone()
                ivTrainingCache.gone()
            }
            // Both click handlers are set on every bind, whatever the cache state, and pass only
            // the Training, not programId.
            ivTrainingCache.click {
                listener.onDownloadTrainingClick(training)
            }
            vCard.click {
                listener.onTrainingClick(training)
            }
        }
    }

    override fun getLayout(): Int = R.layout.card_training

    // The item itself neither navigates nor downloads; both actions go through these callbacks.
    interface TrainingItemListener {
        fun onTrainingClick(training: Training)
        fun onDownloadTrainingClick(training: Training)
    }
}
