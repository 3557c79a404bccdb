/*
 * Holds the shared BLE service and characteristic UUID strings, plus a base handler in which every
 * operation has a fallback answer. Capability checks and suspend operations return false, init and
 * close do nothing, and only the permission check returns true. Subclasses override just what
 * their platform supports.
 */
package com.nordalio.ble

import com.nordalio.model.DiagnosticModel

val SERVICE_HEART_RATE_MEASUREMENT_KEY = "0000180d-0000-1000-8000-00805f9b34fb" // Heart Rate
val SERVICE_BATTERY_KEY = "0000180f-0000-1000-8000-00805f9b34fb" // Battery level
val SERVICE_SMO2_OXIMETER_KEY = "6404d801-4cb9-11e8-b566-0800200c9a66" // Smo2

val CLIENT_CHARACTERISTIC_CONFIG_KEY = "00002902-0000-1000-8000-00805f9b34fb" // UUID for NOTIFY

val CHARACTERISTIC_HEART_RATE_MEASUREMENT_KEY = "00002a37-0000-1000-8000-00805f9b34fb" // UUID CHARACTERISTIC_HEART_RATE_MEASUREMENT
val CHARACTERISTIC_HEART_RATE_CONTROL_POINT_KEY = "00002a39-0000-1000-8000-00805f9b34fb" // UUID CHARACTERISTIC_HEART_RATE_CONTROL_POINT

val CHARACTERISTIC_BATTERY_LEVEL_KEY = "00002a19-0000-1000-8000-00805f9b34fb" // UUID CHARACTERISTIC_BATTERY_LEVEL

val CHARACTERISTIC_MOXY_SENSOR_DATA_KEY = "6404d804-4cb9-11e8-b566-0800200c9a66" // Moxy Device Data
val CHARACTERISTIC_MOXY_DEVICE_CONTROL_KEY = "6404d810-4cb9-11e8-b566-0800200c9a66"

open class BleHandler {

    /**
     * Must be set through setModel before it is read; an earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: DiagnosticModel

    fun setModel(model: DiagnosticModel) {
        this.viewModel = model
    }


    open fun init() : Unit {}

    open fun isBleImplemented() : Boolean = false
    open fun hasBleFeature() : Boolean = false
    open fun isBleEnabled(): Boolean = false
    /**
     * Unlike the other checks this defaults to true, so permission counts as granted wherever it
     * is not overridden.
     */
    open fun isPermissionGranted() : Boolean = true

    /**
     * Suspending operations return false unless overridden, so callers get false as the result.
     */
    open suspend fun scan(): Boolean = false

    open suspend fun connect(addresses: List<String>): Boolean = false
    open suspend fun connect(address: String): Boolean = false

    open suspend fun disconnect(address: String): Boolean = false

    open fun close() : Unit {}

    open suspend fun sendStartStop(address: String, start: Boolean) : Boolean = false

}
