/*
 * Holds a load level's settings for editing, with its type as an integer code and an optional
 * message.
 */
package com.nordalio.data

/**
 * Start load, step load, interval and pause are held as strings, empty by default, and the type
 * defaults to the ergometer code.
 */
data class LoadLevelEditData(val id: String = "",
                             val type: Int = DiagnosticType.ERGOMETER.value,
                             val name: String = "",
                             val startload: String = "",
                             val stepload: String = "",
                             val interval: String = "",
                             val pause: String = "",
                             val message: Message? = null)
