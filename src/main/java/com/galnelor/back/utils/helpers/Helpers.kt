/*
 * Extension helpers that each wrap one or two platform calls for views, fragments, drawables,
 * dates and activity windows, so call sites read as a single word. They keep no state of their
 * own; each behaves like the framework method it wraps.
 */
package com.galnelor.back.utils.helpers

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import org.koin.java.KoinJavaComponent
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import java.util.Date

fun View.click(action: (View) -> Unit) = setOnClickListener(action)

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.getString(resId: Int): String = context.getString(resId)

/**
 * Builds a new list on every read, so later child changes are not reflected; an empty group gives
 * an empty list.
 */
val ViewGroup.children: List<View> get() = (0 until childCount).map { getChildAt(it) }

/**
 * Uses the system display density rather than a context's, and truncates the result: 10 at density
 * 2.75 gives 27.5, returned as 27.
 */
fun Int.getDp(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Gives Java callers a plain dpToPx(value), separate from the Int extension.
 */
@JvmName("dpToPx")
fun getDp(value: Int) = value.getDp()

val Int.dp: Int @JvmName("dp") get() = getDp()

fun Fragment.showErrorToast(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

/**
 * Uses the Context that Koin registered through androidContext, so it needs no activity but only
 * works after startKoin.
 */
fun String.showErrorToast() =
    Toast.makeText(KoinJavaComponent.get(Context::class.java), this, Toast.LENGTH_LONG).show()

/**
 * DrawableCompat.wrap may return a different object than the receiver, so callers must use the
 * returned drawable, which carries the tint.
 */
fun Drawable.updateColor(color: Int): Drawable = DrawableCompat.wrap(this).also { DrawableCompat.setTint(it, color) }

/**
 * Converts in the device's current zone, so near midnight the day can differ from the UTC day;
 * CalendarDayFragment and CalendarTest both use the system zone and therefore agree.
 */
fun Date.toLocalDate(): LocalDate = DateTimeUtils.toInstant(this).atZone(ZoneId.systemDefault()).toLocalDate()

fun Activity.makeStatusBarTranslucent() {
    // OR-ing keeps flags that are already set. LAYOUT_FULLSCREEN draws content under the status
    // bar, and the transparent colour lets that content show through.
    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.statusBarColor = Color.TRANSPARENT
}

fun makeStatusBarIconsDark(activity: Activity) {
    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep their default
    // icons.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

fun Activity.setFullScreen(fullScreen: Boolean) {
    if (fullScreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

fun Activity.hideNavBar() {
    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            // With IMMERSIVE_STICKY, a swipe shows the bar briefly and it hides again on its own.
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}
