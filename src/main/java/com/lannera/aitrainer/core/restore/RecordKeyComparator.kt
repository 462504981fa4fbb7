/*
 * Orders JSON records by their exerciseSlug string when the key is achievementRecords, and
 * otherwise by id. Missing fields compare as empty strings.
 */
package com.lannera.aitrainer.core.restore

import org.json.JSONObject

class RecordKeyComparator<T>(private val key: String) : Comparator<JSONObject> {
    override fun compare(left: JSONObject, right: JSONObject): Int {
        val leftValue = left.optString(if (key == "achievementRecords") "exerciseSlug" else "id")
        val rightValue = right.optString(if (key == "achievementRecords") "exerciseSlug" else "id")
        return compareValues(leftValue, rightValue)
    }
}
