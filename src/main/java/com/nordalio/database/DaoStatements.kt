package com.nordalio.database

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

/**
 * Shared steps of the hand-written DAO implementations: prepares _sql on a connection (read-only
 * without a transaction, or writable inside one), binds args to the parameters in order, hands the
 * statement to block and closes it afterwards, also when block throws. Null binds SQL NULL, a
 * Boolean 1 or 0, Int and Long an integer, anything else its text.
 */
internal suspend fun <R> performStatement(
  __db: RoomDatabase,
  isReadOnly: Boolean,
  _sql: String,
  args: Array<out Any?>,
  block: (SQLiteStatement) -> R,
): R = performSuspending(__db, isReadOnly, !isReadOnly) { _connection ->
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    args.forEachIndexed { _index, _arg ->
      when (_arg) {
        null -> _stmt.bindNull(_index + 1)
        is Boolean -> _stmt.bindLong(_index + 1, if (_arg) 1L else 0L)
        is Int -> _stmt.bindLong(_index + 1, _arg.toLong())
        is Long -> _stmt.bindLong(_index + 1, _arg)
        else -> _stmt.bindText(_index + 1, _arg.toString())
      }
    }
    block(_stmt)
  } finally {
    _stmt.close()
  }
}

/**
 * Looks up the position of each named column once, before the rows are stepped; a missing column
 * throws.
 */
internal fun columnIndicesOrThrow(_stmt: SQLiteStatement, columns: Array<String>): IntArray =
    IntArray(columns.size) { getColumnIndexOrThrow(_stmt, columns[it]) }

/**
 * Steps through all rows and converts each with read, which gets the positions of columns.
 */
internal fun <T> readAll(
  _stmt: SQLiteStatement,
  columns: Array<String>,
  read: (SQLiteStatement, IntArray) -> T,
): List<T> {
  val _cols: IntArray = columnIndicesOrThrow(_stmt, columns)
  val _result: MutableList<T> = mutableListOf()
  while (_stmt.step()) {
    _result.add(read(_stmt, _cols))
  }
  return _result
}

/**
 * Text of a nullable column, null for SQL NULL.
 */
internal fun SQLiteStatement.getTextOrNull(index: Int): String? =
    if (isNull(index)) null else getText(index)
