/*
 * Shows the details of one training from a program loaded from Realm by program id and training
 * number, then fills in its name, description, duration, level icon and result list. It also
 * builds a collapsing toolbar with a preview image, back and pro buttons, and a download control
 * for the training's video. The program and training fields are set in onViewCreated, and bindData
 * and every styleCacheControls call read them, so those calls must come after that assignment. Pro
 * purchase and video download events from EventInteractor re-style the download control while the
 * fragment's lifecycle binding allows.
 */
package com.galnelor.back.ui.fragment.training

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.button.MaterialButton
import com.galnelor.back.R
import com.galnelor.back.Screens
import com.galnelor.back.model.cache.VideoCacheManager
import com.galnelor.back.model.data.Program
import com.galnelor.back.model.data.Training
import com.galnelor.back.model.event.ProBoughtEvent
import com.galnelor.back.model.event.VideoDownloadedEvent
import com.galnelor.back.model.event.VideoNotDownloadedEvent
import com.galnelor.back.model.interactor.EventInteractor
import com.galnelor.back.model.preference.SettingsPreferences
import com.galnelor.back.ui.fragment.BaseMvpFragment
import com.galnelor.back.utils.glide.GlideApp
import com.galnelor.back.utils.helpers.updateColor
import com.galnelor.back.utils.helpers.getDp
import com.galnelor.back.utils.helpers.makeStatusBarTranslucent
import com.galnelor.back.utils.helpers.showErrorToast
import com.galnelor.back.utils.helpers.click
import com.galnelor.back.utils.helpers.gone
import com.galnelor.back.utils.helpers.visible
import com.galnelor.back.utils.helpers.getString

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm

import org.koin.android.ext.android.inject

import ru.terrakok.cicerone.Router

class TrainingDetailedFragment : BaseMvpFragment() {

