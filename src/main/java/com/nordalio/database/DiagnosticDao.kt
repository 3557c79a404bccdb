/*
 * Room data-access interface for diagnostics and the curves, points and thresholds that make up
 * their charts. Edits meant to reach the server go through setDiagnosticModified, which stamps
 * modified and raises needSync. findForSync then lists the flagged rows of an account's persons,
 * oldest first, and resetForSync clears the flag. Soft-deleted rows remain until
 * deletedWasteBasket purges the ones that are synced and old enough. save writes a whole ChartData
 * in one transaction, and loadChart rebuilds one, splitting its curves into lines and an optional
 * load.
 */
package com.nordalio.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.nordalio.data.ChartData
import com.nordalio.data.LineData
import com.nordalio.data.LoadData

import kotlin.time.Clock

@Dao
interface DiagnosticDao {

    /**
     * Seconds since the Unix epoch, compared against modified in deletedWasteBasket.
     */
    fun modifiedTs(): Long = Clock.System.now().epochSeconds

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(item: DiagnosticEntity)

    @Update
    suspend fun update(item: DiagnosticEntity)

    @Delete
    suspend fun delete(item: DiagnosticEntity)

    /**
     * Purges only soft-deleted rows that no longer need syncing and whose modified is at or before
     * the cutoff, in the seconds unit of modifiedTs; for example, modifiedBefore = modifiedTs() -
     * 86400 keeps one day of deleted rows.
     */
    @Query("DELETE FROM DiagnosticEntity WHERE deleted=true AND needSync=false AND modified<=:modifiedBefore")
    suspend fun deletedWasteBasket(modifiedBefore: Long)

    @Query("SELECT * FROM DiagnosticEntity WHERE personid=:personid and deleted=false ORDER BY creation DESC")
    suspend fun getForPerson(personid: String): List<DiagnosticEntity>

    @Query("SELECT * FROM DiagnosticEntity WHERE personid=:personid ORDER BY creation DESC")
    suspend fun getForPersonIncludeDeleted(personid: String): List<DiagnosticEntity>

    @Query("SELECT * FROM DiagnosticEntity WHERE personid=:personid ORDER BY creation DESC")
    suspend fun getAllForPerson(personid: String): List<DiagnosticEntity>

    @Query("SELECT * FROM DiagnosticEntity WHERE id=:id")
    suspend fun readDiagnostic(id: String): DiagnosticEntity

    @Query("SELECT * FROM DiagnosticEntity WHERE id=:id")
    suspend fun getDiagnosticById(id: String): DiagnosticEntity?

    @Query("UPDATE DiagnosticEntity SET modified=:modified, needSync=true WHERE id=:id")
    suspend fun setDiagnosticModified(id: String, modified: Long)

    /**
     * Called once a diagnostic has been synced; modified is left as it was.
     */
    @Query("UPDATE DiagnosticEntity SET needSync=false WHERE id=:id")
    suspend fun resetForSync(id: String)

    /**
     * The implicit join keeps only diagnostics whose person belongs to the account and that still
     * need sync, soft-deleted ones included, ordered by oldest modification first.
     */
    @Query("SELECT d.* FROM DiagnosticEntity d, PersonEntity p WHERE p.accountid=:accountId AND p.id=d.personid AND d.needSync=true ORDER BY d.modified")
    suspend fun findForSync(accountId: String): List<DiagnosticEntity>

    @Query("SELECT * FROM DiagnosticEntity WHERE deleted=false AND personid=:personId AND creation=:creation ORDER BY type")
    suspend fun findByPersonAndCreation(personId: String, creation: Long): List<DiagnosticEntity>

    @Transaction
    suspend fun save(chart: ChartData, cleanup: Boolean): ChartData {
        val d = chart.diagnostic
        // Whether the row exists decides between insert and update; insert uses ABORT, so
        // inserting an existing id would fail.
        val dbd = this.getDiagnosticById(d.id)
        if (dbd == null) {
            this.insert(d)
        } else {
            // With cleanup, the stored curves and thresholds of this diagnostic are deleted first,
            // so the chart replaces them; without it, the curves saved below are added beside the
            // existing ones.
            if (cleanup) {
                this.deleteDiagramCurves(d.id)
                this.deleteDiagramThresholds(d.id)
            }
            this.update(d)
        }

        // Each line and the load get new curve rows, and the returned copies carry the new curve
        // ids.
        val lines = chart.lines.map { line -> this.saveLine(line, d.id) }
        val load = chart.load?.let { this.saveLoad(it, d.id) }
        // Thresholds are bound to this diagnostic and written with REPLACE, so one whose primary
        // key already exists overwrites the stored row.
        val thresholds = chart.thresholds.map { threshold ->
            val newthreshold = threshold.copy(diagnosticid = d.id)
            insertThreshold(newthreshold)
            newthreshold
        }
        return chart.copy(diagnostic = d, lines = lines, load = load, thresholds = thresholds)
    }

