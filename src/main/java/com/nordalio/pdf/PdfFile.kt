package com.nordalio.pdf

/**
 * A generated document: name is the file name without extension, data the PDF bytes.
 */
class PdfFile(val name: String, val data: ByteArray)
