/*
 * Three training levels; declaration order gives BEGINNER ordinal 0 and ADVANCED ordinal 2.
 */
package com.lannera.aitrainer.domain.model

enum class TrainingLevel {
    BEGINNER,
    INTERMEDIATE,
    ADVANCED,
}
