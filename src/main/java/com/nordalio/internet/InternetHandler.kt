package com.nordalio.internet

/**
 * Base handler; platform subclasses override the access check.
 */
open class InternetHandler {
    /**
     * Overridden per platform; unknown by default
     */
    open fun checkInternetAccess(): InternetAccessType {
        return InternetAccessType.NO_UNKNOWN
    }


    /**
     * Derived from the platform-specific access check
     */
    fun hasInternetAccess(): Boolean {
        val access = checkInternetAccess()
        // CELLULAR counts as access too; NO_UNKNOWN is neither access nor no access.
        return access == InternetAccessType.STABLE || access == InternetAccessType.CELLULAR
    }
    /**
     * Runs checkInternetAccess again rather than reusing an earlier result.
     */
    fun hasNoInternetAccess(): Boolean {
        val access = checkInternetAccess()
        return access == InternetAccessType.NO_ACCESS
    }
}
