/*
 * Adds no members to TechniqueRepository, only giving that contract another name.
 */
package com.lannera.aitrainer.domain.exercise

interface ExerciseTechniqueProvider : TechniqueRepository
