// Replacement for the acquirer's servers (date-time, activation, authorization, cancellation,
// completion, payment orders, e-mail): one HTTP server on 127.0.0.1 that reads each request,
// answers from it and keeps what it was sent.
package stubs.acquirer

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import javax.xml.parsers.DocumentBuilderFactory

class AcquirerServer {

    /** A merchant the activation server knows, by stone code. */
    data class Merchant(
        val stoneCode: String, val sak: String, val name: String, val taxId: String,
        val mcc: String, val affiliationKey: String, val city: String
    )

    data class Received(val path: String, val headers: Map<String, String>, val body: String)

    /** An authorized transaction, by its acquirer key. */
    data class Authorization(val atk: String, val itk: String, val merchantId: String, val amount: String, var status: String = "AUTHORIZED")

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val gson = Gson()
    private val codes = AtomicLong(100000)
    val merchants = ConcurrentHashMap<String, Merchant>()
    val received = CopyOnWriteArrayList<Received>()
    val authorizations = ConcurrentHashMap<String, Authorization>()
    val orders = ConcurrentHashMap<String, JsonObject>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, e.toString())
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Sets a payment order's status, as its payer (or its expiry) would: in one step, as a poll sees it. */
    fun setOrderStatus(id: String, status: String) {
        val order = orders.getValue(id).deepCopy()
        order.addProperty("status", status)
        if (status == "PAID") order.add("instant_payment", JsonObject().apply {
            addProperty("id", UUID.randomUUID().toString())
            addProperty("created_at", isoNow(0))
            addProperty("approved_at", isoNow(0))
            addProperty("account_id", "payer-account")
            add("amount", order.getAsJsonObject("transaction").get("amount"))
            addProperty("payment_id", "E2E$id")
        })
        orders[id] = order
    }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val path = exchange.requestURI.path.trimStart('/')
        val headers = exchange.requestHeaders.mapValues { it.value.joinToString(",") }
        received += Received(path, headers, body)
        when {
            path.startsWith("datetime") -> reply(exchange, 200, gson.toJson(mapOf(
                "Data" to mapOf("DateTime" to now()), "Success" to true, "MessageList" to emptyList<String>())))
            path.startsWith("activation") -> reply(exchange, 200, activation(xml(body)))
            path.startsWith("auth/payment") -> reply(exchange, 200, authorization(xml(body)))
            path.startsWith("auth/cancellation") -> reply(exchange, 200, cancellation(xml(body)))
            path.startsWith("auth/capture") -> reply(exchange, 200, completion(xml(body)))
            path.startsWith("invoice/") -> invoice(exchange, path.removePrefix("invoice/"), body)
            path.startsWith("email/") ->
                reply(exchange, if (headers.keys.any { it.equals("Authorization", true) }) 202 else 401, "")
            else -> reply(exchange, 404, "")
        }
    }

    private fun activation(document: Document): String {
        val root = document.documentElement
        val components = root.elements("POICmpnt")
        val stoneCode = components.firstOrNull { it.text("Tp") == "MRPR" }?.first("Id")?.text("Id")
        val merchant = stoneCode?.let { merchants[it] }
            ?: root.first("POIId")?.text("Id")?.let { id -> merchants.values.firstOrNull { it.sak == id } }
        if (merchant == null) {
            return document("urn:TerminalManagementRejectionV02.1",
                "<TermnlMgmtRjctn><Rjct><RjctRsn>UNKNOWN_MERCHANT</RjctRsn>" +
                    "<AddtlInf>Merchant ${stoneCode.orEmpty()} not found</AddtlInf></Rjct></TermnlMgmtRjctn>")
        }
        if (root.elements("Evt").isNotEmpty()) {
            return document("urn:StatusReportV02.1", "<StsRpt><Hdr><CreDtTm>${now()}</CreDtTm></Hdr></StsRpt>")
        }
        return document("urn:AcceptorConfigurationUpdateV02.1",
            "<AccptrCfgtnUpd><Hdr><CreDtTm>${now()}</CreDtTm></Hdr><AccptrCfgtn><POIId><Tp>OPOI</Tp></POIId>" +
                "<DataSet><Id><Tp>MRPR</Tp></Id><Cntt><MrchntParams><Sak>${merchant.sak}</Sak>" +
                "<CpnyNm>${merchant.name}</CpnyNm><IdCd>${merchant.taxId}</IdCd><Mcc>${merchant.mcc}</Mcc>" +
                "<Ak>${merchant.affiliationKey}</Ak><Adr><City>${merchant.city}</City></Adr></MrchntParams>" +
                "<TermnlParams><CrdBrdTbl><CrdBrd><Id>1</Id><Desc>VISA</Desc><BrndTp>1</BrndTp></CrdBrd>" +
                "</CrdBrdTbl></TermnlParams></Cntt></DataSet></AccptrCfgtn></AccptrCfgtnUpd>")
    }

    private fun authorization(document: Document): String {
        val root = document.documentElement
        val merchantId = root.first("Mrchnt")?.first("Id")?.text("Id")
        if (merchants.values.none { it.sak == merchantId }) return rejection("Unknown merchant $merchantId")
        val amount = root.text("TtlAmt").orEmpty()
        val atk = UUID.randomUUID().toString().replace("-", "")
        authorizations[atk] = Authorization(atk, root.text("InitrTxId").orEmpty(), merchantId!!, amount)
        return document("urn:AcceptorAuthorisationResponseV02.1",
            "<AccptrAuthstnRspn><AuthstnRspn><Tx>${transactionId(root)}<RcptTxId>$atk</RcptTxId>" +
                "<TxDtls><TtlAmt>$amount</TtlAmt></TxDtls></Tx><TxRspn><AuthstnRslt>" +
                "<AuthstnCd>${codes.incrementAndGet()}</AuthstnCd><CmpltnReqrd>${root.text("TxCaptr") == "false"}</CmpltnReqrd>" +
                "<RspnToAuthstn><Rspn>APPR</Rspn><RspnRsn>0000</RspnRsn></RspnToAuthstn></AuthstnRslt></TxRspn>" +
                "</AuthstnRspn></AccptrAuthstnRspn>")
    }

    private fun cancellation(document: Document): String {
        val root = document.documentElement
        val original = original(root) ?: return rejection("Unknown merchant")
        val answer = if (original.second != null) "APPR" else "DECL"
        original.second?.status = "CANCELLED"
        return document("urn:AcceptorCancellationResponseV02.1",
            "<AccptrCxlRspn><CxlRspn><Tx>${transactionId(root)}</Tx><TxRspn><AuthstnRslt><RspnToAuthstn>" +
                "<Rspn>$answer</Rspn><RspnRsn>${if (answer == "APPR") "0000" else NOT_FOUND}</RspnRsn>" +
                "</RspnToAuthstn></AuthstnRslt></TxRspn></CxlRspn></AccptrCxlRspn>")
    }

    private fun completion(document: Document): String {
        val root = document.documentElement
        val original = original(root) ?: return rejection("Unknown merchant")
        original.second?.status = "CAPTURED"
        return document("urn:AcceptorCompletionAdviceResponseV02.1",
            "<AccptrCmpltnAdvcRspn><CmpltnAdvcRspn><Tx>${transactionId(root)}" +
                "<Rspn>${if (original.second != null) "APPR" else "DECL"}</Rspn></Tx></CmpltnAdvcRspn></AccptrCmpltnAdvcRspn>")
    }

    /** The merchant's known transaction the request points at (null second when none). */
    private fun original(root: Element): Pair<String, Authorization?>? {
        val merchantId = root.first("Mrchnt")?.first("Id")?.text("Id")
        if (merchants.values.none { it.sak == merchantId }) return null
        val orgnl = root.first("OrgnlTx")
        val atk = orgnl?.text("RcptTxId")
        val itk = orgnl?.text("InitrTxId")
        return merchantId!! to authorizations.values.firstOrNull {
            it.merchantId == merchantId && it.status != "CANCELLED" && (it.atk == atk || (atk == null && it.itk == itk))
        }
    }

    private fun invoice(exchange: HttpExchange, path: String, body: String) {
        val request = if (body.isBlank()) null else gson.fromJson(body, JsonObject::class.java)
        when {
            path == "create" -> {
                val id = UUID.randomUUID().toString()
                val order = JsonObject().apply {
                    addProperty("id", id)
                    addProperty("status", "CREATED")
                    addProperty("created_at", isoNow(0))
                    addProperty("expires_at", isoNow(EXPIRY_MS))
                    addProperty("payment_type", request!!.get("payment_type")?.takeIf { !it.isJsonNull }?.asString)
                    add("transaction", JsonObject().apply {
                        add("amount", request.get("amount"))
                        addProperty("currency", request.get("currency").asString)
                        add("reference_key", request.get("itk"))
                        add("wallet_provider_id", request.get("provider"))
                    })
                }
                orders[id] = order
                reply(exchange, 200, gson.toJson(mapOf("id" to id, "qrcode" to "qrcode:$id", "transaction_status" to "CREATED")))
            }
            path == "refund" -> {
                val order = orders[request!!.get("transaction_id").asString]
                val refunded = order?.get("status")?.asString == "PAID" &&
                    order.getAsJsonObject("transaction").get("amount").asLong == request.get("amount").asLong
                if (refunded) order!!.addProperty("status", "REFUNDED")
                reply(exchange, 200, gson.toJson(mapOf(
                    "transaction_status" to (order?.get("status")?.asString ?: "FAILED"),
                    "refund_status" to if (refunded) "SUCCESS" else "FAILED",
                    "refund_message" to if (refunded) "Refunded" else "Order not paid or amount differs")))
            }
            orders.containsKey(path) -> reply(exchange, 200, gson.toJson(orders.getValue(path)))
            else -> reply(exchange, 404, "")
        }
    }

    private fun rejection(info: String) = document("urn:AcceptorRejectionV02.1",
        "<AccptrRjctn><Rjct><RjctRsn>UNABLE_TO_PROCESS</RjctRsn><AddtlInf>$info</AddtlInf></Rjct></AccptrRjctn>")

    /** The request's own transaction id, echoed back. */
    private fun transactionId(root: Element) = root.first("TxId")?.let {
        "<TxId><TxDtTm>${it.text("TxDtTm").orEmpty()}</TxDtTm><TxRef>${it.text("TxRef").orEmpty()}</TxRef></TxId>"
    }.orEmpty()

    private fun document(namespace: String, content: String) =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Document xmlns=\"$namespace\">$content</Document>"

    private fun xml(body: String): Document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(body.byteInputStream())

    private fun Element.elements(tag: String): List<Element> =
        getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }

    private fun Element.first(tag: String) = elements(tag).firstOrNull()

    private fun Element.text(tag: String) = first(tag)?.textContent?.trim()

    private fun now() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())

    private fun isoNow(plusMs: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() + plusMs))

    private fun reply(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    companion object {
        private const val EXPIRY_MS = 5 * 60_000L
        /** The reason the SDK reads for a transaction the acquirer does not know. */
        private const val NOT_FOUND = "9114"
    }
}
