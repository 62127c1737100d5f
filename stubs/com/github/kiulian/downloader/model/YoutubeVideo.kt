// Stand-in for java-youtube-downloader's YoutubeVideo (see ../YoutubeDownloader.kt): downloads a format
// into a folder on a thread of its own, reporting the percentage done.
package com.github.kiulian.downloader.model

import com.github.kiulian.downloader.OnYoutubeDownloadListener
import com.github.kiulian.downloader.model.formats.Format
import java.io.File
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

class YoutubeVideo(private val videoId: String, private val formats: List<Format>) {

    fun formats(): List<Format> = formats

    fun downloadAsync(format: Format, outDir: File, listener: OnYoutubeDownloadListener): Future<File> {
        val executor = Executors.newSingleThreadExecutor()
        val future = executor.submit(Callable {
            try {
                // The file is always named after the video id; the real library names it from the
                // video's title.
                download(format, File(outDir, "$videoId.mp4"), listener).also { listener.onFinished(it) }
            } catch (e: Exception) {
                listener.onError(e)
                throw e
            }
        })
        executor.shutdown()
        return future
    }

    private fun download(format: Format, file: File, listener: OnYoutubeDownloadListener): File {
        val connection = URL(format.url).openConnection()
        val length = connection.contentLengthLong
        connection.getInputStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var done = 0L
                var reported = -1
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    done += read
                    val percent = if (length > 0) (done * 100 / length).toInt() else 0
                    if (percent != reported) listener.onDownloading(percent).also { reported = percent }
                }
            }
        }
        return file
    }
}
