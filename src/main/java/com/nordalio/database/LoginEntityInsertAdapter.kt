/*
 * Binds a LoginEntity to an INSERT OR REPLACE statement for the LoginEntity table, writing its
 * nine fields to parameters 1 to 9 in column order.
 */
package com.nordalio.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class LoginEntityInsertAdapter() : EntityInsertAdapter<LoginEntity>() {
  /**
   * OR REPLACE removes a conflicting row and inserts the new one instead of failing.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `LoginEntity` (`id`,`userid`,`accountid`,`token`,`created`,`lastCheck`,`checkStatus`,`checkError`,`lastCheckSuccess`) VALUES (?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: LoginEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.userid)
    statement.bindText(3, entity.accountid)
    statement.bindText(4, entity.token)
    statement.bindLong(5, entity.created)
    statement.bindLong(6, entity.lastCheck)
    // checkStatus is widened from Int; the reader narrows it back with toInt.
    statement.bindLong(7, entity.checkStatus.toLong())
    val _tmpCheckError: String? = entity.checkError
    if (_tmpCheckError == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpCheckError)
    }
    statement.bindLong(9, entity.lastCheckSuccess)
  }
}
