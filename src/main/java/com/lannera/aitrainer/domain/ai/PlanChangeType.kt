/*
 * Enumerates the eight kinds of change a plan adjustment can carry.
 */
package com.lannera.aitrainer.domain.ai

enum class PlanChangeType {
	KEEP_WEIGHT,
	INCREASE_REPS,
	DECREASE_WEIGHT,
	ADD_SET,
	REMOVE_SET,
	REPLACE_EXERCISE,
	KEEP_TECHNIQUE_FOCUS,
	INCREASE_WEIGHT,
}
