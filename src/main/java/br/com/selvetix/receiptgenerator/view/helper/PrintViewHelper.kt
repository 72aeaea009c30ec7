package br.com.selvetix.receiptgenerator.view.helper

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * Builds views at the paper's width, so receipts can be drawn without being on screen.
 */
object PrintViewHelper {
    /** Width of the printed paper, in pixels. */
    private const val PRINT_WIDTH = 384

    /**
     * Inflates the layout and lays it out at the paper's width, with the height its content takes.
     */
    fun inflateViewBaseOnMeasureSpec(context: Context, layoutRes: Int): View =
        LayoutInflater.from(context).inflate(layoutRes, null).apply {
            // Width is fixed to the paper. A height of 0 with UNSPECIFIED lets the view take
            // whatever height its content needs.
            measure(
                View.MeasureSpec.makeMeasureSpec(PRINT_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // A view inflated with no parent never gets a layout pass, so it is laid out by hand.
            // Without this it has zero size when drawn.
            layout(0, 0, measuredWidth, measuredHeight)
        }
}
