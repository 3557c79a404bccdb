/*
 * Reads and writes diagnostics together with their curves, points and thresholds through Room.
 * Single-entity inserts, updates and deletes use adapters built once in the constructor, and each
 * runs inside a write transaction. Queries hand their SQL and arguments to performStatement or
 * queryDiagnostics, which bind the arguments, read the rows with the read functions below and
 * close the statement. Each read function indexes a position array in the same order as its
 * column-name array, so the two must change together. save, loadChart and the threshold
 * ...AndSetModified methods run DiagnosticDao's own bodies inside one transaction, so their
 * statements commit or roll back together.
 */
package com.nordalio.database

import androidx.room.AmbiguousColumnResolver
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.nordalio.data.ChartData
import kotlin.reflect.KClass

/**
 * Column names of each table in table order; the read functions below take their positions in
 * this order.
 */
internal val DIAGNOSTIC_ENTITY_COLUMNS: Array<String> = arrayOf("id", "deleted", "modified",
    "personid", "type", "creation", "loadlevelname", "startload", "stepload", "interval", "pause",
    "needSync")

/**
 * Positions 0 to 7 feed the arguments of readCurveEntity in this order, so inserting a name here
 * shifts every later field.
 */
internal val CURVE_ENTITY_COLUMNS: Array<String> = arrayOf("id", "diagnosticid", "kind", "type",
    "isload", "color", "title", "sensor")

/**
 * readPointEntity reads index 0 as curveid, 1 as time and 2 as value.
 */
internal val POINT_ENTITY_COLUMNS: Array<String> = arrayOf("curveid", "time", "value")

/**
 * diagnosticid and type, at indices 0 and 1, are the pair that the threshold update and delete
 * adapters match on.
 */
internal val THRESHOLD_ENTITY_COLUMNS: Array<String> = arrayOf("diagnosticid", "type", "time",
    "loadvalue", "heartrate")

/**
 * Booleans are stored as integers and read as true for any nonzero value: deleted 1 gives true and
 * 0 gives false. Int fields are read as Long and narrowed with toInt. loadlevelname, at index 6,
 * is the only column read as nullable.
 */
internal fun readDiagnosticEntity(_stmt: SQLiteStatement, _cols: IntArray): DiagnosticEntity =
    DiagnosticEntity(_stmt.getText(_cols[0]), _stmt.getLong(_cols[1]) != 0L,
        _stmt.getLong(_cols[2]), _stmt.getText(_cols[3]), _stmt.getLong(_cols[4]).toInt(),
        _stmt.getLong(_cols[5]), _stmt.getTextOrNull(_cols[6]), _stmt.getLong(_cols[7]).toInt(),
        _stmt.getLong(_cols[8]).toInt(), _stmt.getLong(_cols[9]).toInt(),
        _stmt.getLong(_cols[10]).toInt(), _stmt.getLong(_cols[11]) != 0L)

/**
 * Index 4 (isload) becomes true for any nonzero integer. id stays a Long, the same type
 * insertCurve returns.
 */
internal fun readCurveEntity(_stmt: SQLiteStatement, _cols: IntArray): CurveEntity =
    CurveEntity(_stmt.getLong(_cols[0]), _stmt.getText(_cols[1]), _stmt.getLong(_cols[2]).toInt(),
        _stmt.getLong(_cols[3]).toInt(), _stmt.getLong(_cols[4]) != 0L,
        _stmt.getLong(_cols[5]).toInt(), _stmt.getText(_cols[6]), _stmt.getText(_cols[7]))

/**
 * curveid stays a Long, so it matches CurveEntity.id; time and value are narrowed to Int.
 */
internal fun readPointEntity(_stmt: SQLiteStatement, _cols: IntArray): PointEntity =
    PointEntity(_stmt.getLong(_cols[0]), _stmt.getLong(_cols[1]).toInt(),
        _stmt.getLong(_cols[2]).toInt())

