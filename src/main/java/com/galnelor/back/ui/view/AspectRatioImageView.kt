/*
 * An ImageView that can force its measured size to a fixed height-to-width ratio. In init, XML
 * attributes set three properties, and each setter asks for a new layout. onMeasure lets
 * AppCompatImageView measure first, then keeps the dominant side and computes the other side from
 * aspectRatio.
 */
package com.galnelor.back.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.galnelor.back.R

@SuppressLint("AppCompatCustomView")
class AspectRatioImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /**
     * Height divided by width; a change only triggers a relayout when the ratio is enabled,
     * because otherwise it does not affect measurement.
     */
    var aspectRatio: Float = DEFAULT_ASPECT_RATIO
        set(value) {
            field = value
            if (aspectRatioEnabled) {
                requestLayout()
            }
        }

    var aspectRatioEnabled: Boolean = DEFAULT_ASPECT_RATIO_ENABLED
        set(value) {
            field = value
            requestLayout()
        }

    var dominantMeasurement: Int = DEFAULT_DOMINANT_MEASUREMENT
        set(value) {
            // Only MEASUREMENT_WIDTH (0) or MEASUREMENT_HEIGHT (1) pass; any other value throws,
            // including one read from XML in init.
            if (value != MEASUREMENT_HEIGHT && value != MEASUREMENT_WIDTH) {
                throw IllegalArgumentException("Invalid measurement type.")
            }
            field = value
            requestLayout()
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView)
        aspectRatio =
            a.getFloat(R.styleable.AspectRatioImageView_aspectRatio, DEFAULT_ASPECT_RATIO)
        aspectRatioEnabled = a.getBoolean(
            R.styleable.AspectRatioImageView_aspectRatioEnabled,
            DEFAULT_ASPECT_RATIO_ENABLED
        )
        dominantMeasurement = a.getInt(
            R.styleable.AspectRatioImageView_dominantMeasurement,
            DEFAULT_DOMINANT_MEASUREMENT
        )
        // Returns the TypedArray for reuse, so it must come after all the reads.
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // When disabled, the size measured by super is kept unchanged.
        if (!aspectRatioEnabled) return

        val newWidth: Int
        val newHeight: Int

        when (dominantMeasurement) {
            MEASUREMENT_WIDTH -> {
                newWidth = measuredWidth
                // For example, width 400 with ratio 0.5 gives height 200; toInt truncates, so
                // width 401 also gives 200.
                newHeight = (newWidth * aspectRatio).toInt()
            }
            MEASUREMENT_HEIGHT -> {
                newHeight = measuredHeight
                // For example, height 300 with ratio 1.5 gives width 200.
                newWidth = (newHeight / aspectRatio).toInt()
            }
            else -> throw IllegalStateException("Unknown measurement with ID $dominantMeasurement")
        }

        // Overwrites the size from super without clamping it to the parent's measure specs.
        setMeasuredDimension(newWidth, newHeight)
    }

    companion object {
        private const val DEFAULT_ASPECT_RATIO_ENABLED = false
        val MEASUREMENT_WIDTH = 0
        val MEASUREMENT_HEIGHT = 1

        private const val DEFAULT_ASPECT_RATIO = 1.0f
        /**
         * Width is the dominant side unless XML or the setter says otherwise.
         */
        private val DEFAULT_DOMINANT_MEASUREMENT = MEASUREMENT_WIDTH
    }
}
