package com.nordalio

import com.nordalio.data.TransferCredentials
import com.nordalio.database.PersonEntity
import com.nordalio.database.SensorEntity
import com.nordalio.database.TEST_ACCOUNT_ID
import de.lorrevik.cashdesk.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Looks up, uploads, downloads, removes and stores persons and sensors, running the
// database and network work on the IO dispatcher.
class Repository {

    suspend fun findPerson(person: PersonEntity, credentials: TransferCredentials): PersonEntity? {
        return withContext(Dispatchers.IO) {
            with(database.personDao) {
                // Without a date of birth, only names are matched; any matches beyond the first
                // are ignored, and no match gives null.
                if (person.dob == null) {
                    findByName(credentials.accountid, person.surname, person.firstname)
                } else {
                    findByNameAndDob(credentials.accountid, person.surname, person.firstname, person.dob)
                }            }
        }.firstOrNull()

    }

    suspend fun uploadPerson(person: PersonEntity, credentials: TransferCredentials): PersonEntity? = withContext(Dispatchers.IO) {
        uploadPersonInIo(person, credentials)
    }

    suspend fun downloadPerson(person: PersonEntity, credentials: TransferCredentials): com.nordalio.data.PersonWithDiagnostics? =
        withContext(Dispatchers.IO) {
            downloadPersonInIo(person, credentials)
    }
    suspend fun removePerson(person: PersonEntity, delete: Boolean, upload: Boolean, credentials: TransferCredentials): Unit = withContext(Dispatchers.IO) {
        database.personDao.let { pdao ->
            var personSaved = person.copy(deleted = delete, changedAt = currentTimeSec, dirty = true)
            pdao.update(
                personSaved
            )
            logger.log("person marked as deleted ($delete) ${personSaved.id}")
            if (!upload) {
                return@withContext
            }

            try {
                // Test-account persons are never uploaded and stay dirty.
                if (personSaved.accountid == TEST_ACCOUNT_ID) {
                    return@withContext
                }
                val api = ApiService.getInstance()
                val result = api.uploadPerson(personSaved, credentials)
                if (!result.success) {
                    return@withContext
                }
                // The sync reset runs only after the server reports success; every other path
                // leaves the row dirty.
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

    suspend fun saveSensor(sensor: SensorEntity): SensorEntity = withContext(Dispatchers.IO) {
        val sensorDao = database.sensorDao
        // An empty id marks a new sensor, which gets a fresh id; callers must use the returned
        // copy.
        if (sensor.id.isEmpty()) {
            val newSensor = sensor.copy(id = nextUUID())
            sensorDao.insert(newSensor)
            newSensor
        } else {
            sensorDao.update(sensor)
            sensor
        }
    }

    suspend fun removeSensor(sensor: SensorEntity): Unit = withContext(Dispatchers.IO) {
        database.sensorDao.delete(sensor)
    }

}
