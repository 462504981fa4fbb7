/*
 * Ties each measurable quantity to a fixed string key (apiName) and offers a reverse lookup from
 * that key.
 */
package com.lannera.aitrainer.domain.model

enum class MeasurementField(val apiName: String) {
    WEIGHT("weight_kg"),
    WAIST("waist_cm"),
    TARGET_ZONE("target_zone_cm"),
    ABDOMEN("abdomen_cm"),
    THIGH("thigh_cm"),
    THIGH_LEFT("thigh_left_cm"),
    THIGH_RIGHT("thigh_right_cm"),
    HIPS_GLUTES("hips_cm"),
    AVOID_ZONE("avoid_zone_cm"),
    SHOULDERS("shoulders_cm"),
    CHEST("chest_cm"),
    ARM_LEFT("arm_left_cm"),
    ARM_RIGHT("arm_right_cm"),
    WORKING_WEIGHT("working_weight_kg"),
    REPS("reps"),
    RPE("rpe"),
    RECOVERY("recovery"),
    SLEEP("sleep"),
    PAIN("pain");

    companion object {
        /**
         * Scans entries in declaration order with an exact, case-sensitive match, so "weight_kg"
         * gives WEIGHT while "Weight_kg" or an unknown key gives null.
         */
        fun fromApiName(key: String): MeasurementField? = entries.firstOrNull { it.apiName == key }
    }
}
