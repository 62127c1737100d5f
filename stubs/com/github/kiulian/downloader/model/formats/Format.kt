// Stand-in for java-youtube-downloader's formats (see ../../YoutubeDownloader.kt).
package com.github.kiulian.downloader.model.formats

/**
 * Only the URL is kept; real formats also carry itag, MIME type and quality.
 */
abstract class Format(val url: String)

class AudioVideoFormat(url: String) : Format(url)
