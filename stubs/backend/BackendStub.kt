/*
 * STAND-IN, not the real service: a small replacement of the REST backend that ApiService talks
 * to, written from the client's calls, for local runs and tests. It listens on the loopback address
 * only and keeps all data in memory (lost on exit). Reset codes for forgotten passwords are printed
 * on the console in place of a mail. Contract purchases are billing: this stand-in records an
 * UNPAID invoice and grants NO contract validity.
 * Start: `mvn -q compile exec:java@backend -Dexec.args=8080`, then run the program with
 * `-Dbackend.url=http://127.0.0.1:8080/`.
 */
package stubs.backend

import com.nordalio.data.ContractDuration
import com.nordalio.data.TransferAccountData
import com.nordalio.data.TransferAccountResult
import com.nordalio.data.TransferChangePasswordData
import com.nordalio.data.TransferChangePasswordResult
import com.nordalio.data.TransferCredentials
import com.nordalio.data.TransferData
import com.nordalio.data.TransferDiagnosticComplete
import com.nordalio.data.TransferDiagnosticData
import com.nordalio.data.TransferDownloadPersonData
import com.nordalio.data.TransferDownloadPersonResult
import com.nordalio.data.TransferDownloadResult
import com.nordalio.data.TransferExtendContractData
import com.nordalio.data.TransferExtendContractResult
import com.nordalio.data.TransferLoginData
import com.nordalio.data.TransferLoginResult
import com.nordalio.data.TransferPersonData
import com.nordalio.data.TransferRegisterData
import com.nordalio.data.TransferRegisterResult
import com.nordalio.data.TransferResult
import com.nordalio.data.TransferSyncData
import com.nordalio.data.TransferTemplateData
import com.nordalio.data.TransferThresholdsData
import com.nordalio.data.TransferUploadData
import com.nordalio.data.TransferUserData
import com.nordalio.data.TransferUserResult
import com.nordalio.database.AccountEntity
import com.nordalio.database.InvoiceEntity
import com.nordalio.database.PersonEntity
import com.nordalio.database.UserEntity
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import kotlinx.datetime.toKotlinLocalDate
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The backend stand-in. Every endpoint answers HTTP 200 with JSON; a refused call answers
 * `{"success":false,"error":"<text>"}` with the error texts the client maps (Repository.throwRestError
 * and getLoginErrorStatus). [port] 0 picks a free port.
 */
class BackendStub(port: Int = 0) {
    /** Same settings as ApiService. */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port

    /** Base URL to hand to ApiService (system property backend.url). */
    val url: String get() = "http://${server.address.hostString}:$port/"

    private val accounts = mutableMapOf<String, AccountEntity>()
    private val users = mutableMapOf<String, UserEntity>()
    private val passwords = mutableMapOf<String, String>()      // userid -> password
    private val tokens = mutableMapOf<String, String>()         // token -> userid
    private val resetCodes = mutableMapOf<String, String>()     // userid -> code
    private val persons = mutableMapOf<String, PersonEntity>()
    private val templates = mutableMapOf<String, Pair<String, TransferTemplateData>>()        // id -> accountid, template
    private val diagnostics = mutableMapOf<String, Pair<String, TransferDiagnosticComplete>>() // id -> accountid, diagnostic

    /** Invoices recorded for contract purchases; all stay unpaid. */
    private val invoices = mutableListOf<InvoiceEntity>()
    private var lastStamp = 0L

    /** A refused call; the message is sent as the error text. */
    private class BackendError(text: String) : Exception(text)

    private val routes: Map<String, (String) -> String> = mapOf(
        "login.php" to { body -> login(json.decodeFromString(body)) },
        "checklogin.php" to { body -> checkToken(json.decodeFromString(body)); json.encodeToString(TransferResult(true)) },
        "changepassword.php" to { body -> changePassword(json.decodeFromString(body)) },
        "requestpassword.php" to { body -> requestPassword(json.decodeFromString(body)) },
        "resetpassword.php" to { body -> resetPassword(json.decodeFromString(body)) },
        "loadaccount.php" to { body -> loadAccount(json.decodeFromString(body)) },
        "loaduser.php" to { body -> loadUser(json.decodeFromString(body)) },
        "saveaccount.php" to { body -> saveAccount(json.decodeFromString(body)) },
        "registeraccount.php" to { body -> registerAccount(json.decodeFromString(body)) },
        "extendcontract.php" to { body -> extendContract(json.decodeFromString(body)) },
        "saveuser.php" to { body -> saveUser(json.decodeFromString(body)) },
        "savetemplate.php" to { body -> saveTemplate(json.decodeFromString(body)) },
        "saveperson.php" to { body -> savePerson(json.decodeFromString(body)) },
        "downloadmodified.php" to { body -> downloadModified(json.decodeFromString(body)) },
        "downloadperson.php" to { body -> downloadPerson(json.decodeFromString(body)) },
        "savediagnostic.php" to { body -> saveDiagnostic(json.decodeFromString(body)) },
        "savethresholds.php" to { body -> saveThresholds(json.decodeFromString(body)) },
    )

