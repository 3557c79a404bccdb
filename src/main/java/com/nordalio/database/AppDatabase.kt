/*
 * Declares the Room database: its tables for the listed entities at schema version 4, converters
 * for date columns, and DAO accessors. The instance comes from AppDatabaseConstructor, which
 * returns AppDatabase_Impl.
 */
package com.nordalio.database

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [
        SettingEntity::class,
        LoadLevelEntity::class,
        LoggingEntity::class,
        ClientEntity::class,
        AccountEntity::class,
        UserEntity::class,
        LoginEntity::class,
        InvoiceEntity::class,
        PersonEntity::class,
        SensorEntity::class,
        TemplateEntity::class,
        DiagnosticEntity::class,
        CurveEntity::class,
        PointEntity::class,
        ThresholdEntity::class,
    ],
    version = 4,
)
/**
 * These converters let LocalDateTime and LocalDate fields be stored in entity columns.
 */
@TypeConverters(
    LocalDateTimeConverter::class,
    LocalDateConverter::class,
)
@ConstructedBy(AppDatabaseConstructor::class)
abstract class AppDatabase : RoomDatabase() {
    abstract val settingDao: SettingDao
    abstract val loadLevelDao: LoadLevelDao
    abstract val loggingDao: LoggingDao
    abstract val clientDao: ClientDao
    /**
     * UserEntity and LoginEntity have no DAO of their own here and are read and written through
     * accountDao.
     */
    abstract val accountDao: AccountDao
    abstract val invoiceDao: InvoiceDao
    abstract val personDao: PersonDao
    abstract val sensorDao: SensorDao
    abstract val diagnosticDao: DiagnosticDao
    abstract val templateDao: TemplateDao
}
