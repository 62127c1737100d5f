/*
 * Tracks and stores training videos in the app cache. A download runs in
 * DownloadVideoForegroundService, which is started with the program id and training number as
 * extras. The service's static downloadingKey shows which video is in progress. When a download
 * finishes, onVideoDownloaded moves the file to the name from getCachedVideoFile and publishes
 * VideoDownloadedEvent. Only one key is held, so only one download can be seen at a time.
 */
package com.galnelor.back.model.cache

import android.content.Context
import android.content.Intent
import com.galnelor.back.model.data.Training
import com.galnelor.back.model.event.VideoDownloadedEvent
import com.galnelor.back.model.interactor.EventInteractor
import com.galnelor.back.service.DownloadVideoForegroundService
import java.io.File

object VideoCacheManager {

	fun isVideoDownloading(trainingNumber: Int, programId: String): Boolean {
		// For program "abc" and training 3, the key compared is "abc-3".
		return DownloadVideoForegroundService.downloadingKey == "$programId-${trainingNumber}"
	}

	fun isVideoDownloaded(context: Context, trainingNumber: Int, programId: String): Boolean {
		return getCachedVideoFile(context, trainingNumber, programId).exists()
	}

	fun isSomethingDownloading(context: Context): Boolean {
		var downloadingKey = DownloadVideoForegroundService.downloadingKey
		if (downloadingKey != null) {
			// A key alone is not trusted; the service must also be running.
			if (DownloadVideoForegroundService.isServiceRunning(context)) {
				return true
			} else {
				// the service died without clearing its key
				DownloadVideoForegroundService.downloadingKey = null
			}
		}
		return false
	}

	fun downloadVideo(context: Context, training: Training, programId: String) {
		val i = Intent(context, DownloadVideoForegroundService::class.java)
		i.putExtra("arg_program_id", programId)
		i.putExtra("arg_training_number", training.number)
		context.startService(i)
	}

	fun onVideoDownloaded(context: Context, training: Training, programId: String, fileFrom: File) {
		var fileTo = getCachedVideoFile(context, training.number, programId)
		// If fileFrom is missing, nothing is moved, but the event is still published.
		if (fileFrom.exists()) {
			fileFrom.renameTo(fileTo)
		}
		EventInteractor.publishEvent(VideoDownloadedEvent(programId, training.number))
	}

	fun getCachedVideoFile(context: Context, trainingNumber: Int, programId: String): File {
		// Program "abc" and training 3 give cacheDir/file-abc-3.mp4, which isVideoDownloaded
		// checks.
		return File(context.cacheDir, "file-$programId-$trainingNumber.mp4")
	}

}
