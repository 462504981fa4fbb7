/*
 * Lists the two media kinds, each paired with a lowercase string in wireName.
 */
package com.lannera.aitrainer.core.design

enum class TechniqueMediaKind(val wireName: String) {
    PHOTO("photo"),
    VIDEO("video")
}
