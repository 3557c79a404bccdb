/*
 * Binds a UserEntity to an UPDATE of the row with the same id, writing all seven columns.
 */
package com.nordalio.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class UserEntityUpdateAdapter() : EntityDeleteOrUpdateAdapter<UserEntity>() {
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `UserEntity` SET `id` = ?,`accountid` = ?,`modified` = ?,`deleted` = ?,`name` = ?,`email` = ?,`needSync` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.accountid)
    statement.bindLong(3, entity.modified)
    val _tmp: Int = if (entity.deleted) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    statement.bindText(5, entity.name)
    statement.bindText(6, entity.email)
    val _tmp_1: Int = if (entity.needSync) 1 else 0
    statement.bindLong(7, _tmp_1.toLong())
    // Position 8 fills the WHERE clause with the same id as position 1, so the key is matched and
    // rewritten unchanged. An unmatched id updates nothing.
    statement.bindText(8, entity.id)
  }
}
