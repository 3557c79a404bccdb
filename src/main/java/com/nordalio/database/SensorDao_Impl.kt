/*
 * Persists SensorEntity rows in SQLite through Room, with no account or deleted filter. Insert and
 * update share bindSensorEntity's parameter order. Insert uses OR REPLACE, so storing a sensor
 * whose id already exists overwrites it, while update and delete match on id. getAll is the only
 * read: it resolves each column's position by name and maps every row.
 */
package com.nordalio.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class SensorDao_Impl : SensorDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSensorEntity: EntityInsertAdapter<SensorEntity>

  private val __updateAdapterOfSensorEntity: EntityDeleteOrUpdateAdapter<SensorEntity>

  private val __deleteAdapterOfSensorEntity: EntityDeleteOrUpdateAdapter<SensorEntity>
  public constructor(__db: RoomDatabase) {
    this.__db = __db
    // Inserting id "A" twice leaves one row holding the second call's values instead of throwing.
    this.__insertAdapterOfSensorEntity = object : EntityInsertAdapter<SensorEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `SensorEntity` (`id`,`kind`,`type`,`address`,`selected`,`name`,`title`,`color`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SensorEntity) {
        bindSensorEntity(statement, entity)
      }
    }
    // Parameter 9 is the WHERE id, after the eight SET parameters.
    this.__updateAdapterOfSensorEntity = object : EntityDeleteOrUpdateAdapter<SensorEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `SensorEntity` SET `id` = ?,`kind` = ?,`type` = ?,`address` = ?,`selected` = ?,`name` = ?,`title` = ?,`color` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SensorEntity) {
        bindSensorEntity(statement, entity)
        // This must come after bindSensorEntity fills 1..8; an id with no row makes the UPDATE
        // change nothing.
        statement.bindText(9, entity.id)
      }
    }
    // Only the id is bound, so the other fields of the passed entity do not affect which row is
    // removed.
    this.__deleteAdapterOfSensorEntity = object : EntityDeleteOrUpdateAdapter<SensorEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `SensorEntity` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SensorEntity) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * Binds the eight columns in table order to parameters 1..8; selected is stored as 1 or 0.
   */
  private fun bindSensorEntity(statement: SQLiteStatement, entity: SensorEntity) {
    statement.bindText(1, entity.id)
    // kind, type and color are Ints widened to Long here and narrowed back with toInt in getAll.
    statement.bindLong(2, entity.kind.toLong())
    statement.bindLong(3, entity.type.toLong())
    statement.bindText(4, entity.address)
    statement.bindLong(5, if (entity.selected) 1L else 0L)
    statement.bindText(6, entity.name)
    statement.bindText(7, entity.title)
    statement.bindLong(8, entity.color.toLong())
  }

  public override suspend fun insert(item: SensorEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSensorEntity.insert(_connection, item)
  }

  public override suspend fun update(item: SensorEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfSensorEntity.handle(_connection, item)
  }

  public override suspend fun delete(item: SensorEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfSensorEntity.handle(_connection, item)
  }

  /**
   * ORDER BY selected is ascending, so sensors stored with selected 0 come before those with 1,
   * each group sorted by title, then address.
   */
  public override suspend fun getAll(): List<SensorEntity> {
    val _sql: String = "SELECT * FROM SensorEntity ORDER BY selected, title, address"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // getColumnIndexOrThrow fails if a column is missing from the result, rather than reading
        // a wrong position.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _result: MutableList<SensorEntity> = mutableListOf()
        // step returns false after the last row, so an empty table gives an empty list.
        while (_stmt.step()) {
          _result.add(SensorEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getLong(_columnIndexOfKind).toInt(), _stmt.getLong(_columnIndexOfType).toInt(),
              _stmt.getText(_columnIndexOfAddress), _stmt.getLong(_columnIndexOfSelected) != 0L,
              _stmt.getText(_columnIndexOfName), _stmt.getText(_columnIndexOfTitle),
              _stmt.getLong(_columnIndexOfColor).toInt()))
        }
        _result
      } finally {
        // The finally closes the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
