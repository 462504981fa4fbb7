/*
 * Holds one user's body data, training schedule, place, equipment, limitations and goal, plus
 * whether onboarding is done.
 */
package com.lannera.aitrainer.domain.model

import java.util.UUID

/**
 * All fields have defaults, so UserProfile() is complete on its own; each call gets a fresh random
 * id unless one is passed.
 */
data class UserProfile(
    val id: String = UUID.randomUUID().toString(),
    val displayName: String = "",
    val sex: String = "male",
    val age: Int = 30,
    val heightCm: Float = 175f,
    val weightKg: Float = 75f,
    val trainingLevel: TrainingLevel = TrainingLevel.INTERMEDIATE,
    val workoutsPerWeek: Int = 2,
    val sessionDurationMin: Int = 30,
    val trainingPlace: TrainingPlace = TrainingPlace.GYM,
    val equipment: List<String> = emptyList(),
    val limitations: List<String> = emptyList(),
    val mainGoal: MainGoal = MainGoal.HYPERTROPHY,
    val onboardingCompleted: Boolean = false,
)
