package com.lannera.aitrainer.domain.exercise

import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.TrainingPlace

interface TechniqueRepository {
  /**
   * Null when no curated entry, static text or technique profile covers the exercise.
   */
  fun technique(
    exerciseId: String,
    language: AppLanguage,
    place: TrainingPlace,
    goalLabel: String
  ): TechniqueContent?
}
