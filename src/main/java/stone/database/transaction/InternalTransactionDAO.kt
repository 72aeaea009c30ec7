/*
 * Stores payment transactions in the transaction_base SQLite table and reads them back as
 * TransactionObject instances. getContentValues turns an object into column values for create and
 * update, and getTransactionFromBase rebuilds an object from the current cursor row for every
 * reading method. One SQLiteDatabase handle, opened in init, is shared by all methods. Several
 * methods close it in a finally block, so each public method first reopens it through
 * checkIfIsNecessaryOpenBase, either directly or through another method. Filtered lookups go
 * through findTransactionByFilter and runQuery, which build an AND-joined query with bound values,
 * and the single-result finders keep only the first matching row.
 */
package stone.database.transaction

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import java.io.ByteArrayOutputStream
import java.text.ParseException
import java.util.ArrayList
import java.util.HashMap

import stone.application.enums.CardBrandEnum
import stone.application.enums.EntryMode
import stone.application.enums.InstalmentTransactionEnum
import stone.application.enums.TransactionStatusEnum
import stone.application.enums.TypeOfTransactionEnum
import stone.application.xml.enums.InstalmentTypeEnum
import stone.logger.StoneLogger
import stone.user.UserModel
import stone.utils.DateUtils
import stone.utils.LogUtils

/**
 * The constructor opens the database at once through init, and the Context is used only to build
 * the helper.
 */
class InternalTransactionDAO(private val context: Context) {

    companion object{
        /**
         * Kept in the companion, so every instance shares it; several methods also log the same
         * errors through LogUtils under TAG.
         */
        private val logger = StoneLogger.getLogger(InternalTransactionDAO::class.java.simpleName)
    }
    private val TAG: String = InternalTransactionDAO::class.java.name
    /**
     * Set by open() from init and replaced on each reopen, so lateinit is satisfied before any
     * method can reach it.
     */
    private lateinit var sqLiteDatabase: SQLiteDatabase
    /**
     * Declared above the init block, so Kotlin initializes it before init calls open().
     */
    private var transactionSQLiteHelper: TransactionSQLiteHelper = TransactionSQLiteHelper(context)
    /**
     * Counts update calls on this instance and is used only in the debug line that update logs.
     */
    private var updates: Int = 0

    /**
     * Reopens the database if a previous method closed it in its finally block; the cursor is
     * left open.
     */
    fun getTransactionCount(): Int {
        checkIfIsNecessaryOpenBase()
        val selectQuery = "SELECT  * FROM transaction_base"
        return this.sqLiteDatabase.rawQuery(selectQuery, null).count
    }

    /**
     * Reads the counter SQLite keeps in sqlite_sequence for AUTOINCREMENT tables, so the value is
     * the highest id ever issued, even if those rows were later deleted. It stays 0 when there is
     * no sequence row for transaction_base or when an error is logged.
     */
    fun getLastTransactionId(): Int {
        var lastId = 0
        try {
            checkIfIsNecessaryOpenBase()
            val cursor = sqLiteDatabase.query("sqlite_sequence", arrayOf("seq"), "name = ?", arrayOf("transaction_base"), null, null, null, null)
            if (cursor.moveToFirst()) {
                lastId = cursor.getInt(cursor.getColumnIndex("seq"))
            }
            cursor.close()
        } catch (e: Exception) {
            logger.error(TAG, e)
            LogUtils.loge(TAG, "update", e)
        } finally {
            // Closing here means the next caller must reopen the handle through
            // checkIfIsNecessaryOpenBase.
            close()
        }
        return lastId
    }

    /**
     * Loads every row with no ORDER BY and maps each one through getTransactionFromBase; it closes
     * only the cursor and leaves the shared handle open.
     */
    val allTransactions: List<TransactionObject>
        get() {
            checkIfIsNecessaryOpenBase()
            val transactionObjects = ArrayList<TransactionObject>()
            val selectQuery = "SELECT * FROM transaction_base"
            val cursor = sqLiteDatabase.rawQuery(selectQuery, null)
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
            // adds nothing and an empty list is returned.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val transactionObject = getTransactionFromBase(cursor)
                transactionObjects.add(transactionObject)
                cursor.moveToNext()
            }

