/*
 * Checks small helpers under the app's Robolectric setup. RateUtil and UtilService start
 * activities that the shadow application records. The Gson factory serializes three small classes.
 * Both event mechanisms receive values, and AspectRatioImageView is measured with exact specs.
 * Every result is read back from Robolectric shadows or from return values.
 */
package com.galnelor.back

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View.MeasureSpec
import com.galnelor.back.model.interactor.EventInteractor
import com.galnelor.back.model.interactor.ExampleInteractor
import com.galnelor.back.ui.view.AspectRatioImageView
import com.galnelor.back.utils.RateUtil
import com.galnelor.back.utils.UtilService
import com.galnelor.back.utils.gson.SerializableAsNullConverter
import com.galnelor.back.utils.gson.SerializeNull
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Date

class OtherCodeTest : AppTest() {

    @Test
    fun rateAppOpensTheStoreAppOrElseTheStorePage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With activity checking on, starting an intent that nothing resolves throws, so the
        // resolve infos registered below decide which URI rateApp can use.
        shadowOf(app).checkActivities(true)
        val page = "https://play.google.com/store/apps/details?id=com.galnelor.back"
        val resolved = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
        // Only the web page resolves at this point, so rateApp must fall back to it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page)), resolved)
        RateUtil.rateApp(activity)
        assertEquals(page, shadowOf(app).nextStartedActivity.dataString)

        val market = "market://details?id=com.galnelor.back"
        // Once the market URI also resolves, rateApp must prefer it and add
        // FLAG_ACTIVITY_NEW_TASK.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(market)), resolved)
        RateUtil.rateApp(activity)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(market, intent.dataString)
        // Masks the flags so that other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun openUrlAddsASchemeOnlyWhereNoneIsGivenAndDaysAreWholeDays() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UtilService.openUrl(activity, "example.com")
        assertEquals("http://example.com", shadowOf(app).nextStartedActivity.dataString)
        UtilService.openUrl(activity, "https://example.com")
        assertEquals("https://example.com", shadowOf(app).nextStartedActivity.dataString)
        // 36 hours is a day and a half; daysBetween counts whole days, giving 1 forward and -1
        // backward, so the sign follows the order of the arguments.
        val hours36 = 36 * 3600 * 1000L
        assertEquals(listOf(1, -1), listOf(UtilService.daysBetween(Date(0), Date(hours36)), UtilService.daysBetween(Date(hours36), Date(0))))
    }

    /**
     * kept carries the SerializeNull mark and a SerializedName, so its null is written under
     * kept_name; dropped has no mark, so its null is left out.
     */
    class Payload(@SerializeNull @SerializedName("kept_name") val kept: String?, val dropped: String?, val value: String)

    class Plain(val dropped: String?, val value: String)

    /**
     * Nests Payload to check that the mark also works inside a child object, while the parent's
     * unmarked null after is still dropped.
     */
    class Parent(val child: Payload?, val after: String?)

    @Test
    fun serializeNullKeepsOnlyTheMarkedNulls() {
        val gson = GsonBuilder().registerTypeAdapterFactory(SerializableAsNullConverter()).create()
        assertEquals("""{"kept_name":null,"value":"v"}""", gson.toJson(Payload(null, null, "v")))
        assertEquals("""{"value":"v"}""", gson.toJson(Plain(null, "v")))
        assertEquals("""{"child":{"kept_name":null,"value":"v"}}""", gson.toJson(Parent(Payload(null, null, "v"), null)))
        /**
         * A null child is unmarked as well, so nothing at all is written.
         */
        assertEquals("{}", gson.toJson(Parent(null, null)))
        /**
         * Reading back also goes through the SerializedName.
         */
        assertEquals("k", gson.fromJson("""{"kept_name":"k","value":"v"}""", Payload::class.java).kept)
    }

    @Test
    fun interactorsDeliverEvents() {
        val strings = EventInteractor.getEventObservable<String>().test()
        // Publishes an Int so the String subscriber shows that it filters by type and sees only a.
        EventInteractor.publishEvent(1)
        EventInteractor.publishEvent("a")
        strings.assertValues("a")

        val interactor = ExampleInteractor()
        val seen = mutableListOf<Int>()
        val listener = object : ExampleInteractor.OnChangedListener {
            override fun onChange(value: Int) {
                seen.add(value)
            }
        }
        interactor.subscribe(listener)
        // Subscribing twice makes 1 arrive twice; after one unSubscribe, 2 still arrives once, so
        // each subscribe adds an entry and each unSubscribe removes only one.
        interactor.subscribe(listener)
        interactor.fireEvent(1)
        interactor.unSubscribe(listener)
        interactor.fireEvent(2)
        assertEquals(listOf(1, 1, 2), seen)
    }

    @Test
    fun aspectRatioImageViewDerivesOneSideFromTheOther() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.aspectRatio, "1.5")
            .addAttribute(R.attr.aspectRatioEnabled, "true")
            .addAttribute(R.attr.dominantMeasurement, "height")
            .build()
        val view = AspectRatioImageView(app, attrs)
        // Height dominates: 300 / 1.5 = 200 wide, overriding the 400 offered.
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY))
        assertEquals(200 to 300, view.measuredWidth to view.measuredHeight)

        view.dominantMeasurement = AspectRatioImageView.MEASUREMENT_WIDTH
        // Width dominates: 200 × 1.5 = 300 high, overriding the 50 offered.
        view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY))
        assertEquals(200 to 300, view.measuredWidth to view.measuredHeight)
    }
}
