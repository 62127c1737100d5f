/*
 * Lets callers write GlideApp.with(context) to get Glide's RequestManager for that context, and
 * @JvmStatic makes it a static call from Java.
 */
package com.galnelor.back.utils.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The entry that Glide's annotation processor would generate, written by hand: requests for a context.
 */
object GlideApp {
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}
