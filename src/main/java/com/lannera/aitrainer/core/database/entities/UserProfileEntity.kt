/*
 * Room entity for the user_profile table; equipment and limitations are stored as JSON text rather
 * than as separate columns.
 */
package com.lannera.aitrainer.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every row built without an explicit id gets the same fixed primary key.
 */
@Entity(tableName = "user_profile")
data class UserProfileEntity(
    @PrimaryKey val id: String = "local_user",
    val displayName: String,
    val sex: String,
    val age: Int,
    val heightCm: Float,
    val weightKg: Float,
    val trainingLevel: String,
    val workoutsPerWeek: Int,
    val sessionDurationMin: Int,
    val trainingPlace: String,
    val equipmentJson: String,
    val limitationsJson: String,
    val mainGoal: String,
    val onboardingCompleted: Boolean,
)
