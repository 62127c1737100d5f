/*
 * Plays one training's video and lights its checkpoints as playback passes them. The video plays
 * through ExoPlayer from a cached file when one is downloaded, and through an embedded YouTube
 * player otherwise. providePresenter resolves the program, the training and the player mode from
 * the arguments before bindData builds the chosen player and its checkpoint row. A posted click on
 * btStart then starts playback on its own. Both players report elapsed seconds to
 * onSecondsChanged, which moves the highlight and ends playback near the end. isPause, isStarted
 * and position carry play state across view rebuilds of this retained instance.
 */
package com.galnelor.back.ui.fragment.training

import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.galnelor.back.R
import com.galnelor.back.model.cache.VideoCacheManager
import com.galnelor.back.model.data.Program
import com.galnelor.back.model.data.Training
import com.galnelor.back.model.preference.SettingsPreferences
import com.galnelor.back.presentation.presenter.training.TrainingPresenter
import com.galnelor.back.presentation.view.training.TrainingView
import com.galnelor.back.ui.fragment.BaseMvpFragment
import com.galnelor.back.utils.glide.GlideApp
import com.galnelor.back.utils.helpers.click
import com.galnelor.back.utils.helpers.dp
import com.galnelor.back.utils.helpers.gone
import com.galnelor.back.utils.helpers.hideNavBar
import com.galnelor.back.utils.helpers.makeStatusBarTranslucent
import com.galnelor.back.utils.helpers.setFullScreen
import com.galnelor.back.utils.helpers.visible
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm

