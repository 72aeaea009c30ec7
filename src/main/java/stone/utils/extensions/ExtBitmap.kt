/*
 * Draws a watermark over a bitmap. The drawable resource is loaded and scaled to half size, then
 * painted after the original onto a new canvas of the same dimensions.
 */
package stone.utils.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat

private const val ORIGINAL_BITMAP_LEFT_OFFSET = 0f
private const val ORIGINAL_BITMAP_TOP_OFFSET = 0f
private const val SCALED_WATERMARK_LEFT_OFFSET = -140f
private const val SCALED_WATERMARK_TOP_OFFSET = -30f
/**
 * Halves both sides of the watermark: a 300x200 drawable becomes 150x100.
 */
private const val WATERMARK_SCALE_DENOMINATOR = 2

fun Bitmap.addWatermark(context: Context, background: Int): Bitmap {
    val backgroundBitmap = ContextCompat.getDrawable(context, background)!!.run {
        // todo look for a exception-less approach to this line
        (this as BitmapDrawable).bitmap.run {
            Bitmap.createScaledBitmap(
                this,
                width / WATERMARK_SCALE_DENOMINATOR,
                height / WATERMARK_SCALE_DENOMINATOR,
                false
            )
        }
    }

    // The result keeps the source size but uses RGB_565, which has no alpha channel.
    val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
    val canvas = Canvas(resultBitmap)

    // The watermark is drawn second so it lies on top, shifted up and left by its negative
    // offsets.
    canvas.run {
        // original bitmap
        drawBitmap(this@addWatermark, ORIGINAL_BITMAP_LEFT_OFFSET, ORIGINAL_BITMAP_TOP_OFFSET, null)
        // scaled bitmap
        drawBitmap(backgroundBitmap, SCALED_WATERMARK_LEFT_OFFSET, SCALED_WATERMARK_TOP_OFFSET, null)
    }

    return resultBitmap
}
