/*
 * Wraps a backend that takes JSON over HTTP POST, and holds one conversion between diagnostic
 * transfer data and chart data. Each suspend method follows the same path. It builds a request
 * object whose credentials are copied with version set to 1, encodes it with a Json instance
 * configured the same way each time, posts it to baseUrl plus a fixed script name, then decodes
 * the reply text into the method's result type. The companion keeps the shared state: the mutable
 * baseUrl, which is read on every request, and one lazily built instance. convertToChart and
 * uploadChart move curve data between a flat list and separate lines plus one load curve.
 */
package de.lorrevik.cashdesk

import com.nordalio.data.ChartData
import com.nordalio.data.ContractPriceData
import com.nordalio.data.LineData
import com.nordalio.data.LoadData
import com.nordalio.data.LoginData
import com.nordalio.data.TransferAccountData
import com.nordalio.data.TransferAccountResult
import com.nordalio.data.TransferChangePasswordData
import com.nordalio.data.TransferChangePasswordResult
import com.nordalio.data.TransferCredentials
import com.nordalio.data.TransferCurveData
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
import com.nordalio.database.PersonEntity
import com.nordalio.database.TemplateEntity
import com.nordalio.database.ThresholdEntity
import com.nordalio.database.UserEntity
import io.ktor.client.HttpClient
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Holds only the injected client, so every request in one instance goes through that client and
 * its settings.
 */
class ApiService(val client: HttpClient) {
    companion object {
        /**
         * Base URL of the backend, read once from the system property backend.url
         * (e.g. -Dbackend.url=http://127.0.0.1:8080/); tests may set it directly.
         */
        var baseUrl: String = System.getProperty("backend.url", "https://rest.backend-service.example/")

        /**
         * Created on first call of getInstance and reused for every later call.
         */
        private var apiService: ApiService? = null

        /**
         * Locks on the companion so that two threads calling this at once cannot both see null and
         * each build their own HttpClient.
         */
        @Synchronized
        fun getInstance(): ApiService {
            if (apiService == null) {
                // expectSuccess makes Ktor throw a response exception for any non-2xx status. The
                // methods below therefore only ever decode bodies of successful replies, and
                // callers see failures as exceptions.
                apiService = ApiService(HttpClient {
                    this.expectSuccess = true
                })
            }
            // The instance was assigned just above under the same lock, and no code here resets it
            // to null.
            return apiService!!
        }
    }

