/*
 * Builds the shared Room database from a caller-supplied builder, with schema migrations, the
 * bundled SQLite driver and an IO dispatcher for queries.
 */
package com.nordalio.database

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import androidx.sqlite.execSQL
import kotlinx.coroutines.Dispatchers

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SQLiteConnection) {
        database.execSQL("CREATE TABLE LoadLevelEntity (id TEXT NOT NULL PRIMARY KEY," +
                "name TEXT NOT NULL, type INTEGER NOT NULL," +
                "startload INTEGER NOT NULL, stepload INTEGER NOT NULL," +
                "interval INTEGER NOT NULL, pause INTEGER NOT NULL)")
        // Old rows get NULL for loadlevelname, while the NOT NULL columns below need DEFAULT 0 or
        // SQLite rejects the ALTER.
        database.execSQL("ALTER TABLE DiagnosticEntity ADD COLUMN loadlevelname TEXT")
        database.execSQL("ALTER TABLE DiagnosticEntity ADD COLUMN startload INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE DiagnosticEntity ADD COLUMN stepload INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE DiagnosticEntity ADD COLUMN interval INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE DiagnosticEntity ADD COLUMN pause INTEGER NOT NULL DEFAULT 0")
    }
}

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SQLiteConnection) {
        // Existing curves get kind 1, since the column is NOT NULL and CurveEntity.kind has no
        // Kotlin default.
        database.execSQL("ALTER TABLE CurveEntity ADD COLUMN kind INTEGER NOT NULL DEFAULT 1")
    }
}

fun getAppDatabase(builder: RoomDatabase.Builder<AppDatabase>): AppDatabase {
    // Any version gap without a registered migration makes Room drop and recreate all tables,
    // losing stored data.
    return builder
        .addMigrations(MIGRATION_2_3)
        .addMigrations(MIGRATION_3_4)
        .fallbackToDestructiveMigration(true)
        .setDriver(BundledSQLiteDriver())
        .setQueryCoroutineContext(Dispatchers.IO)
        .build()
}

val TEST_ACCOUNT_ID = "0000000000"
