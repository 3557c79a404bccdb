/*
 * Implements LoggingDao directly on a RoomDatabase through SQLite statements. Inserts go through
 * an insert adapter built once in the constructor. Reads and the delete each prepare their own
 * statement, bind arguments by 1-based index, step through the results and close the statement in
 * a finally block. Writes run inside a transaction; reads run read-only without one.
 */
package com.nordalio.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class LoggingDao_Impl : LoggingDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLoggingEntity: EntityInsertAdapter<LoggingEntity>
  public constructor(__db: RoomDatabase) {
    this.__db = __db
    // nullif(?, 0) stores an id of 0 as NULL, so an entity whose id was left at 0 is not written
    // with key 0. OR ABORT fails the statement when the key already exists.
    this.__insertAdapterOfLoggingEntity = object : EntityInsertAdapter<LoggingEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `LoggingEntity` (`id`,`time`,`text`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LoggingEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.time)
        statement.bindText(3, entity.text)
      }
    }
  }

  /**
   * Flags: not read-only, run inside a transaction.
   */
  public override suspend fun insert(item: LoggingEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfLoggingEntity.insert(_connection, item)
  }

  public override suspend fun getAll(): List<LoggingEntity> {
    val _sql: String = "SELECT * FROM LoggingEntity ORDER BY time DESC"
    // Flags: read-only, no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so the column order of SELECT * does not matter; a
        // missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _result: MutableList<LoggingEntity> = mutableListOf()
        // step() returns true once per row, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: LoggingEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTime: Long
          _tmpTime = _stmt.getLong(_columnIndexOfTime)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          _item = LoggingEntity(_tmpId, _tmpTime, _tmpText)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getBetween(
    start: Long,
    end: Long,
  ): List<LoggingEntity> {
    val _sql: String = "SELECT * FROM LoggingEntity WHERE time BETWEEN ? AND ? ORDER BY time DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // BETWEEN is inclusive: start 100 and end 200 return entries with times 100 through 200,
        // while a start above the end returns nothing.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, start)
        _argIndex = 2
        _stmt.bindLong(_argIndex, end)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _result: MutableList<LoggingEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LoggingEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTime: Long
          _tmpTime = _stmt.getLong(_columnIndexOfTime)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          _item = LoggingEntity(_tmpId, _tmpTime, _tmpText)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun cleanUp(olderThan: Long): Unit {
    val _sql: String = "DELETE FROM LoggingEntity WHERE time<?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, olderThan)
        // A single step runs the delete; no rows come back.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps straight to Long or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
