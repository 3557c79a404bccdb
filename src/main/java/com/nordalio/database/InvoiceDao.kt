/*
 * Room access to invoices. saveInvoice looks up the id and then updates or inserts, all in one
 * transaction, so an invoice whose id is already stored is updated rather than inserted twice.
 */
package com.nordalio.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface InvoiceDao {

    /**
     * A duplicate id makes this insert fail instead of overwriting the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(item: InvoiceEntity)

    @Update
    suspend fun update(item: InvoiceEntity)

    @Query("SELECT * FROM InvoiceEntity WHERE id=:id")
    suspend fun getInvoiceById(id: String): InvoiceEntity?

    @Transaction
    suspend fun saveInvoice(item: InvoiceEntity) = if(getInvoiceById(item.id) != null) update(item) else insert(item)

    /**
     * Newest first: year descending, then number descending within the same year.
     */
    @Query("SELECT * FROM InvoiceEntity WHERE accountid=:accountId ORDER BY year DESC, number DESC")
    suspend fun findForAccount(accountId: String): List<InvoiceEntity>

}
