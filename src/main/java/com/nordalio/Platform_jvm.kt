/*
 * Supplies the desktop Platform: each call returns a new JVMPlatform.
 */
package com.nordalio

fun getPlatform(): Platform {
    return JVMPlatform()
}
