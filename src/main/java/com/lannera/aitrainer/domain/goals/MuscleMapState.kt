package com.lannera.aitrainer.domain.goals

/**
 * Состояние UI для MuscleMapSelector
 * @param selected группы, которые пользователь выбрал
 * @param viewSide какая сторона видна в данный момент
 * @param tooltipMuscle группа для показа tooltip (или null)
 */
data class MuscleMapState(
    val selected: Set<String> = emptySet(),
    val viewSide: MuscleMapSide = MuscleMapSide.FRONT,
    val tooltipMuscle: String? = null,
)
