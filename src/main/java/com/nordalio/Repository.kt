/*
 * Acts as the single access point between the app and its local database and remote service for
 * settings, logging, accounts, logins, persons, sensors, diagnostics with their thresholds,
 * templates, invoices and load levels. Most public methods are suspend functions that switch to
 * Dispatchers.IO, call DAOs of the shared AppDatabase and, where asked, the ApiService singleton.
 * Writes mostly follow one pattern: stamp modified with the current epoch second, set needSync
 * true, store locally, then upload only when requested and the account is not the local test
 * account. A successful upload clears needSync through resetForSync. Server error strings are
 * turned into MfdException by throwRestError, while failures during logging and log clean-up are
 * swallowed.
 */
package com.nordalio

import com.nordalio.data.SettingsData
import com.nordalio.database.AppDatabase
import com.nordalio.database.LoggingEntity
import com.nordalio.database.SettingEntity
import com.nordalio.model.LocaleHelper
import com.nordalio.model.Logger
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import com.nordalio.data.ContractPriceData
import com.nordalio.data.TransferCredentials
import com.nordalio.database.AccountEntity
import com.nordalio.database.ClientEntity
import com.nordalio.database.InvoiceEntity
import com.nordalio.database.LoginEntity
import com.nordalio.database.PersonEntity
import com.nordalio.database.TEST_ACCOUNT_ID
import de.lorrevik.cashdesk.ApiService
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import com.nordalio.database.UserEntity
import com.nordalio.database.SensorEntity
import com.nordalio.data.ChartData
import com.nordalio.database.DiagnosticEntity
import com.nordalio.data.AddCurveItem
import com.nordalio.database.ThresholdEntity
import com.nordalio.data.LoginStatus
import com.nordalio.data.TransferLoginData
import com.nordalio.data.LoginData
import com.nordalio.data.Message
import com.nordalio.data.PersonWithDiagnostics
import com.nordalio.data.MfdException
import com.nordalio.database.LoadLevelEntity
import com.nordalio.model.MeasureModel
import org.jetbrains.compose.resources.StringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.err_invalid_account_in_password_check
import nordalio.composeapp.generated.resources.err_invalid_account_or_password
import nordalio.composeapp.generated.resources.err_invalid_code
import nordalio.composeapp.generated.resources.err_user_code_locked
import nordalio.composeapp.generated.resources.err_user_locked_until
import nordalio.composeapp.generated.resources.error_invalid_file_format
import nordalio.composeapp.generated.resources.error_missing_parameter
import nordalio.composeapp.generated.resources.error_outdated_client
import nordalio.composeapp.generated.resources.not_successfully
import nordalio.composeapp.generated.resources.password_min_length
import nordalio.composeapp.generated.resources.password_numbers_specials_case
import nordalio.composeapp.generated.resources.rest_error

/**
 * Keeps no cache of its own: each call goes to the DAOs again, and the clock helpers read the
 * system clock on every access.
 */
