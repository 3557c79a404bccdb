/*
 * Persists PersonEntity rows in SQLite through Room. Writes go through three statement adapters
 * built once in the constructor, and insert and update share bindPersonEntity, so their parameters
 * follow PERSON_ENTITY_COLUMNS order. Reads run through queryPersons, which maps each row with
 * readPersonEntity. Rows are soft-deleted through the deleted flag and carry needSync: findForSync
 * lists flagged rows, resetForSync clears the flag for one id, and deletedWasteBasket physically
 * removes rows that are deleted, synced and old enough.
 */
package com.nordalio.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.datetime.LocalDate

/**
 * PersonEntity's columns in table order; readPersonEntity takes their positions in this order.
 */
internal val PERSON_ENTITY_COLUMNS: Array<String> = arrayOf("id", "accountid", "deleted",
    "modified", "firstname", "surname", "dob", "gender", "weight", "height", "needSync")

/**
 * Builds a PersonEntity from the current row; _cols holds the positions of PERSON_ENTITY_COLUMNS.
 */
internal fun readPersonEntity(_stmt: SQLiteStatement, _cols: IntArray): PersonEntity {
  // Booleans come back from integers, with any non-zero value meaning true. Weight and height turn
  // SQL NULL into null and otherwise narrow the stored Long to Int, so a stored 72 becomes 72. The
  // dob text, possibly null, is handed to a fresh LocalDateConverter.
  return PersonEntity(_stmt.getText(_cols[0]), _stmt.getText(_cols[1]),
      _stmt.getLong(_cols[2]) != 0L, _stmt.getLong(_cols[3]), _stmt.getText(_cols[4]),
      _stmt.getText(_cols[5]), LocalDateConverter().fromTimestamp(_stmt.getTextOrNull(_cols[6])),
      _stmt.getTextOrNull(_cols[7]),
      if (_stmt.isNull(_cols[8])) null else _stmt.getLong(_cols[8]).toInt(),
      if (_stmt.isNull(_cols[9])) null else _stmt.getLong(_cols[9]).toInt(),
      _stmt.getLong(_cols[10]) != 0L)
}

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class PersonDao_Impl : PersonDao {
  private val __db: RoomDatabase

  private val localDateConverter: LocalDateConverter = LocalDateConverter()

  private val __insertAdapterOfPersonEntity: EntityInsertAdapter<PersonEntity>

  private val __updateAdapterOfPersonEntity: EntityDeleteOrUpdateAdapter<PersonEntity>

  private val __deleteAdapterOfPersonEntity: EntityDeleteOrUpdateAdapter<PersonEntity>
  public constructor(__db: RoomDatabase) {
    this.__db = __db
    // With OR ABORT, an insert whose id already exists fails with a constraint error and leaves
    // the table unchanged, so an existing person is changed through update instead.
    this.__insertAdapterOfPersonEntity = object : EntityInsertAdapter<PersonEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `PersonEntity` (`id`,`accountid`,`deleted`,`modified`,`firstname`,`surname`,`dob`,`gender`,`weight`,`height`,`needSync`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PersonEntity) {
        bindPersonEntity(statement, entity)
      }
    }
    // Parameter 12 is the WHERE id, after the eleven SET parameters.
    this.__updateAdapterOfPersonEntity = object : EntityDeleteOrUpdateAdapter<PersonEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `PersonEntity` SET `id` = ?,`accountid` = ?,`deleted` = ?,`modified` = ?,`firstname` = ?,`surname` = ?,`dob` = ?,`gender` = ?,`weight` = ?,`height` = ?,`needSync` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PersonEntity) {
        bindPersonEntity(statement, entity)
        // This must come after bindPersonEntity, which fills 1..11. Since the WHERE uses the
        // entity's own id, SET `id` rewrites the same value, and an id with no row changes
        // nothing, without an error.
        statement.bindText(12, entity.id)
      }
    }
    this.__deleteAdapterOfPersonEntity = object : EntityDeleteOrUpdateAdapter<PersonEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `PersonEntity` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PersonEntity) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * Binds the eleven columns in table order to parameters 1..11; nulls are stored as SQL NULL.
   */
  private fun bindPersonEntity(statement: SQLiteStatement, entity: PersonEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.accountid)
    // True is stored as 1 and false as 0; readPersonEntity reads any non-zero value back as true.
    statement.bindLong(3, if (entity.deleted) 1L else 0L)
    statement.bindLong(4, entity.modified)
    statement.bindText(5, entity.firstname)
    statement.bindText(6, entity.surname)
    val _tmpDob: String? = localDateConverter.dateToTimestamp(entity.dob)
    if (_tmpDob == null) statement.bindNull(7) else statement.bindText(7, _tmpDob)
    val _tmpGender: String? = entity.gender
    if (_tmpGender == null) statement.bindNull(8) else statement.bindText(8, _tmpGender)
    val _tmpWeight: Int? = entity.weight
    if (_tmpWeight == null) statement.bindNull(9) else statement.bindLong(9, _tmpWeight.toLong())
    val _tmpHeight: Int? = entity.height
    if (_tmpHeight == null) statement.bindNull(10) else statement.bindLong(10, _tmpHeight.toLong())
    statement.bindLong(11, if (entity.needSync) 1L else 0L)
  }

  /**
   * Runs a SELECT * over PersonEntity with args bound in order and reads all rows.
   */
  private suspend fun queryPersons(_sql: String, vararg args: Any?): List<PersonEntity> =
      performStatement(__db, true, _sql, args) { _stmt ->
    readAll(_stmt, PERSON_ENTITY_COLUMNS, ::readPersonEntity)
  }

  public override suspend fun insert(item: PersonEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfPersonEntity.insert(_connection, item)
  }

  /**
   * handle's row count is dropped, so updating a person that is not stored is silent.
   */
  public override suspend fun update(item: PersonEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfPersonEntity.handle(_connection, item)
  }

  /**
   * Runs PersonDao's own savePerson body inside one transaction.
   */
  public override suspend fun savePerson(item: PersonEntity): Unit =
      performInTransactionSuspending(__db) {
    // Calls the default body declared in PersonDao, so its DAO calls share this one transaction,
    // and an exception thrown from it rolls them all back.
    super@PersonDao_Impl.savePerson(item)
  }

  public override suspend fun delete(item: PersonEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfPersonEntity.handle(_connection, item)
  }

  /**
   * There is no deleted or account filter, so soft-deleted persons are returned as well; with no
   * matching row the result is null.
   */
  public override suspend fun getPersonById(personId: String): PersonEntity? =
      queryPersons("SELECT * FROM PersonEntity WHERE id=?", personId).firstOrNull()

  /**
   * Both the account and the id must match, and a soft-deleted row yields null just as a missing
   * one does.
   */
  public override suspend fun getById(accountId: String, personId: String): PersonEntity? =
      queryPersons("SELECT * FROM PersonEntity WHERE deleted=false AND accountid=? AND id=?",
          accountId, personId).firstOrNull()

  // :text appears twice in each LIKE query, so it is bound to two parameters.
  public override suspend fun find(accountId: String, text: String?): List<PersonEntity>? =
      queryPersons("SELECT * FROM PersonEntity WHERE deleted=false AND accountid=? AND (firstname like ? OR surname like ?) ORDER BY surname, firstname, dob",
          accountId, text, text)

  /**
   * Like find, but without the deleted filter. text is used directly as the LIKE pattern for both
   * names, so "Sm%" matches names starting with Sm, while a pattern without wildcards matches
   * whole names only.
   */
  public override suspend fun findIncludeDeleted(accountId: String, text: String?):
      List<PersonEntity>? =
      queryPersons("SELECT * FROM PersonEntity WHERE accountid=? AND (firstname like ? OR surname like ?) ORDER BY surname, firstname, dob",
          accountId, text, text)

  /**
   * The arguments go in SQL order, firstname before surname, even though the signature lists
   * surname first.
   */
  public override suspend fun findByName(
    accountId: String,
    surname: String,
    firstname: String,
  ): List<PersonEntity>? =
      queryPersons("SELECT * FROM PersonEntity WHERE deleted=false AND accountid=? AND (firstname=? AND surname=?) ORDER BY surname, firstname, dob",
          accountId, firstname, surname)

  /**
   * dob is converted by the same localDateConverter used when storing, so the comparison is
   * between texts produced the same way.
   */
  public override suspend fun findByNameAndDob(
    accountId: String,
    surname: String,
    firstname: String,
    dob: LocalDate,
  ): List<PersonEntity>? =
      queryPersons("SELECT * FROM PersonEntity WHERE deleted=false AND accountid=? AND (firstname=? AND surname=? AND dob=?) ORDER BY surname, firstname, dob",
          accountId, firstname, surname, localDateConverter.dateToTimestamp(dob))

  /**
   * The LEFT JOIN keeps persons without diagnostics, which then qualify through p.modified alone.
   * GROUP BY p.id folds one row per diagnostic back into one per person before LIMIT. With
   * modified 1000, a person changed at 900 whose diagnostic changed at 1200 is included.
   */
  public override suspend fun findLast(
    accountId: String,
    modified: Long,
    count: Int,
  ): List<PersonEntity>? =
      queryPersons("SELECT p.* FROM PersonEntity p LEFT JOIN DiagnosticEntity d ON d.personid=p.id WHERE p.deleted=false AND p.accountid=? AND (p.modified>? OR d.modified>?) GROUP BY p.id ORDER BY surname, firstname, dob LIMIT ?",
          accountId, modified, modified, count)

  /**
   * Includes soft-deleted rows and has no ORDER BY, so the order of the list is not fixed.
   */
  public override suspend fun findAll(accountId: String, text: String?): List<PersonEntity>? =
      queryPersons("SELECT * FROM PersonEntity WHERE accountid=? AND (firstname like ? OR surname like ?)",
          accountId, text, text)

  /**
   * Deleted rows still flagged for sync are returned too, oldest modified first.
   */
  public override suspend fun findForSync(accountId: String): List<PersonEntity>? =
      queryPersons("SELECT * FROM PersonEntity WHERE accountid=? AND needSync=true ORDER BY modified",
          accountId)

  public override suspend fun resetForSync(id: String): Unit =
      performStatement(__db, false, "UPDATE PersonEntity SET needSync=false WHERE id=?",
          arrayOf(id)) { _stmt -> _stmt.step() }

  /**
   * Removes only rows that are both soft-deleted and synced, with modified at or below the cutoff.
   * With modifiedBefore 5000, a deleted synced row modified at 5000 is removed, while one still
   * flagged needSync stays.
   */
  public override suspend fun deletedWasteBasket(modifiedBefore: Long): Unit =
      performStatement(__db, false,
          "DELETE FROM PersonEntity WHERE deleted=true AND needSync=false AND modified<=?",
          arrayOf(modifiedBefore)) { _stmt -> _stmt.step() }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
