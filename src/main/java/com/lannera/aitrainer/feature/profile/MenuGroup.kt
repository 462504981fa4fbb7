/*
 * Top-level Profile hub groups, ordered by MenuPresentation.groups.
 */
package com.lannera.aitrainer.feature.profile

enum class MenuGroup { ACCOUNT, TRAINING_AND_HEALTH, APP }
