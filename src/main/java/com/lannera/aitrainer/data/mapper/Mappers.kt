/*
 * Maps user profiles and muscle goals between domain models and database entities in both
 * directions, and maps workout history entities to domain history items. Enum fields are stored by
 * their constant name and list fields as JSON array strings, so the read side depends on those
 * exact names and formats.
 */
package com.lannera.aitrainer.data.mapper

import com.lannera.aitrainer.core.database.entities.MuscleGoalEntity
import com.lannera.aitrainer.core.database.entities.UserProfileEntity
import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.HistoryItem
import com.lannera.aitrainer.domain.model.MainGoal
import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.Priority
import com.lannera.aitrainer.domain.model.TrainingLevel
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.UserProfile
import java.util.ArrayList
import org.json.JSONArray

fun UserProfile.toEntity() = UserProfileEntity(
    id = id,
    displayName = displayName,
    sex = sex,
    age = age,
    heightCm = heightCm,
    weightKg = weightKg,
    trainingLevel = trainingLevel.name,
    workoutsPerWeek = workoutsPerWeek,
    sessionDurationMin = sessionDurationMin,
    trainingPlace = trainingPlace.name,
    equipmentJson = JSONArray(equipment).toString(),
    limitationsJson = JSONArray(limitations).toString(),
    mainGoal = mainGoal.name,
    onboardingCompleted = onboardingCompleted
)

fun UserProfileEntity.toDomain() = UserProfile(
    id = id,
    displayName = displayName,
    sex = sex,
    age = age,
    heightCm = heightCm,
    weightKg = weightKg,
    trainingLevel = TrainingLevel.valueOf(trainingLevel),
    workoutsPerWeek = workoutsPerWeek,
    sessionDurationMin = sessionDurationMin,
    trainingPlace = TrainingPlace.valueOf(trainingPlace),
    equipment = jsonToList(equipmentJson),
    limitations = jsonToList(limitationsJson),
    mainGoal = MainGoal.valueOf(mainGoal),
    onboardingCompleted = onboardingCompleted
)

fun MuscleGoal.toEntity() = MuscleGoalEntity(
    id = id,
    muscleGroup = muscleGroup,
    goalType = goalType.name,
    priority = priority.name,
    frequencyPerWeek = frequencyPerWeek
)

fun MuscleGoalEntity.toDomain() = MuscleGoal(
    id = id,
    muscleGroup = muscleGroup,
    goalType = GoalType.valueOf(goalType),
    priority = Priority.valueOf(priority),
    frequencyPerWeek = frequencyPerWeek
)

fun WorkoutHistoryEntity.toDomain() = HistoryItem(
    id = id,
    title = title,
    dateMillis = dateMillis,
    durationMin = durationMin,
    setsCompleted = setsCompleted,
    summary = summary
)

/**
 * Parses a stored JSON array string into a list of its elements in order; malformed JSON throws a
 * JSONException rather than yielding an empty list.
 */
private fun jsonToList(json: String): List<String> {
    val arr = JSONArray(json)
    val out = ArrayList<String>(arr.length())
    for (i in 0 until arr.length()) out.add(arr.getString(i))
    return out
}
