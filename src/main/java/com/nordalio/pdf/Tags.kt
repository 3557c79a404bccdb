/*
 * Maps each template element kind to its short string tag.
 */
package com.nordalio.pdf

enum class Tags(
    val value: String
) {
    PARAGRAPH("p"),
    HEADING("h"),
    TEXT("text"),
    IMAGE("img"),
    COLUMN("col"),
    ROW("row"),
    DIAGRAM("diagram")
}
