/*
 * Defines a fifteen-table SQLite schema and serves ten data-access objects built on first use,
 * each handed this database instance. Room calls the delegate from createOpenDelegate to create or
 * drop the tables on a fresh or discarded file. On every open, the delegate switches on
 * foreign-key enforcement and starts change tracking. It also compares each live table with the
 * shape expected here and stops at the first table that differs. createInvalidationTracker names
 * the same fifteen tables, so writes to any of them reach observers. The type-converter map and
 * the auto-migration hooks finish the setup, and both auto-migration hooks return empty
 * collections.
 */
package com.nordalio.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Silences compiler warnings for the whole class, including unchecked casts and calls to
 * deprecated Room APIs; it has no effect at run time.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO field is a Kotlin lazy with the default synchronized mode, so the first read of the
   * matching public property at the bottom builds exactly one implementation, even under
   * concurrent first access. Later reads return that same object. Passing this gives the DAO the
   * database it runs its queries through.
   */
  private val _settingDao: Lazy<SettingDao> = lazy {
    SettingDao_Impl(this)
  }


  /**
   * Same lazy pattern, read through loadLevelDao; nothing is built until that property is first
   * used.
   */
  private val _loadLevelDao: Lazy<LoadLevelDao> = lazy {
    LoadLevelDao_Impl(this)
  }


  /**
   * Read through loggingDao; built once, on first access.
   */
  private val _loggingDao: Lazy<LoggingDao> = lazy {
    LoggingDao_Impl(this)
  }


  /**
   * Read through clientDao; built once, on first access.
   */
  private val _clientDao: Lazy<ClientDao> = lazy {
    ClientDao_Impl(this)
  }


  /**
   * Read through accountDao; built once, on first access.
   */
  private val _accountDao: Lazy<AccountDao> = lazy {
    AccountDao_Impl(this)
  }


  /**
   * Read through invoiceDao; built once, on first access.
   */
  private val _invoiceDao: Lazy<InvoiceDao> = lazy {
    InvoiceDao_Impl(this)
  }


  /**
   * Read through personDao; built once, on first access.
   */
  private val _personDao: Lazy<PersonDao> = lazy {
    PersonDao_Impl(this)
  }


  /**
   * Read through sensorDao; built once, on first access.
   */
  private val _sensorDao: Lazy<SensorDao> = lazy {
    SensorDao_Impl(this)
  }


  /**
   * Read through diagnosticDao; built once, on first access.
   */
  private val _diagnosticDao: Lazy<DiagnosticDao> = lazy {
    DiagnosticDao_Impl(this)
  }


  /**
   * Read through templateDao; built once, on first access.
   */
  private val _templateDao: Lazy<TemplateDao> = lazy {
    TemplateDao_Impl(this)
  }


  /**
   * Room calls this once while opening the database and keeps the returned delegate. The
   * delegate's callbacks are then invoked in Room's own order: create or drop when the file needs
   * it, pre- and post-migrate around migrations, validation, and finally open.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 4 is the schema version. The first string is the same value that createAllTables stores
    // in room_master_table, and Room compares the stored value with it on open to catch a schema
    // change made without a version change. Any edit to a table, column, key or index here must
    // keep the create statements, the validation blocks and this pair of values in step.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "9d5272683193fe26e7244d807c84a012", "42d0471e4b1ddf2a7b3ddb148e2137a6") {
      // Runs only when Room builds a fresh schema. IF NOT EXISTS turns each statement into a no-op
      // for an object that already exists. The order lists each referenced table before the tables
      // whose foreign keys point at it, so Account comes before User, User before Login, Person
      // before Diagnostic, and Diagnostic before Curve and Threshold.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Keyed by name, so there is one row per setting name; a second row with the same name
        // collides on the primary key. Both columns are NOT NULL, so a setting cannot be stored
        // with a missing value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `SettingEntity` (`name` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`name`))")
        // A text-keyed row holding four integer load parameters. DiagnosticEntity carries the same
        // four columns plus a loadlevelname text, but no foreign key links the two tables. Editing
        // or deleting a load level therefore leaves existing diagnostics unchanged.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `LoadLevelEntity` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `startload` INTEGER NOT NULL, `stepload` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `pause` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // With AUTOINCREMENT, SQLite keeps a high-water mark, so ids of deleted log rows are never
        // handed out again. For example, deleting rows 1 to 10 still gives the next insert id 11.
        // The time column is a plain INTEGER with no index, so ordering by time scans the table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `LoggingEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `text` TEXT NOT NULL)")
        // A single-column table; a row records only that an id exists, and a repeated id collides
        // on the primary key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ClientEntity` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // The root of the account tree: User, Login, Person and Template rows cascade away when
        // their account row is deleted, while Invoice rows are kept with a null accountid. valid,
        // vatid, taxnumber, phone, address and homepage are the only nullable columns. The
        // needSync flag and the six server...Modified columns are NOT NULL integers, so every
        // insert must supply them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `AccountEntity` (`id` TEXT NOT NULL, `created` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `valid` TEXT, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `country` TEXT NOT NULL, `vatid` TEXT, `taxnumber` TEXT, `phone` TEXT, `address` TEXT, `homepage` TEXT, `needSync` INTEGER NOT NULL, `serverAccountModified` INTEGER NOT NULL, `serverUserModified` INTEGER NOT NULL, `serverInvoiceModified` INTEGER NOT NULL, `serverPersonModified` INTEGER NOT NULL, `serverTemplateModified` INTEGER NOT NULL, `serverDiagnosticModified` INTEGER NOT NULL, `lastSynchronize` INTEGER NOT NULL, `lastSyncResult` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Deleting the referenced account deletes its users. Updates to an account id are not
        // propagated (NO ACTION), so changing an account id that users still reference fails while
        // enforcement is on.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `UserEntity` (`id` TEXT NOT NULL, `accountid` TEXT NOT NULL, `modified` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `needSync` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`accountid`) REFERENCES `AccountEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexing the child column lets SQLite find the users of an account during a cascade
        // delete, and lookups by account, without scanning the whole table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_user_accountid` ON `UserEntity` (`accountid`)")
        // Two foreign keys mean a login row disappears when either its account or its user is
        // deleted. Deleting an account removes its logins twice over: once directly, and once
        // through the cascade on its users. checkError is the only nullable column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `LoginEntity` (`id` TEXT NOT NULL, `userid` TEXT NOT NULL, `accountid` TEXT NOT NULL, `token` TEXT NOT NULL, `created` INTEGER NOT NULL, `lastCheck` INTEGER NOT NULL, `checkStatus` INTEGER NOT NULL, `checkError` TEXT, `lastCheckSuccess` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`accountid`) REFERENCES `AccountEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`userid`) REFERENCES `UserEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Speeds the account-side cascade and account lookups on logins.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_login_accountid` ON `LoginEntity` (`accountid`)")
        // Speeds the user-side cascade and user lookups on logins.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_login_userid` ON `LoginEntity` (`userid`)")
        // Unlike the other account children, accountid is nullable and the foreign key uses SET
        // NULL, so invoices outlive their account. For example, deleting an account with three
        // invoices leaves those three rows with accountid NULL. Dates are stored as TEXT and
        // amounts and rate as INTEGER, so any arithmetic or formatting happens outside SQL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `InvoiceEntity` (`id` TEXT NOT NULL, `accountid` TEXT, `year` INTEGER NOT NULL, `number` INTEGER NOT NULL, `invoicedate` TEXT NOT NULL, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `country` TEXT NOT NULL, `vatid` TEXT, `taxnumber` TEXT, `netamount` INTEGER NOT NULL, `vatrate` INTEGER NOT NULL, `grossamount` INTEGER NOT NULL, `canceldate` TEXT, `duration` TEXT NOT NULL, `startdate` TEXT, `enddate` TEXT, `paid` INTEGER NOT NULL, `paydate` TEXT, `modified` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`accountid`) REFERENCES `AccountEntity`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        // Speeds the SET NULL update on account delete and queries by account.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_invoice_accountid` ON `InvoiceEntity` (`accountid`)")
        // Persons belong to exactly one account (accountid NOT NULL) and cascade away with it.
        // dob, gender, weight and height may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `PersonEntity` (`id` TEXT NOT NULL, `accountid` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `firstname` TEXT NOT NULL, `surname` TEXT NOT NULL, `dob` TEXT, `gender` TEXT, `weight` INTEGER, `height` INTEGER, `needSync` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`accountid`) REFERENCES `AccountEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Plain index for searches or sorts by first name.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_person_firstname` ON `PersonEntity` (`firstname`)")
        // Plain index for searches or sorts by surname.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_person_surname` ON `PersonEntity` (`surname`)")
        // A composite, non-unique index: it speeds lookups on account plus name plus birth date,
        // but two rows with the same four values are still allowed. Its column order must match
        // the validation block exactly.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_person_uname` ON `PersonEntity` (`accountid`, `firstname`, `surname`, `dob`)")
        // Speeds cascade deletes from AccountEntity and lookups by account.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_person_accountid` ON `PersonEntity` (`accountid`)")
        // Standalone table with no foreign keys; sensors are kept independently of accounts and
        // persons. CurveEntity.sensor is a text column, not a key into this table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `SensorEntity` (`id` TEXT NOT NULL, `kind` INTEGER NOT NULL, `type` INTEGER NOT NULL, `address` TEXT NOT NULL, `selected` INTEGER NOT NULL, `name` TEXT NOT NULL, `title` TEXT NOT NULL, `color` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Templates belong to one account and cascade away with it. content is a NOT NULL BLOB, so
        // an empty template must be stored as zero bytes, not null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `TemplateEntity` (`id` TEXT NOT NULL, `accountid` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `content` BLOB NOT NULL, `needSync` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`accountid`) REFERENCES `AccountEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_template_accountid` ON `TemplateEntity` (`accountid`)")
        // The middle of the measurement chain: deleting a person removes their diagnostics, and
        // through them the curves, points and thresholds. For example, a person with one
        // diagnostic holding two curves of 100 points each and three thresholds loses 1 + 2 + 200
        // + 3 rows. This only happens while foreign_keys is on, which onOpen sets.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `DiagnosticEntity` (`id` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `personid` TEXT NOT NULL, `type` INTEGER NOT NULL, `creation` INTEGER NOT NULL, `loadlevelname` TEXT, `startload` INTEGER NOT NULL, `stepload` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `pause` INTEGER NOT NULL, `needSync` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`personid`) REFERENCES `PersonEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Speeds the cascade from PersonEntity and lookups of a person's diagnostics.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_diagnostic_personid` ON `DiagnosticEntity` (`personid`)")
        // Curves use an autoincrement integer id, which PointEntity.curveid references. Each curve
        // belongs to one diagnostic and is removed with it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `CurveEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `diagnosticid` TEXT NOT NULL, `kind` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isload` INTEGER NOT NULL, `color` INTEGER NOT NULL, `title` TEXT NOT NULL, `sensor` TEXT NOT NULL, FOREIGN KEY(`diagnosticid`) REFERENCES `DiagnosticEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Speeds the cascade from DiagnosticEntity and lookups of a diagnostic's curves.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_curve_diagnosticid` ON `CurveEntity` (`diagnosticid`)")
        // The composite key (curveid, time) allows one value per curve per time. A second point
        // for curve 5 at time 1000 collides with the first, and rows of a curve come back in time
        // order when walked by this key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `PointEntity` (`curveid` INTEGER NOT NULL, `time` INTEGER NOT NULL, `value` INTEGER NOT NULL, PRIMARY KEY(`curveid`, `time`), FOREIGN KEY(`curveid`) REFERENCES `CurveEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // curveid already leads the primary key, so this separate index is declared mainly so the
        // live schema matches what validation expects.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_point_curveid` ON `PointEntity` (`curveid`)")
        // The key (diagnosticid, type) allows at most one threshold of each type per diagnostic.
        // Writing type 2 twice for the same diagnostic collides on the key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ThresholdEntity` (`diagnosticid` TEXT NOT NULL, `type` INTEGER NOT NULL, `time` INTEGER NOT NULL, `loadvalue` INTEGER NOT NULL, `heartrate` INTEGER NOT NULL, PRIMARY KEY(`diagnosticid`, `type`), FOREIGN KEY(`diagnosticid`) REFERENCES `DiagnosticEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Speeds the cascade from DiagnosticEntity; like the point index, it must stay listed in
        // validation.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_threshold_diagnosticid` ON `ThresholdEntity` (`diagnosticid`)")
        // Room's bookkeeping table, which holds the schema hash that is checked on open.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id 42 keeps a single row, so re-running creation
        // overwrites the hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9d5272683193fe26e7244d807c84a012')")
      }

      // Called when Room discards the schema, for example on a destructive fallback. Indexes go
      // with their tables. room_master_table is not dropped here; a following createAllTables
      // rewrites its row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `SettingEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `LoadLevelEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `LoggingEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `ClientEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `AccountEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `UserEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `LoginEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `InvoiceEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `PersonEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `SensorEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `TemplateEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `DiagnosticEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `CurveEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `PointEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `ThresholdEntity`")
      }

      // Nothing is seeded, so a new database holds no rows apart from the room_master_table entry.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open, after any creation or migration.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Starts change tracking on this connection for the tables named in
        // createInvalidationTracker, so observers learn about writes made through it.
        internalInitInvalidationTracker(connection)
      }

      // Runs before migrations so that triggers that keep full-text tables in sync do not fire
      // while tables are rewritten. This schema declares no such tables.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No cleanup is needed after migrations; validation of the result follows separately.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each of the fifteen tables, in creation order, this builds the expected shape, reads
      // the live one, and returns failure at the first difference, so later tables are not
      // checked. Room treats a false result as a failed open and reports the Expected and Found
      // text. Only a full pass reaches the success result at the end.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // A Column takes the name, SQL type, a NOT NULL flag, the 1-based position in the primary
        // key (0 meaning not part of it), a default value (null here) and its origin. For example,
        // name below is NOT NULL and the sole key column, so it gets true and 1.
        val _columnsSettingEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSettingEntity.put("name", TableInfo.Column("name", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSettingEntity.put("value", TableInfo.Column("value", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean this table is expected to have no foreign keys and no indices.
        val _foreignKeysSettingEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesSettingEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoSettingEntity: TableInfo = TableInfo("SettingEntity", _columnsSettingEntity,
            _foreignKeysSettingEntity, _indicesSettingEntity)
        // read pulls the live column, foreign-key and index details for this table name from the
        // open connection.
        val _existingSettingEntity: TableInfo = read(connection, "SettingEntity")
        // Any difference in columns, types, nullability, key positions, foreign keys or indices
        // fails here.
        if (!_infoSettingEntity.equals(_existingSettingEntity)) {
          // The message names the table, then prints the expected and the found descriptions so a
          // maintainer can compare them.
          return ValidationResult(false,
              "SettingEntity(com.nordalio.database.SettingEntity).\n" +
                  " Expected:\n" + _infoSettingEntity + "\n" +
                  " Found:\n" + _existingSettingEntity)
        }
        val _columnsLoadLevelEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // id is the single primary-key column (position 1); the rest are NOT NULL and outside the
        // key.
        _columnsLoadLevelEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoadLevelEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoadLevelEntity.put("type", TableInfo.Column("type", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoadLevelEntity.put("startload", TableInfo.Column("startload", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLoadLevelEntity.put("stepload", TableInfo.Column("stepload", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLoadLevelEntity.put("interval", TableInfo.Column("interval", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLoadLevelEntity.put("pause", TableInfo.Column("pause", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLoadLevelEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesLoadLevelEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoLoadLevelEntity: TableInfo = TableInfo("LoadLevelEntity",
            _columnsLoadLevelEntity, _foreignKeysLoadLevelEntity, _indicesLoadLevelEntity)
        val _existingLoadLevelEntity: TableInfo = read(connection, "LoadLevelEntity")
        if (!_infoLoadLevelEntity.equals(_existingLoadLevelEntity)) {
          return ValidationResult(false,
              "LoadLevelEntity(com.nordalio.database.LoadLevelEntity).\n" +
                  " Expected:\n" + _infoLoadLevelEntity + "\n" +
                  " Found:\n" + _existingLoadLevelEntity)
        }
        val _columnsLoggingEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The AUTOINCREMENT id still appears as an INTEGER key column at position 1; autoincrement
        // itself is not part of the comparison.
        _columnsLoggingEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoggingEntity.put("time", TableInfo.Column("time", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoggingEntity.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLoggingEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesLoggingEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoLoggingEntity: TableInfo = TableInfo("LoggingEntity", _columnsLoggingEntity,
            _foreignKeysLoggingEntity, _indicesLoggingEntity)
        val _existingLoggingEntity: TableInfo = read(connection, "LoggingEntity")
        if (!_infoLoggingEntity.equals(_existingLoggingEntity)) {
          return ValidationResult(false,
              "LoggingEntity(com.nordalio.database.LoggingEntity).\n" +
                  " Expected:\n" + _infoLoggingEntity + "\n" +
                  " Found:\n" + _existingLoggingEntity)
        }
        val _columnsClientEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The only column, key position 1.
        _columnsClientEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysClientEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesClientEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoClientEntity: TableInfo = TableInfo("ClientEntity", _columnsClientEntity,
            _foreignKeysClientEntity, _indicesClientEntity)
        val _existingClientEntity: TableInfo = read(connection, "ClientEntity")
        if (!_infoClientEntity.equals(_existingClientEntity)) {
          return ValidationResult(false,
              "ClientEntity(com.nordalio.database.ClientEntity).\n" +
                  " Expected:\n" + _infoClientEntity + "\n" +
                  " Found:\n" + _existingClientEntity)
        }
        val _columnsAccountEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAccountEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("created", TableInfo.Column("created", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("modified", TableInfo.Column("modified", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // false marks valid as nullable, matching the TEXT column without NOT NULL in the create
        // statement.
        _columnsAccountEntity.put("valid", TableInfo.Column("valid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("email", TableInfo.Column("email", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("country", TableInfo.Column("country", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("vatid", TableInfo.Column("vatid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("taxnumber", TableInfo.Column("taxnumber", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("address", TableInfo.Column("address", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("homepage", TableInfo.Column("homepage", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("needSync", TableInfo.Column("needSync", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // Each server...Modified entry must stay NOT NULL INTEGER to match the create statement.
        _columnsAccountEntity.put("serverAccountModified",
            TableInfo.Column("serverAccountModified", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("serverUserModified", TableInfo.Column("serverUserModified",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("serverInvoiceModified",
            TableInfo.Column("serverInvoiceModified", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("serverPersonModified", TableInfo.Column("serverPersonModified",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("serverTemplateModified",
            TableInfo.Column("serverTemplateModified", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("serverDiagnosticModified",
            TableInfo.Column("serverDiagnosticModified", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccountEntity.put("lastSynchronize", TableInfo.Column("lastSynchronize", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // lastSyncResult is NOT NULL TEXT, so a missing sync result must be stored as some string.
        _columnsAccountEntity.put("lastSyncResult", TableInfo.Column("lastSyncResult", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAccountEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesAccountEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoAccountEntity: TableInfo = TableInfo("AccountEntity", _columnsAccountEntity,
            _foreignKeysAccountEntity, _indicesAccountEntity)
        val _existingAccountEntity: TableInfo = read(connection, "AccountEntity")
        if (!_infoAccountEntity.equals(_existingAccountEntity)) {
          return ValidationResult(false,
              "AccountEntity(com.nordalio.database.AccountEntity).\n" +
                  " Expected:\n" + _infoAccountEntity + "\n" +
                  " Found:\n" + _existingAccountEntity)
        }
        val _columnsUserEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsUserEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("accountid", TableInfo.Column("accountid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("modified", TableInfo.Column("modified", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("email", TableInfo.Column("email", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("needSync", TableInfo.Column("needSync", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        // A ForeignKey takes the referenced table, the on-delete action, the on-update action, the
        // local columns and the referenced columns, in that order. Here that reads: accountid
        // references AccountEntity.id, cascade on delete, no action on update.
        _foreignKeysUserEntity.add(TableInfo.ForeignKey("AccountEntity", "CASCADE", "NO ACTION",
            listOf("accountid"), listOf("id")))
        val _indicesUserEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        // An Index takes its name, a uniqueness flag (false here), its columns and one sort order
        // per column.
        _indicesUserEntity.add(TableInfo.Index("idx_user_accountid", false,
            listOf("accountid"), listOf("ASC")))
        val _infoUserEntity: TableInfo = TableInfo("UserEntity", _columnsUserEntity,
            _foreignKeysUserEntity, _indicesUserEntity)
        val _existingUserEntity: TableInfo = read(connection, "UserEntity")
        if (!_infoUserEntity.equals(_existingUserEntity)) {
          return ValidationResult(false,
              "UserEntity(com.nordalio.database.UserEntity).\n" +
                  " Expected:\n" + _infoUserEntity + "\n" +
                  " Found:\n" + _existingUserEntity)
        }
        val _columnsLoginEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsLoginEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoginEntity.put("userid", TableInfo.Column("userid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoginEntity.put("accountid", TableInfo.Column("accountid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoginEntity.put("token", TableInfo.Column("token", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoginEntity.put("created", TableInfo.Column("created", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoginEntity.put("lastCheck", TableInfo.Column("lastCheck", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoginEntity.put("checkStatus", TableInfo.Column("checkStatus", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLoginEntity.put("checkError", TableInfo.Column("checkError", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoginEntity.put("lastCheckSuccess", TableInfo.Column("lastCheckSuccess", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLoginEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        // Both LoginEntity foreign keys are checked as a set, so their order here does not have to
        // match the create statement.
        _foreignKeysLoginEntity.add(TableInfo.ForeignKey("AccountEntity", "CASCADE", "NO ACTION",
            listOf("accountid"), listOf("id")))
        _foreignKeysLoginEntity.add(TableInfo.ForeignKey("UserEntity", "CASCADE", "NO ACTION",
            listOf("userid"), listOf("id")))
        val _indicesLoginEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesLoginEntity.add(TableInfo.Index("idx_login_accountid", false, listOf("accountid"),
            listOf("ASC")))
        _indicesLoginEntity.add(TableInfo.Index("idx_login_userid", false, listOf("userid"),
            listOf("ASC")))
        val _infoLoginEntity: TableInfo = TableInfo("LoginEntity", _columnsLoginEntity,
            _foreignKeysLoginEntity, _indicesLoginEntity)
        val _existingLoginEntity: TableInfo = read(connection, "LoginEntity")
        if (!_infoLoginEntity.equals(_existingLoginEntity)) {
          return ValidationResult(false,
              "LoginEntity(com.nordalio.database.LoginEntity).\n" +
                  " Expected:\n" + _infoLoginEntity + "\n" +
                  " Found:\n" + _existingLoginEntity)
        }
        val _columnsInvoiceEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsInvoiceEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // accountid is nullable here, unlike every other accountid column, which is what SET NULL
        // requires.
        _columnsInvoiceEntity.put("accountid", TableInfo.Column("accountid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("year", TableInfo.Column("year", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("number", TableInfo.Column("number", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("invoicedate", TableInfo.Column("invoicedate", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("email", TableInfo.Column("email", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("country", TableInfo.Column("country", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("vatid", TableInfo.Column("vatid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("taxnumber", TableInfo.Column("taxnumber", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("netamount", TableInfo.Column("netamount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("vatrate", TableInfo.Column("vatrate", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("grossamount", TableInfo.Column("grossamount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("canceldate", TableInfo.Column("canceldate", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("duration", TableInfo.Column("duration", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("startdate", TableInfo.Column("startdate", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("enddate", TableInfo.Column("enddate", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("paid", TableInfo.Column("paid", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("paydate", TableInfo.Column("paydate", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInvoiceEntity.put("modified", TableInfo.Column("modified", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysInvoiceEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        // SET NULL as the on-delete action matches the invoice create statement; changing either
        // one alone fails validation.
        _foreignKeysInvoiceEntity.add(TableInfo.ForeignKey("AccountEntity", "SET NULL", "NO ACTION",
            listOf("accountid"), listOf("id")))
        val _indicesInvoiceEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesInvoiceEntity.add(TableInfo.Index("idx_invoice_accountid", false,
            listOf("accountid"), listOf("ASC")))
        val _infoInvoiceEntity: TableInfo = TableInfo("InvoiceEntity", _columnsInvoiceEntity,
            _foreignKeysInvoiceEntity, _indicesInvoiceEntity)
        val _existingInvoiceEntity: TableInfo = read(connection, "InvoiceEntity")
        if (!_infoInvoiceEntity.equals(_existingInvoiceEntity)) {
          return ValidationResult(false,
              "InvoiceEntity(com.nordalio.database.InvoiceEntity).\n" +
                  " Expected:\n" + _infoInvoiceEntity + "\n" +
                  " Found:\n" + _existingInvoiceEntity)
        }
        val _columnsPersonEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPersonEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonEntity.put("accountid", TableInfo.Column("accountid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonEntity.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonEntity.put("modified", TableInfo.Column("modified", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonEntity.put("firstname", TableInfo.Column("firstname", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonEntity.put("surname", TableInfo.Column("surname", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonEntity.put("dob", TableInfo.Column("dob", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonEntity.put("gender", TableInfo.Column("gender", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonEntity.put("weight", TableInfo.Column("weight", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonEntity.put("height", TableInfo.Column("height", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonEntity.put("needSync", TableInfo.Column("needSync", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPersonEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysPersonEntity.add(TableInfo.ForeignKey("AccountEntity", "CASCADE", "NO ACTION",
            listOf("accountid"), listOf("id")))
        val _indicesPersonEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesPersonEntity.add(TableInfo.Index("idx_person_firstname", false,
            listOf("firstname"), listOf("ASC")))
        _indicesPersonEntity.add(TableInfo.Index("idx_person_surname", false, listOf("surname"),
            listOf("ASC")))
        // The four columns and four ASC orders must line up one to one and in the create
        // statement's order.
        _indicesPersonEntity.add(TableInfo.Index("idx_person_uname", false,
            listOf("accountid", "firstname", "surname", "dob"), listOf("ASC", "ASC", "ASC", "ASC")))
        _indicesPersonEntity.add(TableInfo.Index("idx_person_accountid", false,
            listOf("accountid"), listOf("ASC")))
        val _infoPersonEntity: TableInfo = TableInfo("PersonEntity", _columnsPersonEntity,
            _foreignKeysPersonEntity, _indicesPersonEntity)
        val _existingPersonEntity: TableInfo = read(connection, "PersonEntity")
        if (!_infoPersonEntity.equals(_existingPersonEntity)) {
          return ValidationResult(false,
              "PersonEntity(com.nordalio.database.PersonEntity).\n" +
                  " Expected:\n" + _infoPersonEntity + "\n" +
                  " Found:\n" + _existingPersonEntity)
        }
        val _columnsSensorEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSensorEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensorEntity.put("kind", TableInfo.Column("kind", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensorEntity.put("type", TableInfo.Column("type", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensorEntity.put("address", TableInfo.Column("address", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensorEntity.put("selected", TableInfo.Column("selected", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensorEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensorEntity.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSensorEntity.put("color", TableInfo.Column("color", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSensorEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesSensorEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoSensorEntity: TableInfo = TableInfo("SensorEntity", _columnsSensorEntity,
            _foreignKeysSensorEntity, _indicesSensorEntity)
        val _existingSensorEntity: TableInfo = read(connection, "SensorEntity")
        if (!_infoSensorEntity.equals(_existingSensorEntity)) {
          return ValidationResult(false,
              "SensorEntity(com.nordalio.database.SensorEntity).\n" +
                  " Expected:\n" + _infoSensorEntity + "\n" +
                  " Found:\n" + _existingSensorEntity)
        }
        val _columnsTemplateEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsTemplateEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEntity.put("accountid", TableInfo.Column("accountid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEntity.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEntity.put("modified", TableInfo.Column("modified", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEntity.put("type", TableInfo.Column("type", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // content is the only BLOB column in the schema.
        _columnsTemplateEntity.put("content", TableInfo.Column("content", "BLOB", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateEntity.put("needSync", TableInfo.Column("needSync", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTemplateEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysTemplateEntity.add(TableInfo.ForeignKey("AccountEntity", "CASCADE", "NO ACTION",
            listOf("accountid"), listOf("id")))
        val _indicesTemplateEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesTemplateEntity.add(TableInfo.Index("idx_template_accountid", false,
            listOf("accountid"), listOf("ASC")))
        val _infoTemplateEntity: TableInfo = TableInfo("TemplateEntity", _columnsTemplateEntity,
            _foreignKeysTemplateEntity, _indicesTemplateEntity)
        val _existingTemplateEntity: TableInfo = read(connection, "TemplateEntity")
        if (!_infoTemplateEntity.equals(_existingTemplateEntity)) {
          return ValidationResult(false,
              "TemplateEntity(com.nordalio.database.TemplateEntity).\n" +
                  " Expected:\n" + _infoTemplateEntity + "\n" +
                  " Found:\n" + _existingTemplateEntity)
        }
        val _columnsDiagnosticEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDiagnosticEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticEntity.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticEntity.put("modified", TableInfo.Column("modified", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticEntity.put("personid", TableInfo.Column("personid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticEntity.put("type", TableInfo.Column("type", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticEntity.put("creation", TableInfo.Column("creation", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // loadlevelname is the only nullable column in DiagnosticEntity.
        _columnsDiagnosticEntity.put("loadlevelname", TableInfo.Column("loadlevelname", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticEntity.put("startload", TableInfo.Column("startload", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticEntity.put("stepload", TableInfo.Column("stepload", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticEntity.put("interval", TableInfo.Column("interval", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticEntity.put("pause", TableInfo.Column("pause", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticEntity.put("needSync", TableInfo.Column("needSync", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDiagnosticEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysDiagnosticEntity.add(TableInfo.ForeignKey("PersonEntity", "CASCADE", "NO ACTION",
            listOf("personid"), listOf("id")))
        val _indicesDiagnosticEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesDiagnosticEntity.add(TableInfo.Index("idx_diagnostic_personid", false,
            listOf("personid"), listOf("ASC")))
        val _infoDiagnosticEntity: TableInfo = TableInfo("DiagnosticEntity",
            _columnsDiagnosticEntity, _foreignKeysDiagnosticEntity, _indicesDiagnosticEntity)
        val _existingDiagnosticEntity: TableInfo = read(connection, "DiagnosticEntity")
        if (!_infoDiagnosticEntity.equals(_existingDiagnosticEntity)) {
          return ValidationResult(false,
              "DiagnosticEntity(com.nordalio.database.DiagnosticEntity).\n" +
                  " Expected:\n" + _infoDiagnosticEntity + "\n" +
                  " Found:\n" + _existingDiagnosticEntity)
        }
        val _columnsCurveEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The autoincrement curve id is INTEGER, key position 1.
        _columnsCurveEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCurveEntity.put("diagnosticid", TableInfo.Column("diagnosticid", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCurveEntity.put("kind", TableInfo.Column("kind", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCurveEntity.put("type", TableInfo.Column("type", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCurveEntity.put("isload", TableInfo.Column("isload", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCurveEntity.put("color", TableInfo.Column("color", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCurveEntity.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCurveEntity.put("sensor", TableInfo.Column("sensor", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCurveEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysCurveEntity.add(TableInfo.ForeignKey("DiagnosticEntity", "CASCADE", "NO ACTION",
            listOf("diagnosticid"), listOf("id")))
        val _indicesCurveEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesCurveEntity.add(TableInfo.Index("idx_curve_diagnosticid", false,
            listOf("diagnosticid"), listOf("ASC")))
        val _infoCurveEntity: TableInfo = TableInfo("CurveEntity", _columnsCurveEntity,
            _foreignKeysCurveEntity, _indicesCurveEntity)
        val _existingCurveEntity: TableInfo = read(connection, "CurveEntity")
        if (!_infoCurveEntity.equals(_existingCurveEntity)) {
          return ValidationResult(false,
              "CurveEntity(com.nordalio.database.CurveEntity).\n" +
                  " Expected:\n" + _infoCurveEntity + "\n" +
                  " Found:\n" + _existingCurveEntity)
        }
        val _columnsPointEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // curveid is position 1 and time position 2 of the composite key, matching PRIMARY
        // KEY(curveid, time).
        _columnsPointEntity.put("curveid", TableInfo.Column("curveid", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPointEntity.put("time", TableInfo.Column("time", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPointEntity.put("value", TableInfo.Column("value", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPointEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysPointEntity.add(TableInfo.ForeignKey("CurveEntity", "CASCADE", "NO ACTION",
            listOf("curveid"), listOf("id")))
        val _indicesPointEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesPointEntity.add(TableInfo.Index("idx_point_curveid", false, listOf("curveid"),
            listOf("ASC")))
        val _infoPointEntity: TableInfo = TableInfo("PointEntity", _columnsPointEntity,
            _foreignKeysPointEntity, _indicesPointEntity)
        val _existingPointEntity: TableInfo = read(connection, "PointEntity")
        if (!_infoPointEntity.equals(_existingPointEntity)) {
          return ValidationResult(false,
              "PointEntity(com.nordalio.database.PointEntity).\n" +
                  " Expected:\n" + _infoPointEntity + "\n" +
                  " Found:\n" + _existingPointEntity)
        }
        val _columnsThresholdEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // diagnosticid is position 1 and type position 2 of the composite key.
        _columnsThresholdEntity.put("diagnosticid", TableInfo.Column("diagnosticid", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThresholdEntity.put("type", TableInfo.Column("type", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThresholdEntity.put("time", TableInfo.Column("time", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThresholdEntity.put("loadvalue", TableInfo.Column("loadvalue", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThresholdEntity.put("heartrate", TableInfo.Column("heartrate", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysThresholdEntity: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        // Cascade from DiagnosticEntity, matching the create statement.
        _foreignKeysThresholdEntity.add(TableInfo.ForeignKey("DiagnosticEntity", "CASCADE",
            "NO ACTION", listOf("diagnosticid"), listOf("id")))
        val _indicesThresholdEntity: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesThresholdEntity.add(TableInfo.Index("idx_threshold_diagnosticid", false,
            listOf("diagnosticid"), listOf("ASC")))
        val _infoThresholdEntity: TableInfo = TableInfo("ThresholdEntity", _columnsThresholdEntity,
            _foreignKeysThresholdEntity, _indicesThresholdEntity)
        val _existingThresholdEntity: TableInfo = read(connection, "ThresholdEntity")
        if (!_infoThresholdEntity.equals(_existingThresholdEntity)) {
          return ValidationResult(false,
              "ThresholdEntity(com.nordalio.database.ThresholdEntity).\n" +
                  " Expected:\n" + _infoThresholdEntity + "\n" +
                  " Found:\n" + _existingThresholdEntity)
        }
        // Reached only when all fifteen tables match.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Lists every table whose writes should notify observers. No full-text shadow tables and no
   * views are declared, so both maps stay empty. A table added to the schema but left out of this
   * list would change without telling observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf<String, String>()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "SettingEntity",
        "LoadLevelEntity", "LoggingEntity", "ClientEntity", "AccountEntity", "UserEntity",
        "LoginEntity", "InvoiceEntity", "PersonEntity", "SensorEntity", "TemplateEntity",
        "DiagnosticEntity", "CurveEntity", "PointEntity", "ThresholdEntity")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing. Room
   * checks this map when the database is built, so a converter a DAO needs but the builder lacks
   * is caught at build time, not mid-query.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(SettingDao::class, SettingDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LoadLevelDao::class, LoadLevelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LoggingDao::class, LoggingDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ClientDao::class, ClientDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AccountDao::class, AccountDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(InvoiceDao::class, InvoiceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PersonDao::class, PersonDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SensorDao::class, SensorDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DiagnosticDao::class, DiagnosticDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TemplateDao::class, TemplateDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are provided; the incoming spec map is not read.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * The first read builds SettingDao_Impl through the lazy above; every later read returns that
   * same instance.
   */
  public override val settingDao: SettingDao get() = _settingDao.value

  /**
   * Returns the single LoadLevelDao_Impl for this database, creating it on first call.
   */
  public override val loadLevelDao: LoadLevelDao get() = _loadLevelDao.value

  /**
   * Returns the single LoggingDao_Impl, creating it on first call.
   */
  public override val loggingDao: LoggingDao get() = _loggingDao.value

  /**
   * Returns the single ClientDao_Impl, creating it on first call.
   */
  public override val clientDao: ClientDao get() = _clientDao.value

  /**
   * Returns the single AccountDao_Impl, creating it on first call.
   */
  public override val accountDao: AccountDao get() = _accountDao.value

  /**
   * Returns the single InvoiceDao_Impl, creating it on first call.
   */
  public override val invoiceDao: InvoiceDao get() = _invoiceDao.value

  /**
   * Returns the single PersonDao_Impl, creating it on first call.
   */
  public override val personDao: PersonDao get() = _personDao.value

  /**
   * Returns the single SensorDao_Impl, creating it on first call.
   */
  public override val sensorDao: SensorDao get() = _sensorDao.value

  /**
   * Returns the single DiagnosticDao_Impl, creating it on first call.
   */
  public override val diagnosticDao: DiagnosticDao get() = _diagnosticDao.value

  /**
   * Returns the single TemplateDao_Impl, creating it on first call.
   */
  public override val templateDao: TemplateDao get() = _templateDao.value
}