import java.util.concurrent.TimeUnit

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class TrainingFragment : BaseMvpFragment(), TrainingView {

    companion object {

        const val TAG = "TrainingFragment"

        private const val ARG_PROGRAM_ID = "program id arg"
        private const val ARG_TRAINING_NUMBER = "training number arg"

        /**
         * The two values stored here are the only input providePresenter reads to find the program
         * and training.
         */
        fun newInstance(programId: String, trainingNumber: Int): TrainingFragment {
            return TrainingFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PROGRAM_ID, programId)
                    putInt(ARG_TRAINING_NUMBER, trainingNumber)
                }
            }
        }
    }

    @InjectPresenter
    lateinit var presenter: TrainingPresenter

    private var mInterstitialAd: InterstitialAd? = null

    @ProvidePresenter
    fun providePresenter(): TrainingPresenter {
        // A missing arguments bundle or program id throws, so the fragment can't be built without
        // newInstance.
        val programId = arguments?.getString(ARG_PROGRAM_ID) ?: throw IllegalArgumentException()
        // getInt gives 0 for an absent key, so this throws only when arguments itself is null.
        val number = arguments?.getInt(ARG_TRAINING_NUMBER) ?: throw IllegalArgumentException()
        // Looks up the program in the default Realm by its id field; an unknown id throws.
        program = Realm.getDefaultInstance().where(Program::class.java).equalTo("id", programId).findFirst()
            ?: throw IllegalArgumentException()
        // The training is the program level whose number matches the argument; no match throws.
        training = program.levels.firstOrNull { it.number == number } ?: throw IllegalStateException()
        // Streaming through YouTube is chosen whenever no downloaded file is recorded for this
        // training, and bindData relies on this value already being set.
        youtubeMode = !VideoCacheManager.isVideoDownloaded(requireContext(), number, programId)
        return TrainingPresenter(program, training)
    }

    private lateinit var program: Program
    /**
     * True while the user has paused or after onVideoFinish. It makes playAction resume instead of
     * starting, and it stops onSecondsChanged from finishing twice.
     */
    internal var isPause = false
    internal lateinit var training: Training
    /**
     * Records which button opened the interstitial, so onAdClosed can send the user back or finish
     * the training.
     */
    private var isSimpleClose = false

    /**
     * Null until the YouTube view reports ready, and cleared again in onDestroyView; every call on
     * it is null-safe.
     */
    internal var youTubePlayer: YouTubePlayer? = null

    internal var youtubeMode: Boolean = true

    /** Set by the first start, so that a rebuilt view doesn't start the training again. */
    private var isStarted = false

    /** In seconds, where the player of a rebuilt view starts. */
    private var position = 0f

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_training, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The instance survives configuration changes, so isStarted, position and the presenter
        // outlive each rebuilt view.
        retainInstance = true

        // The status bar is made translucent, so the top block is pushed down by the status bar
        // inset; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val top = insets.systemWindowInsetTop
            view.findViewById<LinearLayout>(R.id.vTopBlock)?.apply {
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = top
                }
            }
            insets
        }

        bindData()

        // Pro users leave at once. Others first see the interstitial if one is loaded, and
        // onAdClosed calls onBackClick when it is dismissed.
        view.findViewById<ImageView>(R.id.btClose).click {
            if (SettingsPreferences(requireContext()).isPro()) {
                presenter.onBackClick()
            } else {
                // also returns the ad, so the elvis branch runs only when there is no ad or it
                // hasn't loaded.
                mInterstitialAd?.takeIf { it.isLoaded }?.also {
                    isSimpleClose = true
                    mInterstitialAd?.show()
                } ?: presenter.onBackClick()
            }
        }
        view.findViewById<MaterialButton>(R.id.btCloseTraining).click { presenter.onBackClick() }
        // Works like close, but with isSimpleClose false, so dismissing the ad calls
        // onFinishClick.
        view.findViewById<MaterialButton>(R.id.btFinish).click {
            if (SettingsPreferences(requireContext()).isPro()) {
                presenter.onFinishClick()
            } else {
                mInterstitialAd?.takeIf { it.isLoaded }?.also {
                    isSimpleClose = false
                    mInterstitialAd?.show()
                } ?: presenter.onFinishClick()
            }
        }
        view.findViewById<ImageView>(R.id.btPause).click { pause() }

        // btFinish starts hidden for every training; pause and onVideoFinish reveal it only when
        // the number is above 0, while training 0 gets the close-training button instead.
        if (training.number == 0) {
            view.findViewById<MaterialButton>(R.id.btFinish).gone()
            view.findViewById<MaterialButton>(R.id.btCloseTraining).visible()
        } else {
            view.findViewById<MaterialButton>(R.id.btFinish).gone()
        }

        // A tap anywhere pauses while playing and presses btPlay while paused. Returning false
        // leaves the event to the view's own handling.
        view.findViewById<View>(R.id.vRoot).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (!isPause && event?.action == MotionEvent.ACTION_UP) {
                    pause()
                } else if (isPause && event?.action == MotionEvent.ACTION_UP) {
                    requireView().findViewById<ImageView>(R.id.btPlay).callOnClick()
                }
                return false
            }
        })

        initAds()

        // Posting defers the click until after onViewCreated returns. This starts playback
        // automatically, and on a rebuilt view it resumes from position without a second
        // onTrainingStart.
        Handler().post(object : Runnable {
            override fun run() {
                requireView().findViewById<LinearLayout>(R.id.btStart).callOnClick()
            }
        })
    }

    /**
     * Full screen, a hidden nav bar and keep-screen-on last only while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        activity?.setFullScreen(true)
        activity?.hideNavBar()
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        // Only non-pro users have playback paused when the fragment pauses.
        if (!SettingsPreferences(requireContext()).isPro()) {
            pause()
        }
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onPause()
    }

    /**
     * Releases the player before the view is destroyed. A new view of this retained instance
     * gets its own player, which the automatic start sets going from the same position.
     */
    override fun onDestroyView() {
        if (youtubeMode) {
            youTubePlayer?.pause()
            youTubePlayer = null
            // Releases the embedded player of the view being destroyed.
            requireView().findViewById<YouTubePlayerView>(R.id.youtubePlayer).release()
        } else {
            // Saves the ExoPlayer position in seconds before release, e.g. 83500 ms becomes 83.5.
            requireView()
                .findViewById<PlayerView>(R.id.playerView)
                ?.player
                ?.also { position = it.currentPosition / 1000f }
                ?.release()
        }
        // Resetting this makes the new view's automatic start take the start branch and seek to
        // position, not resume a player that was released.
        isPause = false
        super.onDestroyView()
    }

    private fun initAds() {
        // The completion callback loads an ad into whatever mInterstitialAd holds when it fires.
        MobileAds.initialize(requireContext(), object : OnInitializationCompleteListener {
            override fun onInitializationComplete(status: InitializationStatus?) {
                mInterstitialAd?.loadAd(AdRequest.Builder().build())
            }
        })

        mInterstitialAd = InterstitialAd(requireContext()).apply {
            adUnitId = "YOUR_AD_UNIT_ID"
        }
        mInterstitialAd?.adListener = object : AdListener() {
            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
            }

            override fun onAdClicked() {
                super.onAdClicked()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
            }

            // Sends the dismissal to the action whose button opened the ad.
            override fun onAdClosed() {
                if (isSimpleClose) {
                    presenter.onBackClick()
                } else {
                    presenter.onFinishClick()
                }
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }
        }
    }

    /**
     * Fills the title and preview image, builds the player for the chosen mode, then draws the
     * checkpoints.
     */
    private fun bindData() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = training.title
        GlideApp.with(requireContext())
            .load(training.previewUrl)
            .placeholder(R.drawable.placeholder)
            .centerCrop()
            .into(requireView().findViewById<ImageView>(R.id.ivTraining))

        if (youtubeMode) {
            initYoutubePlayer()
        } else {
            initLocalPlayer()
        }

        renderCheckPoints()
    }

    /**
     * Each checkpoint is a time in seconds. It gets a numbered 50dp square label, numbered from 1,
     * inside vCheckpointsContainer.
     */
    private fun renderCheckPoints() {
        // Clearing first keeps a repeated call from adding a second set of labels.
        requireView()
            .findViewById<LinearLayout>(R.id.vCheckpointsContainer)
            .removeAllViews()
        training.checkPoints.forEachIndexed { index, checkpoint ->
            requireView()
                .findViewById<LinearLayout>(R.id.vCheckpointsContainer)
                .addView(TextView(requireContext()).apply {
                    setBackgroundResource(R.drawable.background_checkpoint_not_passed)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    this.gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                    text = (index + 1).toString()
                    setTypeface(null, Typeface.BOLD)
                    layoutParams =
                        LinearLayout.LayoutParams(50.dp, 50.dp).apply { rightMargin = 10.dp }
                    click {
                        if (youtubeMode) {
                            // The YouTube player seeks in seconds, while ExoPlayer below takes
                            // milliseconds, e.g. 90 becomes 90000.
                            youTubePlayer?.seekTo(checkpoint.toFloat())
                        } else {
                            requireView()
                                .findViewById<PlayerView>(R.id.playerView)
                                ?.player
                                ?.seekTo(checkpoint * 1000L)
                        }
                        // Passing checkpoint + 1 counts the checkpoint as passed at once, since
                        // onSecondsChanged tests seconds > checkPoint, e.g. 91 > 90.
                        onSecondsChanged(checkpoint + 1L)
                    }
                })
        }
    }

    /**
     * Length in seconds. The large default keeps end detection from firing before either player
     * reports the real duration.
     */
    private var videoDuration = 10000L

    /**
     * Builds an ExoPlayer without on-screen controls for the cached file. It wires play, start and
     * a one-second ticker that drives the checkpoints.
     */
    private fun initLocalPlayer() {
        requireView().findViewById<PlayerView>(R.id.playerView).visible()
        requireView().findViewById<YouTubePlayerView>(R.id.youtubePlayer).gone()
        val exoPlayer = SimpleExoPlayer.Builder(requireContext()).build().also { player ->
            requireView().findViewById<PlayerView>(R.id.playerView).player = player
            requireView()
                .findViewById<PlayerView>(R.id.playerView)
                ?.useController = false
            val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
                requireContext(), Util.getUserAgent(requireContext(), "Healthy_Back")
            )
            val cachedVideoFile =
                VideoCacheManager.getCachedVideoFile(requireContext(), training.number, program.id)
            // Without the file the player is never prepared, so play has nothing to show.
            if (cachedVideoFile.exists()) {
                // This is the MediaSource representing the media to be played.
                val videoSource: MediaSource =
                    ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.fromFile(cachedVideoFile))
                // Prepare the player with the source.
                player.prepare(videoSource)
                // Preparing does not start playback; playAction starts it.
                player.playWhenReady = false
            }
            player.addListener(object : Player.EventListener {

                // Only the first positive duration at READY is kept; ExoPlayer's duration is not
                // positive while it is unknown.
                var durationSet = false

                override fun onPlayerStateChanged(
                    playWhenReady: Boolean,
                    playbackState: Int
                ) {
                    if (playbackState == Player.STATE_READY && !durationSet) {
                        val duration = player.duration / 1000
                        if (duration > 0) {
                            videoDuration = duration
                            durationSet = true
                        }
                    }
                }
            })
        }

        // isPause separates resuming from a start. Only the first start notifies the presenter.
        val playAction: (View) -> Unit = {
            requireView().findViewById<LinearLayout>(R.id.btStart).gone()
            requireView().findViewById<FrameLayout>(R.id.vPause).gone()
            requireView().findViewById<ImageView>(R.id.ivTraining).gone()
            requireView().findViewById<MaterialButton>(R.id.btFinish).gone()
            requireView().findViewById<PlayerView>(R.id.playerView).visible()
            requireView().findViewById<LinearLayout>(R.id.vBottomButtons).visible()
            requireView().findViewById<ImageView>(R.id.btPause).visible()
            requireView().findViewById<HorizontalScrollView>(R.id.vCheckpointsScroll).visible()
            requireView().findViewById<ImageView>(R.id.btPlay).gone()
            if (isPause) {
                // Resuming from pause continues where the player stopped, with no seek.
                exoPlayer.playWhenReady = true
                isPause = false
            } else {
                // onTrainingStart is sent once per instance; a rebuilt view only seeks to the
                // saved position, e.g. 83.5 becomes 83500 ms.
                if (!isStarted) presenter.onTrainingStart()
                isStarted = true
                exoPlayer.seekTo((position * 1000).toLong())
                exoPlayer.playWhenReady = true
            }
        }
        // btPlay and btStart share the same action, so isPause alone decides between resuming and
        // starting.
        listOf<View>(
            requireView().findViewById<ImageView>(R.id.btPlay),
            requireView().findViewById<LinearLayout>(R.id.btStart)
        )
            .forEach { item ->
                item.click(playAction)
            }

        // Ticks every second on the main thread and works out 1-based seconds the same way the
        // YouTube path does, e.g. 4200 ms becomes 5. With no player, the tick does nothing.
        Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe({
                val seconds = requireView()
                    .findViewById<PlayerView>(R.id.playerView)
                    ?.player
                    ?.currentPosition
                    ?.run { this / 1000 + 1 }
                seconds?.let { onSecondsChanged(it) }
            }, { it.printStackTrace() })
    }

    /**
     * Shows the YouTube view and hides the ExoPlayer view. The YouTube player is initialized with
     * the options below, and play and start share an action that loads the video at position.
     */
    private fun initYoutubePlayer() {
        requireView().findViewById<YouTubePlayerView>(R.id.youtubePlayer).visible()
        requireView().findViewById<PlayerView>(R.id.playerView).gone()
        val iFramePlayerOptions = IFramePlayerOptions.Builder()
            .controls(0)
            .rel(0)
            .ivLoadPolicy(3)
            .ccLoadPolicy(1)
            .build()
        requireView()
            .findViewById<YouTubePlayerView>(R.id.youtubePlayer)
            .initialize(object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    // Keeps the ready player so pause, seek and play can reach it.
                    this@TrainingFragment.youTubePlayer = youTubePlayer
                }

                override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
                    // The reported duration is in seconds, the same unit videoDuration uses.
                    videoDuration = duration.toLong()
                }

                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                    // position is refreshed on every report so a rebuilt view resumes there.
                    // second + 1 matches the local ticker, e.g. 12.3 becomes 13.
                    position = second
                    onSecondsChanged((second + 1).toLong())
                }
            }, true, iFramePlayerOptions)

        val playAction: (View) -> Unit = {
            requireView().findViewById<LinearLayout>(R.id.btStart).gone()
            requireView().findViewById<FrameLayout>(R.id.vPause).gone()
            requireView().findViewById<ImageView>(R.id.ivTraining).gone()
            requireView().findViewById<MaterialButton>(R.id.btFinish).gone()
            requireView().findViewById<YouTubePlayerView>(R.id.youtubePlayer).visible()
            requireView().findViewById<LinearLayout>(R.id.vBottomButtons).visible()
            requireView().findViewById<ImageView>(R.id.btPause).visible()
            requireView().findViewById<HorizontalScrollView>(R.id.vCheckpointsScroll).visible()
            requireView().findViewById<ImageView>(R.id.btPlay).gone()
            if (isPause) {
                youTubePlayer?.play()
                isPause = false
            } else {
                if (!isStarted) presenter.onTrainingStart()
                isStarted = true
                // The automatic start can come before the player is ready. Then a one-time
                // listener loads the video at position once ready and removes itself.
                if (youTubePlayer == null) {
                    requireView()
                        .findViewById<YouTubePlayerView>(R.id.youtubePlayer)
                            .addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                                override fun onReady(youTubePlayer: YouTubePlayer) {
                                    this@TrainingFragment.youTubePlayer = youTubePlayer
                                    youTubePlayer.loadVideo(training.videoId, position)
                                    youTubePlayer.removeListener(this)
                                }
                            })
                } else {
                    // Loads the video from position, which is 0 on the first start and the last
                    // reported second after a rebuild.
                    youTubePlayer?.loadVideo(training.videoId, position)
                }
            }
        }
        listOf<View>(
            requireView().findViewById<ImageView>(R.id.btPlay),
            requireView().findViewById<LinearLayout>(R.id.btStart)
        )
            .forEach { item -> item.click(playAction) }
    }

    /**
     * Lights only the last checkpoint strictly below seconds, not every earlier one. With
     * checkpoints 30, 60 and 90, 61 lights the second, while 30 lights none. Within two seconds of
     * the end it also finishes playback.
     */
    internal fun onSecondsChanged(seconds: Long) {
        var checkedIndex = -1
        training.checkPoints.forEachIndexed { index, checkPoint ->
            if (seconds > checkPoint) checkedIndex = index
        }
        // getChildAt gives null for an index with no label, and that index is skipped.
        training.checkPoints.forEachIndexed { index, _ ->
            requireView().findViewById<LinearLayout>(R.id.vCheckpointsContainer).getChildAt(index)
                ?.also {
                    if (checkedIndex == index) {
                        it.setBackgroundResource(R.drawable.background_checkpoint_passed)
                        (it as? TextView)?.setTextColor(Color.WHITE)
                    } else {
                        it.setBackgroundResource(R.drawable.background_checkpoint_not_passed)
                        (it as? TextView)?.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorAccent
                            )
                        )
                    }
                }
        }
        // With a 300-second video, 298 triggers the finish. The isPause check keeps later ticks
        // from calling onVideoFinish again, and a manual pause also suppresses it.
        if (seconds + 2 >= videoDuration && !isPause) {
            onVideoFinish()
        }

    }

    /**
     * Shows the pause overlay and play button and sets isPause, so the next play resumes. The
     * player is paused according to the mode.
     */
    private fun pause() {
        requireView().findViewById<FrameLayout>(R.id.vPause).visible()
        requireView().findViewById<ImageView>(R.id.btPlay).visible()
        requireView().findViewById<ImageView>(R.id.btPause).gone()
        if (training.number > 0) {
            requireView().findViewById<MaterialButton>(R.id.btFinish).visible()
        }
        isPause = true
        if (youtubeMode) {
            youTubePlayer?.pause()
        } else {
            requireView().findViewById<PlayerView>(R.id.playerView)?.player?.playWhenReady = false
        }
    }

    /**
     * Like pause, but it hides play and the checkpoints. The root touch listener is replaced with
     * one that ignores taps, leaving only the close and finish buttons.
     */
    private fun onVideoFinish() {
        requireView().findViewById<FrameLayout>(R.id.vPause).visible()
        requireView().findViewById<ImageView>(R.id.btPlay).gone()
        requireView().findViewById<ImageView>(R.id.btPause).gone()
        requireView().findViewById<HorizontalScrollView>(R.id.vCheckpointsScroll).gone()
        if (training.number > 0) {
            requireView().findViewById<MaterialButton>(R.id.btFinish).visible()
        }
        requireView().findViewById<View>(R.id.vRoot).setOnTouchListener { _, _ -> false }
        isPause = true
        if (youtubeMode) {
            youTubePlayer?.pause()
        } else {
            requireView().findViewById<PlayerView>(R.id.playerView)?.player?.playWhenReady = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Paired with the insets listener in onViewCreated, which keeps the top block below the
        // status bar.
        activity?.makeStatusBarTranslucent()
    }

    /**
     * Returning null means this screen has no toolbar.
     */
    override fun setupToolbar(appBar: AppBarLayout): Toolbar? {
        return null
    }
}
