/*
 * Factory whose handler builder always returns the desktop implementation.
 */
package com.nordalio.internet

class InternetContext {
    fun buildInternetHandler(): InternetHandler {
        return InternetHandlerDesktop()
    }
}
