/*
 * Stores and reads LoadLevelEntity rows through Room. insert, update and delete each run a
 * prebuilt adapter inside a write transaction, and getAll reads the whole table on a read-only
 * connection. The insert and update statements share bindLoadLevelEntity, so its parameter order
 * fixes the column order of both.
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
public class LoadLevelDao_Impl : LoadLevelDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLoadLevelEntity: EntityInsertAdapter<LoadLevelEntity>

  private val __updateAdapterOfLoadLevelEntity: EntityDeleteOrUpdateAdapter<LoadLevelEntity>

  private val __deleteAdapterOfLoadLevelEntity: EntityDeleteOrUpdateAdapter<LoadLevelEntity>
  public constructor(__db: RoomDatabase) {
    this.__db = __db
    this.__insertAdapterOfLoadLevelEntity = object : EntityInsertAdapter<LoadLevelEntity>() {
      // Unlike the diagnostic insert, OR REPLACE overwrites a stored row with the same id instead
      // of failing, so insert can also store a changed level.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `LoadLevelEntity` (`id`,`name`,`type`,`startload`,`stepload`,`interval`,`pause`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LoadLevelEntity) {
        bindLoadLevelEntity(statement, entity)
      }
    }
    // Parameter 8 is the WHERE id, after the seven SET parameters.
    this.__updateAdapterOfLoadLevelEntity = object :
        EntityDeleteOrUpdateAdapter<LoadLevelEntity>() {
      // id is set to its own value, so the key never changes; an id with no stored row updates
      // nothing.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `LoadLevelEntity` SET `id` = ?,`name` = ?,`type` = ?,`startload` = ?,`stepload` = ?,`interval` = ?,`pause` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LoadLevelEntity) {
        bindLoadLevelEntity(statement, entity)
        statement.bindText(8, entity.id)
      }
    }
    this.__deleteAdapterOfLoadLevelEntity = object :
        EntityDeleteOrUpdateAdapter<LoadLevelEntity>() {
      // Only id is read from the entity; the other fields play no part in the delete.
      protected override fun createQuery(): String = "DELETE FROM `LoadLevelEntity` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LoadLevelEntity) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * Binds the seven columns in table order to parameters 1..7.
   */
  private fun bindLoadLevelEntity(statement: SQLiteStatement, entity: LoadLevelEntity) {
    // This order must follow the column lists of both the insert and the update statement.
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindLong(3, entity.type.toLong())
    statement.bindLong(4, entity.startload.toLong())
    statement.bindLong(5, entity.stepload.toLong())
    statement.bindLong(6, entity.interval.toLong())
    statement.bindLong(7, entity.pause.toLong())
  }

  public override suspend fun insert(item: LoadLevelEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfLoadLevelEntity.insert(_connection, item)
  }

  public override suspend fun update(item: LoadLevelEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfLoadLevelEntity.handle(_connection, item)
  }

  public override suspend fun delete(item: LoadLevelEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfLoadLevelEntity.handle(_connection, item)
  }

  public override suspend fun getAll(): List<LoadLevelEntity> {
    // Sorted by type, then name, then startload, so (type 1, "A", 50) comes before (1, "A", 100),
    // which comes before (2, "A", 10).
    val _sql: String = "SELECT * FROM LoadLevelEntity ORDER BY type, name, startload"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are found by name before stepping, so the column order of SELECT * does not
        // matter; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfStartload: Int = getColumnIndexOrThrow(_stmt, "startload")
        val _columnIndexOfStepload: Int = getColumnIndexOrThrow(_stmt, "stepload")
        val _columnIndexOfInterval: Int = getColumnIndexOrThrow(_stmt, "interval")
        val _columnIndexOfPause: Int = getColumnIndexOrThrow(_stmt, "pause")
        val _result: MutableList<LoadLevelEntity> = mutableListOf()
        while (_stmt.step()) {
          // Arguments follow the table's column order, and each integer column is read as Long and
          // narrowed with toInt.
          _result.add(LoadLevelEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName), _stmt.getLong(_columnIndexOfType).toInt(),
              _stmt.getLong(_columnIndexOfStartload).toInt(),
              _stmt.getLong(_columnIndexOfStepload).toInt(),
              _stmt.getLong(_columnIndexOfInterval).toInt(),
              _stmt.getLong(_columnIndexOfPause).toInt()))
        }
        // An empty table gives an empty list; the finally block closes the statement even when
        // reading a row throws.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
