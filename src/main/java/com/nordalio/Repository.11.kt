package com.nordalio

import com.nordalio.database.LoadLevelEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Repository for persistence logic. Interacts with Dao.
class Repository {

    suspend fun removeLoadLevel(item: LoadLevelEntity): List<LoadLevelEntity> {
        return withContext(Dispatchers.IO) {
            database.loadLevelDao.delete(item)
            // Return the whole list as read after the delete.
            database.loadLevelDao.getAll()
        }
    }

    suspend fun saveLoadLevel(item: LoadLevelEntity): List<LoadLevelEntity> {
        return withContext(Dispatchers.IO) {
            // An empty id means the item is not yet stored, so it is inserted under a new id;
            // otherwise it is updated.
            if (item.id.isEmpty()) {
                database.loadLevelDao.insert(item.copy(id = nextUUID()))
            } else {
                database.loadLevelDao.update(item)
            }
            database.loadLevelDao.getAll()
        }
    }

}
