/*
 * Top-level accessor that creates a new InternetContext on each call.
 */
package com.nordalio.internet

fun getInternetContext() = InternetContext()
