/*
 * Pairs a text label with a float position; equal when both match.
 */
package com.nordalio.ui

data class RulerPoint(val text: String, val pos: Float)
