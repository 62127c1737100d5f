/*
 * Tests the detail screen of the first program. It covers the title, the header image and the
 * training cards, plus the locks non-pro users see and the toolbar height under window insets. It
 * also covers the redraw when pro is bought and which screen each card opens. cards() reads the
 * RecyclerView's current child views, so each test first idles until three cards are laid out.
 * launchStarted opens the activity that a card click started, and closeTop dismisses it before the
 * next click.
 */
package com.galnelor.back

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galnelor.back.model.event.ProBoughtEvent
import com.galnelor.back.model.interactor.EventInteractor
import com.galnelor.back.ui.activity.SimpleActivity
import com.galnelor.back.ui.fragment.pro.ProFragment
import com.galnelor.back.ui.fragment.training.TrainingDetailedFragment
import com.galnelor.back.ui.fragment.training.TrainingFragment
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.storage.FirebaseStorage
import kotlinx.android.synthetic.main.activity_simple.*
import kotlinx.android.synthetic.main.card_training.view.*
import kotlinx.android.synthetic.main.fragment_program_detailed.*
import kotlinx.android.synthetic.main.toolbar_program.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

class ProgramDetailTest : AppTest() {

    private fun SimpleActivity.cards() = (0 until rvTrainings.childCount).map { rvTrainings.getChildAt(it) }

    @Test
    fun showsTheProgramWithLocksForNonProAndRedrawsOnceProIsBought() {
        // The header image comes from a temp directory laid out like a storage bucket and reached
        // through FirebaseStorage.URL_PROPERTY; the PNG only has to decode for ivProgram to leave
        // the placeholder.
        val storage = Files.createTempDirectory("storage").toFile()
        File(storage, "healthy-back.appspot.com/programs").mkdirs()
        File(storage, "healthy-back.appspot.com/programs/back.png").outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        System.setProperty(FirebaseStorage.URL_PROPERTY, storage.toURI().toString())

        val detail = openProgram(0)
        // Waits for both the cards and the image, which load separately.
        idleUntil { detail.cards().size == 3 && shadowOf(detail.ivProgram.drawable).createdFromResId != R.drawable.placeholder }
        assertEquals("Healthy back", detail.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title)
        assertNotEquals(R.drawable.placeholder, shadowOf(detail.ivProgram.drawable).createdFromResId)
        assertEquals(listOf("Warm-up", "Level 1", "Level 2"), detail.cards().map { it.tvTrainingTitle.text.toString() })
        // Only Level 2 is locked, so the warm-up and level 1 are free for non-pro users.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), detail.cards().map { it.ivLocked.visibility })
        // Non-pro users get no cache button on any card.
        assertTrue(detail.cards().all { it.ivTrainingCache.visibility == View.GONE })
        assertEquals(View.VISIBLE, detail.btPro.visibility)
        val insets = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 40, 0, 0)).build()
        // Applying the same 40 px top inset twice must leave the toolbar height unchanged, so
        // repeated inset passes do not make it grow.
        val heights = (1..2).map { ViewCompat.dispatchApplyWindowInsets(detail.appBar, insets); detail.toolbar.layoutParams.height }
        assertEquals(heights[0], heights[1])

        setPro()
        // Published after setPro, so the redraw it triggers already sees the user as pro.
        EventInteractor.publishEvent(ProBoughtEvent())
        idleUntil { detail.cards().none { it.ivLocked.visibility == View.VISIBLE } }
        assertTrue(detail.cards().all { it.ivLocked.visibility == View.GONE && it.ivTrainingCache.visibility == View.VISIBLE })
        // No video is cached, so every card shows the download icon.
        assertEquals(listOf(R.drawable.ic_download), detail.cards().map { shadowOf(it.ivTrainingCache.drawable).createdFromResId }.distinct())

        detail.findViewById<ImageView>(R.id.btBack).performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun aTrainingOpensByItsNumberAndNonProGetsProForAPaidOne() {
        val detail = openProgram(0)
        idleUntil { detail.cards().size == 3 }
        // Card 2 is the locked Level 2, so a non-pro click opens ProFragment instead of the
        // training.
        detail.cards()[2].vCard.performClick()
        assertTrue(launchStarted().shown() is ProFragment)
        closeTop()
        detail.cards()[0].vCard.performClick()
        // The warm-up opens TrainingFragment directly, while Level 1 below opens
        // TrainingDetailedFragment.
        assertTrue(launchStarted().shown() is TrainingFragment)
        closeTop()
        detail.cards()[1].vCard.performClick()
        assertTrue(launchStarted().shown() is TrainingDetailedFragment)
    }
}
