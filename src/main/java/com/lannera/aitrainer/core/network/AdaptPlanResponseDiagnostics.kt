/*
 * Parses a raw adapt-plan JSON string and sends a summary of its structure to a logger the caller
 * supplies. The summary has the sorted top-level and result keys, the number of changes, and for
 * each change object its keys plus its allow-listed primitive values. The same key and value
 * output is repeated one level down for each nested object. Parse and cast failures are caught and
 * reduced to the exception class name.
 */
package com.lannera.aitrainer.core.network

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object AdaptPlanResponseDiagnostics {
    /**
     * Lists both snake_case and camelCase spellings, so either form has its value logged. Any
     * other field shows up only as a key name.
     */
    private val allowedValueKeys = setOf(
        "change_id", "changeId", "target_type", "targetType",
        "exercise_id", "exerciseId", "exercise_uuid", "exerciseUuid",
        "exercise_slug", "exerciseSlug", "exercise_name", "exerciseName",
        "field", "before_value", "beforeValue", "after_value", "afterValue",
        "delta_value", "deltaValue", "unit",
        "automatically_applicable", "automaticallyApplicable",
        "validation_error", "validationError",
    )

    fun log(rawJson: String, logger: (String) -> Unit) {
        runCatching {
            val root = JsonParser.parseString(rawJson).asJsonObject
            logger("adapt raw topKeys=${root.keySet().sorted()}")
            // Falls back to the root, so a response without a "result" wrapper is inspected the
            // same way.
            val result = root.objectOrNull("result") ?: root
            logger("adapt raw resultKeys=${result.keySet().sorted()}")
            // Gives null when the key is absent. It throws a ClassCastException when "changes" is
            // not an array, which ends in schemaError.
            val changes = result.getAsJsonArray("changes")
            logger("adapt raw responseChanges=${changes?.size() ?: 0}")
            changes?.forEachIndexed { index, element ->
                val change = element.takeIf(JsonElement::isJsonObject)?.asJsonObject ?: return@forEachIndexed
                logger("adapt raw changes[$index] keys=${change.keySet().sorted()}")
                logObject(index, "change", change, logger)
                // Nested objects are inspected only one level deep; objects and arrays inside them
                // appear only as key names.
                change.entrySet()
                    .filter { it.value.isJsonObject }
                    .forEach { (key, value) ->
                        val target = value.asJsonObject
                        logger("adapt raw changes[$index].$key keys=${target.keySet().sorted()}")
                        logObject(index, key, target, logger)
                    }
            }
        }.onFailure { logger("adapt raw schemaError=${it.javaClass.simpleName}") }
    }

    // Logs only allow-listed primitive values of the object.
    private fun logObject(index: Int, path: String, value: JsonObject, logger: (String) -> Unit) {
        val values = value.entrySet()
            .filter { it.key in allowedValueKeys && it.value.isJsonPrimitive }
            .joinToString(" ") { (key, primitive) -> "$key=${primitive.asJsonPrimitive}" }
        // Values print as JSON, so strings keep their quotes. For example,
        // {"field":"reps","note":"x"} at index 0 logs changes[0].change field="reps".
        if (values.isNotBlank()) logger("adapt raw changes[$index].$path $values")
    }

    /**
     * Returns null when the key is absent or holds anything but an object, including JSON null.
     */
    private fun JsonObject.objectOrNull(key: String) = get(key)?.takeIf(JsonElement::isJsonObject)?.asJsonObject
}
