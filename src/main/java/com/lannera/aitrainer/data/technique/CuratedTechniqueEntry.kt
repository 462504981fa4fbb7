/*
 * Holds one curated exercise record parsed from JSON: lookup slug, alternative names, tag lists,
 * guidance text and an optional diagram path.
 */
package com.lannera.aitrainer.data.technique

data class CuratedTechniqueEntry(
    val slug: String,
    val aliases: List<String>,
    val name: String,
    val muscles: List<String>,
    val places: List<String>,
    val goals: List<String>,
    val shortTip: String,
    val technique: List<String>,
    val safety: List<String>,
    val diagramAsset: String?,
)
