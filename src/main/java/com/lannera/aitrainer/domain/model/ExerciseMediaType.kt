/*
 * Lists the three kinds of exercise media: two photo kinds and one video.
 */
package com.lannera.aitrainer.domain.model

enum class ExerciseMediaType {
    MACHINE_PHOTO,
    BODY_POSITION_PHOTO,
    TECHNIQUE_VIDEO
}
