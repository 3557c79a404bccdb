/*
 * Stores and reads invoices through Room. The insert and update adapters share bindInvoiceEntity,
 * and both queries share readInvoiceEntities, so the twenty columns are listed in one order for
 * writing and looked up by name for reading. Dates pass through localDateConverter in both
 * directions, and a null date becomes SQL NULL. Writes run in a write transaction, reads run on a
 * read-only connection, and saveInvoice runs InvoiceDao's own body inside one transaction.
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

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class InvoiceDao_Impl : InvoiceDao {
  private val __db: RoomDatabase

  /**
   * Turns the LocalDate columns into ISO text on write and back on read.
   */
  private val localDateConverter: LocalDateConverter = LocalDateConverter()

  private val __insertAdapterOfInvoiceEntity: EntityInsertAdapter<InvoiceEntity>

  private val __updateAdapterOfInvoiceEntity: EntityDeleteOrUpdateAdapter<InvoiceEntity>
  public constructor(__db: RoomDatabase) {
    this.__db = __db
    this.__insertAdapterOfInvoiceEntity = object : EntityInsertAdapter<InvoiceEntity>() {
      // With OR ABORT, inserting an id that is already stored fails instead of overwriting; stored
      // invoices change through update.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `InvoiceEntity` (`id`,`accountid`,`year`,`number`,`invoicedate`,`name`,`email`,`country`,`vatid`,`taxnumber`,`netamount`,`vatrate`,`grossamount`,`canceldate`,`duration`,`startdate`,`enddate`,`paid`,`paydate`,`modified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: InvoiceEntity) {
        bindInvoiceEntity(statement, entity)
      }
    }
    // Parameter 21 is the WHERE id, after the twenty SET parameters.
    this.__updateAdapterOfInvoiceEntity = object : EntityDeleteOrUpdateAdapter<InvoiceEntity>() {
      // id is set to its own value, so the key never changes; when no row has that id, nothing is
      // updated.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `InvoiceEntity` SET `id` = ?,`accountid` = ?,`year` = ?,`number` = ?,`invoicedate` = ?,`name` = ?,`email` = ?,`country` = ?,`vatid` = ?,`taxnumber` = ?,`netamount` = ?,`vatrate` = ?,`grossamount` = ?,`canceldate` = ?,`duration` = ?,`startdate` = ?,`enddate` = ?,`paid` = ?,`paydate` = ?,`modified` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: InvoiceEntity) {
        bindInvoiceEntity(statement, entity)
        statement.bindText(21, entity.id)
      }
    }
  }

  /**
   * Binds a nullable text value; null is stored as SQL NULL.
   */
  private fun bindTextOrNull(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) {
      statement.bindNull(index)
    } else {
      statement.bindText(index, value)
    }
  }

  /**
   * Binds the twenty columns in table order to parameters 1..20.
   */
  private fun bindInvoiceEntity(statement: SQLiteStatement, entity: InvoiceEntity) {
    // Only accountid, vatid, taxnumber and the five dates go through bindTextOrNull; the other
    // text fields are bound as they are.
    statement.bindText(1, entity.id)
    bindTextOrNull(statement, 2, entity.accountid)
    statement.bindLong(3, entity.year.toLong())
    statement.bindLong(4, entity.number.toLong())
    // The converter's text result is bound, so whenever it gives null the column is stored as
    // NULL.
    bindTextOrNull(statement, 5, localDateConverter.dateToTimestamp(entity.invoicedate))
    statement.bindText(6, entity.name)
    statement.bindText(7, entity.email)
    statement.bindText(8, entity.country)
    bindTextOrNull(statement, 9, entity.vatid)
    bindTextOrNull(statement, 10, entity.taxnumber)
    // The amounts and the rate are Ints stored as integers, and modified is stored as a Long.
    statement.bindLong(11, entity.netamount.toLong())
    statement.bindLong(12, entity.vatrate.toLong())
    statement.bindLong(13, entity.grossamount.toLong())
    bindTextOrNull(statement, 14, localDateConverter.dateToTimestamp(entity.canceldate))
    statement.bindText(15, entity.duration)
    bindTextOrNull(statement, 16, localDateConverter.dateToTimestamp(entity.startdate))
    bindTextOrNull(statement, 17, localDateConverter.dateToTimestamp(entity.enddate))
    statement.bindLong(18, entity.paid.toLong())
    bindTextOrNull(statement, 19, localDateConverter.dateToTimestamp(entity.paydate))
    statement.bindLong(20, entity.modified)
  }

  /**
   * Reads every remaining row of a SELECT * over InvoiceEntity.
   */
  private fun readInvoiceEntities(_stmt: SQLiteStatement): List<InvoiceEntity> {
    // Positions are found by name, so the column order of SELECT * does not matter; a column
    // missing from the result throws before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfAccountid: Int = getColumnIndexOrThrow(_stmt, "accountid")
    val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
    val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
    val _columnIndexOfInvoicedate: Int = getColumnIndexOrThrow(_stmt, "invoicedate")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
    val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
    val _columnIndexOfVatid: Int = getColumnIndexOrThrow(_stmt, "vatid")
    val _columnIndexOfTaxnumber: Int = getColumnIndexOrThrow(_stmt, "taxnumber")
    val _columnIndexOfNetamount: Int = getColumnIndexOrThrow(_stmt, "netamount")
    val _columnIndexOfVatrate: Int = getColumnIndexOrThrow(_stmt, "vatrate")
    val _columnIndexOfGrossamount: Int = getColumnIndexOrThrow(_stmt, "grossamount")
    val _columnIndexOfCanceldate: Int = getColumnIndexOrThrow(_stmt, "canceldate")
    val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
    val _columnIndexOfStartdate: Int = getColumnIndexOrThrow(_stmt, "startdate")
    val _columnIndexOfEnddate: Int = getColumnIndexOrThrow(_stmt, "enddate")
    val _columnIndexOfPaid: Int = getColumnIndexOrThrow(_stmt, "paid")
    val _columnIndexOfPaydate: Int = getColumnIndexOrThrow(_stmt, "paydate")
    val _columnIndexOfModified: Int = getColumnIndexOrThrow(_stmt, "modified")
    val _result: MutableList<InvoiceEntity> = mutableListOf()
    while (_stmt.step()) {
      // invoicedate is read first so that checkNotNull can reject a NULL date with an exception;
      // the other four dates stay nullable.
      val _tmpInvoicedate: LocalDate? = readDate(_stmt, _columnIndexOfInvoicedate)
      // Arguments follow the table's column order; a wrong position here would silently swap
      // fields of the same type, such as name and email.
      _result.add(InvoiceEntity(_stmt.getText(_columnIndexOfId),
          _stmt.getTextOrNull(_columnIndexOfAccountid), _stmt.getLong(_columnIndexOfYear).toInt(),
          _stmt.getLong(_columnIndexOfNumber).toInt(),
          checkNotNull(_tmpInvoicedate) {
            "Expected NON-NULL 'kotlinx.datetime.LocalDate', but it was NULL."
          },
          _stmt.getText(_columnIndexOfName), _stmt.getText(_columnIndexOfEmail),
          _stmt.getText(_columnIndexOfCountry), _stmt.getTextOrNull(_columnIndexOfVatid),
          _stmt.getTextOrNull(_columnIndexOfTaxnumber), _stmt.getLong(_columnIndexOfNetamount).toInt(),
          _stmt.getLong(_columnIndexOfVatrate).toInt(),
          _stmt.getLong(_columnIndexOfGrossamount).toInt(),
          readDate(_stmt, _columnIndexOfCanceldate), _stmt.getText(_columnIndexOfDuration),
          readDate(_stmt, _columnIndexOfStartdate), readDate(_stmt, _columnIndexOfEnddate),
          _stmt.getLong(_columnIndexOfPaid).toInt(), readDate(_stmt, _columnIndexOfPaydate),
          _stmt.getLong(_columnIndexOfModified)))
    }
    return _result
  }

  /**
   * A NULL column gives null text, which is passed to the converter as it is.
   */
  private fun readDate(_stmt: SQLiteStatement, index: Int): LocalDate? =
      localDateConverter.fromTimestamp(_stmt.getTextOrNull(index))

  /**
   * Runs the insert adapter inside a write transaction; a duplicate id rolls it back.
   */
  public override suspend fun insert(item: InvoiceEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfInvoiceEntity.insert(_connection, item)
  }

  public override suspend fun update(item: InvoiceEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfInvoiceEntity.handle(_connection, item)
  }

  /**
   * Runs InvoiceDao's own saveInvoice body inside one transaction.
   */
  public override suspend fun saveInvoice(item: InvoiceEntity): Unit =
      performInTransactionSuspending(__db) {
    // If this body throws, its writes in the transaction are rolled back.
    super@InvoiceDao_Impl.saveInvoice(item)
  }

  public override suspend fun getInvoiceById(id: String): InvoiceEntity? {
    val _sql: String = "SELECT * FROM InvoiceEntity WHERE id=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        // Reads every matching row and keeps the first; an unknown id gives null.
        readInvoiceEntities(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findForAccount(accountId: String): List<InvoiceEntity> {
    // Newest first: by year descending, then number descending, so (year 5, number 2) comes before
    // (5, 1), which comes before (4, 9).
    val _sql: String = "SELECT * FROM InvoiceEntity WHERE accountid=? ORDER BY year DESC, number DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        // Returns an empty list when the account has no invoices; the statement is closed even if
        // reading throws.
        readInvoiceEntities(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