            // Rows are written to the debug log, between banner lines, only when at least one
            // exists.
            if(transactionObjects.isNotEmpty()){
                log("TRANSACTION BASE ===================================================")
                for (transactionObject in transactionObjects) {
                    log(transactionObject.toString())
                }
                log("====================================================================")
            }

            cursor.close()
            return transactionObjects
        }

    /**
     * Same path as allTransactions, but the highest id comes first.
     */
    val allTransactionsOrderByIdDesc: List<TransactionObject>
        get() {
            checkIfIsNecessaryOpenBase()
            val transactionObjects = ArrayList<TransactionObject>()
            val selectQuery = "SELECT * FROM transaction_base ORDER BY id DESC"
            val cursor = sqLiteDatabase.rawQuery(selectQuery, null)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val transactionObject = getTransactionFromBase(cursor)
                transactionObjects.add(transactionObject)
                cursor.moveToNext()
            }

            if (transactionObjects.isNotEmpty()) {
                log("TRANSACTION BASE ===================================================")
                for (transactionObject in transactionObjects) {
                    log(transactionObject.toString())
                }
                log("====================================================================")
            }
            cursor.close()
            return transactionObjects
        }

    init {
        // Opening eagerly guarantees sqLiteDatabase is initialized before
        // checkIfIsNecessaryOpenBase reads isOpen on it.
        open()
    }

    private fun open() {
        // getWritableDatabase returns the helper's open handle, or opens a new one when the
        // previous handle was closed.
        sqLiteDatabase = transactionSQLiteHelper.writableDatabase
    }

    /**
     * Inserts a new row and writes the returned row id into idFromBase, which update later uses to
     * target that row. insert returns -1 on failure, and that value then lands in idFromBase.
     */
    fun create(transactionObject: TransactionObject) {
        checkIfIsNecessaryOpenBase()
        try {
            val contentValues = getContentValues(transactionObject)
            transactionObject.idFromBase = this.sqLiteDatabase.insert("transaction_base", null, contentValues).toInt()
            log("Transaction added at base!: $transactionObject")
            sqLiteDatabase.close()
        } catch (e: Exception) {
            logger.error("Error create", e)
        } finally {
            close()
        }
    }

    /**
     * Overwrites the row whose id equals idFromBase with the object's current values. Optional
     * fields that are null are not put, so their stored columns keep their old values. Errors are
     * logged and swallowed, and the handle is closed afterwards.
     */
    fun update(transactionObject: TransactionObject) {
        try {
            updates++
            checkIfIsNecessaryOpenBase()
            val contentValues = getContentValues(transactionObject)
            // For idFromBase 7 this builds id = '7'.
            val whereClause = "id" + " = " + "'" + transactionObject.idFromBase + "'"
            log(transactionObject.toString())
            log("update: $updates")
            // The affected-row count is discarded, so the caller cannot tell when no row had that
            // id.
            this.sqLiteDatabase.update("transaction_base", contentValues, whereClause, null)

        } catch (e: Exception) {
            logger.error(e.localizedMessage, e)
            LogUtils.loge(TAG, "update", e)
        } finally {
            close()
        }
    }

    // Enum fields are stored by their ordinal
    private fun getContentValues(transactionObject: TransactionObject): ContentValues {
        // The plain fields are always put, even when null, so on update a null value there sets
        // the column to NULL.
        val values = ContentValues()
        values.put("amount", transactionObject.amount)
        values.put("request_id", transactionObject.initiatorTransactionKey)
        values.put("email_client", transactionObject.emailSent)
        values.put("time_to_pass", transactionObject.timeToPassTransaction)
        values.put("itk", transactionObject.initiatorTransactionKey)
        values.put("atk", transactionObject.acquirerTransactionKey)
        values.put("holder_number", transactionObject.cardHolderNumber)
        values.put("holder_name",transactionObject.cardHolderName)
        values.put("action_code", transactionObject.actionCode)
        values.put("date", transactionObject.date)
        values.put("time", transactionObject.time)
        values.put("aid", transactionObject.aid)
        values.put("arcq", transactionObject.arcq)
        values.put("pinpad_used", transactionObject.pinpadUsed)
        values.put("authorization_code", transactionObject.authorizationCode)
        values.put("icc_related_data", transactionObject.iccRelatedData)
        values.put("transaction_reference", transactionObject.transactionReference)
        values.put("sale_key", transactionObject.saleAffiliationKey)
        values.put("cne", transactionObject.cne)
        values.put("cvm", transactionObject.cvm)
        values.put("balance", transactionObject.balance)
        values.put("service_code", transactionObject.serviceCode)
        values.put("sub_merchant_category_code", transactionObject.subMerchantCategoryCode)
        values.put("sub_merchant_address", transactionObject.subMerchantAddress)
        values.put("short_name", transactionObject.shortName)
        // Booleans become 1 or 0, and getTransactionFromBase reads only 1 back as true.
        values.put("capture", if (transactionObject.isCapture) 1 else 0)
        values.put("sub_merchant_city", transactionObject.subMerchantCity)
        values.put("sub_merchant_postal_address", transactionObject.subMerchantPostalAddress)
        values.put("sub_merchant_registered_id", transactionObject.subMerchantRegisteredIdentifier)
        values.put("sub_merchant_tax_id_number", transactionObject.subMerchantTaxIdentificationNumber)

        // The signature is stored as JPEG bytes at quality 100. JPEG is lossy and keeps no alpha,
        // so the bitmap read back can differ slightly from the one saved.
        if (transactionObject.signature != null) {
            val stream = ByteArrayOutputStream()
            transactionObject.signature!!.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            values.put("signature", stream.toByteArray())
        }

        // Ordinals tie stored rows to enum declaration order: a stored 2 always reads back as
        // values()[2], so reordering or inserting constants changes what old rows decode to.
        if (transactionObject.entryMode != null) values.put("entry_mode", transactionObject.entryMode!!.ordinal)
        if (transactionObject.cardBrand != null) values.put("card_brand", transactionObject.cardBrand!!.ordinal)
        if (transactionObject.instalmentType != null)
            values.put("instalment_type", transactionObject.instalmentType!!.ordinal)

        if (transactionObject.typeOfTransaction != null)
            values.put("type_of_transaction", transactionObject.typeOfTransaction!!.ordinal)

        if (transactionObject.transactionStatus != null)
            values.put("status", transactionObject.transactionStatus!!.ordinal)

        if (transactionObject.instalmentTransaction != null)
            values.put("number_of_instalment", transactionObject.instalmentTransaction!!.ordinal)
        // Written as text by DateUtils.formatDateToString and parsed by DateUtils.fromDate in
        // getTransactionFromBase, so the two must agree on the format.
        if(transactionObject.cancellationDate != null)
            values.put("cancellation_date", DateUtils().formatDateToString(transactionObject.cancellationDate!!))

        if(transactionObject.appLabel != null)
            values.put("app_label", transactionObject.appLabel)

        if(transactionObject.externalId != null)
            values.put("external_id", transactionObject.externalId)

        return values
    }

    /**
     * Returns the same list as allTransactions, with the same open-handle behaviour.
     */
    fun selectAll(): List<TransactionObject> {
        return allTransactions
    }

    /**
     * Builds an object from the row the cursor currently points at and never moves the cursor;
     * callers advance it.
     */
    private fun getTransactionFromBase(cursor: Cursor): TransactionObject {
        val transactionObject = TransactionObject()
        transactionObject.idFromBase = cursor.getInt(cursor.getColumnIndex("id"))
        transactionObject.amount = cursor.getString(cursor.getColumnIndex("amount"))
        transactionObject.requestId = cursor.getString(cursor.getColumnIndex("request_id"))
        transactionObject.emailSent = cursor.getString(cursor.getColumnIndex("email_client"))
        transactionObject.timeToPassTransaction = cursor.getString(cursor.getColumnIndex("time_to_pass"))
        transactionObject.initiatorTransactionKey = cursor.getString(cursor.getColumnIndex("itk"))
        transactionObject.acquirerTransactionKey = cursor.getString(cursor.getColumnIndex("atk"))
        transactionObject.cardHolderNumber = cursor.getString(cursor.getColumnIndex("holder_number"))
        transactionObject.cardHolderName = cursor.getString(cursor.getColumnIndex("holder_name"))
        transactionObject.pinpadUsed = cursor.getString(cursor.getColumnIndex("pinpad_used"))
        transactionObject.authorizationCode = cursor.getString(cursor.getColumnIndex("authorization_code"))
        transactionObject.iccRelatedData = cursor.getString(cursor.getColumnIndex("icc_related_data"))
        transactionObject.transactionReference = cursor.getString(cursor.getColumnIndex("transaction_reference"))
        transactionObject.actionCode = cursor.getString(cursor.getColumnIndex("action_code"))
        transactionObject.saleAffiliationKey = cursor.getString(cursor.getColumnIndex("sale_key"))
        transactionObject.cne = cursor.getString(cursor.getColumnIndex("cne"))
        transactionObject.balance = cursor.getString(cursor.getColumnIndex("balance"))
        transactionObject.cvm = cursor.getString(cursor.getColumnIndex("cvm"))
        transactionObject.serviceCode = cursor.getString(cursor.getColumnIndex("service_code"))
        transactionObject.subMerchantCategoryCode = cursor.getString(cursor.getColumnIndex("sub_merchant_category_code"))
        transactionObject.subMerchantAddress = cursor.getString(cursor.getColumnIndex("sub_merchant_address"))
        transactionObject.subMerchantCity = cursor.getString(cursor.getColumnIndex("sub_merchant_city"))
        transactionObject.subMerchantPostalAddress = cursor.getString(cursor.getColumnIndex("sub_merchant_postal_address"))
        transactionObject.subMerchantRegisteredIdentifier = cursor.getString(cursor.getColumnIndex("sub_merchant_registered_id"))
        transactionObject.subMerchantTaxIdentificationNumber = cursor.getString(cursor.getColumnIndex("sub_merchant_tax_id_number"))
        // Any value other than 1, including 0, reads as false.
        val captureMode = cursor.getInt(cursor.getColumnIndex("capture"))
        transactionObject.isCapture = captureMode == 1
        transactionObject.shortName = cursor.getString(cursor.getColumnIndex("short_name"))

        // Each enum column is decoded by indexing values() with the stored number. A number
        // outside the enum's range throws ArrayIndexOutOfBoundsException, which this method does
        // not catch.
        var brand = cursor.getInt(cursor.getColumnIndex("card_brand"))
        transactionObject.cardBrand = CardBrandEnum.values()[brand]
        // cardBrandName is derived from the enum constant's name and is not read from its own
        // column.
        transactionObject.cardBrandName = transactionObject.cardBrand!!.name
        transactionObject.date = cursor.getString(cursor.getColumnIndex("date"))
        transactionObject.time = cursor.getString(cursor.getColumnIndex("time"))
        transactionObject.aid = cursor.getString(cursor.getColumnIndex("aid"))
        transactionObject.arcq = cursor.getString(cursor.getColumnIndex("arcq"))

        val entryMode = cursor.getInt(cursor.getColumnIndex("entry_mode"))
        transactionObject.entryMode = EntryMode.values()[entryMode]

        val instalmentTransaction = cursor.getInt(cursor.getColumnIndex("number_of_instalment"))
        transactionObject.instalmentTransaction = InstalmentTransactionEnum.values()[instalmentTransaction]
        val transactionStatus = cursor.getInt(cursor.getColumnIndex("status"))
        transactionObject.transactionStatus = TransactionStatusEnum.values()[transactionStatus]
        val instalmentType = cursor.getInt(cursor.getColumnIndex("instalment_type"))
        transactionObject.instalmentType = InstalmentTypeEnum.values()[instalmentType]
        val typeOfTransaction = cursor.getInt(cursor.getColumnIndex("type_of_transaction"))
        transactionObject.typeOfTransaction = TypeOfTransactionEnum.values()[typeOfTransaction]

        // A NULL signature column leaves signature unset, and decodeByteArray returns null when
        // the bytes cannot be decoded.
        val blob = cursor.getBlob(cursor.getColumnIndex("signature"))
        if (blob != null) {
            transactionObject.signature = BitmapFactory.decodeByteArray(blob, 0, blob.size)
        }
        // A parse failure is logged and cancellationDate stays unset, while the rest of the row
        // still loads.
        try {
            val cancellationString = cursor.getString(cursor.getColumnIndex("cancellation_date"))
            cancellationString?.let { transactionObject.cancellationDate = DateUtils().fromDate(it) }
        } catch (e: ParseException){
            logger.error("Error getTransactionFromBase ", e)
        }
        transactionObject.appLabel = cursor.getString(cursor.getColumnIndex("app_label"))
        // Any exception while reading external_id is logged and externalId stays unset, so the
        // object is still returned.
        try {
            val externalId =  cursor.getString(cursor.getColumnIndex("external_id"))
            transactionObject.externalId = externalId
        } catch(e : Exception){
            logger.error("Error getTransactionFromBase", e)
        }

        return transactionObject
    }

    fun checkIfIsNecessaryOpenBase() {
        // Reopening only when closed lets methods that close in finally sit beside methods that
        // expect an open handle, whatever order they are called in.
        if (!this.sqLiteDatabase.isOpen) {
            open()
        }
    }

    private fun close() {
        // The isOpen check makes a call on an already closed handle do nothing.
        if (this.sqLiteDatabase.isOpen) {
            this.sqLiteDatabase.close()
        }
    }

    private fun log(toLog: String?) {
        LogUtils.logd(TAG, toLog)
    }

    /**
     * Reopens the database if needed and recreates the table through the helper's
     * onCreate, losing every stored row.
     */
    fun drop() {
        checkIfIsNecessaryOpenBase()
        this.sqLiteDatabase.execSQL("DROP TABLE IF EXISTS 'transaction_base'")
        transactionSQLiteHelper.onCreate(sqLiteDatabase)
    }

    /**
     * The Int id is interpolated into the SQL. execSQL reports no row count, so this returns true
     * even when no row had that id, and false only when an exception is thrown.
     */
    fun deleteTransactionById(id: Int): Boolean {
        checkIfIsNecessaryOpenBase()
        return  try {
            val queryString = "DELETE FROM transaction_base WHERE id = $id"
            sqLiteDatabase.execSQL(queryString)
            true
        }catch (e : Exception){
            logger.error("Error deleteTransactionById: $id", e)
            e.printStackTrace()
            false
        }
    }

    @Deprecated(message = "", level = DeprecationLevel.WARNING)
    fun getAllBy(userModel: UserModel): List<TransactionObject> {
        checkIfIsNecessaryOpenBase()
        val transactions = arrayListOf<TransactionObject>()
        val queryString = "SELECT * FROM transaction_base WHERE sale_key = ? ORDER BY id DESC"
        val cursor = sqLiteDatabase.rawQuery(queryString, arrayOf(userModel.saleAffiliationKey.toString()))
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val transactionObject = getTransactionFromBase(cursor)
            transactions.add(transactionObject)
            cursor.moveToNext()
        }
        if(transactions.isNotEmpty()){
            log("========================= TRANSACTION BASE =========================")
            for (n in transactions) {
                log(n.toString())
            }
            log("====================================================================")
        }

        cursor.close()

        return transactions
    }

    @Deprecated(message = "", level = DeprecationLevel.WARNING)
    fun selectAllTransactionBy(userModel: UserModel): List<TransactionObject> {
        // Delegates to getAllBy and carries the same deprecation.
        return getAllBy(userModel)
    }

    /**
     * Looks up by primary key through getSingleTransactionObject. The two !! make it throw
     * NullPointerException both when transactionId is null and when no row has that id.
     */
    fun findTransactionWithId(transactionId: Int?): TransactionObject {
        val map = HashMap<String, String>()
        map.put("id", transactionId!!.toString())
        val transactionObject = getSingleTransactionObject(map)
        return transactionObject!!
    }

    /**
     * Returns the first row with this authorization_code, or null when none matches or the query
     * fails.
     */
    fun findTransactionWithAuthorizationCode(authorizationCode: String): TransactionObject? {
        val map = HashMap<String, String>()
        map.put("authorization_code", authorizationCode)
        return getSingleTransactionObject(map)
    }

    /**
     * Matches on the itk column, which getContentValues fills from initiatorTransactionKey.
     */
    fun findTransactionWithInitiatorTransactionKey(initiatorTransactionKey: String): TransactionObject? {
        val map = HashMap<String, String>()
        map.put("itk", initiatorTransactionKey)
        return getSingleTransactionObject(map)
    }

    /**
     * With several matches, the first row in cursor order wins, and the query has no ORDER BY.
     */
    private fun getSingleTransactionObject(filters: Map<String, String>): TransactionObject? {
        val transactions = findTransactionByFilter(filters)
        return if (transactions.isEmpty()) {
            null
        } else {
            transactions[0]
        }
    }

    /**
     * Returns every row that matches all filters. On an error it logs and returns the rows
     * collected so far, possibly none, and it closes the handle in every case.
     */
    fun findTransactionByFilter(filters: Map<String, String>): List<TransactionObject> {
        val transactions = arrayListOf<TransactionObject>()
        try {
            checkIfIsNecessaryOpenBase()
            val cursor = runQuery(filters)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                transactions.add(getTransactionFromBase(cursor))
                cursor.moveToNext()
            }
            cursor.close()
        } catch (e: Exception) {
            logger.error("Error findTransactionByFilter", e)
            LogUtils.loge(TAG, "findTransactionByFilter(Map<String, String> filters): ", e)
        } finally {
            close()
        }
        return transactions
    }

    /**
     * Keys are written into the SQL text as column names, while values are bound as arguments. For
     * {itk=abc} the query becomes SELECT * FROM transaction_base WHERE 1=1 AND itk = ? with
     * arguments [abc]. An empty map leaves only 1=1, which matches every row. The caller must open
     * the database first.
     */
    private fun runQuery(filters: Map<String, String>): Cursor {
        val queryString = StringBuilder(300)
        val values = ArrayList<String>()
        queryString.append("SELECT * FROM transaction_base WHERE 1=1 ")

        for ((key, value) in filters) {
            queryString.append(" AND $key = ? ")
            values.add(value)
        }

        return sqLiteDatabase.rawQuery(queryString.toString(), values.toTypedArray())

    }

    /**
     * Deletes every row with this sale key and returns how many were removed, or 0 on error. The
     * finally close runs after the count has been computed.
     */
    fun deleteBySak(sak: String): Int {
        checkIfIsNecessaryOpenBase()
        return  try {
            val rows: Int = sqLiteDatabase.delete("transaction_base", "sale_key=?", arrayOf(sak))
            rows
        }catch (e: java.lang.Exception ){
            logger.error("Error deleting sak: $sak", e)
            Log.e(TAG, "deleteBySak: ", e)
            0
        }finally {
            close()
        }

    }

    /**
     * Same as findTransactionWithId, including the throw when no row matches.
     */
    fun findTransactionById(idFromBase: Int): TransactionObject {
        return findTransactionWithId(idFromBase)
    }

    /**
     * Repeats the findTransactionByFilter loop with its own error message and returns the first
     * row, or null when nothing matched or an error was logged. The handle is closed in every
     * case.
     */
    fun findTransactionByExternalId(externalId: String): TransactionObject? {
        val map = HashMap<String, String>()
        map["external_id"] = externalId
        val transactions =  ArrayList<TransactionObject>()
        try {
            checkIfIsNecessaryOpenBase()
            val cursor = runQuery(map)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                transactions.add(getTransactionFromBase(cursor))
                cursor.moveToNext()
            }
            cursor.close()
        } catch (e: Exception) {
            logger.error("Error findTransactionByExternalId with $externalId ", e)
        } finally {
            close()
        }
        return if(transactions.isEmpty()) null else transactions[0]
    }


}
