/*
 * Holds the technique guidance that TechniqueRepository returns for one exercise, language and
 * training place: text lists for muscles, positions, steps, mistakes and tips, plus search
 * queries.
 */
package com.lannera.aitrainer.domain.exercise

import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.TrainingPlace

/**
 * Only rutubeQuery may be null; every other field must be supplied.
 */
data class TechniqueContent(
  val exerciseId: String,
  val language: AppLanguage,
  val place: TrainingPlace,
  val activeMuscles: List<String>,
  val startPosition: String,
  val finishPosition: String,
  val executionSteps: List<String>,
  val commonMistakes: List<String>,
  val coachTips: List<String>,
  val safetyNotes: List<String>,
  val targetGoalHints: List<String>,
  val searchQuery: String,
  val youtubeQuery: String,
  val rutubeQuery: String?,
  val sourceReferences: List<String>
)
