package com.lannera.aitrainer.domain.goals

/** Все 15 групп мышц */
val ALL_MUSCLE_GROUP_KEYS = listOf(
    "neck", "shoulders",
    "chest", "biceps", "triceps",
    "back", "upper_back", "lats",
    "abs", "waist",
    "glutes", "thighs", "quads", "hamstrings", "calves",
)
