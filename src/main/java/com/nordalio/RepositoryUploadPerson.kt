/*
 * Uploads one person record; on success it resets the record's sync state in the database and
 * returns a copy with needSync cleared.
 */
package com.nordalio

import com.nordalio.data.TransferCredentials
import com.nordalio.database.PersonEntity

import de.lorrevik.cashdesk.ApiService

suspend fun Repository.uploadPersonInIo(person: PersonEntity, credentials: TransferCredentials): PersonEntity {
    val result = ApiService.getInstance().uploadPerson(person, credentials)
    if (result.success) {
        database.personDao.resetForSync(person.id)
        return person.copy(needSync = false)
    }
    // On failure the person is returned unchanged, with no error raised.
    return person
}
