/*
 * Three-way result for progress: better, worse or the same.
 */
package com.lannera.aitrainer.domain.model

enum class ProgressTrend { BETTER, WORSE, SAME }
