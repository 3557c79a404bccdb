/*
 * Implements SettingDao over SQLite through Room. insertAll writes the whole list through one OR
 * REPLACE adapter inside a single write transaction, and getAll reads the name and value of every
 * row by column name.
 */
package com.nordalio.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class SettingDao_Impl : SettingDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSettingEntity: EntityInsertAdapter<SettingEntity>
  public constructor(__db: RoomDatabase) {
    this.__db = __db
    // One adapter serves insertAll's whole list; if any item fails, the transaction rolls back the
    // items written before it.
    this.__insertAdapterOfSettingEntity = object : EntityInsertAdapter<SettingEntity>() {
      // REPLACE overwrites the stored value of a setting with the same name.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `SettingEntity` (`name`,`value`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SettingEntity) {
        statement.bindText(1, entity.name)
        statement.bindText(2, entity.value)
      }
    }
  }

  public override suspend fun getAll(): List<SettingEntity> {
    val _sql: String = "SELECT * FROM SettingEntity"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are looked up by name once, before the loop, and a missing column throws.
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _result: MutableList<SettingEntity> = mutableListOf()
        // An empty table yields an empty list.
        while (_stmt.step()) {
          _result.add(SettingEntity(_stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfValue)))
        }
        _result
      } finally {
        // Closed in finally, so a failed read still releases the statement.
        _stmt.close()
      }
    }
  }

  /**
   * All items are written in one transaction.
   */
  public override suspend fun insertAll(items: List<SettingEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfSettingEntity.insert(_connection, items)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