/**
 * The order matches bindThresholdEntity. Every field except diagnosticid is narrowed to Int.
 */
internal fun readThresholdEntity(_stmt: SQLiteStatement, _cols: IntArray): ThresholdEntity =
    ThresholdEntity(_stmt.getText(_cols[0]), _stmt.getLong(_cols[1]).toInt(),
        _stmt.getLong(_cols[2]).toInt(), _stmt.getLong(_cols[3]).toInt(),
        _stmt.getLong(_cols[4]).toInt())

/**
 * Each adapter field below holds one fixed statement and its bind step. The constructor creates
 * the adapters once, every call reuses them, and each call gets its connection from __db.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class DiagnosticDao_Impl : DiagnosticDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDiagnosticEntity: EntityInsertAdapter<DiagnosticEntity>

  private val __insertAdapterOfCurveEntity: EntityInsertAdapter<CurveEntity>

  private val __insertAdapterOfPointEntity: EntityInsertAdapter<PointEntity>

  private val __insertAdapterOfThresholdEntity: EntityInsertAdapter<ThresholdEntity>

  private val __updateAdapterOfDiagnosticEntity: EntityDeleteOrUpdateAdapter<DiagnosticEntity>

  private val __deleteAdapterOfDiagnosticEntity: EntityDeleteOrUpdateAdapter<DiagnosticEntity>

  private val __updateAdapterOfThresholdEntity: EntityDeleteOrUpdateAdapter<ThresholdEntity>

  private val __deleteAdapterOfThresholdEntity: EntityDeleteOrUpdateAdapter<ThresholdEntity>
  public constructor(__db: RoomDatabase) {
    this.__db = __db
    this.__insertAdapterOfDiagnosticEntity = object : EntityInsertAdapter<DiagnosticEntity>() {
      // With OR ABORT, a row that clashes with an existing key makes the insert fail and undoes
      // the statement, so a stored diagnostic can be changed only through update.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `DiagnosticEntity` (`id`,`deleted`,`modified`,`personid`,`type`,`creation`,`loadlevelname`,`startload`,`stepload`,`interval`,`pause`,`needSync`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DiagnosticEntity) {
        bindDiagnosticEntity(statement, entity)
      }
    }
    // nullif turns an id of 0 into NULL, so SQLite assigns the next curve id.
    this.__insertAdapterOfCurveEntity = object : EntityInsertAdapter<CurveEntity>() {
      // For example, a curve with id 0 gets the next free id. A curve with id 5 is written as 5
      // and fails under OR ABORT if 5 is already taken.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `CurveEntity` (`id`,`diagnosticid`,`kind`,`type`,`isload`,`color`,`title`,`sensor`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CurveEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.diagnosticid)
        statement.bindLong(3, entity.kind.toLong())
        statement.bindLong(4, entity.type.toLong())
        statement.bindLong(5, if (entity.isload) 1L else 0L)
        statement.bindLong(6, entity.color.toLong())
        statement.bindText(7, entity.title)
        statement.bindText(8, entity.sensor)
      }
    }
    this.__insertAdapterOfPointEntity = object : EntityInsertAdapter<PointEntity>() {
      // OR REPLACE lets a point be written again: a new row that clashes with a stored one on a
      // unique key removes the old row first.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `PointEntity` (`curveid`,`time`,`value`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PointEntity) {
        statement.bindLong(1, entity.curveid)
        statement.bindLong(2, entity.time.toLong())
        statement.bindLong(3, entity.value.toLong())
      }
    }
    this.__insertAdapterOfThresholdEntity = object : EntityInsertAdapter<ThresholdEntity>() {
      // Threshold inserts also replace rows on a clash instead of failing, unlike the diagnostic
      // and curve inserts.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `ThresholdEntity` (`diagnosticid`,`type`,`time`,`loadvalue`,`heartrate`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ThresholdEntity) {
        bindThresholdEntity(statement, entity)
      }
    }
    // Parameter 13 is the WHERE id, after the twelve SET parameters.
    this.__updateAdapterOfDiagnosticEntity = object :
        EntityDeleteOrUpdateAdapter<DiagnosticEntity>() {
      // id is set to its own value, so the key never changes; when no row has that id, nothing is
      // updated.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `DiagnosticEntity` SET `id` = ?,`deleted` = ?,`modified` = ?,`personid` = ?,`type` = ?,`creation` = ?,`loadlevelname` = ?,`startload` = ?,`stepload` = ?,`interval` = ?,`pause` = ?,`needSync` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DiagnosticEntity) {
        bindDiagnosticEntity(statement, entity)
        statement.bindText(13, entity.id)
      }
    }
    this.__deleteAdapterOfDiagnosticEntity = object :
        EntityDeleteOrUpdateAdapter<DiagnosticEntity>() {
      // The row is removed outright. Only id is read from the entity, and the deleted flag that
      // the queries filter on plays no part.
      protected override fun createQuery(): String = "DELETE FROM `DiagnosticEntity` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DiagnosticEntity) {
        statement.bindText(1, entity.id)
      }
    }
    // Parameters 6 and 7 are the WHERE key (diagnosticid, type), after the five SET parameters.
    this.__updateAdapterOfThresholdEntity = object :
        EntityDeleteOrUpdateAdapter<ThresholdEntity>() {
      // Both key columns are set to their own values, so an update cannot move a threshold to
      // another diagnostic or type.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `ThresholdEntity` SET `diagnosticid` = ?,`type` = ?,`time` = ?,`loadvalue` = ?,`heartrate` = ? WHERE `diagnosticid` = ? AND `type` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ThresholdEntity) {
        bindThresholdEntity(statement, entity)
        statement.bindText(6, entity.diagnosticid)
        statement.bindLong(7, entity.type.toLong())
      }
    }
    this.__deleteAdapterOfThresholdEntity = object :
        EntityDeleteOrUpdateAdapter<ThresholdEntity>() {
      // Only diagnosticid and type are read from the passed entity; the other fields play no part.
      protected override fun createQuery(): String =
          "DELETE FROM `ThresholdEntity` WHERE `diagnosticid` = ? AND `type` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ThresholdEntity) {
        statement.bindText(1, entity.diagnosticid)
        statement.bindLong(2, entity.type.toLong())
      }
    }
  }

  /**
   * Binds the twelve columns in table order to parameters 1..12.
   */
  private fun bindDiagnosticEntity(statement: SQLiteStatement, entity: DiagnosticEntity) {
    // The insert and update statements both use this binding, so the order here must follow both
    // column lists.
    statement.bindText(1, entity.id)
    statement.bindLong(2, if (entity.deleted) 1L else 0L)
    statement.bindLong(3, entity.modified)
    statement.bindText(4, entity.personid)
    statement.bindLong(5, entity.type.toLong())
    statement.bindLong(6, entity.creation)
    // loadlevelname is the only nullable column, so it is the only one bound as NULL when absent.
    val _tmpLoadlevelname: String? = entity.loadlevelname
    if (_tmpLoadlevelname == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpLoadlevelname)
    }
    statement.bindLong(8, entity.startload.toLong())
    statement.bindLong(9, entity.stepload.toLong())
    statement.bindLong(10, entity.interval.toLong())
    statement.bindLong(11, entity.pause.toLong())
    // needSync is stored as 1 or 0, the values that the needSync=true and needSync=false filters
    // in the queries compare against.
    statement.bindLong(12, if (entity.needSync) 1L else 0L)
  }

  // The threshold insert and update both use this binding, so its order must follow both column
  // lists.
  private fun bindThresholdEntity(statement: SQLiteStatement, entity: ThresholdEntity) {
    statement.bindText(1, entity.diagnosticid)
    statement.bindLong(2, entity.type.toLong())
    statement.bindLong(3, entity.time.toLong())
    statement.bindLong(4, entity.loadvalue.toLong())
    statement.bindLong(5, entity.heartrate.toLong())
  }

  /**
   * Runs a SELECT * over DiagnosticEntity with args bound in order and reads all rows.
   */
  private suspend fun queryDiagnostics(_sql: String, vararg args: Any?): List<DiagnosticEntity> =
      performStatement(__db, true, _sql, args) { _stmt ->
    readAll(_stmt, DIAGNOSTIC_ENTITY_COLUMNS, ::readDiagnosticEntity)
  }

  /**
   * Runs a write statement with args bound in order; it returns no rows.
   */
  private suspend fun execute(_sql: String, vararg args: Any?): Unit =
      performStatement(__db, false, _sql, args) { _stmt -> _stmt.step() }

  // A duplicate id throws from the insert, and the write transaction is rolled back.
  public override suspend fun insert(item: DiagnosticEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfDiagnosticEntity.insert(_connection, item)
  }

  public override suspend fun update(item: DiagnosticEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfDiagnosticEntity.handle(_connection, item)
  }

  public override suspend fun delete(item: DiagnosticEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfDiagnosticEntity.handle(_connection, item)
  }

  // Removes diagnostics that are marked deleted, no longer flagged for sync and last modified at
  // or before modifiedBefore. With modifiedBefore 1000, a row modified at 1000 is removed and one
  // at 1001 stays. Rows still flagged needSync stay until resetForSync clears the flag.
  public override suspend fun deletedWasteBasket(modifiedBefore: Long): Unit =
      execute("DELETE FROM DiagnosticEntity WHERE deleted=true AND needSync=false AND modified<=?",
          modifiedBefore)

  // Returns only rows not marked deleted, newest creation first.
  public override suspend fun getForPerson(personid: String): List<DiagnosticEntity> =
      queryDiagnostics("SELECT * FROM DiagnosticEntity WHERE personid=? and deleted=false ORDER BY creation DESC",
          personid)

  // Includes rows marked deleted, newest creation first.
  public override suspend fun getForPersonIncludeDeleted(personid: String): List<DiagnosticEntity> =
      queryDiagnostics("SELECT * FROM DiagnosticEntity WHERE personid=? ORDER BY creation DESC",
          personid)

  // Runs the same query as getForPersonIncludeDeleted, so rows marked deleted are included here as
  // well.
  public override suspend fun getAllForPerson(personid: String): List<DiagnosticEntity> =
      queryDiagnostics("SELECT * FROM DiagnosticEntity WHERE personid=? ORDER BY creation DESC",
          personid)

  /**
   * Throws when no diagnostic has this id, because the result is declared non-null.
   */
  public override suspend fun readDiagnostic(id: String): DiagnosticEntity =
      queryDiagnostics("SELECT * FROM DiagnosticEntity WHERE id=?", id).firstOrNull()
          ?: error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.nordalio.database.DiagnosticEntity>.")

  // Runs the same lookup as readDiagnostic, but a missing id gives null instead of an exception.
  public override suspend fun getDiagnosticById(id: String): DiagnosticEntity? =
      queryDiagnostics("SELECT * FROM DiagnosticEntity WHERE id=?", id).firstOrNull()

  // Setting needSync here makes findForSync return the row and keeps deletedWasteBasket from
  // removing it.
  public override suspend fun setDiagnosticModified(id: String, modified: Long): Unit =
      execute("UPDATE DiagnosticEntity SET modified=?, needSync=true WHERE id=?", modified, id)

  // Clearing the flag drops the row from findForSync and, if the row is marked deleted, lets
  // deletedWasteBasket remove it once its modified time is old enough.
  public override suspend fun resetForSync(id: String): Unit =
      execute("UPDATE DiagnosticEntity SET needSync=false WHERE id=?", id)

  // The join through PersonEntity limits the result to persons of this account. Rows come oldest
  // modification first, and diagnostics marked deleted are not filtered out.
  public override suspend fun findForSync(accountId: String): List<DiagnosticEntity> =
      queryDiagnostics("SELECT d.* FROM DiagnosticEntity d, PersonEntity p WHERE p.accountid=? AND p.id=d.personid AND d.needSync=true ORDER BY d.modified",
          accountId)

  // Returns the non-deleted diagnostics of the person created at exactly this time, ordered by
  // type.
  public override suspend fun findByPersonAndCreation(personId: String, creation: Long):
      List<DiagnosticEntity> =
      queryDiagnostics("SELECT * FROM DiagnosticEntity WHERE deleted=false AND personid=? AND creation=? ORDER BY type",
          personId, creation)

  /**
   * Runs DiagnosticDao's own save body inside one transaction.
   */
  public override suspend fun save(chart: ChartData, cleanup: Boolean): ChartData =
      performInTransactionSuspending(__db) {
    // If this body throws, every write it made in the transaction is rolled back.
    super@DiagnosticDao_Impl.save(chart, cleanup)
  }

  public override suspend fun loadChart(diagnosticid: String): ChartData =
      performInTransactionSuspending(__db) {
    // Running inside one transaction gives the body's several reads one consistent view of the
    // tables.
    super@DiagnosticDao_Impl.loadChart(diagnosticid)
  }

  /**
   * Both tables have id, deleted, modified and needSync, so AmbiguousColumnResolver assigns each
   * result column to the person or the diagnostic. Persons keep the order of their first row.
   */
  public override suspend fun findPersonDiagnostics(
    accountId: String,
    type: Int,
    text: String,
  ): Map<PersonEntity, List<DiagnosticEntity>> = performStatement(__db, true,
      "SELECT * FROM PersonEntity p JOIN DiagnosticEntity d ON p.id=d.personid WHERE p.deleted=false AND p.accountid=? AND d.deleted=false AND d.type=? and (firstname like ? OR surname like ?) ORDER BY d.creation DESC LIMIT 100",
      arrayOf<Any?>(accountId, type, text, text)) { _stmt ->
    // The resolver lowercases the name arrays it is given, so it gets copies.
    val _cols: Array<IntArray> = AmbiguousColumnResolver.resolve(_stmt.getColumnNames(),
        arrayOf(PERSON_ENTITY_COLUMNS.copyOf(), DIAGNOSTIC_ENTITY_COLUMNS.copyOf()))
    // For example, rows (A, d3), (B, d2), (A, d1) give A -> [d3, d1] and B -> [d2].
    val _result: LinkedHashMap<PersonEntity, MutableList<DiagnosticEntity>> = LinkedHashMap()
    // LIMIT 100 counts joined rows, so the map holds at most 100 diagnostics across all persons.
    // text is the LIKE pattern for both first name and surname exactly as passed.
    while (_stmt.step()) {
      // getOrPut compares keys by equality, so rows share one key only when the PersonEntity
      // values read from them are equal.
      _result.getOrPut(readPersonEntity(_stmt, _cols[0])) { mutableListOf() }
          .add(readDiagnosticEntity(_stmt, _cols[1]))
    }
    _result
  }

  // Returns up to 100 non-deleted diagnostics of one type for the person, newest first.
  public override suspend fun findDiagnosticsForPerson(personId: String, type: Int):
      List<DiagnosticEntity> =
      queryDiagnostics("SELECT * FROM DiagnosticEntity WHERE personid=? AND deleted=false AND type=? ORDER BY creation DESC LIMIT 100",
          personId, type)

  // Removes every curve of the diagnostic in one statement; a diagnostic without curves changes
  // nothing.
  public override suspend fun deleteDiagramCurves(id: String): Unit =
      execute("DELETE FROM CurveEntity WHERE diagnosticid=?", id)

  /**
   * Returns the row id SQLite assigned, which is the new curve id.
   */
  public override suspend fun insertCurve(item: CurveEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfCurveEntity.insertAndReturnId(_connection, item)
  }

  // The whole list is written inside one transaction, so a failing point rolls back all of them;
  // an empty list writes nothing.
  public override suspend fun insertPoints(items: List<PointEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfPointEntity.insert(_connection, items)
  }

  /**
   * Curve and point share no column name, so each column is found by name. Curves keep the order
   * of their first row, points the order of the rows.
   */
  public override suspend fun getCurvesForDiagnostic(diagnosticid: String):
      Map<CurveEntity, List<PointEntity>> = performStatement(__db, true,
      "SELECT * FROM CurveEntity c JOIN PointEntity p ON p.curveid=c.id WHERE c.diagnosticid=? ORDER BY c.type, p.time",
      arrayOf(diagnosticid)) { _stmt ->
    val _curveCols: IntArray = columnIndicesOrThrow(_stmt, CURVE_ENTITY_COLUMNS)
    val _pointCols: IntArray = columnIndicesOrThrow(_stmt, POINT_ENTITY_COLUMNS)
    // The join is inner, so a curve without points never appears in the map. Curves come ordered
    // by type, and each point list is ordered by time.
    val _result: LinkedHashMap<CurveEntity, MutableList<PointEntity>> = LinkedHashMap()
    while (_stmt.step()) {
      _result.getOrPut(readCurveEntity(_stmt, _curveCols)) { mutableListOf() }
          .add(readPointEntity(_stmt, _pointCols))
    }
    _result
  }

  public override suspend fun getThresholdForDiagnostic(diagnosticid: String):
      List<ThresholdEntity> = performStatement(__db, true,
      "SELECT * FROM ThresholdEntity WHERE diagnosticid=? ORDER BY time", arrayOf(diagnosticid)) {
    // Thresholds come ordered by time; a diagnostic with none gives an empty list.
    _stmt -> readAll(_stmt, THRESHOLD_ENTITY_COLUMNS, ::readThresholdEntity)
  }

  public override suspend fun insertThreshold(threshold: ThresholdEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfThresholdEntity.insert(_connection, threshold)
  }

  // The whole list is inserted inside one transaction, and a failure rolls all of it back.
  public override suspend fun insertThresholds(thresholds: List<ThresholdEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfThresholdEntity.insert(_connection, thresholds)
  }

  // Matches on the pair (diagnosticid, type); when no row has that pair, nothing changes.
  public override suspend fun updateThreshold(threshold: ThresholdEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfThresholdEntity.handle(_connection, threshold)
  }

  // Removes every threshold of the diagnostic in one statement.
  public override suspend fun deleteDiagramThresholds(id: String): Unit =
      execute("DELETE FROM ThresholdEntity WHERE diagnosticid=?", id)

  public override suspend fun deleteThreshold(threshold: ThresholdEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfThresholdEntity.handle(_connection, threshold)
  }

  public override suspend fun deleteThresholdAndSetModified(threshold: ThresholdEntity): Unit =
      performInTransactionSuspending(__db) {
    // DiagnosticDao's own body runs in one transaction, so all its writes commit together or none
    // do; the three wrappers below work the same way.
    super@DiagnosticDao_Impl.deleteThresholdAndSetModified(threshold)
  }

  public override suspend fun saveThresholdAndSetModified(threshold: ThresholdEntity):
      ThresholdEntity = performInTransactionSuspending(__db) {
    super@DiagnosticDao_Impl.saveThresholdAndSetModified(threshold)
  }

  public override suspend fun saveThresholdsAndSetModified(diagnosticId: String,
      thresholds: List<ThresholdEntity>): List<ThresholdEntity> =
      performInTransactionSuspending(__db) {
    super@DiagnosticDao_Impl.saveThresholdsAndSetModified(diagnosticId, thresholds)
  }

  public override suspend fun insertThresholdsAndSetModified(diagnosticID: String,
      thresholds: List<ThresholdEntity>): Unit = performInTransactionSuspending(__db) {
    super@DiagnosticDao_Impl.insertThresholdsAndSetModified(diagnosticID, thresholds)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