class Repository(
    val database: AppDatabase,
    val logger: Logger
) {
    // Loading & saving of settings
    // Funktionen zum Laden und Speichern der persönlichen Einstellungen laden
    suspend fun getSettings(): SettingsData = withContext(Dispatchers.IO) {

        // DAO laden
        val settingDAO = database.settingDao

        // Einstellungen laden
        val settings = settingDAO.getAll()

        // Einstellungen wenn vorhanden, wenn nicht, Standardeinstellungen verwenden
        return@withContext if (settings.isNotEmpty())
            // A non-empty table is turned back into SettingsData. The first call on a fresh
            // database falls through to the else branch instead and stores the defaults, so later
            // calls read them from the table.
            convert(settings)
        else {
            // Einstellungen speichern
            val settings = SettingsData(useImperial = LocaleHelper.isImperialDefault)
            // The imperial default comes from LocaleHelper, so a fresh install picks its units
            // from the device locale. The other two fields keep their SettingsData defaults.
            val settingEntities = convert(settings)
            settingDAO.insertAll(settingEntities)

            settings
        }
    }

    /**
     * Flattens the three settings into name/value rows, with each Boolean written through toString
     * as "true" or "false". These names are the ones the reverse convert below matches on.
     */
    private fun convert(settings: SettingsData): MutableList<SettingEntity> {

        val settingEntities = mutableListOf<SettingEntity>()

        // Einstellungen umwandeln
        settingEntities.add(SettingEntity("direct_upload", settings.directUpload.toString()))
        settingEntities.add(SettingEntity("show_waste_basket", settings.showWasteBasket.toString()))
        settingEntities.add(SettingEntity("use_imperial", settings.useImperial.toString()))

        return settingEntities
    }

    /**
     * Starts from the SettingsData defaults and overwrites one field per recognised row. Unknown
     * names are ignored and a missing row keeps its default. If a name repeats, the last row wins.
     * Only the exact string "true" counts as true, so "True" or "1" reads as false.
     */
    private fun convert(settings: List<SettingEntity>): SettingsData {

        var data = SettingsData()
        settings.forEach { settingEntity ->
            when (settingEntity.name) {
                "show_waste_basket" -> data = data.copy(showWasteBasket = "true" == settingEntity.value)
                "use_imperial" -> data = data.copy(useImperial = "true" == settingEntity.value)
                "direct_upload" -> data = data.copy(directUpload = "true" == settingEntity.value)
            }
        }

        return data
    }

    /**
     * Writes the same three rows through insertAll that getSettings uses when it seeds the
     * defaults.
     */
    suspend fun saveSettings(settings: SettingsData): Unit = withContext(Dispatchers.IO) {

        // DAO laden
        val settingDAO = database.settingDao;

        // Speichern
        val settingEntities = convert(settings);
        settingDAO.insertAll(settingEntities);
    }
    // ENDE: Loading & saving of settings

    suspend fun cleanUpLogging(): Unit = withContext(Dispatchers.IO) {
        // 2592000 seconds is 30 days (30 × 86400), counted back from the current epoch second. Any
        // DAO failure is dropped, so clean-up cannot break the caller.
        try {
            // Einträge älter als 30 Tage löschen
            database.loggingDao.cleanUp(currentTimeSec - 2592000L);
        } catch (_: Exception) {
            // Error werden ignoriert.
        }
    }

    /**
     * Purges waste-basket persons and diagnostics with one shared cutoff. Unlike cleanUpLogging
     * there is no try here, so a DAO exception reaches the caller, and if the person delete
     * throws, the diagnostic delete does not run.
     */
    suspend fun cleanUpDeleted(): Unit = withContext(Dispatchers.IO) {

        // Löscht alle im Papierkorb befindlichen Einträge, wenn diese älter
        // als 30 Tage sind.
        val time = currentTimeSec - 2592000L
        database.personDao.deletedWasteBasket(time)
        database.diagnosticDao.deletedWasteBasket(time)
    }

    /**
     * Appends one log row stamped with the current second, passing 0 as the id of the new row. Any
     * failure while building or inserting the row is swallowed, so logging never throws into the
     * caller.
     */
    suspend fun saveLogging(text: String): Unit = withContext(Dispatchers.IO) {

        // DAO holen
        val loggingDao = database.loggingDao

        try {
            val loggingEntity =
                LoggingEntity(
                    0L,
                    currentTimeSec,
                    text
                )

            loggingDao.insert(loggingEntity)
        } catch (_: Exception) {
            // Error werden ignoriert.
        }
    }

    /**
     * Passes the start and end bounds unchanged to the DAO; they are compared against stored times
     * there, not here.
     */
    suspend fun getLoggings(start: Long, end: Long): List<LoggingEntity> = withContext(Dispatchers.IO) {

        // DAO holen
        val loggingDao = database.loggingDao

        loggingDao.getBetween(start, end)
    }

    // Helpers
    fun getCurrentTimeMs() =
        Clock.System.now().toEpochMilliseconds()

    /**
     * Reads the system clock on each access, so two reads within one method may differ by a
     * second.
     */
    val currentTimeSec: Long
        get() = Clock.System.now().epochSeconds

    /**
     * Calendar date in the device's current time zone, not UTC.
     */
    fun getCurrentDate() =
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date

    /**
     * Converts the start of the given day in the device's current time zone to epoch seconds, so
     * the same date gives a different result after the device time zone changes.
     */
    fun getMidnightTimeSec(date: LocalDate): Long {
        val midnight = date.atTime(LocalTime(0, 0))
        return midnight.toInstant(TimeZone.currentSystemDefault()).epochSeconds
    }
    // ENDE: Helpers

    // ========== Account Management ==========

    suspend fun saveAccount(account: AccountEntity, upload:Boolean, credentials: TransferCredentials): AccountEntity = withContext(Dispatchers.IO) {
        val accountDao = database.accountDao
        val savedAccount:AccountEntity

        // An empty id marks a new account, which gets a random UUID and is inserted. A non-empty
        // id is updated in place. Both paths stamp modified and set needSync before storing.
        if (account.id.isEmpty()){
            savedAccount =account.copy(
                id= nextUUID(),
                modified=currentTimeSec,
                needSync = true)
            accountDao.insert(savedAccount)
            logger.log("new account inserted ${savedAccount.id}")
        }else {
            savedAccount =account.copy(
                modified=currentTimeSec,
                needSync = true)
            accountDao.update(savedAccount)
            logger.log("account updated ${savedAccount.id}")
        }
        // The local save is final here when no upload is wanted or the account is the fixed test
        // account. The returned entity then still has needSync true.
        if(upload.not() or (savedAccount.id==TEST_ACCOUNT_ID)) { //also for the test account don't sync
            return@withContext savedAccount
        }
        try{
            //upload the account
            val apiService = ApiService.getInstance()
            val uploadResult = apiService.uploadAccount(savedAccount, credentials)
            // Only a successful result clears the flag, both in the row through resetForSync and
            // in the returned copy. An unsuccessful result leaves needSync true so the account
            // stays pending.
            if(uploadResult.success) {
                //update locally
                accountDao.resetForSync(savedAccount.id)
                return@withContext savedAccount.copy(needSync = false)
            }else {
                return@withContext savedAccount
            }
        }catch (e:Exception){
            // Network or service exceptions are logged and swallowed, so the caller gets the
            // locally saved account back.
            logger.logException("unable to upload account ${account.id}", e)
            return@withContext savedAccount
        }
    }

    /**
     * Switches to IO and delegates to registerAccountInternal, returning the LoginEntity it
     * produces.
     */
    suspend fun registerAccount(
        account:AccountEntity,
        password:String,
        contract: ContractPriceData,
        credentials: TransferCredentials):LoginEntity = withContext(Dispatchers.IO){
        return@withContext registerAccountInternal(account, password, contract, credentials)
    }

    /**
     * Switches to IO and delegates to extendContractInternal. A null result is passed through
     * unchanged.
     */
    suspend fun extendContract(
        contract: ContractPriceData,
        credentials: TransferCredentials):InvoiceEntity? = withContext(Dispatchers.IO){
        return@withContext extendContractInternal(contract, credentials)
    }

    // ========== Person Management ==========

    suspend fun getPersons(accountId:String, text:String, includeDeleted: Boolean) : List<PersonEntity> = withContext(Dispatchers.IO) {
        val personDao = database.personDao
        // includeDeleted picks the query that also returns persons flagged deleted.
        if (includeDeleted){
            // Appends % to the search text, so the DAO receives a prefix pattern; empty text
            // becomes just "%". A null DAO result becomes an empty list.
            return@withContext personDao.findIncludeDeleted(accountId, "$text%").orEmpty()
        }
        return@withContext personDao.find(accountId, "$text%").orEmpty()
    }

    suspend fun getPerson(accountId:String, personId:String): PersonEntity? = withContext(Dispatchers.IO) {
        val personDao = database.personDao
        return@withContext personDao.getById(accountId, personId)
    }

    suspend fun getLastUsedPersons(accountId:String) : List<PersonEntity> = withContext(Dispatchers.IO) {
        val personDao = database.personDao
        // persons used within the last 2 days, at most 10
        val secondsInOneDay = 60*60*24 // 86400
        // 2 × 86400 = 172800 seconds; subtracting it from the current second gives the cutoff
        // handed to findLast.
        val secondsFromLast = secondsInOneDay*2
        val lastDays = currentTimeSec - secondsFromLast
        return@withContext personDao.findLast(accountId, lastDays, 10).orEmpty()
    }

    @OptIn(ExperimentalUuidApi::class)
    fun nextUUID():String{

        // Random UUID string used as the id for new accounts, persons, sensors, diagnostics, load
        // levels, logins, users and the client row.
        return Uuid.random().toString()
    }

    /**
     * Returns the single stored client row. On first use it creates and stores one with a fresh
     * UUID, so the same id comes back on later calls.
     */
    suspend fun getClient() : ClientEntity = withContext(Dispatchers.IO){
        val clientDao = database.clientDao
        var client =clientDao.get()
        if(client == null){
            client = ClientEntity(nextUUID())
            clientDao.insert(client) // create the client locally if none exists
        }
        return@withContext client
    }

    // ── Login / Account ────────────────────────────────────────────────────

    suspend fun getLogin(): LoginEntity? = withContext(Dispatchers.IO) {
        val accountDao = database.accountDao
        // A stored login is returned as is; only a call that finds no login row builds a new one.
        val existing = accountDao.getLogin()
        if (existing != null) return@withContext existing

        // First launch: create local login row and test account automatically
        logger.log("no login found, init test account")
        var login = LoginEntity(id = nextUUID(), created = currentTimeSec)
        // The login is inserted only after it has been linked to the test account and user, so the
        // stored row already carries userid and accountid.
        login = initTestAccount(login)
        accountDao.insertLogin(login)
        return@withContext login
    }

    /**
     * Ensures the test account and its first user exist in the local DB and
     * returns the login pointing to them.
     */
    internal suspend fun initTestAccount(login: LoginEntity): LoginEntity {
        val accountDao = database.accountDao

        // ── Account ──
        val existingAccount = accountDao.getById(TEST_ACCOUNT_ID)
        // If the account already exists, only its first user is fetched, which may still be null.
        // If it is missing, the account is inserted under TEST_ACCOUNT_ID and user stays null.
        // Either way a null user leads to a new demo user below.
        val user: UserEntity? = if (existingAccount != null) {
            // Account exists — check the user (demo person)
            accountDao.getFirstUser(TEST_ACCOUNT_ID)
        } else {
            // First time on this device: create account with static ID
            accountDao.insert(AccountEntity(
                id = TEST_ACCOUNT_ID,
                created = currentTimeSec,
                modified = currentTimeSec,
                name = "Example Lab Test",
                email = "support@example-lab.example",
                country = LocaleHelper.countryCode,
                homepage = "https://example-lab.example",
            ))
            null
        }

        // ── Demo user ── (insert only if it doesn't exist yet)
        val demoUser = user ?: UserEntity(
            id = nextUUID(),
            accountid = TEST_ACCOUNT_ID,
            modified = currentTimeSec,
        ).also { accountDao.insertUser(it) }

        // ── Login (points to the test account and its user) ──
        return login.copy(
            userid = demoUser.id,
            accountid = TEST_ACCOUNT_ID,
        )
    }

    // ── Person Save ────────────────────────────────────────────────────────

    suspend fun savePerson(person: PersonEntity, upload: Boolean, credentials: TransferCredentials): PersonEntity? = withContext(Dispatchers.IO) {
        val personDao = database.personDao
        val usedPerson: PersonEntity

        // Same id rule as saveAccount: an empty id means insert through savePerson with a new
        // UUID, otherwise update.
        if (person.id.isEmpty()) {
            usedPerson = person.copy(
                id = nextUUID(),
                modified = currentTimeSec,
                needSync = true,
            )
            personDao.savePerson(usedPerson)
            logger.log("new person inserted ${usedPerson.id}")
        } else {
            usedPerson = person.copy(
                modified = currentTimeSec,
                needSync = true,
            )
            personDao.update(usedPerson)
            logger.log("person updated ${usedPerson.id}")
        }

        // The person is now saved locally with needSync = true, which holds whether or not an
        // upload follows.
        if (!upload) return@withContext usedPerson

        // Test account is local-only — never upload.
        if (usedPerson.accountid == TEST_ACCOUNT_ID) return@withContext usedPerson

        // Upload failures are only logged; the person stays saved locally.
        try {
            val apiService = ApiService.getInstance()
            val result = apiService.uploadPerson(usedPerson, credentials)
            // On a failed upload, needSync stays true in the DB and in the returned copy.
            if (!result.success) return@withContext usedPerson
            // Success: reset local change flag
            personDao.resetForSync(usedPerson.id)
            // The returned copy clears needSync to match the row that resetForSync just updated.
            return@withContext usedPerson.copy(needSync = false)
        } catch (e: Exception) {
            // Exceptions from getInstance or the upload are logged, and the locally saved person
            // is returned with needSync still true.
            logger.logException("unable to upload person ${person.id}", e)
            return@withContext usedPerson
        }
    }

    // Looks up, uploads, downloads, removes and stores persons and sensors, running the
    // database and network work on the IO dispatcher.
    suspend fun findPerson(person: PersonEntity, credentials: TransferCredentials): PersonEntity? {
        // The lookup is scoped by credentials.accountid, not person.accountid. A null dob selects
        // the name-only query; otherwise dob must match too. Of several matches only the first is
        // returned, and a null or empty DAO result gives null.
        return withContext(Dispatchers.IO) {
            with(database.personDao) {
                if (person.dob == null) {
                    findByName(credentials.accountid, person.surname, person.firstname)
                } else {
                    findByNameAndDob(credentials.accountid, person.surname, person.firstname, person.dob)
                }            }
        }?.firstOrNull()

    }

    /**
     * Runs uploadPersonInIo on the IO dispatcher and returns its result unchanged.
     */
    suspend fun uploadPerson(person: PersonEntity, credentials: TransferCredentials): PersonEntity? = withContext(Dispatchers.IO) {
        uploadPersonInIo(person, credentials)
    }

    /**
     * Runs downloadPersonWithDiagnostics on IO; a null result is passed through.
     */
    suspend fun downloadPerson(person: PersonEntity, credentials: TransferCredentials): PersonWithDiagnostics? =
        withContext(Dispatchers.IO) {
            downloadPersonWithDiagnostics(person, credentials)
    }
    /**
     * Soft delete: the row is kept and only its deleted flag changes, so passing delete = false
     * restores the person. modified and needSync are stamped before any upload, so the change
     * stays pending whatever the upload does.
     */
    suspend fun removePerson(person: PersonEntity, delete: Boolean, upload: Boolean, credentials: TransferCredentials): Unit = withContext(Dispatchers.IO) {
        database.personDao.let { pdao ->
            var personSaved = person.copy(deleted = delete, modified = currentTimeSec, needSync = true)
            pdao.update(
                personSaved
            )
            logger.log("person marked as deleted ($delete) ${personSaved.id}")
            if (!upload) {
                return@withContext
            }

            try {
                // The test-account check runs after the local update, so test data changes locally
                // but is never sent.
                if (personSaved.accountid == TEST_ACCOUNT_ID) {
                    return@withContext
                }
                val api = ApiService.getInstance()
                val result = api.uploadPerson(personSaved, credentials)
                // An unsuccessful upload returns silently and leaves needSync true; only success
                // reaches resetForSync.
                if (!result.success) {
                    return@withContext
                }
                pdao.resetForSync(personSaved.id)
            } catch (ex: Exception) {
                logger.logException("unable to upload person ${person.id}", ex)
            }
        }
    }

    // ==========================================
    // Sensor operations
    // ==========================================

    suspend fun getStoredSensors(): List<SensorEntity> = withContext(Dispatchers.IO) {
        database.sensorDao.getAll()
    }

    /**
     * Unlike persons and accounts, sensors get no modified stamp or sync flag here. An empty id
     * gets a new UUID and is inserted, otherwise the row is updated, and the stored entity is
     * returned.
     */
    suspend fun saveSensor(sensor: SensorEntity): SensorEntity = withContext(Dispatchers.IO) {
        val sensorDao = database.sensorDao
        if (sensor.id.isEmpty()) {
            val newSensor = sensor.copy(id = nextUUID())
            sensorDao.insert(newSensor)
            newSensor
        } else {
            sensorDao.update(sensor)
            sensor
        }
    }

    /**
     * Removes the row through the DAO; no deleted flag is set for sensors.
     */
    suspend fun removeSensor(sensor: SensorEntity): Unit = withContext(Dispatchers.IO) {
        database.sensorDao.delete(sensor)
    }

    suspend fun saveDiagnostic( chart: ChartData, upload: Boolean, credentials: TransferCredentials ) : ChartData = withContext(Dispatchers.IO) {
        // isNew is captured before the copy below assigns an id. Afterwards the id is never empty,
        // so the flag passed to the DAO could no longer be derived from it.
        val isNew = chart.diagnostic.id.isEmpty()
        val chartToSave : ChartData
        if( chart.diagnostic.id.isEmpty()) {
             chartToSave = chart.copy(
                diagnostic = chart.diagnostic.copy(
                    id = nextUUID(),
                    modified = currentTimeSec,
                    needSync = true
                )
            )
            logger.log("new diagnostic given id " + chartToSave.diagnostic.id)
        } else {
            chartToSave = chart.copy(
                diagnostic = chart.diagnostic.copy(
                    modified = currentTimeSec,
                    needSync = true
                ),
            )
        }
        // the dao gets true for a diagnostic that already had an id
        var result: ChartData = database.diagnosticDao.save(chartToSave, !isNew)
        logger.log("diagnostic saved in db " + result.diagnostic.id )
        // Upload is skipped for the test account, and any upload exception is only logged, so the
        // local save stands and needSync stays true.
        if(upload && credentials.accountid != TEST_ACCOUNT_ID) try {
            val apiService = ApiService.getInstance()
            val uploadDiagnosticResult =
                apiService.uploadChart( result, credentials )
            // Only success clears needSync, both in the row and in the returned ChartData; an
            // unsuccessful result keeps the chart pending.
            if (uploadDiagnosticResult.success) {
                database.diagnosticDao.resetForSync(result.diagnostic.id)
                result = result.copy(
                    diagnostic = result.diagnostic.copy( needSync = false ),
                )
            }
        } catch (ex: Exception) {
            logger.logException("unable to upload diagnostic " + result.diagnostic.id, ex)
        }
        result
    }

    /**
     * Unlike saveDiagnostic, this method has no try. It reloads the full chart for the diagnostic
     * and uploads it. An unsuccessful result throws through throwRestError, where a null server
     * error becomes an empty string and maps to the generic rest_error message. Network exceptions
     * also reach the caller.
     */
    suspend fun uploadDiagnostic( diagnostic: DiagnosticEntity, credentials: TransferCredentials ) : DiagnosticEntity = withContext(Dispatchers.IO) {
        var copy = diagnostic
        val chartData = loadChart( copy.id )
        val apiService = ApiService.getInstance()
        val uploadDiagnosticResult =
            apiService.uploadChart( chartData, credentials )
        if (uploadDiagnosticResult.success) {
            database.diagnosticDao.resetForSync(copy.id)
            copy = copy.copy( needSync = false )
        } else throwRestError( uploadDiagnosticResult.error ?: "" )
        copy
    }

    /**
     * Looks up the person's diagnostics with exactly this creation value and loads the chart of
     * the first one; no match gives null.
     */
    suspend fun findChart( personId : String, type : Int, creation : Long  ) : ChartData? = withContext(Dispatchers.IO) {
        val diagnosticEntities = database.diagnosticDao.findByPersonAndCreation(personId, creation )
        if( diagnosticEntities.isEmpty()) null
        else loadChart( diagnosticEntities.first().id )
    }

    // The suspend queries and updates for diagnostics, add-curve items and charts,
    // which run on the IO dispatcher.
  suspend fun getDiagnosticsForPerson(personid: String, includeDeleted: Boolean) = withContext(Dispatchers.IO) {
    // includeDeleted picks the DAO query that also returns diagnostics flagged deleted.
    database.diagnosticDao.run {
      if (includeDeleted) {
        getForPersonIncludeDeleted(personid)
      } else {
        getForPerson(personid)
      }
    }
  }

  suspend fun removeDiagnostic(diagnostic: DiagnosticEntity, delete: Boolean, upload: Boolean, credentials: TransferCredentials) =
    withContext(Dispatchers.IO) {
      val diagDao = database.diagnosticDao
      // regardless of uploading, store the delete flag on this dataset and mark it dirty
      val deletedDiag = diagnostic.copy(deleted = delete, modified = currentTimeSec, needSync = true)
      // modified is stamped even when delete is false, so a restore also gets a new time. needSync =
      // true keeps the row pending sync until an upload succeeds.
      diagDao.update(deletedDiag)
      logger.log("diagnostic marked as deleted ($delete) ${deletedDiag.id}")
      // As in saveDiagnostic, the test-account check uses credentials.accountid rather than a
      // field of the diagnostic.
      if (!upload || credentials.accountid == TEST_ACCOUNT_ID) return@withContext
      try {
        // upload the chart -- and VERY IMPORTANT, only if not a test account!
        val apiService = ApiService.getInstance()
        // The chart is loaded by the same id after the update above, so it is read once the new
        // deleted flag has been stored.
        val chart = diagDao.loadChart(diagnostic.id)
        val result = apiService.uploadChart(chart, credentials)
        // An unsuccessful result leaves needSync true and is not reported to the caller.
        if (result.success) {
          diagDao.resetForSync(deletedDiag.id)
        }
      } catch (exc: Exception) {
        logger.logException("unable to upload diagnostic ${diagnostic.id}", exc)
      }
    }


  /**
   * Returns the ChartData the DAO assembles for the diagnostic id.
   */
  suspend fun loadChart(diagnosticid: String): ChartData = withContext(Dispatchers.IO) {
    database.diagnosticDao.loadChart(diagnosticid)
  }

  suspend fun findAddCurve(
    accountId: String,
    type: Int,
    text: String,
    currentPerson: PersonEntity
  ): List<AddCurveItem> =
    withContext(Dispatchers.IO) {
      val diagDao = database.diagnosticDao
      val curves = ArrayList<AddCurveItem>()
      if (text.isEmpty()) {
        // no filter: only the current person's diagnostics
        diagDao.findDiagnosticsForPerson(currentPerson.id, type).forEach { diag ->
          curves.add(AddCurveItem(currentPerson, diag))
        }
      } else {
        // prefix search across the account's persons
        val search = "$text%"
        // Each (person, diagnostics) pair is flattened, so a person with three matching
        // diagnostics yields three AddCurveItems that share that person.
        diagDao.findPersonDiagnostics(accountId, type, search).forEach { (person, diagnostics) ->
          diagnostics.forEach { diag ->
            curves.add(AddCurveItem(person, diag))
          }
        }
      }
      // The list keeps the DAO's order; nothing is sorted or de-duplicated here.
      curves
    }

    /**
     * Removes the given threshold and marks the leading diagnostic as modified,
     * unless it was uploaded successfully.
     * If [upload] is true, uploads immediately.
     */
    suspend fun removeThreshold(threshold: ThresholdEntity, upload: Boolean,
                                    credentials: TransferCredentials
    ): Unit = withContext(Dispatchers.IO) {
        with(database.diagnosticDao) {
            val leadingId = threshold.diagnosticid
            if (upload) {
                var uploaded=false;
                try {
                    // The delete sits inside the try, so a failure in either the delete or the
                    // upload leaves uploaded false. The finally then marks the diagnostic
                    // modified, and the exception still propagates.
                    deleteThreshold(threshold)
                    // The full remaining threshold list of the diagnostic is read after the delete
                    // and uploaded, not just the removed entry.
                    uploaded = ApiService.getInstance()
                        .uploadThresholds(getThresholdForDiagnostic(leadingId), leadingId, credentials)
                        .success
                } finally {
                    if (!uploaded) {
                        setDiagnosticModified(leadingId, currentTimeSec)
                    }
                }
            } else {
                // Without upload, the DAO removes the threshold and marks the diagnostic modified
                // in one call.
                deleteThresholdAndSetModified(threshold)
            }
        }
    }

    /**
     * Save a threshold. Return the saved entity.
     * If [upload] is true, uploads immediately.
     */
    suspend fun saveThreshold(threshold: ThresholdEntity, upload: Boolean,
                                  credentials: TransferCredentials): ThresholdEntity = withContext(Dispatchers.IO) {
        with(database.diagnosticDao) {
            val leadingId = threshold.diagnosticid
            if (upload) {
                var uploaded = false;
                val saved : ThresholdEntity;
                try {
                    // Resolves to the DAO's one-argument saveThreshold from the with receiver, not
                    // to this repository method.
                    saved = saveThreshold(threshold)
                    uploaded = ApiService.getInstance()
                        .uploadThresholds(getThresholdForDiagnostic(leadingId), leadingId, credentials)
                        .success
                } finally {
                    // If the save or the upload throws, saved is never read: the finally marks the
                    // diagnostic modified and the exception propagates before the return.
                    if (!uploaded) {
                        setDiagnosticModified(leadingId, currentTimeSec)
                    }
                }
                return@withContext saved
            } else {
                return@withContext saveThresholdAndSetModified(threshold)
            }
        }
    }

    /**
     * Stores the given thresholds for one diagnostic through the DAO and returns what the DAO
     * hands back, as a MutableList.
     */
    suspend fun saveThresholds(
        diagnosticId: String,
        thresholds: MutableList<ThresholdEntity>,
        upload: Boolean,
        credentials: TransferCredentials
    ): MutableList<ThresholdEntity> = withContext(Dispatchers.IO) {
        val diagnosticDao = database.diagnosticDao
        if ( !upload )
            // Without upload, the DAO saves the thresholds and stamps the diagnostic modified in
            // one step.
            return@withContext diagnosticDao.saveThresholdsAndSetModified(diagnosticId, thresholds).toMutableList()

        var success = false
        try {
            val savedThresholds = diagnosticDao.saveThresholds(diagnosticId, thresholds).toMutableList()
            val res = ApiService.getInstance().uploadThresholds(savedThresholds, diagnosticId, credentials)
            success = res.success

            // The saved list is returned whether or not the upload succeeded. success only
            // decides, in the finally, whether the diagnostic stays marked modified. A thrown
            // exception skips the return and propagates after the finally.
            return@withContext savedThresholds
        }
        finally {
            // keep the diagnostic marked as modified unless the upload succeeded
            if ( !success )
                diagnosticDao.setDiagnosticModified(diagnosticId, currentTimeSec)
        }
    }

    suspend fun getTemplate( accountId: String, name: String, type: Int ) = withContext(Dispatchers.IO) {
        val templateList = database.templateDao.find(accountId, name, type )
        // First match, or null when the DAO finds none for that account, name and type.
        return@withContext if ( templateList.isEmpty() ) null else templateList[0]
    }

    /**
     * get templates of a given account
     */
    suspend fun getTemplates(accountId: String) = withContext(Dispatchers.IO) {
        database.templateDao.getAll(accountId)
    }

    /**
     * Returns the login's stored account. If none is stored, it creates and stores a minimal one
     * with only the id, created and modified set to now, and the locale country.
     */
    suspend fun getAccount(login: LoginEntity) = withContext( Dispatchers.IO ) {
        val accountDao = database.accountDao
        var accountEntity = accountDao.getById(login.accountid)
        // create new account
        if ( accountEntity == null ) {
            accountEntity = AccountEntity( login.accountid, currentTimeSec, currentTimeSec, country = LocaleHelper.countryCode )
            accountDao.insert( accountEntity )
        }
        return@withContext accountEntity
    }

    suspend fun getUser( login: LoginEntity ) = withContext( Dispatchers.IO ) {
        // A missing user yields a default UserEntity, which is not stored.
        return@withContext database.accountDao.getUserById( login.userid ) ?: UserEntity()
    }

    // Logs in with the remote service (or sets up the local test account for "test"/"test"),
    // fetches account and user data when they are not stored yet, and saves the login.
    suspend fun runLogin(email: String, password: String, clientID: String): LoginEntity? = withContext(Dispatchers.IO) {
        val accountDao = database.accountDao
        var login = accountDao.getLogin()
        // The fixed test/test credentials bypass the service. An existing login, or a new one, is
        // pointed at the test account and saved, with no network call.
        if (email == "test" && password == "test") {
            login = initTestAccount(login ?: LoginEntity(nextUUID(), created = currentTimeSec))
            accountDao.saveLogin(login)
            return@withContext login
        }

        val apiService = ApiService.getInstance()
        val now = currentTimeSec
        val loginData = TransferLoginData(0, clientID, email, password)
        val res = apiService.runLogin(loginData)
        // throwRestError always throws, so a failed login leaves the stored login row unchanged.
        if (!res.success) {
            throwRestError(res.error ?: "No success")
            return@withContext login
        }
        // An existing login row keeps its id and other fields. Only the ids, the token and the
        // check fields are replaced, and null server values become empty strings.
        val entity = login ?: LoginEntity(nextUUID())
        login = entity.copy(
            userid = res.userid ?: "",
            accountid = res.accountid ?: "",
            token = res.token ?: "",
            lastCheck = now,
            checkStatus = LoginStatus.Success.value,
            checkError = null,
            lastCheckSuccess = now
        )
        // These credentials already carry the new token, so the account and user loads below
        // authenticate with the fresh login.
        val credentials = TransferCredentials(0, clientID, login.accountid, login.userid, login.token)

        var account = accountDao.getById(login.accountid)
        // The account is fetched from the service only when it is not stored yet; an existing
        // local account is not refreshed.
        if (account == null) {
            val accRes = apiService.loadAccount(credentials)
            if (!accRes.success) {
                throwRestError(accRes.error ?: "")
            }
            // Country falls back to the device locale when the service sends none. Each other
            // optional field is copied only when non-null, so the AccountEntity defaults stay for
            // the rest.
            val country = accRes.country ?: LocaleHelper.countryCode
            val valid = accRes.valid
            val created = accRes.created
            val modified = accRes.modified
            account = AccountEntity(login.accountid, created, modified, valid, country = country)
            if (accRes.name != null)
                account = account.copy(name = accRes.name)
            if (accRes.email != null)
                account = account.copy(email = accRes.email)
            if (accRes.country != null)
                account = account.copy(country = accRes.country)
            if (accRes.vatid != null)
                account = account.copy(vatid = accRes.vatid)
            if (accRes.taxnumber != null)
                account = account.copy(taxnumber = accRes.taxnumber)
            if (accRes.phone != null)
                account = account.copy(phone = accRes.phone)
            if (accRes.address != null)
                account = account.copy(address = accRes.address)
            if (accRes.homepage != null)
                account = account.copy(homepage = accRes.homepage)
            // The account is inserted before the user load, so a failure there can leave the
            // account stored while no login is saved.
            accountDao.insert(account)
        }

        var user = accountDao.getUserById(login.userid)
        // Same pattern for the user: loaded only when missing locally, with name and email copied
        // only when the service sends them.
        if (user == null) {
            val userRes = apiService.loadUser(credentials)
            if (!userRes.success) {
                throwRestError(userRes.error ?: "")
            }
            user = UserEntity(login.userid, login.accountid, userRes.modified, userRes.deleted)
            if (userRes.name != null)
                user = user.copy(name = userRes.name)
            if (userRes.email != null)
                user = user.copy(email = userRes.email)
            accountDao.insertUser(user)
        }

        // The login is saved last, so any earlier throw leaves the previous login row untouched.
        accountDao.saveLogin(login)
        logger.log("saved login ${login.accountid}/${login.userid}")
        login
    }

    /**
     * check the given login.
     * @param loginToCheck the entity to check
     */
    suspend fun checkLogin(loginToCheck: LoginEntity, clientID: String): LoginEntity {
        // Runs checkLoginStatus on IO and returns the login it produces.
        return withContext(Dispatchers.IO) { checkLoginStatus(loginToCheck, clientID) }
    }

    suspend fun changePassword(
        newPw: String,
        login: LoginEntity,
        credentials: TransferCredentials
    ): LoginEntity {
        // Runs changePasswordAndSave on IO, passing credentials first, then the new password, then
        // the login.
        return withContext(Dispatchers.IO) { changePasswordAndSave(credentials, newPw, login) }
    }

    /**
     * Request a password for the given email address.
     * If the server reports an error, an exception is thrown!
     * @param email the email address
     */
    suspend fun requestPassword(email: String, credentials: TransferCredentials) {
        withContext(Dispatchers.IO) {
            val apiService = ApiService.getInstance()
            logger.log("request password")
            val result = apiService.requestPassword(email, credentials)
            // A null error becomes an empty string, which throwRestError maps to the generic
            // rest_error message.
            if (!result.success) throwRestError(result.error ?: "")
        }
    }

    /**
     * Request a password reset. If the server reports an error, an exception is thrown.
     */
    suspend fun resetPassword(loginData: LoginData, credentials: TransferCredentials) {
        withContext(Dispatchers.IO) {
            val apiService = ApiService.getInstance()
            logger.log("reset password")
            val result = apiService.resetPassword(loginData, credentials)
            // Uses the same error handling as requestPassword, so a failed reset reaches the
            // caller as MfdException.
            if (!result.success) throwRestError(result.error ?: "")
        }
    }

    /**
     * is the login expired?
     * Return true if the last successful login check is more than 30 days old.
     * the test account never expires.
     */
    fun isExpiredLogin(login: LoginEntity): Boolean {
        if (login.accountid == TEST_ACCOUNT_ID) return false
        val currentTime = currentTimeSec
        // Integer division floors to whole days. 31 × 86400 seconds since lastCheckSuccess gives
        // 31, which counts as expired, while 30 days and 23 hours gives 30, which does not.
        val days = (currentTime - login.lastCheckSuccess) / (24 * 60 * 60)
        return days > 30
    }

    suspend fun checkLoginOffline(loginToCheck: LoginEntity): LoginEntity {
        // Runs checkLoginOfflineIo on IO and returns its result.
        return withContext(Dispatchers.IO) { checkLoginOfflineIo(loginToCheck) }
    }

    /**
     * Maps a server error prefix to a status. Token, account and unknown-user errors ask for a
     * password login, an outdated version asks for an update, and null or any other text is a
     * plain error. Matching is by case-sensitive prefix.
     */
    internal fun getLoginErrorStatus(error: String?): LoginStatus {
        if (error == null) return LoginStatus.Error
        if (error.startsWith("Invalid token")) return LoginStatus.NeedPwLogin
        if (error.startsWith("Invalid account")) return LoginStatus.NeedPwLogin
        if (error.startsWith("Unknown user")) return LoginStatus.NeedPwLogin
        if (error.startsWith("Outdated version")) return LoginStatus.NeedUpdate
        return LoginStatus.Error
    }

    /**
     * convert errors coming from ApiService
     */
    internal fun throwRestError(error: String) {
        // Never returns normally: every branch picks a message key, and the method then throws
        // MfdException carrying the raw error text.
        val message: Message
        val msgKey: StringResource
        var detail = error
        when {
            error.startsWith("Missing parameters") -> {
                // 18 is the length of "Missing parameters", so "Missing parameters id, name"
                // leaves "id, name" as the detail after trimming.
                detail = error.substring(18).trim()
                msgKey = Res.string.error_missing_parameter
            }

            error.startsWith("Password invalid") -> {
                msgKey = Res.string.err_invalid_account_or_password
            }

            error.startsWith("Invalid code") -> {
                msgKey = Res.string.err_invalid_code
            }

            error.startsWith("Email not found") -> {
                msgKey = Res.string.err_invalid_account_in_password_check
            }

            error.startsWith("Outdated version") -> {
                msgKey = Res.string.error_outdated_client
            }

            error.startsWith("invalid file") -> {
                msgKey = Res.string.error_invalid_file_format
            }

            error.startsWith("New password too short") -> {
                msgKey = Res.string.password_min_length
            }

            error.startsWith("New password is too low quality") -> {
                msgKey = Res.string.password_numbers_specials_case
            }

            error.startsWith("User locked until") -> {
                msgKey = Res.string.err_user_locked_until
                // 17 is the length of "User locked until"; whatever follows that prefix, trimmed,
                // becomes the detail shown with the locked message.
                detail = error.substring(17).trim()
            }

            error.startsWith("Too much code fails") -> {
                msgKey = Res.string.err_user_code_locked
            }

            // Matching is case-sensitive, and text without any listed prefix falls to rest_error
            // with the full error as detail.
            error.startsWith("no success") -> {
                msgKey = Res.string.not_successfully
            }

            else -> msgKey = Res.string.rest_error
        }
        // For every branch except the two that cut a prefix, detail is the full error text.
        message = Message(msgKey, detail, true)
        throw MfdException(error, message)
    }

    suspend fun synchronize(credentials: TransferCredentials): Boolean {
        // A new RepositorySync is created on each call with these credentials and this repository,
        // so no sync state carries over between calls.
        return withContext(Dispatchers.IO) { RepositorySync(credentials, this@Repository).synchronize() }
    }

    suspend fun getInvoices(accountId: String): List<InvoiceEntity> {
        return withContext(Dispatchers.IO) {
            database.invoiceDao.findForAccount(accountId)
        }
    }

    suspend fun getLoadLevels(isImperial: Boolean): List<LoadLevelEntity> {
        return withContext(Dispatchers.IO) {
            val dao = database.loadLevelDao
            val levels = dao.getAll()
            // Stored levels win; isImperial only matters on a call that finds the table still
            // empty.
            if (levels.isNotEmpty()) return@withContext levels
            // no load levels stored yet: store the suggested ones with new ids
            val newLevels = ArrayList<LoadLevelEntity>()
            val model = MeasureModel()
            // Each suggested level gets a fresh UUID and is inserted one by one. The returned list
            // holds the same copies in suggestion order.
            for (level in model.suggestLoadLevels(isImperial)) {
                val newLevel = level.copy(id = nextUUID())
                dao.insert(newLevel)
                newLevels.add(newLevel)
            }
            return@withContext newLevels
        }
    }

    // Repository for persistence logic. Interacts with Dao.
    suspend fun removeLoadLevel(item: LoadLevelEntity): List<LoadLevelEntity> {
        return withContext(Dispatchers.IO) {
            // Returns the full list read after the delete, so the caller can refresh from one
            // call.
            database.loadLevelDao.delete(item)
            database.loadLevelDao.getAll()
        }
    }

    suspend fun saveLoadLevel(item: LoadLevelEntity): List<LoadLevelEntity> {
        return withContext(Dispatchers.IO) {
            // An empty id means a new level, inserted with a fresh UUID; otherwise the level is
            // updated. The whole list is re-read afterwards rather than returning only the saved
            // item.
            if (item.id.isEmpty()) {
                database.loadLevelDao.insert(item.copy(id = nextUUID()))
            } else {
                database.loadLevelDao.update(item)
            }
            database.loadLevelDao.getAll()
        }
    }
}
