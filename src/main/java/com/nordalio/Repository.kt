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

class Repository(
    val database: AppDatabase,
    val logger: Logger
) {
    // Loading & saving of settings
    // Funktionen zum Laden und Speichern der persönlichen Einstellungen laden
    suspend fun getSettings(): SettingsData = withContext(Dispatchers.IO) {

        // DAO laden
        val settingDAO = database.getSettingDao()

        // Einstellungen laden
        val settings = settingDAO.getAll()

        // Einstellungen wenn vorhanden, wenn nicht, Standardeinstellungen verwenden
        return@withContext if (settings.isNotEmpty())
            convert(settings)
        else {
            // Einstellungen speichern
            val settings = SettingsData(useImperial = LocaleHelper.isImperialDefault())
            // Defaults are stored on first read, so the imperial choice made from the locale stays
            // fixed afterwards.
            val settingEntities = convert(settings)
            settingDAO.insertAll(settingEntities)

            settings
        }
    }

    private fun convert(settings: SettingsData): MutableList<SettingEntity> {

        val settingEntities = mutableListOf<SettingEntity>()

        // Einstellungen umwandeln
        settingEntities.add(SettingEntity("direct_upload", settings.directUpload.toString()))
        // These keys must match the names in the reverse convert, or a saved value is never read
        // back.
        settingEntities.add(SettingEntity("show_waste_basket", settings.showWasteBasket.toString()))
        settingEntities.add(SettingEntity("use_imperial", settings.useImperial.toString()))

        return settingEntities
    }

    /**
     * Missing names keep the SettingsData defaults, unknown names are ignored, and if a name
     * repeats, the last row wins.
     */
    private fun convert(settings: List<SettingEntity>): SettingsData {

        var data = SettingsData()
        // Only the exact string "true" counts as true; any other value, including "True", reads as
        // false.
        settings.forEach { settingEntity ->
            when (settingEntity.name) {
                "show_waste_basket" -> data = data.copy(showWasteBasket = "true" == settingEntity.value)
                "use_imperial" -> data = data.copy(useImperial = "true" == settingEntity.value)
                "direct_upload" -> data = data.copy(directUpload = "true" == settingEntity.value)
            }
        }

        return data
    }

    suspend fun saveSettings(settings: SettingsData): Unit = withContext(Dispatchers.IO) {

        // DAO laden
        val settingDAO = database.getSettingDao();

        // Speichern
        val settings = convert(settings);
        settingDAO.insertAll(settings);
    }
    // ENDE: Loading & saving of settings

    suspend fun cleanUpLogging(): Unit = withContext(Dispatchers.IO) {
        // A failed log cleanup is swallowed, so it never interrupts the caller.
        try {
            // Einträge älter als 30 Tage löschen
            database.getLoggingDao().cleanUp(getCurrentTimeSec() - 2592000L);
        } catch (_: Exception) {
            // Error werden ignoriert.
        }
    }

    /**
     * Unlike the log cleanup, errors here reach the caller. 2592000 seconds is 30 × 86400, which
     * is 30 days.
     */
    suspend fun cleanUpDeleted(): Unit = withContext(Dispatchers.IO) {

        // Löscht alle im Papierkorb befindlichen Einträge, wenn diese älter
        // als 30 Tage sind.
        val time = getCurrentTimeSec() - 2592000L
        // Both tables use the same cutoff, which is computed once.
        database.getPersonDao().deletedWasteBasket(time)
        database.getDiagnosticDao().deletedWasteBasket(time)
    }

    suspend fun saveLogging(text: String): Unit = withContext(Dispatchers.IO) {

        // DAO holen
        val loggingDao = database.getLoggingDao()

        try {
            val loggingEntity =
                LoggingEntity(
                    0L,
                    getCurrentTimeSec(),
                    text
                )

            loggingDao.insert(loggingEntity)
        } catch (_: Exception) {
            // Error werden ignoriert.
        }
    }

    /**
     * Stored log times are epoch seconds, so start and end must be seconds as well.
     */
    suspend fun getLoggings(start: Long, end: Long): List<LoggingEntity> = withContext(Dispatchers.IO) {

        // DAO holen
        val loggingDao = database.getLoggingDao()

        loggingDao.getBetween(start, end)
    }

    // Helpers
    fun getCurrentTimeMs() =
        Clock.System.now().toEpochMilliseconds()

    fun getCurrentTimeSec() =
        Clock.System.now().epochSeconds

    fun getCurrentDate() =
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date

    fun getMidnightTimeSec(date: LocalDate): Long {
        val midnight = date.atTime(LocalTime(0, 0))
        // The result depends on the device time zone, so the same date gives different seconds in
        // different zones.
        return midnight.toInstant(TimeZone.currentSystemDefault()).epochSeconds
    }
    // ENDE: Helpers
}
