package com.galnelor.back.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import java.util.Date

object UtilService {

    fun daysBetween(d1: Date, d2: Date): Int {
        // Integer division truncates toward zero, so 36 hours gives 1, and a d2 earlier than d1
        // gives a negative count.
        return ((d2.time - d1.time) / (1000 * 60 * 60 * 24)).toInt()
    }

    fun openUrl(context: Context?, url: String) {
        val web = if (url.startsWith("http://") || url.startsWith("https://")) "" else "http://"
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("$web$url"))
        context?.startActivity(browserIntent)
    }

}
