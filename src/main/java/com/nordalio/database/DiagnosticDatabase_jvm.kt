/*
 * Points a Room builder at Diagnostic.db in a nordalio folder under the user's home directory.
 */
package com.nordalio.database

import androidx.room.Room
import androidx.room.RoomDatabase
import java.io.File

fun getDatabaseBuilder(): RoomDatabase.Builder<AppDatabase> {
    val userHome = System.getProperty("user.home")
    val userDir = File(userHome)
    val dbDir = File(userDir, "nordalio")
    if(!dbDir.exists()) {
        dbDir.mkdir()
    }
    // Absolute, so the location ignores the working directory.
    val dbFile = File(dbDir, "Diagnostic.db").absolutePath
    return Room.databaseBuilder<AppDatabase>(
        name=dbFile
    )
}
