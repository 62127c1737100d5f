/*
 * Covers the training screens of program back. These are the detail screen and its start button,
 * YouTube playback with checkpoints, pause and finish, state kept across rotation, and local
 * playback of a cached video. Each test caches the programs in Realm first and opens a screen from
 * a Screens entry of program id and training number. Finish writes exactly one TrainingHistory to
 * Realm, which the tests read back; closing a local training writes none.
 */
package com.galnelor.back

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.galnelor.back.model.cache.VideoCacheManager
import com.galnelor.back.model.data.TrainingHistory
import com.galnelor.back.ui.fragment.training.TrainingFragment
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import io.realm.Realm
import kotlinx.android.synthetic.main.fragment_training.*
import kotlinx.android.synthetic.main.fragment_training_detailed.*
import kotlinx.android.synthetic.main.toolbar_training.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.Date

class TrainingTest : AppTest() {

    @Test
    fun detailShowsTheTrainingAndStartReplacesItWithTheTrainingScreen() {
        cachePrograms()
        val screen = open(Screens.Programs.TrainingDetailedFragmentScreen("back", 1))
        assertEquals(listOf("Level 1", "Stretches for beginners", "12 min"), listOf(screen.tvTrainingName, screen.tvTrainingDescription, screen.tvDuration).map { it.text.toString() })
        assertEquals(R.drawable.ic_level_1, shadowOf(screen.ivLevel.drawable).createdFromResId)
        assertEquals(listOf("Flexibility", "Less pain"), (0 until screen.vResultsContainer.childCount).map { (screen.vResultsContainer.getChildAt(it) as TextView).text.toString() })
        assertEquals(View.VISIBLE, screen.btPro.visibility)
        // The user is not pro, so the pro button shows and the cache button stays hidden.
        assertEquals(View.GONE, screen.ivTrainingCache.visibility)

        screen.findViewById<View>(R.id.btStart).performClick()
        idleUntil { screen.shown() is TrainingFragment }
        assertTrue(screen.shown() is TrainingFragment)
        // Start replaces the detail fragment instead of stacking the training on top of it.
        assertEquals(0, screen.supportFragmentManager.backStackEntryCount)
    }

    /**
     * Sends only ACTION_UP; the tests rely on that alone to toggle the pause overlay.
     */
    private fun View.tap() = dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))

    private fun checkpoints(screen: android.app.Activity) = (0 until screen.vCheckpointsContainer.childCount)
        .map { screen.vCheckpointsContainer.getChildAt(it) as TextView }

    @Test
    fun playsOnYoutubeMarksCheckpointsPausesAndFinishStoresTheTraining() {
        cachePrograms()
        val screen = open(Screens.Programs.TrainingFragmentScreen("back", 1))
        // Nothing is cached, so the YouTube player shows while the local playerView and the start
        // button stay hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(screen.youtubePlayer, screen.playerView, screen.findViewById<View>(R.id.btStart)).map { it.visibility })
        assertEquals("Level 1", screen.tvTitle.text.toString())
        assertEquals(listOf("1", "2", "3"), checkpoints(screen).map { it.text.toString() })

        checkpoints(screen)[1].performClick()
        // Clicking the second checkpoint marks only that one as passed, not the ones before it.
        val passed = checkpoints(screen).map { shadowOf(it.background).createdFromResId == R.drawable.background_checkpoint_passed }
        assertEquals(listOf(false, true, false), passed)

        screen.vRoot.tap()
        // The first tap pauses (overlay and finish button shown, pause button hidden); the second
        // tap resumes.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(screen.vPause, screen.btFinish, screen.btPause).map { it.visibility })
        screen.vRoot.tap()
        assertEquals(View.GONE, screen.vPause.visibility)

        // Pauses again so that btFinish is visible before it is clicked.
        screen.vRoot.tap()
        screen.btFinish.performClick()
        val history = Realm.getDefaultInstance().where(TrainingHistory::class.java).findAll().single()
        assertEquals(listOf("Level 1", "12 min", "https://i.ytimg.com/vi/level101/maxresdefault.jpg"), listOf(history.trainingName, history.trainingDuration, history.photo))
        assertEquals(1, history.level)
        // The finish date is never earlier than the start date.
        assertFalse(history.finishDate.before(history.startDate))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRotatedScreenGoesOnInANewPlayerWithoutStartingAgain() {
        cachePrograms()
        setPro()
        val screen = open(Screens.Programs.TrainingFragmentScreen("back", 1))
        val fragment = screen.shown() as TrainingFragment
        val calls = mutableListOf<String>()
        // The proxy records the name of every method the fragment calls on the player.
        fragment.youTubePlayer = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(YouTubePlayer::class.java)) { _, method, _ ->
            calls.add(method.name)
        } as YouTubePlayer
        val started = Date()
        // The sleep makes any time taken later measurably newer than started, so a start date
        // reset on rotation would fail the check below.
        Thread.sleep(20)

        val rotated = rotate()
        // The same fragment instance survives the recreated activity.
        assertSame(fragment, rotated.shown())
        // Rotation only pauses the player; it does not load or start the video again.
        assertEquals(listOf("pause"), calls)
        rotated.btFinish.performClick()
        val history = Realm.getDefaultInstance().where(TrainingHistory::class.java).findAll().single()
        assertFalse(history.startDate.after(started))
    }

    @Test
    fun playsADownloadedVideoLocallyFinishesTwoSecondsEarlyAndCloses() {
        cachePrograms()
        // A cached file for training 0 makes this screen play locally instead of on YouTube.
        VideoCacheManager.getCachedVideoFile(app, 0, "back").writeBytes(ByteArray(16))
        var screen = open(Screens.Programs.TrainingFragmentScreen("back", 0))
        val fragment = screen.shown() as TrainingFragment
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), listOf(screen.playerView, screen.youtubePlayer, screen.btCloseTraining).map { it.visibility })
        checkpoints(screen)[1].performClick()
        screen = rotate()
        // The seek from the clicked checkpoint carries over to the player after rotation: 30000
        // ms.
        assertEquals(30000L, screen.playerView.player?.currentPosition)

        fragment.onSecondsChanged(9997)
        assertEquals(View.VISIBLE, screen.vCheckpointsScroll.visibility)
        // 9998 is the first value that switches to the end state; 9997 still shows the
        // checkpoints.
        fragment.onSecondsChanged(9998)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), listOf(screen.vCheckpointsScroll, screen.vPause, screen.btFinish).map { it.visibility })

        screen.btCloseTraining.performClick()
        assertTrue(screen.isFinishing)
        // Closing a local training stores no history, unlike finish.
        assertEquals(0, Realm.getDefaultInstance().where(TrainingHistory::class.java).findAll().size)
    }
}
