/*
 * Opens the store listing for the running app's package, first through a market URI and, if no
 * activity can handle that, through the web details URL.
 */
package com.galnelor.back.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object RateUtil {

    fun rateApp(context: Context) {
        try {
            context.startActivity(
                rateIntentForUrl(context.packageName, "market://details")
                    .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
        } catch (e: ActivityNotFoundException) {
            // Reached only when no activity handles the market URI, so the same package id goes on
            // the web URL instead.
            context.startActivity(rateIntentForUrl(context.packageName, "https://play.google.com/store/apps/details"))
        }

    }

    private fun rateIntentForUrl(packageName: String, url: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, packageName)))
        val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        intent.addFlags(flags)
        return intent
    }

}
