package com.nordalio.database

import androidx.room.RoomDatabaseConstructor

// The JVM build has no Room compiler, so this object creates the checked-in AppDatabase_Impl.
object AppDatabaseConstructor : RoomDatabaseConstructor<AppDatabase> {
    /**
     * Builds the implementation written out in AppDatabase_Impl.
     */
    override fun initialize(): AppDatabase = AppDatabase_Impl()
}
