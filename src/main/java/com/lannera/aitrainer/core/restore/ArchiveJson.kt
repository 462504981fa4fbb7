/*
 * Parses archive text as one strict JSON object through restoreJson.
 */
package com.lannera.aitrainer.core.restore

import org.json.JSONObject

fun archiveJson(raw: String): JSONObject = restoreJson(raw)