    fun start() {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val route = routes[exchange.requestURI.path.substringAfterLast('/')]
        val body = exchange.requestBody.readBytes().decodeToString()
        var status = 200
        val reply = try {
            route?.invoke(body) ?: "not found".also { status = 404 }
        } catch (e: BackendError) {
            failure(e.message)
        } catch (e: SerializationException) {
            failure("invalid file")
        }
        val bytes = reply.encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun failure(error: String?) = json.encodeToString(TransferResult(false, error))

    /** A unique, rising modification stamp (epoch seconds or above), so watermarks never skip a change. */
    private fun stamp(): Long {
        lastStamp = maxOf(lastStamp + 1, System.currentTimeMillis() / 1000)
        return lastStamp
    }

    private fun newId() = UUID.randomUUID().toString()

    private fun newToken(userId: String) = newId().also { tokens[it] = userId }

    private fun need(vararg fields: Pair<String, String?>) {
        val missing = fields.filter { it.second.isNullOrBlank() }.map { it.first }
        if (missing.isNotEmpty()) throw BackendError("Missing parameters ${missing.joinToString(", ")}")
    }

    private fun checkNewPassword(password: String) {
        if (password.length < MIN_PASSWORD_LENGTH) throw BackendError("New password too short")
    }

    private fun setPassword(user: UserEntity, password: String) {
        checkNewPassword(password)
        passwords[user.id] = password
        tokens.values.removeAll { it == user.id }
    }

    private fun userByEmail(email: String) = users.values.find { !it.deleted && it.email.equals(email, true) }

    /** Returns the user the credentials belong to, or refuses the call. */
    private fun checkToken(credentials: TransferCredentials): UserEntity {
        val user = users[credentials.userid]?.takeIf { !it.deleted } ?: throw BackendError("Unknown user")
        if (user.accountid != credentials.accountid) throw BackendError("Invalid account")
        if (tokens[credentials.token] != user.id) throw BackendError("Invalid token")
        return user
    }

    /** Checks the credentials of an upload and returns its account with the payload. */
    private inline fun <reified T : TransferData> upload(upload: TransferUploadData): Pair<AccountEntity, T> {
        val user = checkToken(upload.credentials)
        return accounts.getValue(user.accountid) to (upload.data as? T ?: throw BackendError("invalid file"))
    }

    private fun login(data: TransferLoginData): String {
        need("email" to data.email, "password" to data.password)
        val user = userByEmail(data.email)
        if (user == null || passwords[user.id] != data.password) throw BackendError("Password invalid")
        return json.encodeToString(TransferLoginResult(user.accountid, user.id, newToken(user.id), success = true))
    }

    private fun changePassword(body: TransferUploadData): String {
        val (_, data) = upload<TransferChangePasswordData>(body)
        val user = users.getValue(body.credentials.userid)
        setPassword(user, data.password)
        return json.encodeToString(TransferChangePasswordResult(newToken(user.id), success = true))
    }

    private fun requestPassword(data: TransferLoginData): String {
        need("email" to data.email)
        val user = userByEmail(data.email) ?: throw BackendError("Email not found")
        val code = (100000..999999).random().toString()
        resetCodes[user.id] = code
        println("Backend stand-in: password reset code for ${user.email}: $code")
        return json.encodeToString(TransferResult(true))
    }

    private fun resetPassword(data: TransferLoginData): String {
        need("email" to data.email, "password" to data.password, "code" to data.code)
        val user = userByEmail(data.email) ?: throw BackendError("Email not found")
        if (resetCodes[user.id] != data.code) throw BackendError("Invalid code")
        setPassword(user, data.password)
        resetCodes.remove(user.id)
        return json.encodeToString(TransferChangePasswordResult(success = true))
    }

    private fun loadAccount(credentials: TransferCredentials): String {
        val a = accounts.getValue(checkToken(credentials).accountid)
        return json.encodeToString(
            TransferAccountResult(
                a.id, a.name, a.email, a.country, a.vatid, a.taxnumber, a.phone, a.address, a.homepage,
                a.created, a.modified, a.valid, success = true
            )
        )
    }

    private fun loadUser(credentials: TransferCredentials): String {
        val u = checkToken(credentials)
        return json.encodeToString(TransferUserResult(u.id, u.accountid, u.name, u.email, u.modified, u.deleted, success = true))
    }

    private fun saveAccount(body: TransferUploadData): String {
        val (a, d) = upload<TransferAccountData>(body)
        accounts[a.id] = a.copy(
            name = d.name, email = d.email, country = d.country, vatid = d.vatid, taxnumber = d.taxnumber,
            phone = d.phone, address = d.address, homepage = d.homepage, modified = stamp()
        )
        return json.encodeToString(TransferResult(true))
    }

    /** Creates the account, its first user and a token; the contract is only invoiced (unpaid). */
    private fun registerAccount(body: TransferUploadData): String {
        val d = body.data as? TransferRegisterData ?: throw BackendError("invalid file")
        need("name" to d.name, "email" to d.email, "country" to d.country, "password" to d.password, "duration" to d.duration)
        checkNewPassword(d.password)
        val email = d.useremail ?: d.email
        if (userByEmail(email) != null) throw BackendError("Email already registered")
        val now = stamp()
        val a = AccountEntity(
            id = newId(), created = now, modified = now, valid = null, name = d.name, email = d.email,
            country = d.country, vatid = d.vatid, taxnumber = d.taxnumber, phone = d.phone,
            address = d.address, homepage = d.homepage
        )
        val invoice = newInvoice(a, d.duration)
        val u = UserEntity(id = newId(), accountid = a.id, modified = now, name = d.username ?: d.name, email = email)
        accounts[a.id] = a
        users[u.id] = u
        passwords[u.id] = d.password
        return json.encodeToString(
            TransferRegisterResult(
                a.id, a.name, a.email, a.country, a.vatid, a.taxnumber, a.phone, a.address, a.homepage,
                a.created, a.modified, a.valid, u.id, u.name, u.email, u.modified, newToken(u.id), invoice,
                success = true
            )
        )
    }

    private fun extendContract(body: TransferUploadData): String {
        val (a, d) = upload<TransferExtendContractData>(body)
        return json.encodeToString(TransferExtendContractResult(newInvoice(a, d.duration), success = true))
    }

    /** Records an unpaid invoice for the contract; no validity is granted here (billing decides). */
    private fun newInvoice(a: AccountEntity, duration: String): InvoiceEntity {
        val amount = PRICES[duration] ?: throw BackendError("Missing parameters duration")
        val today = java.time.LocalDate.now().toKotlinLocalDate()
        val invoice = InvoiceEntity(
            id = newId(), accountid = a.id, year = today.year,
            number = invoices.count { it.year == today.year } + 1, invoicedate = today, name = a.name,
            email = a.email, country = a.country, vatid = a.vatid, taxnumber = a.taxnumber, netamount = amount,
            vatrate = 0, grossamount = amount, canceldate = null, duration = duration, startdate = null,
            enddate = null, paid = 0, paydate = null, modified = stamp()
        )
        invoices.add(invoice)
        return invoice
    }

    private fun saveUser(body: TransferUploadData): String {
        val (a, d) = upload<TransferUserData>(body)
        need("id" to d.id)
        if (users[d.id]?.accountid.let { it != null && it != a.id }) throw BackendError("Unknown user")
        users[d.id] = UserEntity(d.id, a.id, stamp(), d.deleted, d.name, d.email)
        return json.encodeToString(TransferResult(true))
    }

    private fun saveTemplate(body: TransferUploadData): String {
        val (a, d) = upload<TransferTemplateData>(body)
        need("id" to d.id)
        if (templates[d.id]?.first.let { it != null && it != a.id }) throw BackendError("Unknown template")
        templates[d.id] = a.id to d.copy(modified = stamp())
        return json.encodeToString(TransferResult(true))
    }

    private fun savePerson(body: TransferUploadData): String {
        val (a, d) = upload<TransferPersonData>(body)
        need("id" to d.id)
        if (persons[d.id]?.accountid.let { it != null && it != a.id }) throw BackendError("Unknown person")
        persons[d.id] = PersonEntity(d.id, a.id, d.deleted, stamp(), d.firstname, d.surname, d.dob, d.gender, d.weight, d.height)
        return json.encodeToString(TransferResult(true))
    }

    /** Replaces the diagnostic with its curves and thresholds; deleted = true is kept as a soft delete. */
    private fun saveDiagnostic(d: TransferDiagnosticData): String {
        val accountId = checkToken(d.credentials).accountid
        need("id" to d.diagnostic.id)
        if (persons[d.diagnostic.personid]?.accountid != accountId) throw BackendError("Unknown person")
        if (diagnostics[d.diagnostic.id]?.first.let { it != null && it != accountId }) throw BackendError("Unknown diagnostic")
        val diagnostic = d.diagnostic.copy(modified = stamp(), needSync = false)
        diagnostics[diagnostic.id] = accountId to TransferDiagnosticComplete(diagnostic, d.curves, d.thresholds)
        return json.encodeToString(TransferResult(true))
    }

    private fun saveThresholds(d: TransferThresholdsData): String {
        val accountId = checkToken(d.credentials).accountid
        val stored = diagnostics[d.diagnosticid]?.takeIf { it.first == accountId }?.second
            ?: throw BackendError("Unknown diagnostic")
        diagnostics[d.diagnosticid] = accountId to
                stored.copy(diagnostic = stored.diagnostic.copy(modified = stamp()), thresholds = d.thresholds)
        return json.encodeToString(TransferResult(true))
    }

    /** Rows changed after [since], oldest first, at most [size]; the new watermark; whether more wait. */
    private fun <T> page(rows: Collection<T>, since: Long?, size: Int = PAGE_SIZE, modified: (T) -> Long): Triple<List<T>, Long, Boolean> {
        val newer = rows.filter { modified(it) > (since ?: 0) }.sortedBy(modified)
        val page = newer.take(size)
        return Triple(page, page.maxOfOrNull(modified) ?: since ?: 0, newer.size > page.size)
    }

    private fun downloadModified(s: TransferSyncData): String {
        val a = accounts.getValue(checkToken(s.credentials).accountid)
        val (u, uMod) = page(users.values.filter { it.accountid == a.id }, s.usersSince, Int.MAX_VALUE) { it.modified }
        val (i, iMod) = page(invoices.filter { it.accountid == a.id }, s.invoicesSince, Int.MAX_VALUE) { it.modified }
        val (p, pMod, pMore) = page(persons.values.filter { it.accountid == a.id }, s.personsSince) { it.modified }
        val (t, tMod, tMore) = page(templates.values.filter { it.first == a.id }.map { it.second }, s.templatesSince) { it.modified }
        val (d, dMod, dMore) = page(diagnostics.values.filter { it.first == a.id }.map { it.second }, s.diagnosticsSince) { it.diagnostic.modified }
        val accountSince = s.accountSince ?: 0
        return json.encodeToString(
            TransferDownloadResult(
                success = true,
                account = a.takeIf { it.modified > accountSince }, accountModified = maxOf(a.modified, accountSince),
                users = u, usersModified = uMod,
                invoices = i, invoicesModified = iMod,
                persons = p, personsModified = pMod, morePersons = pMore,
                templates = t, templatesModified = tMod, moreTemplates = tMore,
                diagnostics = d, diagnosticsModified = dMod, moreDiagnostics = dMore,
            )
        )
    }

    private fun downloadPerson(d: TransferDownloadPersonData): String {
        val accountId = checkToken(d.credentials).accountid
        val person = persons[d.personid]?.takeIf { it.accountid == accountId } ?: throw BackendError("Unknown person")
        val list = diagnostics.values.filter { it.first == accountId && it.second.diagnostic.personid == person.id }
        return json.encodeToString(TransferDownloadPersonResult(true, null, person, list.map { it.second }))
    }

    companion object {
        const val PAGE_SIZE = 100
        const val MIN_PASSWORD_LENGTH = 8

        /** Stand-in net prices in hundredths per contract duration. */
        val PRICES = mapOf(ContractDuration.MONTH.duration to 1000, ContractDuration.YEAR.duration to 10000)
    }
}

/** Starts the stand-in on the loopback port given as first argument (default 8080, 0 = a free port). */
fun main(args: Array<String>) {
    val backend = BackendStub(args.firstOrNull()?.toInt() ?: 8080)
    backend.start()
    println("Backend stand-in listening on ${backend.url}; start the program with -Dbackend.url=${backend.url}")
}
