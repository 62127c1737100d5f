/*
 * Shows one program, found in the default Realm by the id passed in arguments, as a list of its
 * levels under a collapsing toolbar with the program's title and photo. onViewCreated loads the
 * program and fills the list, then redraws the whole list on every pro-purchase or video-download
 * event until the lifecycle binding ends the subscription. Row clicks come back through the
 * TrainingItemListener methods, which open the pro screen, open a training in a new activity, or
 * start a single video download. setupToolbar reads program, which is only set in onViewCreated.
 */
package com.galnelor.back.ui.fragment.program

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.storage.FirebaseStorage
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
import com.galnelor.back.ui.adapter.items.training.TrainingItem
import com.galnelor.back.ui.fragment.BaseMvpFragment
import com.galnelor.back.utils.glide.GlideApp
import com.galnelor.back.utils.helpers.getDp
import com.galnelor.back.utils.helpers.makeStatusBarTranslucent
import com.galnelor.back.utils.helpers.showErrorToast
import com.galnelor.back.utils.helpers.updateColor
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm

import kotlinx.android.synthetic.main.fragment_program_detailed.*
import kotlinx.android.synthetic.main.toolbar_program.view.*

import org.koin.android.ext.android.inject

import ru.terrakok.cicerone.Router

class ProgramDetailedFragment : BaseMvpFragment(), TrainingItem.TrainingItemListener {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_program_detailed, container, false)
  }

  private val router: Router by inject()

  /**
   * Set only in onViewCreated; any earlier read throws UninitializedPropertyAccessException.
   */
  private lateinit var program: Program

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // A missing argument and an id with no matching Program both throw IllegalArgumentException,
    // so the fragment has to be built through newInstance with an id that exists in Realm.
    val programId = arguments?.getString(ARG_PROGRAM_ID) ?: throw IllegalArgumentException()
    program = Realm.getDefaultInstance().where(Program::class.java)
        .equalTo("id", programId)
        .findFirst() ?: throw IllegalArgumentException()

    rvTrainings.layoutManager = LinearLayoutManager(context)
    rvTrainings.adapter = GroupAdapter<GroupieViewHolder>().apply {
      // One row per entry in program.levels, each given the program id and this fragment as its
      // listener, so row clicks land in onTrainingClick and onDownloadTrainingClick.
      addAll(program.levels.map { TrainingItem(it, programId, this@ProgramDetailedFragment) })
    }

    val proBoughtObservable = EventInteractor.getEventObservable<ProBoughtEvent>()
    val videoDownloadedObservable = EventInteractor.getEventObservable<VideoDownloadedEvent>()
    val videoNotDownloadedObservable = EventInteractor.getEventObservable<VideoNotDownloadedEvent>()
    // The event payloads are ignored and any of the three causes a full redraw, because pro status
    // and download state both change how rows draw. Results are moved to the main thread before
    // touching the adapter.
    Observable.merge(proBoughtObservable, videoDownloadedObservable, videoNotDownloadedObservable)
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe {
          rvTrainings.adapter?.notifyDataSetChanged()
        }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // This hides the status bar behind the content, which is why the insets listener in
    // setupToolbar pads the toolbar.
    activity?.makeStatusBarTranslucent()
  }

  override fun onTrainingClick(training: Training) {
    // A user without pro can only open free trainings. For example, isPro false and isFree false
    // sends them to the pro screen, while isPro false and isFree true falls through to the else
    // branch.
    if (!SettingsPreferences(requireContext()).isPro() && !training.isFree) {
      router.navigateTo(Screens.ProFragmentScreen().apply { setInNewActivity(true) })
    } else {
      // Training number 0 opens the training screen directly, and every other number opens its
      // detail screen first; both start in a new activity.
      if (training.number == 0) {
        router.navigateTo(Screens.Programs.TrainingFragmentScreen(program.id, training.number).apply { setInNewActivity(true) })
      } else {
        router.navigateTo(Screens.Programs.TrainingDetailedFragmentScreen(program.id, training.number).apply { setInNewActivity(true) })
      }
    }
  }

  override fun onDownloadTrainingClick(training: Training) {
    // Only one download may run at a time; when one is in progress the user gets a toast and
    // nothing starts.
    if (VideoCacheManager.isSomethingDownloading(requireContext())) {
      showErrorToast(getString(R.string.another_video_downloading))
    } else {
      VideoCacheManager.downloadVideo(requireContext(), training, program.id)
      // The redraw waits 200 ms so rows can show the download just started. rvTrainings is read
      // with a null check because the view may be gone when the delay ends.
      Handler().postDelayed({
        rvTrainings?.adapter?.notifyDataSetChanged()
      }, 200)
    }
  }

  private var firstLaunch = false
  override fun setupToolbar(appBar: AppBarLayout): Toolbar {
    val innerView = layoutInflater.inflate(R.layout.toolbar_program, appBar, false)
    val toolbar = innerView.findViewById<Toolbar>(R.id.toolbar)
    val collapsingToolbar = innerView.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
    val backButton = innerView.findViewById<ImageView>(R.id.btBack)

    collapsingToolbar.title = program.title

    // Reset the app bar to its expanded position
    if (firstLaunch) {
      firstLaunch = false
      val params = appBar.layoutParams as CoordinatorLayout.LayoutParams
      val behavior = params.behavior as AppBarLayout.Behavior?
      behavior?.setTopAndBottomOffset(0)
      behavior?.onNestedPreScroll(appBar.parent as CoordinatorLayout, appBar, collapsingToolbar, 0, 1, IntArray(2))
    }

    // Pro status is read once here, so the button does not hide by itself after a purchase while
    // this toolbar stays in place.
    innerView.btPro.visibility = if (SettingsPreferences(requireContext()).isPro()) View.GONE else View.VISIBLE
    innerView.btPro.setOnClickListener { router.navigateTo(Screens.ProFragmentScreen().apply { setInNewActivity(true) }) }
    innerView.btBack.setOnClickListener { router.exit() }
    appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
      // Back button tint goes from dark to white as the toolbar expands
      val scrollRange = collapsingToolbar.height + verticalOffset
      val heightToStartColor = 300.getDp()
      val heightToFinishColor = 70.getDp()
      // The level scales linearly from 70 dp of visible height, giving 0 (black), to 300 dp,
      // giving 255 (white). For example, 185 dp visible gives 255 × 115 / 230 = 127, a mid grey.
      var colorLevel = (255 * ((scrollRange - heightToFinishColor).toFloat() / (heightToStartColor - heightToFinishColor))).toInt()
      // Below 70 dp and above 300 dp the level would leave the channel range, so it is kept in 0..255.
      colorLevel = colorLevel.coerceIn(0, 255)
      val color = Color.rgb(colorLevel, colorLevel, colorLevel)
      // mutate() keeps the tint from spreading to other views that share the same drawable state.
      backButton?.let { it.setImageDrawable(it.drawable?.mutate()?.updateColor(color)) }
    })

    // program.photo is used as a Firebase Storage URL, and the placeholder shows until the image
    // loads.
    val storeRef = FirebaseStorage.getInstance().getReferenceFromUrl(program.photo)
    GlideApp.with(requireContext())
        .load(storeRef)
        .placeholder(R.drawable.placeholder)
        .centerCrop()
        .into(innerView.ivProgram)

    appBar.addView(innerView)
    // Pads the toolbar by the status bar height so its content sits below the translucent status
    // bar set in onActivityCreated. Each dispatch counts from the layout's height, so it doesn't
    // add up.
    val toolbarHeight = toolbar.layoutParams.height
    ViewCompat.setOnApplyWindowInsetsListener(appBar) { v, insets ->
      toolbar.setPadding(toolbar.paddingLeft, insets.systemWindowInsetTop, toolbar.paddingRight, toolbar.paddingBottom)
      // Example: with a layout height of 168 px and a top inset of 72 px, the padding becomes 72
      // and the height 168 + 36 = 204, so only half the inset is added to the height.
      toolbar.layoutParams = toolbar.layoutParams.apply { height = toolbarHeight + insets.systemWindowInsetTop / 2 }
      insets
    }

    return toolbar
  }

  companion object {

    const val TAG = "ProgramDetailedFragment"

    /**
     * The id is stored under ARG_PROGRAM_ID, the only key onViewCreated reads.
     */
    fun newInstance(programId: String): ProgramDetailedFragment {
      return ProgramDetailedFragment().apply {
        arguments = Bundle().apply {
          putString(ARG_PROGRAM_ID, programId)
        }
      }
    }

    private const val ARG_PROGRAM_ID = "program id arg"
  }
}
