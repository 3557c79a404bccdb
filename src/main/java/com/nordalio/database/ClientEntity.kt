/*
 * Room table whose rows hold only a string primary key.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ClientEntity (
    @PrimaryKey val id: String
)
