/*
 * Stores and reads account, login and user rows in a Room/SQLite database, implementing the
 * AccountDao contract. Writes go through insert and update adapters that are built once in init.
 * Each adapter binds an entity's fields to numbered SQL parameters in the same order as its
 * statement's column list, and runs on a writable connection inside a transaction. Reads prepare a
 * SELECT, look up each column index by name, step through the rows to rebuild entities, and close
 * the statement in a finally block. The account's `valid` date passes through the shared
 * localDateConverter in both directions, and booleans are stored as 0/1 integers.
 */
package com.nordalio.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.datetime.LocalDate

/**
 * Implements AccountDao over the RoomDatabase passed in. Every field is a val set at construction,
 * and the interface's default bodies for saveLogin and saveUser are reused through super.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AccountDao_Impl(
  __db: RoomDatabase,
) : AccountDao {
  /**
   * Database that every method opens its connection or transaction against; the suspending helpers
   * take it as their first argument.
   */
  private val __db: RoomDatabase

  /**
   * Converts `valid` between LocalDate and the String kept in the column. Both AccountEntity write
   * adapters and the get/getById readers use this one instance, so the written form is the form
   * that gets parsed back.
   */
  private val localDateConverter: LocalDateConverter = LocalDateConverter()

  /**
   * Builds and binds the INSERT OR ABORT statement for accounts; used by insert.
   */
  private val __insertAdapterOfAccountEntity: EntityInsertAdapter<AccountEntity>

  /**
   * Login inserts use INSERT OR REPLACE, so a row that conflicts with an existing one replaces it
   * rather than failing.
   */
  private val __insertAdapterOfLoginEntity: EntityInsertAdapter<LoginEntity>

  /**
   * User inserts use INSERT OR ABORT, so a conflicting user row makes insertUser throw.
   */
  private val __insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity>

  /**
   * Binds all 21 account columns plus the id a second time for the WHERE clause; used by update.
   */
  private val __updateAdapterOfAccountEntity: EntityDeleteOrUpdateAdapter<AccountEntity>

  /**
   * Used by updateUser; it matches the stored row by id.
   */
  private val __updateAdapterOfUserEntity: EntityDeleteOrUpdateAdapter<UserEntity>
  /**
   * Assigns the database first, then the adapters. The anonymous account adapters capture
   * localDateConverter, which is already set because its property initializer comes before this
   * block and Kotlin runs them in declaration order.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfAccountEntity = object : EntityInsertAdapter<AccountEntity>() {
      // The 21 placeholders line up with the column list: parameter 1 is id, 4 is valid, 13 is
      // needSync and 21 is lastSyncResult. bind must use exactly this numbering.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `AccountEntity` (`id`,`created`,`modified`,`valid`,`name`,`email`,`country`,`vatid`,`taxnumber`,`phone`,`address`,`homepage`,`needSync`,`serverAccountModified`,`serverUserModified`,`serverInvoiceModified`,`serverPersonModified`,`serverTemplateModified`,`serverDiagnosticModified`,`lastSynchronize`,`lastSyncResult`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes start at 1, not 0. Non-null String and Long fields are bound directly,
      // while nullable text fields branch between bindNull and bindText so that a Kotlin null
      // becomes SQL NULL.
      protected override fun bind(statement: SQLiteStatement, entity: AccountEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.created)
        statement.bindLong(3, entity.modified)
        // `valid` may be null on the entity, and so may the converter's result. A null
        // result is stored as SQL NULL, and reading it back passes null into fromTimestamp.
        val _tmpValid: LocalDate? = entity.valid
        val _tmp: String? = localDateConverter.dateToTimestamp(_tmpValid)
        if (_tmp == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmp)
        }
        statement.bindText(5, entity.name)
        statement.bindText(6, entity.email)
        statement.bindText(7, entity.country)
        // vatid, taxnumber, phone, address and homepage are the optional fields; the same null
        // check repeats for positions 8 to 12.
        val _tmpVatid: String? = entity.vatid
        if (_tmpVatid == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpVatid)
        }
        val _tmpTaxnumber: String? = entity.taxnumber
        if (_tmpTaxnumber == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTaxnumber)
        }
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpPhone)
        }
        val _tmpAddress: String? = entity.address
        if (_tmpAddress == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpAddress)
        }
        val _tmpHomepage: String? = entity.homepage
        if (_tmpHomepage == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpHomepage)
        }
        // SQLite has no boolean storage class, so needSync is written as 1 or 0; the readers turn
        // any non-zero value back into true.
        val _tmp_1: Int = if (entity.needSync) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        // The six server...Modified stamps and lastSynchronize are non-null Longs and go in
        // unchanged at positions 14 to 20.
        statement.bindLong(14, entity.serverAccountModified)
        statement.bindLong(15, entity.serverUserModified)
        statement.bindLong(16, entity.serverInvoiceModified)
        statement.bindLong(17, entity.serverPersonModified)
        statement.bindLong(18, entity.serverTemplateModified)
        statement.bindLong(19, entity.serverDiagnosticModified)
        statement.bindLong(20, entity.lastSynchronize)
        statement.bindText(21, entity.lastSyncResult)
      }
    }
    // The login and user adapters are separate classes that capture no state from this DAO, so
    // they are simply constructed here.
    this.__insertAdapterOfLoginEntity = LoginEntityInsertAdapter()
    this.__insertAdapterOfUserEntity = UserEntityInsertAdapter()
    // Repeats the insert adapter's bindings for positions 1 to 21 and adds the id at 22 for the
    // WHERE clause.
    this.__updateAdapterOfAccountEntity = object : EntityDeleteOrUpdateAdapter<AccountEntity>() {
      // SET includes `id` itself. Position 22 gets the same entity.id as position 1, so the key
      // written equals the key matched and the row's id does not change. An entity whose id has no
      // row updates nothing and raises no error.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `AccountEntity` SET `id` = ?,`created` = ?,`modified` = ?,`valid` = ?,`name` = ?,`email` = ?,`country` = ?,`vatid` = ?,`taxnumber` = ?,`phone` = ?,`address` = ?,`homepage` = ?,`needSync` = ?,`serverAccountModified` = ?,`serverUserModified` = ?,`serverInvoiceModified` = ?,`serverPersonModified` = ?,`serverTemplateModified` = ?,`serverDiagnosticModified` = ?,`lastSynchronize` = ?,`lastSyncResult` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AccountEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.created)
        statement.bindLong(3, entity.modified)
        // Same LocalDate-to-String conversion as the insert adapter, so an updated date is stored
        // in the form that get and getById parse.
        val _tmpValid: LocalDate? = entity.valid
        val _tmp: String? = localDateConverter.dateToTimestamp(_tmpValid)
        if (_tmp == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmp)
        }
        statement.bindText(5, entity.name)
        statement.bindText(6, entity.email)
        statement.bindText(7, entity.country)
        val _tmpVatid: String? = entity.vatid
        if (_tmpVatid == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpVatid)
        }
        val _tmpTaxnumber: String? = entity.taxnumber
        if (_tmpTaxnumber == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTaxnumber)
        }
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpPhone)
        }
        val _tmpAddress: String? = entity.address
        if (_tmpAddress == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpAddress)
        }
        val _tmpHomepage: String? = entity.homepage
        if (_tmpHomepage == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpHomepage)
        }
        val _tmp_1: Int = if (entity.needSync) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        statement.bindLong(14, entity.serverAccountModified)
        statement.bindLong(15, entity.serverUserModified)
        statement.bindLong(16, entity.serverInvoiceModified)
        statement.bindLong(17, entity.serverPersonModified)
        statement.bindLong(18, entity.serverTemplateModified)
        statement.bindLong(19, entity.serverDiagnosticModified)
        statement.bindLong(20, entity.lastSynchronize)
        statement.bindText(21, entity.lastSyncResult)
        // Without this binding the last placeholder would stay NULL. Then `id` = NULL would match
        // no row, and the update would silently do nothing.
        statement.bindText(22, entity.id)
      }
    }
    // Users follow the same pattern: UserEntityUpdateAdapter binds the id at 1 and again at 8.
    this.__updateAdapterOfUserEntity = UserEntityUpdateAdapter()
  }

  /**
   * The flags request a writable connection (read-only false) inside a transaction (true). With
   * INSERT OR ABORT, a row that violates a table constraint makes the statement fail, and the
   * exception leaves this call.
   */
  public override suspend fun insert(item: AccountEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfAccountEntity.insert(_connection, item)
  }

  /**
   * Unlike insert and insertUser, a conflicting login is replaced instead of raising an error,
   * because its adapter uses INSERT OR REPLACE.
   */
  public override suspend fun insertLogin(item: LoginEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfLoginEntity.insert(_connection, item)
  }

  /**
   * Fails with an exception on a constraint conflict, as insert does for accounts.
   */
  public override suspend fun insertUser(item: UserEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfUserEntity.insert(_connection, item)
  }

  /**
   * handle runs the UPDATE for the entity. The affected-row count it returns is discarded because
   * this method returns Unit, so the caller cannot tell that a row was missing.
   */
  public override suspend fun update(item: AccountEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfAccountEntity.handle(_connection, item)
  }

  /**
   * Updates the user row with the same id. Like update, it reports no count, so an unknown id
   * changes nothing without any signal.
   */
  public override suspend fun updateUser(item: UserEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfUserEntity.handle(_connection, item)
  }

  /**
   * The body is AccountDao's default saveLogin. Running it inside performInTransactionSuspending
   * makes any database calls it performs share one transaction, so they commit together or all
   * roll back if it throws.
   */
  public override suspend fun saveLogin(item: LoginEntity): Unit =
      performInTransactionSuspending(__db) {
    super@AccountDao_Impl.saveLogin(item)
  }

  /**
   * Same transactional wrapping, applied to the interface's default saveUser body.
   */
  public override suspend fun saveUser(item: UserEntity): Unit =
      performInTransactionSuspending(__db) {
    super@AccountDao_Impl.saveUser(item)
  }

  /**
   * Returns every account row ordered by id, or an empty list when the table has no rows.
   */
  public override suspend fun get(): List<AccountEntity> {
    val _sql: String = "SELECT * FROM AccountEntity ORDER BY id"
    // Read-only connection with no transaction (flags true, false), as for every SELECT in this
    // class.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are located by name rather than position, so SELECT * works whatever the table's
        // column order is. A missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _columnIndexOfModified: Int = getColumnIndexOrThrow(_stmt, "modified")
        val _columnIndexOfValid: Int = getColumnIndexOrThrow(_stmt, "valid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfVatid: Int = getColumnIndexOrThrow(_stmt, "vatid")
        val _columnIndexOfTaxnumber: Int = getColumnIndexOrThrow(_stmt, "taxnumber")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfHomepage: Int = getColumnIndexOrThrow(_stmt, "homepage")
        val _columnIndexOfNeedSync: Int = getColumnIndexOrThrow(_stmt, "needSync")
        val _columnIndexOfServerAccountModified: Int = getColumnIndexOrThrow(_stmt,
            "serverAccountModified")
        val _columnIndexOfServerUserModified: Int = getColumnIndexOrThrow(_stmt, "serverUserModified")
        val _columnIndexOfServerInvoiceModified: Int = getColumnIndexOrThrow(_stmt,
            "serverInvoiceModified")
        val _columnIndexOfServerPersonModified: Int = getColumnIndexOrThrow(_stmt,
            "serverPersonModified")
        val _columnIndexOfServerTemplateModified: Int = getColumnIndexOrThrow(_stmt,
            "serverTemplateModified")
        val _columnIndexOfServerDiagnosticModified: Int = getColumnIndexOrThrow(_stmt,
            "serverDiagnosticModified")
        val _columnIndexOfLastSynchronize: Int = getColumnIndexOrThrow(_stmt, "lastSynchronize")
        val _columnIndexOfLastSyncResult: Int = getColumnIndexOrThrow(_stmt, "lastSyncResult")
        val _result: MutableList<AccountEntity> = mutableListOf()
        // step() advances one row and returns false after the last one, ending the loop; zero rows
        // leave _result empty.
        while (_stmt.step()) {
          val _item: AccountEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCreated: Long
          _tmpCreated = _stmt.getLong(_columnIndexOfCreated)
          val _tmpModified: Long
          _tmpModified = _stmt.getLong(_columnIndexOfModified)
          val _tmpValid: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfValid)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfValid)
          }
          _tmpValid = localDateConverter.fromTimestamp(_tmp)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpCountry: String
          _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          val _tmpVatid: String?
          if (_stmt.isNull(_columnIndexOfVatid)) {
            _tmpVatid = null
          } else {
            _tmpVatid = _stmt.getText(_columnIndexOfVatid)
          }
          val _tmpTaxnumber: String?
          if (_stmt.isNull(_columnIndexOfTaxnumber)) {
            _tmpTaxnumber = null
          } else {
            _tmpTaxnumber = _stmt.getText(_columnIndexOfTaxnumber)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpAddress: String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpHomepage: String?
          if (_stmt.isNull(_columnIndexOfHomepage)) {
            _tmpHomepage = null
          } else {
            _tmpHomepage = _stmt.getText(_columnIndexOfHomepage)
          }
          val _tmpNeedSync: Boolean
          val _tmp_1: Int
          // needSync comes back as a Long, and any non-zero value counts as true: a stored 1 gives
          // true, a stored 0 gives false.
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedSync).toInt()
          _tmpNeedSync = _tmp_1 != 0
          val _tmpServerAccountModified: Long
          _tmpServerAccountModified = _stmt.getLong(_columnIndexOfServerAccountModified)
          val _tmpServerUserModified: Long
          _tmpServerUserModified = _stmt.getLong(_columnIndexOfServerUserModified)
          val _tmpServerInvoiceModified: Long
          _tmpServerInvoiceModified = _stmt.getLong(_columnIndexOfServerInvoiceModified)
          val _tmpServerPersonModified: Long
          _tmpServerPersonModified = _stmt.getLong(_columnIndexOfServerPersonModified)
          val _tmpServerTemplateModified: Long
          _tmpServerTemplateModified = _stmt.getLong(_columnIndexOfServerTemplateModified)
          val _tmpServerDiagnosticModified: Long
          _tmpServerDiagnosticModified = _stmt.getLong(_columnIndexOfServerDiagnosticModified)
          val _tmpLastSynchronize: Long
          _tmpLastSynchronize = _stmt.getLong(_columnIndexOfLastSynchronize)
          val _tmpLastSyncResult: String
          _tmpLastSyncResult = _stmt.getText(_columnIndexOfLastSyncResult)
          // Values are passed positionally in the same order as the INSERT column list. Swapping
          // two Longs or two Strings here would still compile but would store fields in the wrong
          // place.
          _item = AccountEntity(_tmpId,_tmpCreated,_tmpModified,_tmpValid,_tmpName,_tmpEmail,_tmpCountry,_tmpVatid,_tmpTaxnumber,_tmpPhone,_tmpAddress,_tmpHomepage,_tmpNeedSync,_tmpServerAccountModified,_tmpServerUserModified,_tmpServerInvoiceModified,_tmpServerPersonModified,_tmpServerTemplateModified,_tmpServerDiagnosticModified,_tmpLastSynchronize,_tmpLastSyncResult)
          _result.add(_item)
        }
        // The list is the lambda's value, which performSuspending hands back as the method's
        // result.
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a
        // conversion throws.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one account by id and returns null when no row matches; if several rows matched, only
   * the first would be read.
   */
  public override suspend fun getById(id: String): AccountEntity? {
    val _sql: String = "SELECT * FROM AccountEntity WHERE id=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is bound at index 1; _argIndex stays 1 because there is only one
        // argument.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _columnIndexOfModified: Int = getColumnIndexOrThrow(_stmt, "modified")
        val _columnIndexOfValid: Int = getColumnIndexOrThrow(_stmt, "valid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfVatid: Int = getColumnIndexOrThrow(_stmt, "vatid")
        val _columnIndexOfTaxnumber: Int = getColumnIndexOrThrow(_stmt, "taxnumber")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfHomepage: Int = getColumnIndexOrThrow(_stmt, "homepage")
        val _columnIndexOfNeedSync: Int = getColumnIndexOrThrow(_stmt, "needSync")
        val _columnIndexOfServerAccountModified: Int = getColumnIndexOrThrow(_stmt,
            "serverAccountModified")
        val _columnIndexOfServerUserModified: Int = getColumnIndexOrThrow(_stmt, "serverUserModified")
        val _columnIndexOfServerInvoiceModified: Int = getColumnIndexOrThrow(_stmt,
            "serverInvoiceModified")
        val _columnIndexOfServerPersonModified: Int = getColumnIndexOrThrow(_stmt,
            "serverPersonModified")
        val _columnIndexOfServerTemplateModified: Int = getColumnIndexOrThrow(_stmt,
            "serverTemplateModified")
        val _columnIndexOfServerDiagnosticModified: Int = getColumnIndexOrThrow(_stmt,
            "serverDiagnosticModified")
        val _columnIndexOfLastSynchronize: Int = getColumnIndexOrThrow(_stmt, "lastSynchronize")
        val _columnIndexOfLastSyncResult: Int = getColumnIndexOrThrow(_stmt, "lastSyncResult")
        val _result: AccountEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCreated: Long
          _tmpCreated = _stmt.getLong(_columnIndexOfCreated)
          val _tmpModified: Long
          _tmpModified = _stmt.getLong(_columnIndexOfModified)
          val _tmpValid: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfValid)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfValid)
          }
          _tmpValid = localDateConverter.fromTimestamp(_tmp)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpCountry: String
          _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          val _tmpVatid: String?
          if (_stmt.isNull(_columnIndexOfVatid)) {
            _tmpVatid = null
          } else {
            _tmpVatid = _stmt.getText(_columnIndexOfVatid)
          }
          val _tmpTaxnumber: String?
          if (_stmt.isNull(_columnIndexOfTaxnumber)) {
            _tmpTaxnumber = null
          } else {
            _tmpTaxnumber = _stmt.getText(_columnIndexOfTaxnumber)
          }
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpAddress: String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpHomepage: String?
          if (_stmt.isNull(_columnIndexOfHomepage)) {
            _tmpHomepage = null
          } else {
            _tmpHomepage = _stmt.getText(_columnIndexOfHomepage)
          }
          val _tmpNeedSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedSync).toInt()
          _tmpNeedSync = _tmp_1 != 0
          val _tmpServerAccountModified: Long
          _tmpServerAccountModified = _stmt.getLong(_columnIndexOfServerAccountModified)
          val _tmpServerUserModified: Long
          _tmpServerUserModified = _stmt.getLong(_columnIndexOfServerUserModified)
          val _tmpServerInvoiceModified: Long
          _tmpServerInvoiceModified = _stmt.getLong(_columnIndexOfServerInvoiceModified)
          val _tmpServerPersonModified: Long
          _tmpServerPersonModified = _stmt.getLong(_columnIndexOfServerPersonModified)
          val _tmpServerTemplateModified: Long
          _tmpServerTemplateModified = _stmt.getLong(_columnIndexOfServerTemplateModified)
          val _tmpServerDiagnosticModified: Long
          _tmpServerDiagnosticModified = _stmt.getLong(_columnIndexOfServerDiagnosticModified)
          val _tmpLastSynchronize: Long
          _tmpLastSynchronize = _stmt.getLong(_columnIndexOfLastSynchronize)
          val _tmpLastSyncResult: String
          _tmpLastSyncResult = _stmt.getText(_columnIndexOfLastSyncResult)
          _result = AccountEntity(_tmpId,_tmpCreated,_tmpModified,_tmpValid,_tmpName,_tmpEmail,_tmpCountry,_tmpVatid,_tmpTaxnumber,_tmpPhone,_tmpAddress,_tmpHomepage,_tmpNeedSync,_tmpServerAccountModified,_tmpServerUserModified,_tmpServerInvoiceModified,_tmpServerPersonModified,_tmpServerTemplateModified,_tmpServerDiagnosticModified,_tmpLastSynchronize,_tmpLastSyncResult)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns at most one login row, or null when the LoginEntity table is empty.
   */
  public override suspend fun getLogin(): LoginEntity? {
    // ORDER BY id LIMIT 1 picks the login with the smallest id, so when several logins are stored
    // the choice depends on id, not on `created`. deleteOtherLogin can reduce the table to one
    // row.
    val _sql: String = "SELECT * FROM LoginEntity ORDER BY id LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserid: Int = getColumnIndexOrThrow(_stmt, "userid")
        val _columnIndexOfAccountid: Int = getColumnIndexOrThrow(_stmt, "accountid")
        val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _columnIndexOfLastCheck: Int = getColumnIndexOrThrow(_stmt, "lastCheck")
        val _columnIndexOfCheckStatus: Int = getColumnIndexOrThrow(_stmt, "checkStatus")
        val _columnIndexOfCheckError: Int = getColumnIndexOrThrow(_stmt, "checkError")
        val _columnIndexOfLastCheckSuccess: Int = getColumnIndexOrThrow(_stmt, "lastCheckSuccess")
        val _result: LoginEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserid: String
          _tmpUserid = _stmt.getText(_columnIndexOfUserid)
          val _tmpAccountid: String
          _tmpAccountid = _stmt.getText(_columnIndexOfAccountid)
          val _tmpToken: String
          _tmpToken = _stmt.getText(_columnIndexOfToken)
          val _tmpCreated: Long
          _tmpCreated = _stmt.getLong(_columnIndexOfCreated)
          val _tmpLastCheck: Long
          _tmpLastCheck = _stmt.getLong(_columnIndexOfLastCheck)
          val _tmpCheckStatus: Int
          // checkStatus is an Int on the entity, so the stored Long is narrowed with toInt,
          // mirroring the toLong used when it is written.
          _tmpCheckStatus = _stmt.getLong(_columnIndexOfCheckStatus).toInt()
          // checkError is the only nullable login field; the other text columns are read with
          // getText directly.
          val _tmpCheckError: String?
          if (_stmt.isNull(_columnIndexOfCheckError)) {
            _tmpCheckError = null
          } else {
            _tmpCheckError = _stmt.getText(_columnIndexOfCheckError)
          }
          val _tmpLastCheckSuccess: Long
          _tmpLastCheckSuccess = _stmt.getLong(_columnIndexOfLastCheckSuccess)
          _result = LoginEntity(_tmpId,_tmpUserid,_tmpAccountid,_tmpToken,_tmpCreated,_tmpLastCheck,_tmpCheckStatus,_tmpCheckError,_tmpLastCheckSuccess)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one user by id and returns null when the id is absent.
   */
  public override suspend fun getUserById(id: String): UserEntity? {
    val _sql: String = "SELECT * FROM UserEntity WHERE id=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountid: Int = getColumnIndexOrThrow(_stmt, "accountid")
        val _columnIndexOfModified: Int = getColumnIndexOrThrow(_stmt, "modified")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfNeedSync: Int = getColumnIndexOrThrow(_stmt, "needSync")
        val _result: UserEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAccountid: String
          _tmpAccountid = _stmt.getText(_columnIndexOfAccountid)
          val _tmpModified: Long
          _tmpModified = _stmt.getLong(_columnIndexOfModified)
          // deleted is read as a 0/1 flag. The row is returned even when deleted is true, since
          // the query does not filter on it.
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpNeedSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedSync).toInt()
          _tmpNeedSync = _tmp_1 != 0
          _result = UserEntity(_tmpId,_tmpAccountid,_tmpModified,_tmpDeleted,_tmpName,_tmpEmail,_tmpNeedSync)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Among users with the given accountid, returns the one with the smallest id, or null if the
   * account has none. Users marked deleted are not excluded.
   */
  public override suspend fun getFirstUser(accountId: String): UserEntity? {
    val _sql: String = "SELECT * FROM UserEntity WHERE accountid=? ORDER BY id LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountid: Int = getColumnIndexOrThrow(_stmt, "accountid")
        val _columnIndexOfModified: Int = getColumnIndexOrThrow(_stmt, "modified")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfNeedSync: Int = getColumnIndexOrThrow(_stmt, "needSync")
        val _result: UserEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAccountid: String
          _tmpAccountid = _stmt.getText(_columnIndexOfAccountid)
          val _tmpModified: Long
          _tmpModified = _stmt.getLong(_columnIndexOfModified)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpNeedSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedSync).toInt()
          _tmpNeedSync = _tmp_1 != 0
          _result = UserEntity(_tmpId,_tmpAccountid,_tmpModified,_tmpDeleted,_tmpName,_tmpEmail,_tmpNeedSync)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the account's users whose needSync is set, ordered by modified ascending; the result
   * is an empty list when none are pending.
   */
  public override suspend fun findUsersForSync(accountId: String): List<UserEntity> {
    // needSync=true compares equal to the 1 the user adapters store for true, so rows written with
    // 0 are skipped.
    val _sql: String = "SELECT * FROM UserEntity WHERE accountid=? AND needSync=true ORDER BY modified"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountid: Int = getColumnIndexOrThrow(_stmt, "accountid")
        val _columnIndexOfModified: Int = getColumnIndexOrThrow(_stmt, "modified")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfNeedSync: Int = getColumnIndexOrThrow(_stmt, "needSync")
        val _result: MutableList<UserEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAccountid: String
          _tmpAccountid = _stmt.getText(_columnIndexOfAccountid)
          val _tmpModified: Long
          _tmpModified = _stmt.getLong(_columnIndexOfModified)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpNeedSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfNeedSync).toInt()
          _tmpNeedSync = _tmp_1 != 0
          _item = UserEntity(_tmpId,_tmpAccountid,_tmpModified,_tmpDeleted,_tmpName,_tmpEmail,_tmpNeedSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears needSync on one account. An unknown id changes no row and raises no error.
   */
  public override suspend fun resetForSync(id: String) {
    // Setting false stores 0, which the readers turn back into needSync == false and which
    // findUsersForSync-style filters on true would skip.
    val _sql: String = "UPDATE AccountEntity SET needSync=false WHERE id=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step executes the UPDATE; it produces no rows, so its return value is not
        // needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every login except the one with the given id, so at most that row remains. If no login
   * has that id, the table ends up empty.
   */
  public override suspend fun deleteOtherLogin(id: String) {
    val _sql: String = "DELETE FROM LoginEntity WHERE id<>?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same as resetForSync, but clears needSync on the user row with the given id.
   */
  public override suspend fun resetUserForSync(id: String) {
    val _sql: String = "UPDATE UserEntity SET needSync=false WHERE id=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports that no type converters must be supplied from outside, because localDateConverter is
     * created directly in this class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
