package com.galnelor.back.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.github.kiulian.downloader.OnYoutubeDownloadListener
import com.github.kiulian.downloader.YoutubeDownloader
import com.github.kiulian.downloader.model.formats.AudioVideoFormat
import com.galnelor.back.R
import com.galnelor.back.model.cache.VideoCacheManager
import com.galnelor.back.model.data.Program
import com.galnelor.back.model.data.Training
import com.galnelor.back.model.event.VideoNotDownloadedEvent
import com.galnelor.back.model.interactor.EventInteractor
import com.galnelor.back.ui.activity.MainActivity

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.io.File

/**
 * Foreground service that downloads the video of one training: onStartCommand resolves the program
 * and training from Realm, startDownloading runs the download on an io thread, and the result is
 * handled on the main thread by caching the file or posting an error notification before the
 * service stops itself.
 */
class DownloadVideoForegroundService : Service() {

    /**
     * Handed to bound clients in onBind so they can reach this instance through getService.
     */
    private val myBinder = MyLocalBinder()

    /**
     * Assigned in onStartCommand and read later by the download callbacks and both notification
     * builders, so it must be set before startForeground is called.
     */
    private lateinit var programId: String
    private lateinit var training: Training

    inner class MyLocalBinder : Binder() {
        fun getService(): DownloadVideoForegroundService {
            return this@DownloadVideoForegroundService
        }
    }

    companion object {
        const val TAG = "DownloadVideoService"
        const val CHANNEL_ID = "Main"
        const val CHANNEL_NAME = "DownloadVideoCahnnel"

        const val ARG_PROGRAM_ID = "arg_program_id"
        const val ARG_TRAINING_NUM = "arg_training_number"

        // "<programId>-<trainingNumber>" of the download in progress, null when idle
        var downloadingKey: String? = null

        /**
         * Scans the running services for one whose class name matches this class; it returns false
         * when the ActivityManager cannot be obtained.
         */
        fun isServiceRunning(context: Context): Boolean {
            val manager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            for (service in manager?.getRunningServices(Integer.MAX_VALUE) ?: emptyList()) {
                if (DownloadVideoForegroundService::class.java.name == service.service.className) {
                    return true
                }
            }
            return false
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            programId = it.getStringExtra(ARG_PROGRAM_ID) ?: ""
            // Falls back to 0 when the extra is absent, so the lookup below then needs a level
            // numbered 0.
            val trainingNum = it.getIntExtra(ARG_TRAINING_NUM, 0)
            // Realm query on the default instance for the program whose id equals the extra; with
            // no match the service throws instead of starting.
            val program = Realm.getDefaultInstance().where(Program::class.java)
                .equalTo("id", programId)
                .findFirst() ?: throw IllegalArgumentException()
            // The training is taken from program.levels by matching number, and it throws when no
            // level carries that number.
            training = program.levels.firstOrNull { it.number == trainingNum } ?: throw IllegalStateException()
        }

        // Posts the ongoing 0% notification before the download begins, which promotes the service
        // to the foreground.
        startForeground()
        // Shared key for other components; for example, program "p1" and training 3 give "p1-3".
        downloadingKey = "$programId-${training.number}"
        startDownloading()

        // If the system kills the service, it is not restarted, so an interrupted download is not
        // resumed automatically.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = myBinder

    private fun startDownloading() {
        Log.d(TAG, "start downloading $programId - ${training.number}")
        val videoId = training.videoId
        // Wraps the callback-based downloader in a stream; subscribeOn(io) runs this lambda off
        // the main thread, and the listener callbacks feed the subscriber.
        Observable.fromPublisher<File> { subscriber ->
            try {
                val youtubeDownloader = YoutubeDownloader().apply {
                    setParserRetryOnFailure(1)
                }
                val video = youtubeDownloader.getVideo(videoId)
                // Keeps only formats that carry both audio and video; first() throws when there
                // are none, and the catch below turns that into an error.
                val audioVideoFormats = video.formats().filterIsInstance<AudioVideoFormat>()
                video.downloadAsync(audioVideoFormats.first(), applicationContext.cacheDir,
                    object : OnYoutubeDownloadListener {
                        // Progress may arrive on a background thread; updateNotification moves the
                        // notification update to the main thread.
                        override fun onDownloading(progress: Int) {
                            Log.d(TAG, "download progress $progress")
                            updateNotification(progress)
                        }

                        // A null file is reported as an error, so the success path always receives
                        // a real file.
                        override fun onFinished(file: File?) {
                            if (file != null) {
                                subscriber.onNext(file)
                                subscriber.onComplete()
                            } else {
                                subscriber.onError(Exception())
                            }
                        }

                        override fun onError(throwable: Throwable?) {
                            subscriber.onError(throwable)
                        }
                    })
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file ->
                Log.d(TAG, "download success ${file.absolutePath}")
                // The downloaded file is handed to the cache manager before the foreground
                // notification is removed and the key is cleared.
                VideoCacheManager.onVideoDownloaded(applicationContext, training, programId, file)
                stopForeground(true)
                downloadingKey = null
                stopSelf()
            }, { exception ->
                exception.printStackTrace()
                Log.d(TAG, "downloading error ${exception.localizedMessage}")
                // Clears the key first, then publishes VideoNotDownloadedEvent so listeners learn
                // about the failure, and posts a separate dismissible error notification before
                // dropping the progress one.
                downloadingKey = null
                EventInteractor.publishEvent(VideoNotDownloadedEvent(programId, training.number))
                showErrorNotification()
                stopForeground(true)
                stopSelf()
            })
    }

    /**
     * Channels exist only on API 26 and later; this runs before each notification is built, and
     * recreating a channel with the same id does not duplicate it.
     */
    private fun createChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = ContextCompat.getColor(context, R.color.colorPrimary)
            notificationChannel.description = "Download Video Notification"
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager?.createNotificationChannel(notificationChannel)
        }
    }

    private fun startForeground() {
        val notification = getNotification(0)
        // Id 999 is also used by updateNotification, so each progress update replaces this
        // notification instead of adding a new one.
        startForeground(999, notification)
    }

    private fun getNotification(percent: Int): Notification {
        val context = applicationContext
        val title = training.title
        // For example, percent 42 yields the localized downloading text followed by " - 42%".
        val message = getString(R.string.video_is_downloading) + " - $percent%"
        createChannel(context)
        val resultIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Tapping the notification opens MainActivity in a new task.
        val resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentIntent(resultPendingIntent)
            .setSmallIcon(R.drawable.ic_download)
            .setAutoCancel(false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message)
        return notificationBuilder.build()
    }

    private fun showErrorNotification() {
        val context = applicationContext
        val title = training.title
        val message = getString(R.string.load_video_error)

        createChannel(context)
        val resultIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        val resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentIntent(resultPendingIntent)
            .setSmallIcon(R.drawable.ic_download)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message)
        val notification = notificationBuilder.build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // The id is derived from the training number, so training 3 gets id 13; it differs from
        // the 999 progress id, so stopForeground(true) does not remove it.
        notificationManager?.notify(training.number + 10, notification)
    }

    private fun updateNotification(percent: Int) {
        // An already-completed Completable observed on the main thread simply runs the block on
        // the main thread, so download callbacks from other threads can use it.
        Completable.complete().observeOn(AndroidSchedulers.mainThread()).subscribe {
            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
                as? NotificationManager
            notificationManager?.notify(999, getNotification(percent))
        }
    }

    override fun onDestroy() {
        // Also clears the key when the service is destroyed without reaching either download
        // callback, so isServiceRunning callers never see a stale key.
        downloadingKey = null
        super.onDestroy()
    }
}
