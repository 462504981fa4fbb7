/*
 * Cuts a version name at "-cursor" and trims it, e.g. "1.4.0-cursor-x" becomes "1.4.0".
 */
package com.lannera.aitrainer.core.util

fun displayVersionName(raw: String): String = raw.substringBefore("-cursor").trim()
