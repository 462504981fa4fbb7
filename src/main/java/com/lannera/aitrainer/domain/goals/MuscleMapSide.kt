/*
 * Which side of the body the muscle map currently shows.
 */
package com.lannera.aitrainer.domain.goals

enum class MuscleMapSide { FRONT, BACK }
