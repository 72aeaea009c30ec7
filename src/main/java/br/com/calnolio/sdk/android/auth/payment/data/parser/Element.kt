package br.com.calnolio.sdk.android.auth.payment.data.parser

import org.xmlpull.v1.XmlSerializer

/**
 * One XML element of a request, written from its data.
 */
interface Element<DataType> {
    fun serialize(xml: XmlSerializer, data: DataType? = null)

    /**
     * Both tags use the empty namespace, so the elements are written unqualified.
     */
    fun XmlSerializer.openAndCloseTag(tag: String, block: XmlSerializer.() -> Unit) {
        startTag("", tag)
        block()
        endTag("", tag)
    }
}