    companion object {
        const val TAG = "TrainingDetailedFragment"

        private const val ARG_PROGRAM_ID = "program id arg"
        private const val ARG_TRAINING_NUMBER = "training number arg"
        /**
         * Stores the program id and training number in the arguments bundle, and onViewCreated
         * reads them back from there.
         */
        fun newInstance(programId: String, trainingNumber: Int) = TrainingDetailedFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PROGRAM_ID, programId)
                putInt(ARG_TRAINING_NUMBER, trainingNumber)
            }
        }
    }

    private val router: Router by inject()
    private lateinit var program: Program
    private lateinit var training: Training

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_training_detailed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null arguments bundle or a missing program id throws here.
        val programId = arguments?.getString(ARG_PROGRAM_ID) ?: throw IllegalArgumentException()
        // Bundle.getInt returns 0 for a missing key, so the elvis throws only when arguments is
        // null. A missing number becomes 0 and fails later at the level lookup unless a level
        // numbered 0 exists.
        val trainingNumber = arguments?.getInt(ARG_TRAINING_NUMBER) ?: throw IllegalArgumentException()
        val realm = Realm.getDefaultInstance()
        // Looks the program up by its "id" field, and no match throws IllegalArgumentException.
        val program = realm.where(Program::class.java)
                .equalTo("id", programId)
                .findFirst() ?: throw IllegalArgumentException()
        this.program = program
        // Picks the level whose number equals the argument, and no such level throws
        // IllegalStateException.
        training = program.levels.find { it.number == trainingNumber } ?: throw IllegalStateException()

        bindData()
        // Replaces the navigation chain with the training screen for this program and training
        // number.
        view.findViewById<MaterialButton>(R.id.btStart).click {
            router.newRootChain(Screens.Programs.TrainingFragmentScreen(program.id, training.number))
        }

        // Any pro purchase or any video download success or failure re-styles the toolbar download
        // control. Observing on the main thread is needed because the handler changes views.
        Observable.merge(
            EventInteractor.getEventObservable<ProBoughtEvent>(),
            EventInteractor.getEventObservable<VideoDownloadedEvent>(),
            EventInteractor.getEventObservable<VideoNotDownloadedEvent>())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle<Any>())
            .subscribe {
                // Skipped while the toolbar is null, so an event that arrives before setupToolbar
                // changes nothing.
                toolbar?.styleCacheControls()
            }
    }

    /**
     * Uses view!!, so it must run only while the fragment's view exists, as it does from
     * onViewCreated.
     */
    private fun bindData() {
        view!!.findViewById<TextView>(R.id.tvTrainingName).text = training.title
        view!!.findViewById<TextView>(R.id.tvTrainingDescription).text = training.description
        view!!.findViewById<TextView>(R.id.tvDuration).text = training.duration
        // Numbers 1 to 3 get their own icon, and any other number, including 0 or a negative one,
        // gets the level 0 icon.
        val levelImageRes = when (training.number) {
            1 -> R.drawable.ic_level_1
            2 -> R.drawable.ic_level_2
            3 -> R.drawable.ic_level_3
            else -> R.drawable.ic_level_0
        }
        view!!.findViewById<ImageView>(R.id.ivLevel).setImageResource(levelImageRes)

        // Clearing first keeps a repeated bindData call from duplicating result rows.
        view!!.findViewById<LinearLayout>(R.id.vResultsContainer).removeAllViews()
        // The results field is one comma-separated string, so "core, balance" becomes two rows,
        // "Core" and "Balance". An empty string still gives one row with empty text, because
        // splitting "" yields a single empty element.
        training.results.split(",").forEach { result ->
            val resultView = layoutInflater.inflate(R.layout.view_result_item, view!!.findViewById<LinearLayout>(R.id.vResultsContainer), false)
            resultView.findViewById<TextView>(R.id.tvResult).text = result.trim().capitalize()
            view!!.findViewById<LinearLayout>(R.id.vResultsContainer).addView(resultView)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Drawing under the status bar is why setupToolbar pads the toolbar by the top window
        // inset.
        activity?.makeStatusBarTranslucent()
    }

    /**
     * Starts by hiding both controls and disabling the icon, so each branch only turns on what its
     * state needs. For pro users a downloaded video shows the done icon, still disabled, a running
     * download shows only the progress bar, and otherwise the download icon is shown and enabled.
     * Users who are not pro see neither control.
     */
    internal fun Toolbar.styleCacheControls() {
        val context = this.context
        if (SettingsPreferences(context).isPro()) {
            findViewById<ProgressBar>(R.id.pbTrainingCache).gone()
            findViewById<ImageView>(R.id.ivTrainingCache).gone()
            findViewById<ImageView>(R.id.ivTrainingCache).isEnabled = false
            if (VideoCacheManager.isVideoDownloaded(context, training.number, program.id)) {
                findViewById<ImageView>(R.id.ivTrainingCache).setImageResource(R.drawable.ic_downloaded)
                findViewById<ImageView>(R.id.ivTrainingCache).visible()
            } else if (VideoCacheManager.isVideoDownloading(training.number, program.id)) {
                findViewById<ProgressBar>(R.id.pbTrainingCache).visible()
            } else {
                findViewById<ImageView>(R.id.ivTrainingCache).setImageResource(R.drawable.ic_download)
                findViewById<ImageView>(R.id.ivTrainingCache).visible()
                findViewById<ImageView>(R.id.ivTrainingCache).isEnabled = true
            }
        } else {
            findViewById<ProgressBar>(R.id.pbTrainingCache).gone()
            findViewById<ImageView>(R.id.ivTrainingCache).gone()
        }
        // Each call sets a new click listener in place of the last one. Only one video may
        // download at a time, and otherwise the download starts and the controls are re-styled
        // after 200 ms so the downloading state can appear.
        findViewById<ImageView>(R.id.ivTrainingCache).click {
            if (VideoCacheManager.isSomethingDownloading(requireContext())) {
                this.getString(R.string.another_video_downloading).showErrorToast()
            } else {
                VideoCacheManager.downloadVideo(requireContext(), training, program.id)
                Handler().postDelayed({ this.styleCacheControls() }, 200)
            }
        }
    }

    override fun setupToolbar(appBar: AppBarLayout): Toolbar {
        val toolbarView = layoutInflater.inflate(R.layout.toolbar_training, appBar, false)
        val toolbar = toolbarView.findViewById<Toolbar>(R.id.toolbar)
        val collapsingToolbar = toolbarView.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
        val backButton = toolbarView.findViewById<ImageView>(R.id.btBack)

        // Resets the app bar to offset 0, then feeds a one-pixel nested pre-scroll through its
        // behavior. This is skipped when the app bar has no behavior.
        val behavior = (appBar.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.Behavior?
        behavior?.let {
            it.setTopAndBottomOffset(0)
            val parent = appBar.parent as CoordinatorLayout
            it.onNestedPreScroll(parent, appBar, collapsingToolbar, 0, 1, IntArray(2))
        }

        val proButton = toolbarView.findViewById<TextView>(R.id.btPro)
        // Hidden for pro users, and a tap opens the pro screen in a new activity.
        proButton.visibility = if (SettingsPreferences(requireContext()).isPro()) View.GONE else View.VISIBLE
        proButton.setOnClickListener {
            val screen = Screens.ProFragmentScreen()
            screen.setInNewActivity(true)
            router.navigateTo(screen)
        }

        backButton.setOnClickListener { router.exit() }

        // Shade the back button and shift the start button as the toolbar collapses
        appBar.addOnOffsetChangedListener { _, verticalOffset ->
            val progress = ((verticalOffset + collapsingToolbar.height) - getDp(70)) / (getDp(220) - getDp(70)).toFloat()
            // Progress is (offset + toolbar height − 70dp) / 150dp. With a 220dp height, offset 0
            // gives 1 and white (255), and offset −150dp gives 0 and black. Values above 1 are
            // held at 255.
            val colorValue = if (255 * progress > 255) 255 else (255 * progress).toInt()
            val color = Color.rgb(colorValue, colorValue, colorValue)
            backButton?.let {
                // Mutating the drawable before tinting keeps the color change from reaching other
                // users of the same drawable.
                it.setImageDrawable(it.drawable?.mutate()?.updateColor(color))
            }
            view?.findViewById<MaterialButton>(R.id.btStart)?.let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                // The margin follows the offset: offset 0 gives 220 − 70 + 10 = 160dp, and offset
                // −150dp gives 10dp.
                params.bottomMargin = getDp(220) + verticalOffset - getDp(70) + getDp(10)
                it.layoutParams = params
            }
        }

        // Shows the placeholder until the preview image loads, then center-crops it into the
        // header.
        GlideApp.with(requireContext())
                .load(training.previewUrl)
                .placeholder(R.drawable.placeholder)
                .centerCrop()
                .into(toolbarView.findViewById<ImageView>(R.id.ivTraining))
        appBar.addView(toolbarView)

        // Captured once, so each insets pass adds to the layout height instead of to a height
        // already grown by an earlier pass.
        val toolbarHeight = toolbar.layoutParams.height
        ViewCompat.setOnApplyWindowInsetsListener(appBar) { _, insets ->
            val statusBarHeight = insets.systemWindowInsetTop
            toolbar.setPadding(
                    toolbar.paddingLeft,
                    statusBarHeight,
                    toolbar.paddingRight,
                    toolbar.paddingBottom)

            toolbar.layoutParams = toolbar.layoutParams.apply {
                // The toolbar height grows from the layout's height by only half the status bar
                // height.
                height = toolbarHeight + statusBarHeight / 2
            }
            // Returns the insets unchanged so they still reach the rest of the app bar's handling.
            insets
        }

        // Sets the first download-control state, which needs training and program to be assigned
        // already.
        toolbar.styleCacheControls()
        return toolbar
    }
}
