/*
 * Horizontal alignments, each paired with the string styles use.
 */
package com.nordalio.pdf

enum class HAlign(val value: String) {
    FILL("fill"), CENTER("center"), LEFT("left"), RIGHT("right");
}
