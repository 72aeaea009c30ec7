package br.com.calnolio.payment.domain.paymentflow.qrcode.bitmap

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/** A QR code image to show or print. */
class BitmapWrapper(@JvmField val bitmap: Bitmap) {
    companion object {
        /** Encodes [content] as a black-on-white QR code of [size] pixels. */
        fun encode(content: String, size: Int = 384): BitmapWrapper {
            // The matrix is read with x as column and y as row.
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
            // Pixels are row-major: index it is x = it % size, y = it / size. With size 384, index
            // 385 is (1, 1).
            val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
            return BitmapWrapper(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888))
        }
    }
}