    @Transaction
    suspend fun loadChart(diagnosticid: String): ChartData {
        val diagnostic = readDiagnostic(diagnosticid)
        val curves = getCurvesForDiagnostic(diagnosticid)
        val lines = ArrayList<LineData>()
        var load: LoadData? = null
        // A curve flagged isload becomes the load, and if several are flagged the last one visited
        // wins; every other curve becomes a line.
        curves.forEach { (c, v) ->
            if (c.isload)
                load = LoadData(c, values = v)
            else
                lines += LineData(c, values = v)
        }
        val thresholds = getThresholdForDiagnostic(diagnosticid)
        return ChartData(diagnostic, lines = lines, load = load, thresholds = thresholds)
    }

    suspend fun saveLine(line: LineData, diagnosticid: String): LineData {
        // The id is set to 0 before the insert and replaced by the row id that insertCurve
        // returns; that id is also stamped on every point.
        val curve = line.curve.copy(id = 0, diagnosticid = diagnosticid)
        val id = insertCurve(curve)
        val points = line.values.map { p -> p.copy(curveid = id) }
        insertPoints(points)
        return line.copy(curve = curve.copy(id = id), values = points)
    }

    suspend fun saveLoad(load: LoadData, diagnosticid: String): LoadData {
        // Same steps as saveLine, applied to the load curve.
        val curve = load.curve.copy(id = 0, diagnosticid = diagnosticid)
        val id = insertCurve(curve)
        val points = load.values.map { p -> p.copy(curveid = id) }
        insertPoints(points)
        return load.copy(curve = curve.copy(id = id), values = points)
    }

    /**
     * text goes straight into LIKE against firstname and surname, so callers add any % wildcards;
     * LIMIT 100 caps the joined rows before they are grouped by person.
     */
    @Query("SELECT * FROM PersonEntity p JOIN DiagnosticEntity d ON p.id=d.personid WHERE p.deleted=false AND p.accountid=:accountId AND d.deleted=false AND d.type=:type and (firstname like :text OR surname like :text) ORDER BY d.creation DESC LIMIT 100")
    suspend fun findPersonDiagnostics(
        accountId: String,
        type: Int,
        text: String
    ): Map<PersonEntity, List<DiagnosticEntity>>

    @Query("SELECT * FROM DiagnosticEntity WHERE personid=:personId AND deleted=false AND type=:type ORDER BY creation DESC LIMIT 100")
    suspend fun findDiagnosticsForPerson(personId: String, type: Int): List<DiagnosticEntity>

    @Query("DELETE FROM CurveEntity WHERE diagnosticid=:id")
    suspend fun deleteDiagramCurves(id: String)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertCurve(item: CurveEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPoints(items: List<PointEntity>)

    /**
     * The inner join drops curves that have no points, so loadChart never sees them.
     */
    @Query("SELECT * FROM CurveEntity c JOIN PointEntity p ON p.curveid=c.id WHERE c.diagnosticid=:diagnosticid ORDER BY c.type, p.time")
    suspend fun getCurvesForDiagnostic(diagnosticid: String): Map<CurveEntity, List<PointEntity>>

    @Query("SELECT * FROM ThresholdEntity WHERE diagnosticid=:diagnosticid ORDER BY time")
    suspend fun getThresholdForDiagnostic(diagnosticid: String): List<ThresholdEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertThreshold(threshold: ThresholdEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertThresholds(thresholds: List<ThresholdEntity>)

    @Update
    suspend fun updateThreshold(threshold: ThresholdEntity)

    @Query("DELETE FROM ThresholdEntity WHERE diagnosticid=:id")
    suspend fun deleteDiagramThresholds(id: String)

    @Delete
    suspend fun deleteThreshold(threshold: ThresholdEntity)

    /**
     * Removing a threshold counts as a change to its diagnostic, which is flagged for sync in the
     * same transaction.
     */
    @Transaction
    suspend fun deleteThresholdAndSetModified(threshold: ThresholdEntity) {
        deleteThreshold(threshold)
        setDiagnosticModified(threshold.diagnosticid, this.modifiedTs())
    }

    @Transaction
    suspend fun saveThresholdAndSetModified(threshold: ThresholdEntity): ThresholdEntity {
        insertThreshold(threshold)
        setDiagnosticModified(threshold.diagnosticid, this.modifiedTs())
        return threshold
    }

    @Transaction
    suspend fun saveThresholdsAndSetModified(diagnosticId: String, thresholds: List<ThresholdEntity>): List<ThresholdEntity> {
        insertThresholds(thresholds)
        setDiagnosticModified(diagnosticId, this.modifiedTs())
        // Returns every stored threshold of the diagnostic, not only the ones passed in.
        return getThresholdForDiagnostic(diagnosticId)
    }

    /**
     * Unlike the AndSetModified variants, this leaves modified and needSync untouched.
     */
    suspend fun saveThreshold(threshold: ThresholdEntity): ThresholdEntity {
        insertThreshold(threshold)
        return threshold
    }

    suspend fun saveThresholds(diagnosticId: String, thresholds: List<ThresholdEntity>): List<ThresholdEntity> {
        insertThresholds(thresholds)
        return getThresholdForDiagnostic(diagnosticId)
    }

    @Transaction
    suspend fun insertThresholdsAndSetModified(diagnosticID:String, thresholds: List<ThresholdEntity>) {
        // Thresholds are inserted one at a time with REPLACE; an empty list still marks the
        // diagnostic modified.
        for  (t in thresholds)
            insertThreshold(t)
        setDiagnosticModified(diagnosticID, this.modifiedTs())
    }
}
