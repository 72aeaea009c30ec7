package br.com.calnolio.selvetix.datacontainer.data.receipt

import android.graphics.Bitmap
import br.com.calnolio.selvetix.datacontainer.api.receipt.ReceiptTypeEnum
import br.com.calnolio.selvetix.datacontainer.data.receipt.model.Receipt

/** Receipt images kept on the device, the latest one of each type. */
interface ReceiptDataSource {
    /**
     * Returns whether the image was saved.
     */
    fun save(receiptTypeEnum: ReceiptTypeEnum, receiptImage: Bitmap, receiptId: String): Boolean
    /**
     * Null when no receipt of that type with that id is kept.
     */
    fun get(receiptTypeEnum: ReceiptTypeEnum, receiptId: String): Receipt?
    fun get(receiptTypeEnum: ReceiptTypeEnum): Receipt?
    fun getReceiptAvailability(): List<Receipt?>
    fun deleteAll(): Boolean
}
