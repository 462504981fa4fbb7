/*
 * Three priority levels; enum comparison follows declaration order, so LOW is lowest.
 */
package com.lannera.aitrainer.domain.model

enum class Priority { LOW, MEDIUM, HIGH }
