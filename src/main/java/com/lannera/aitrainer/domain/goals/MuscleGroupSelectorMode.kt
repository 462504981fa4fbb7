package com.lannera.aitrainer.domain.goals

/** Режим выбора групп мышц: чипы или интерактивная карта тела. */
enum class MuscleGroupSelectorMode {
    CHIPS,
    BODY_MAP,
}
