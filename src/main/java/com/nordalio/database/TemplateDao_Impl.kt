/*
 * Persists TemplateEntity rows in SQLite through Room. Insert and update share
 * bindTemplateEntity's parameter order; insert uses OR REPLACE, so an existing id is overwritten,
 * while update and delete match on id. Each of the three reads prepares its own statement, binds
 * its arguments, then hands it to readTemplateEntities, which maps every row. Rows carry deleted
 * and needSync flags: getAll and find skip deleted rows, findForSync lists flagged ones, and
 * resetForSync clears the flag of one id.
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
public class TemplateDao_Impl : TemplateDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTemplateEntity: EntityInsertAdapter<TemplateEntity>

  private val __updateAdapterOfTemplateEntity: EntityDeleteOrUpdateAdapter<TemplateEntity>

  private val __deleteAdapterOfTemplateEntity: EntityDeleteOrUpdateAdapter<TemplateEntity>
  public constructor(__db: RoomDatabase) {
    this.__db = __db
    // Inserting a template whose id is already stored replaces that row rather than failing.
    this.__insertAdapterOfTemplateEntity = object : EntityInsertAdapter<TemplateEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `TemplateEntity` (`id`,`accountid`,`deleted`,`modified`,`type`,`name`,`content`,`needSync`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateEntity) {
        bindTemplateEntity(statement, entity)
      }
    }
    // Parameter 9 is the WHERE id, after the eight SET parameters.
    this.__updateAdapterOfTemplateEntity = object : EntityDeleteOrUpdateAdapter<TemplateEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `TemplateEntity` SET `id` = ?,`accountid` = ?,`deleted` = ?,`modified` = ?,`type` = ?,`name` = ?,`content` = ?,`needSync` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateEntity) {
        bindTemplateEntity(statement, entity)
        // This comes after bindTemplateEntity fills 1..8; an unknown id makes the UPDATE change
        // nothing, without an error.
        statement.bindText(9, entity.id)
      }
    }
    this.__deleteAdapterOfTemplateEntity = object : EntityDeleteOrUpdateAdapter<TemplateEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `TemplateEntity` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateEntity) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * Binds the eight columns in table order to parameters 1..8; booleans are stored as 1 or 0.
   */
  private fun bindTemplateEntity(statement: SQLiteStatement, entity: TemplateEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.accountid)
    statement.bindLong(3, if (entity.deleted) 1L else 0L)
    statement.bindLong(4, entity.modified)
    // type is an Int widened to Long, and readTemplateEntities narrows it back with toInt.
    statement.bindLong(5, entity.type.toLong())
    statement.bindText(6, entity.name)
    // content is bound as a blob and read back with getBlob.
    statement.bindBlob(7, entity.content)
    statement.bindLong(8, if (entity.needSync) 1L else 0L)
  }

  /**
   * Reads every remaining row of a SELECT * over TemplateEntity.
   */
  private fun readTemplateEntities(_stmt: SQLiteStatement): List<TemplateEntity> {
    // Positions are resolved by name once, before stepping, so SELECT * works whatever the column
    // order, and a missing column throws.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfAccountid: Int = getColumnIndexOrThrow(_stmt, "accountid")
    val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
    val _columnIndexOfModified: Int = getColumnIndexOrThrow(_stmt, "modified")
    val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
    val _columnIndexOfNeedSync: Int = getColumnIndexOrThrow(_stmt, "needSync")
    val _result: MutableList<TemplateEntity> = mutableListOf()
    // Callers pass the statement freshly bound, so every result row is read; no rows give an empty
    // list.
    while (_stmt.step()) {
      _result.add(TemplateEntity(_stmt.getText(_columnIndexOfId),
          _stmt.getText(_columnIndexOfAccountid), _stmt.getLong(_columnIndexOfDeleted) != 0L,
          _stmt.getLong(_columnIndexOfModified), _stmt.getLong(_columnIndexOfType).toInt(),
          _stmt.getText(_columnIndexOfName), _stmt.getBlob(_columnIndexOfContent),
          _stmt.getLong(_columnIndexOfNeedSync) != 0L))
    }
    return _result
  }

  public override suspend fun insert(item: TemplateEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfTemplateEntity.insert(_connection, item)
  }

  public override suspend fun update(item: TemplateEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfTemplateEntity.handle(_connection, item)
  }

  public override suspend fun delete(item: TemplateEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfTemplateEntity.handle(_connection, item)
  }

  /**
   * Soft-deleted templates are left out; the rest of the account's templates come back sorted by
   * name.
   */
  public override suspend fun getAll(accountId: String): List<TemplateEntity> {
    val _sql: String = "SELECT * FROM TemplateEntity WHERE deleted=false AND accountid=? ORDER BY name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding must happen before readTemplateEntities, whose first step runs the query.
        _stmt.bindText(1, accountId)
        readTemplateEntities(_stmt)
      } finally {
        // Closed in finally on both success and failure.
        _stmt.close()
      }
    }
  }

  /**
   * name and type must match exactly. Since every match has the same name, ORDER BY name leaves
   * their order unfixed.
   */
  public override suspend fun find(
    accountId: String,
    name: String,
    type: Int,
  ): List<TemplateEntity> {
    val _sql: String = "SELECT * FROM TemplateEntity WHERE deleted=false AND accountid=? AND name=? AND type=? ORDER BY name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, name)
        // Widened to Long, matching how bindTemplateEntity stores type.
        _stmt.bindLong(3, type.toLong())
        readTemplateEntities(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Includes soft-deleted templates that are still flagged, oldest modified first.
   */
  public override suspend fun findForSync(accountId: String): List<TemplateEntity> {
    val _sql: String = "SELECT * FROM TemplateEntity WHERE accountid=? AND needSync=true ORDER BY modified"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        readTemplateEntities(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write in its own transaction. step executes the UPDATE, and an id with no row
   * changes nothing.
   */
  public override suspend fun resetForSync(id: String) {
    val _sql: String = "UPDATE TemplateEntity SET needSync=false WHERE id=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
