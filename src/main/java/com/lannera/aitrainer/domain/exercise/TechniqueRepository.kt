package com.lannera.aitrainer.domain.exercise

import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.TrainingPlace

interface TechniqueRepository {
  /**
   * Never returns null, so every exerciseId, language and place must yield content.
   */
  fun technique(
    exerciseId: String,
    language: AppLanguage,
    place: TrainingPlace,
    goalLabel: String
  ): TechniqueContent
}
