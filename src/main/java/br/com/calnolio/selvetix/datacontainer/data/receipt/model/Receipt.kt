/*
 * Holds one stored receipt image together with its id and receipt type.
 */
package br.com.calnolio.selvetix.datacontainer.data.receipt.model

import android.graphics.Bitmap
import br.com.calnolio.selvetix.datacontainer.api.receipt.ReceiptTypeEnum

data class Receipt(val receiptId: String, val receiptTypeEnum: ReceiptTypeEnum, val receiptImage: Bitmap)
