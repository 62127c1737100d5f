/*
 * Tests the video download flow end to end. The before-hook points YoutubeDownloader at a temp
 * directory and makes the user pro. A test opens the first program and clicks a card's cache
 * button, then builds and starts the service that the click queued. Tests treat the static
 * DownloadVideoForegroundService.downloadingKey turning null as the end of a download, then check
 * the cache file, events, notifications and the button icon. The last test sets that key by hand
 * to check how a key without a running service and a key with one are handled.
 */
package com.galnelor.back

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.view.View
import com.galnelor.back.model.cache.VideoCacheManager
import com.galnelor.back.model.event.VideoDownloadedEvent
import com.galnelor.back.model.event.VideoNotDownloadedEvent
import com.galnelor.back.model.interactor.EventInteractor
import com.galnelor.back.service.DownloadVideoForegroundService
import com.galnelor.back.ui.activity.SimpleActivity
import com.github.kiulian.downloader.YoutubeDownloader
import kotlinx.android.synthetic.main.card_training.view.*
import kotlinx.android.synthetic.main.fragment_program_detailed.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

class DownloadTest : AppTest() {
    /**
     * Each test instance gets its own temp directory; the failure test relies on no file for
     * training 2 ever being written here.
     */
    private val videos = Files.createTempDirectory("videos").toFile()

    @Before
    fun pointTheDownloaderHere() {
        // Must run before runService builds the service, so that the download reads from this
        // directory's URI.
        System.setProperty(YoutubeDownloader.URL_PROPERTY, videos.toURI().toString())
        // Pro is needed because non-pro users get no cache button at all, as ProgramDetailTest
        // checks.
        setPro()
    }

    private fun SimpleActivity.downloadButton(position: Int): View {
        // Waits for all three cards to be laid out, since getChildAt returns null for a child that
        // is not there yet.
        idleUntil { rvTrainings.childCount == 3 }
        return rvTrainings.getChildAt(position).ivTrainingCache
    }

    private fun runService(): DownloadVideoForegroundService {
        // The click only queues a start intent, and Robolectric never runs services by itself, so
        // the test drives onCreate and onStartCommand from that intent.
        val intent = shadowOf(app).nextStartedService
        return Robolectric.buildService(DownloadVideoForegroundService::class.java, intent).create().startCommand(0, 1).get()
    }

    private val Notification.text get() = extras.getString(Notification.EXTRA_TEXT)

    @Test
    fun proDownloadsATrainingVideoIntoTheCache() {
        // 100 000 bytes stored under level101, the video id of back's level 1 (TrainingTest sees
        // the same id in the thumbnail); the cache file must end up exactly this long.
        File(videos, "level101.mp4").writeBytes(ByteArray(100_000) { it.toByte() })
        // Subscribes before the click so the event the service publishes is not missed.
        val events = EventInteractor.getEventObservable<VideoDownloadedEvent>().test()
        val detail = openProgram(0)
        detail.downloadButton(1).performClick()
        val service = runService()
        // The key is programId-trainingNum, so training 1 of back gives back-1.
        assertEquals("back-1", DownloadVideoForegroundService.downloadingKey)
        assertTrue(VideoCacheManager.isVideoDownloading(1, "back"))
        // The foreground notification starts at 0% before any bytes are counted.
        assertEquals("Video is downloading - 0%", shadowOf(service).lastForegroundNotification.text)

        // A null key marks the end of the download, whether it succeeded or failed.
        idleUntil { DownloadVideoForegroundService.downloadingKey == null }
        assertEquals(100_000L, File(app.cacheDir, "file-back-1.mp4").length())
        assertEquals(listOf("back" to 1), events.values().map { it.programId to it.trainingNum })
        // Lets the event reach the list so the card is rebound with the downloaded icon.
        idle()
        assertEquals(R.drawable.ic_downloaded, shadowOf(detail.downloadButton(1).ivTrainingCache.drawable).createdFromResId)
    }

    @Test
    fun aFailedDownloadIsReportedAndLeavesNoFile() {
        val events = EventInteractor.getEventObservable<VideoNotDownloadedEvent>().test()
        // Training 2 has no file in the videos directory, so this download fails.
        openProgram(0).downloadButton(2).performClick()
        runService()
        idleUntil { DownloadVideoForegroundService.downloadingKey == null }
        assertEquals(listOf("back" to 2), events.values().map { it.programId to it.trainingNum })
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The failure notification is posted under id 12.
        assertEquals("Could not download the video", notifications.getNotification(12).text)
        assertFalse(VideoCacheManager.isVideoDownloaded(app, 2, "back"))
    }

    @Test
    fun onlyOneDownloadRunsAndAStaleKeyIsDropped() {
        val detail = openProgram(0)
        // Without a registered running service, the key counts as stale: isSomethingDownloading
        // returns false and clears it.
        DownloadVideoForegroundService.downloadingKey = "back-1"
        assertFalse(VideoCacheManager.isSomethingDownloading(app))
        assertNull(DownloadVideoForegroundService.downloadingKey)

        DownloadVideoForegroundService.downloadingKey = "back-1"
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, DownloadVideoForegroundService::class.java) }
        // With the service listed as running, the same key counts as a live download and blocks
        // the click below.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
        detail.downloadButton(2).performClick()
        assertEquals("Another video is downloading, please wait", ShadowToast.getTextOfLatestToast())
        // The blocked click must not queue a service start.
        assertNull(shadowOf(app).nextStartedService)
    }
}
