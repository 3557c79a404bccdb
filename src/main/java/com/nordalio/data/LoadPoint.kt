/*
 * Immutable pair of an integer load and the integer value at it.
 */
package com.nordalio.data

data class LoadPoint(val load: Int, val value: Int)
