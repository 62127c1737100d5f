// Stand-in for java-youtube-downloader (com.github.kiulian.downloader), which talks to YouTube and is not
// served: a video's one audio-and-video format is the file <url>/<videoId>.mp4 at the folder or address
// that the system property "youtube.download.url" names.
package com.github.kiulian.downloader

import com.github.kiulian.downloader.model.YoutubeVideo
import com.github.kiulian.downloader.model.formats.AudioVideoFormat
import java.io.File

class YoutubeDownloader {
    /** The real one retries parsing YouTube's page; there is no page to parse here. */
    fun setParserRetryOnFailure(retryOnFailure: Int) {}

    fun getVideo(videoId: String): YoutubeVideo {
        // An unknown id still yields a video here; the real downloader throws for a video it
        // cannot fetch.
        val base = System.getProperty(URL_PROPERTY) ?: throw YoutubeException("$URL_PROPERTY is not set")
        return YoutubeVideo(videoId, listOf(AudioVideoFormat("${base.trimEnd('/')}/$videoId.mp4")))
    }

    companion object {
        const val URL_PROPERTY = "youtube.download.url"
    }
}

class YoutubeException(message: String) : Exception(message)

interface OnYoutubeDownloadListener {
    fun onDownloading(progress: Int)
    fun onFinished(file: File?)
    fun onError(throwable: Throwable?)
}
