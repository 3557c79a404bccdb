/*
 * Binds a UserEntity to an INSERT OR ABORT statement, so a row that violates a table constraint
 * fails with an exception instead of being written.
 */
package com.nordalio.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class UserEntityInsertAdapter() : EntityInsertAdapter<UserEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `UserEntity` (`id`,`accountid`,`modified`,`deleted`,`name`,`email`,`needSync`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.accountid)
    statement.bindLong(3, entity.modified)
    // deleted and needSync are stored as 1 for true and 0 for false.
    val _tmp: Int = if (entity.deleted) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    statement.bindText(5, entity.name)
    statement.bindText(6, entity.email)
    val _tmp_1: Int = if (entity.needSync) 1 else 0
    statement.bindLong(7, _tmp_1.toLong())
  }
}
