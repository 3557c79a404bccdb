/*
 * Pairs each vertical alignment with its lowercase text, e.g. TOP with "top".
 */
package com.nordalio.pdf

enum class VAlign(val value: String) {
  FILL   ("fill"),
  CENTER ("center"),
  TOP    ("top"),
  BOTTOM ("bottom")
}
