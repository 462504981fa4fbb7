package com.lannera.aitrainer.feature.profile

/** Локальная модель редактируемой строки плана. */
data class TrainingEditorRowModel(
    val index: Int,
    val durationMin: Int,
)
