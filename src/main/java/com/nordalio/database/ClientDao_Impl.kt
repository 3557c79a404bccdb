/*
 * Stores and reads client rows through Room. insert writes one ClientEntity inside a write
 * transaction, and get reads a single row back on a read-only connection without a transaction.
 */
package com.nordalio.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class ClientDao_Impl : ClientDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfClientEntity: EntityInsertAdapter<ClientEntity>
  public constructor(__db: RoomDatabase) {
    this.__db = __db
    this.__insertAdapterOfClientEntity = object : EntityInsertAdapter<ClientEntity>() {
      // With OR REPLACE, inserting an id that already exists overwrites that row instead of
      // failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `ClientEntity` (`id`) VALUES (?)"

      protected override fun bind(statement: SQLiteStatement, entity: ClientEntity) {
        statement.bindText(1, entity.id)
      }
    }
  }

  public override suspend fun insert(item: ClientEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfClientEntity.insert(_connection, item)
  }

  public override suspend fun get(): ClientEntity? {
    // When there are several rows, the row whose id sorts first is returned; an empty table gives
    // null because step returns false.
    val _sql: String = "SELECT * FROM ClientEntity ORDER BY id LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        if (_stmt.step()) ClientEntity(_stmt.getText(_columnIndexOfId)) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
