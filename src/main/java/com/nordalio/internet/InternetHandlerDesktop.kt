/*
 * Desktop handler that reports STABLE unconditionally, so hasInternetAccess always returns true.
 */
package com.nordalio.internet

class InternetHandlerDesktop : InternetHandler() {
    override fun checkInternetAccess(): InternetAccessType {
        return InternetAccessType.STABLE
    }
}
