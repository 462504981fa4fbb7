/*
 * Checks the order in which LocalTechniqueRepository picks technique text. A curated entry from
 * CuratedTechniqueRepository comes first when one exists. Otherwise the text comes from the
 * exercise reference profile, or from static text for bodyweight moves, and an unknown slug yields
 * null. Expected strings are matched exactly against the bundled content.
 */
package com.lannera.aitrainer.data.technique

import com.lannera.aitrainer.data.exercise.LocalExerciseReferenceRepository
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.TrainingPlace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalTechniqueRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repository = LocalTechniqueRepository(
        LocalExerciseReferenceRepository(context),
        CuratedTechniqueRepository.create(context),
    )

    @Test
    fun curatedTextComesFirst() {
        // Curated text answers in the requested language, and this RU request also gets a
        // rutubeQuery.
        val content = repository.technique("squat", AppLanguage.RU, TrainingPlace.HOME, "Рельеф")!!

        assertEquals("Стопы на ширине плеч, вес на всей стопе.", content.startPosition)
        assertEquals("Встаньте, толкаясь всей стопой.", content.finishPosition)
        assertEquals(listOf("квадрицепс", "ягодицы", "задняя поверхность бедра"), content.activeMuscles)
        assertTrue(content.coachTips.last().startsWith("Дома"))
        assertEquals("Приседания техника", content.rutubeQuery)
    }

    @Test
    fun profileTextCoversExercisesWithoutCuratedEntry() {
        val content = repository.technique("lying_leg_curl", AppLanguage.EN, TrainingPlace.GYM, "Strength")!!

        assertEquals("Brace the torso and pelvis while keeping a neutral spine.", content.startPosition)
        assertEquals(listOf("hamstrings"), content.activeMuscles)
        assertEquals("Lying Leg Curl technique", content.youtubeQuery)
        // Text built without a curated entry has no rutubeQuery for this EN request, while
        // youtubeQuery is the exercise name followed by technique.
        assertNull(content.rutubeQuery)
    }

    @Test
    fun staticTextCoversBodyweightExercisesWithoutCuratedEntry() {
        val content = repository.technique("side_plank", AppLanguage.EN, TrainingPlace.HOME, "Tone")!!

        assertEquals("Lie on your side, elbow under the shoulder, feet stacked.", content.startPosition)
    }

    @Test
    fun unknownExerciseHasNoTechnique() {
        // A slug that no source knows returns null rather than empty content.
        assertNull(repository.technique("unknown_move", AppLanguage.EN, TrainingPlace.GYM, "Strength"))
    }
}
