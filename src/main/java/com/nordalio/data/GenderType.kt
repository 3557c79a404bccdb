/*
 * Lists two genders, each carrying a one-letter string code in value.
 */
package com.nordalio.data

enum class GenderType(val value: String) {
    Male("m"),
    Female("f")
}
