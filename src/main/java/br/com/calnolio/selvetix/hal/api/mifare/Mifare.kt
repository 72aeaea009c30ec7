package br.com.calnolio.selvetix.hal.api.mifare

/**
 * Abstract base class providing MIFARE smart card operations for the Stone POS SDK.
 *
 * This class serves as the common interface for all MIFARE card operations, defining
 * the complete contract for MIFARE card interactions including
 * card detection, authentication, and data operations.
 *
 * ## Supported Operations
 * - **Card Detection**: Detect and identify MIFARE cards in range
 * - **Card Authentication**: Authenticate with card sectors using keys
 * - **Data Operations**: Read and write data blocks
 * - **Value Operations**: Increment/decrement value blocks
 * - **Backup Operations**: Backup and restore card data
 * - **Power Management**: Control card power state
 *
 * ## Security Considerations
 * MIFARE operations involve sensitive authentication keys and data access.
 * Ensure proper key management and secure data handling throughout operations.
 *
 * ## Usage Pattern
 * 1. Detect cards using detectCards()
 * 2. Authenticate with card sectors using authenticateSector()
 * 3. Perform data operations on authenticated blocks
 * 4. Clean up using cancelDetection() or powerOff()
 *
 * @param properties Map containing implementation-specific configuration properties
 *
 * @see MifareCardCallback
 * @see MifareKeyType
 */
abstract class Mifare(val properties: Map<String, Any>) {
    
    /**
     * Every operation that returns Int compares against this value. Any other value is an
     * implementation-specific error code, and no other code is reserved here.
     */
    companion object {
        /**
         * Standard success flag returned by all MIFARE operations.
         * This constant indicates successful completion of a MIFARE operation.
         */
        const val SUCCESS_FLAG = 0x00
    }

    /**
     * Initiates MIFARE card detection with the specified callback.
     *
     * This method starts scanning for MIFARE cards in the device's range
     * and invokes the callback when cards are detected or detection ends.
     *
     * @param mifareCallback Callback interface for detection events
     *
     * @see cancelDetection
     * @see MifareCardCallback
     */
    abstract fun detectCards(mifareCallback: MifareCardCallback)

    /**
     * Activates a detected MIFARE card for operations.
     *
     * This method activates a card that has been detected by detectCards().
     * The card must be activated before any read/write operations can be performed.
     *
     * @return SUCCESS_FLAG on success, error code on failure
     *
     * @see detectCards
     */
    abstract fun activateCard(): Int

    /**
     * Cancels ongoing MIFARE card detection.
     *
     * This method stops any ongoing card detection process initiated by
     * detectCards().
     *
     * @see detectCards
     */
    abstract fun cancelDetection()

    /**
     * Authenticates access to a MIFARE card sector.
     *
     * This method authenticates the device with a specific sector of the MIFARE card
     * using the provided authentication key and key type. Authentication is required
     * before performing any data operations on the sector.
     *
     * @param keyType The type of key to use for authentication
     * @param key The authentication key
     * @param sector The sector number to authenticate
     * @return SUCCESS_FLAG on successful authentication, error code on failure
     *
     * @see MifareKeyType
     */
    abstract fun authenticateSector(keyType: MifareKeyType, key: ByteArray, sector: Byte): Int

    /**
     * Reads data from a MIFARE card block.
     *
     * This method reads data from a specific block within an authenticated sector.
     * The sector must be authenticated before calling this method.
     *
     * @param sector The sector number containing the block to read
     * @param block The block number within the sector to read
     * @param data Buffer where the read data will be stored
     * @return SUCCESS_FLAG on successful read, error code on failure
     */
    abstract fun readBlock(sector: Byte, block: Byte, data: ByteArray): Int

    /**
     * Writes data to a MIFARE card block.
     *
     * This method writes data to a specific block within an authenticated sector.
     * The sector must be authenticated before calling this method.
     *
     * @param sector The sector number containing the block to write
     * @param block The block number within the sector to write
     * @param data The data to write to the block
     * @return SUCCESS_FLAG on successful write, error code on failure
     */
    abstract fun writeBlock(sector: Byte, block: Byte, data: ByteArray): Int

    /**
     * Increments the value in a MIFARE card value block.
     *
     * This method increments the value stored in a value block by the specified amount.
     * The block must be configured as a value block and the sector must be authenticated.
     *
     * @param sector The sector number containing the value block
     * @param block The block number within the sector containing the value
     * @param value The increment amount (default: 1)
     * @return SUCCESS_FLAG on successful increment, error code on failure
     *
     * @see decrementValue
     */
    abstract fun incrementValue(sector: Byte, block: Byte, value: Byte = 1): Int

    /**
     * Decrements the value in a MIFARE card value block.
     *
     * This method decrements the value stored in a value block by the specified amount.
     * The block must be configured as a value block and the sector must be authenticated.
     *
     * @param sector The sector number containing the value block
     * @param block The block number within the sector containing the value
     * @param value The decrement amount (default: 1)
     * @return SUCCESS_FLAG on successful decrement, error code on failure
     *
     * @see incrementValue
     */
    abstract fun decrementValue(sector: Byte, block: Byte, value: Byte = 1): Int

    /**
     * Restores data from a backup to a MIFARE card block.
     *
     * The sector must be authenticated before calling this method.
     *
     * @param sector The sector number containing the block
     * @param srcBlock The source block number
     * @param dstBlock The destination block number for the restored data
     * @return SUCCESS_FLAG on successful restore, error code on failure
     *
     * @see backupBlock
     */
    abstract fun restoreBlock(sector: Byte, srcBlock: Byte, dstBlock: Byte): Int

    /**
     * Backups data from a MIFARE card block.
     *
     * The sector must be authenticated before calling this method.
     *
     * @param sector The sector number containing the source block
     * @param srcBlock The source block number to backup
     * @param dstBlock The destination block number
     * @return SUCCESS_FLAG on successful backup, error code on failure
     *
     * @see restoreBlock
     */
    abstract fun backupBlock(sector: Byte, srcBlock: Byte, dstBlock: Byte): Int

    /**
     * Powers off the MIFARE card interface.
     *
     * This method shuts down the card interface.
     */
    abstract fun powerOff()
}
