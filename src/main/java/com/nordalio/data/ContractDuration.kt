/*
 * Contract lengths, each holding its lowercase string form.
 */
package com.nordalio.data

enum class ContractDuration(val duration: String) {
    MONTH("month"),
    YEAR("year")
}