    /**
     * Posts to login.php and decodes the reply as TransferLoginResult. Network failures, non-2xx
     * statuses and undecodable bodies all surface as exceptions.
     */
    suspend fun runLogin(login: TransferLoginData): TransferLoginResult {
        // ignoreUnknownKeys lets the reply carry fields the result class lacks. explicitNulls =
        // false leaves null properties out of the request and reads missing nullable fields as
        // null. encodeDefaults = true sends properties even when they hold their default. Every
        // method repeats this block, so changing one leaves the others as they were.
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        // Whatever version the caller set is overridden, and the caller's login object itself is
        // not modified.
        val loginUpload = login.copy(version = 1)
        val loginJson = json.encodeToString(loginUpload)
        val response = client.preparePost("${baseUrl}login.php") {
            contentType(ContentType.Application.Json)
            setBody(loginJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        // Throws a serialization exception if the body is not valid JSON or lacks a required field
        // of the result type.
        val result: TransferLoginResult = json.decodeFromString(jsonResult)

        return result
    }

    /**
     * Sends only the credentials to checklogin.php, returning the generic TransferResult.
     */
    suspend fun checkLogin(credentials: TransferCredentials): TransferResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        val credentialsUpload = credentials.copy(version = 1)
        val loginJson = json.encodeToString(credentialsUpload)
        val response = client.preparePost("${baseUrl}checklogin.php") {
            contentType(ContentType.Application.Json)
            setBody(loginJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferResult = json.decodeFromString(jsonResult)

        return result
    }

    /**
     * Wraps the new password together with the credentials in a TransferUploadData envelope, which
     * is the shape used by every save method below.
     */
    suspend fun changePassword(newPw: String, credentials: TransferCredentials): TransferChangePasswordResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        val transferUploadData = TransferUploadData(credentials.copy(version = 1), TransferChangePasswordData(newPw))
        val transferJson = json.encodeToString(transferUploadData)

        val response = client.preparePost("${baseUrl}changepassword.php") {
            contentType(ContentType.Application.Json)
            setBody(transferJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferChangePasswordResult = json.decodeFromString(jsonResult)

        return result
    }

    /**
     * Of the credentials, only the client id is sent. It goes into a TransferLoginData built
     * positionally with version 1, that id, the email and an empty fourth argument, with no other
     * credential fields.
     */
    suspend fun requestPassword(email: String, credentials: TransferCredentials): TransferResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        val requestPasswordData = TransferLoginData(1, credentials.clientid, email, "")
        val loginJson = json.encodeToString(requestPasswordData)
        val response = client.preparePost("${baseUrl}requestpassword.php") {
            contentType(ContentType.Application.Json)
            setBody(loginJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferResult = json.decodeFromString(jsonResult)

        return result
    }

    /**
     * Like requestPassword, this builds a TransferLoginData from the client id alone. It adds the
     * email, new password and code from login and posts them to resetpassword.php.
     */
    suspend fun resetPassword(login: LoginData, credentials: TransferCredentials): TransferChangePasswordResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        val resetPasswordData = TransferLoginData(1, credentials.clientid, login.email, login.newPassword, login.code)
        val loginJson = json.encodeToString(resetPasswordData)
        val response = client.preparePost("${baseUrl}resetpassword.php") {
            contentType(ContentType.Application.Json)
            setBody(loginJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferChangePasswordResult = json.decodeFromString(jsonResult)

        return result
    }


    /**
     * Sends the credentials alone. The decoded account data is returned as is, and storing it is
     * up to the caller.
     */
    suspend fun loadAccount(credentials: TransferCredentials): TransferAccountResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        val credentialsUpload = credentials.copy(version = 1)
        val loadAccountJson = json.encodeToString(credentialsUpload)
        val response = client.preparePost("${baseUrl}loadaccount.php") {
            contentType(ContentType.Application.Json)
            setBody(loadAccountJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferAccountResult = json.decodeFromString(jsonResult)

        return result
    }

    /**
     * Mirrors loadAccount, but posts to loaduser.php and decodes a TransferUserResult.
     */
    suspend fun loadUser(credentials: TransferCredentials): TransferUserResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        val credentialsUpload = credentials.copy(version = 1)
        val loadUserJson = json.encodeToString(credentialsUpload)
        val response = client.preparePost("${baseUrl}loaduser.php") {
            contentType(ContentType.Application.Json)
            setBody(loadUserJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferUserResult = json.decodeFromString(jsonResult)
        return result
    }

    /**
     * Copies eight account fields positionally into TransferAccountData. The argument order must
     * match that class's constructor, because same-typed fields would silently swap if it changed.
     */
    suspend fun uploadAccount(data: AccountEntity, credentials: TransferCredentials): TransferResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        val transferUploadData = TransferUploadData(
            credentials.copy(version = 1),
            TransferAccountData(
                data.name,
                data.email,
                data.country,
                data.vatid,
                data.taxnumber,
                data.phone,
                data.address,
                data.homepage
            )
        )
        val transferJson = json.encodeToString(transferUploadData)

        val response = client.preparePost("${baseUrl}saveaccount.php") {
            contentType(ContentType.Application.Json)
            setBody(transferJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferResult = json.decodeFromString(jsonResult)
        return result
    }

    /**
     * Registers with the account fields plus a password and the contract's duration; no other
     * contract field is sent.
     */
    suspend fun registerAccount(
        data: AccountEntity,
        pw: String,
        contract: ContractPriceData,
        credentials: TransferCredentials
    ): TransferRegisterResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        // After the eight account fields, the account name and email are passed a second time,
        // followed by pw and contract.duration, all positionally.
        val transferUploadData = TransferUploadData(
            credentials.copy(version = 1),
            TransferRegisterData(
                data.name,
                data.email,
                data.country,
                data.vatid,
                data.taxnumber,
                data.phone,
                data.address,
                data.homepage,
                data.name,
                data.email,
                pw,
                contract.duration
            )
        )
        val transferJson = json.encodeToString(transferUploadData)

        val response = client.preparePost("${baseUrl}registeraccount.php") {
            contentType(ContentType.Application.Json)
            setBody(transferJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferRegisterResult = json.decodeFromString(jsonResult)
        return result
    }

    /**
     * Only the contract duration travels in the envelope; price or other contract fields stay
     * local.
     */
    suspend fun extendContract(contract: ContractPriceData, credentials: TransferCredentials): TransferExtendContractResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        val transferUploadData = TransferUploadData(
            credentials.copy(version = 1),
            TransferExtendContractData(
                contract.duration
            )
        )
        val transferJson = json.encodeToString(transferUploadData)

        val response = client.preparePost("${baseUrl}extendcontract.php") {
            contentType(ContentType.Application.Json)
            setBody(transferJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferExtendContractResult = json.decodeFromString(jsonResult)
        return result
    }

    /**
     * Sends the deleted flag alongside id, name and email, so a removal is uploaded through the
     * same save call as an edit.
     */
    suspend fun uploadUser(data: UserEntity, credentials: TransferCredentials): TransferResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        val transferUploadData = TransferUploadData(
            credentials.copy(version = 1),
            TransferUserData(
                data.id,
                data.deleted,
                data.name,
                data.email
            )
        )
        val transferJson = json.encodeToString(transferUploadData)

        val response = client.preparePost("${baseUrl}saveuser.php") {
            contentType(ContentType.Application.Json)
            setBody(transferJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferResult = json.decodeFromString(jsonResult)
        return result
    }

    /**
     * Opt-in is needed because kotlin.io.encoding.Base64 is marked experimental.
     */
    @OptIn(ExperimentalEncodingApi::class)
    suspend fun uploadTemplate(data: TemplateEntity, credentials: TransferCredentials): TransferResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        // The raw template content is turned into a Base64 text field so the bytes fit in JSON.
        // With the default alphabet and padding, every 3 input bytes become 4 characters, for
        // example 5 bytes give 8 characters.
        val transferUploadData = TransferUploadData(
            credentials.copy(version = 1),
            TransferTemplateData(
                data.id,
                data.deleted,
                type = data.type,
                name = data.name,
                data = Base64.encode(data.content)
            )
        )
        val transferJson = json.encodeToString(transferUploadData)

        val response = client.preparePost("${baseUrl}savetemplate.php") {
            contentType(ContentType.Application.Json)
            setBody(transferJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferResult = json.decodeFromString(jsonResult)
        return result
    }

    /**
     * Copies person fields positionally, including the deleted flag, for saveperson.php.
     */
    suspend fun uploadPerson(data: PersonEntity, credentials: TransferCredentials): TransferResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        val transferUploadData = TransferUploadData(
            credentials.copy(version = 1),
            TransferPersonData(
                data.id,
                data.deleted,
                data.firstname,
                data.surname,
                data.dob,
                data.gender,
                data.weight,
                data.height
            )
        )
        val transferJson = json.encodeToString(transferUploadData)

        val response = client.preparePost("${baseUrl}saveperson.php") {
            contentType(ContentType.Application.Json)
            setBody(transferJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferResult = json.decodeFromString(jsonResult)
        return result
    }

    /**
     * Asks downloadmodified.php for changes, sending the six server modification markers stored on
     * the account, one per data category. Nothing here updates those markers after the reply is
     * decoded.
     */
    suspend fun downloadModified(account: AccountEntity, credentials: TransferCredentials): TransferDownloadResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        // The argument order (account, user, invoice, template, person, diagnostic) must match
        // TransferSyncData's constructor.
        val transferSyncData = TransferSyncData(
            credentials.copy(version = 1),
            account.serverAccountModified,
            account.serverUserModified,
            account.serverInvoiceModified,
            account.serverTemplateModified,
            account.serverPersonModified,
            account.serverDiagnosticModified
        )
        val transferJson = json.encodeToString(transferSyncData)

        val response = client.preparePost("${baseUrl}downloadmodified.php") {
            contentType(ContentType.Application.Json)
            setBody(transferJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferDownloadResult = json.decodeFromString(jsonResult)
        return result
    }

    /**
     * Only the person's id is sent with the credentials; the rest of the entity is not uploaded.
     */
    suspend fun downloadPerson(person: PersonEntity, credentials: TransferCredentials): TransferDownloadPersonResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }

        val transferDownloadPersonData = TransferDownloadPersonData(
            credentials.copy(version = 1),
            person.id
        )
        val transferJson = json.encodeToString(transferDownloadPersonData)

        val response = client.preparePost("${baseUrl}downloadperson.php") {
            contentType(ContentType.Application.Json)
            setBody(transferJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferDownloadPersonResult = json.decodeFromString(jsonResult)
        return result
    }

    /**
     * Makes no network call. It splits the transfer's curves by their isload flag into plotted
     * lines and a single load curve, and passes diagnostic and thresholds through unchanged.
     */
    fun convertToChart(diagnosticTransfer: TransferDiagnosticComplete): ChartData {
        val diagnostic = diagnosticTransfer.diagnostic
        val curvesTransfer = diagnosticTransfer.curves
        val thresholds = diagnosticTransfer.thresholds

        val lines = mutableListOf<LineData>()
        var load: LoadData? = null
        // The load curve is kept apart from the plotted lines; the last one wins
        for (curveTransfer in curvesTransfer) {
            val curve = curveTransfer.curve
            val points = curveTransfer.points
            // Example: curves A (isload false), L (true) and B (false) give lines [A, B] in their
            // original order, with load L. With no load curve, load stays null.
            if (curve.isload)
                load =
                    LoadData(
                        curve,
                        values = points
                    )
            else
                lines.add(
                    LineData(
                        curve,
                        values = points
                    )
                )
        }
        return ChartData(diagnostic, lines = lines, load = load, thresholds = thresholds)
    }

    /**
     * Reverses convertToChart by flattening lines and the optional load back into one curve list,
     * then posts it to savediagnostic.php.
     */
    suspend fun uploadChart(data: ChartData, credentials: TransferCredentials): TransferResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }
        val curves = mutableListOf<TransferCurveData>()
        // Lines are added first, in their list order.
        for (l in data.lines) {
            curves.add(TransferCurveData(l.curve, l.values))
        }
        // The load curve, when present, is always appended last. So curves [L, A, B] that went
        // through convertToChart come back as [A, B, L].
        if (data.load != null)
            curves.add(TransferCurveData(data.load.curve, data.load.values))

        // The thresholds stored on the chart are sent together with the diagnostic and its curves
        // in a single request.
        val upload =
            TransferDiagnosticData(credentials.copy(version = 1), data.diagnostic, curves, data.thresholds)
        val uploadJson = json.encodeToString(upload)
        val response = client.preparePost("${baseUrl}savediagnostic.php") {
            contentType(ContentType.Application.Json)
            setBody(uploadJson)
        }.execute()
        val jsonResult = response.bodyAsText()
        val result: TransferResult = json.decodeFromString(jsonResult)
        return result
    }

    /**
     * Saves thresholds on their own for a diagnostic, identified by the id given here rather than
     * by a ChartData.
     */
    suspend fun uploadThresholds(
        thresholds: List<ThresholdEntity>,
        diagnosticId: String,
        credentials: TransferCredentials
    ): TransferResult {
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }
        // The ThresholdEntity list is placed directly in the request, so its serialized form is
        // exactly what the server receives.
        val transferThresholdsData =
            TransferThresholdsData(credentials.copy(version = 1), diagnosticId, thresholds)
        val uploadJson = json.encodeToString(transferThresholdsData)
        val response = client.preparePost("${baseUrl}savethresholds.php") {
            contentType(ContentType.Application.Json)
            setBody(uploadJson)
        }.execute()
        // Decoded as the generic TransferResult, like the other save calls; a non-2xx reply has
        // already thrown before this point.
        val jsonResult = response.bodyAsText()
        val result: TransferResult = json.decodeFromString(jsonResult)
        return result
    }
}
