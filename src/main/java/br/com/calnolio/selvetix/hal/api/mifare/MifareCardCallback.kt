package br.com.calnolio.selvetix.hal.api.mifare

/**
 * Callback interface for MIFARE card detection results.
 *
 * This interface provides callback methods for handling the outcome of MIFARE
 * card detection operations.
 *
 * ## Implementation Guide
 * Implementations should handle both success and error scenarios appropriately.
 * Success callbacks provide access to the detected card's UUID for subsequent
 * operations, while error callbacks provide specific error codes for diagnosis.
 *
 * ## Thread Safety
 * Callback methods may be invoked from different threads. Implementations should
 * ensure appropriate thread safety or use main thread dispatching if needed.
 *
 * @see Mifare.detectCards
 */
interface MifareCardCallback {

    /**
     * Callback method invoked when a MIFARE card is successfully detected.
     *
     * This method is called when a MIFARE card is found during the detection process.
     * The UUID provides a unique identifier for the detected card which can be used
     * for subsequent authentication and data operations.
     *
     * @param uuid The unique identifier of the detected MIFARE card
     * @throws CloneNotSupportedException occurs on cloning UUID bytes error
     */
    @Throws(CloneNotSupportedException::class)
    fun onSuccess(uuid:ByteArray)

    /**
     * Callback method invoked when MIFARE card detection encounters an error.
     *
     * This method is called when the detection process fails.
     *
     * @param errorCode The error code indicating the specific failure reason
     */
    fun onError(errorCode: Int)
}
