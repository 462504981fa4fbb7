/*
 * Calls ExerciseSearchRepository.searchSlugs with the Robolectric context and checks which slugs
 * come back for Russian names, English names and aliases. It also checks that the home place
 * removes gym-only equipment. preferredMuscle is always null, so any muscle narrowing can only
 * come from the query text.
 */
package com.lannera.aitrainer.data.exercise

import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.TrainingPlace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExerciseSearchRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The place defaults to GYM; only the home test overrides it.
     */
    private fun search(query: String, language: AppLanguage, place: TrainingPlace = TrainingPlace.GYM) =
        ExerciseSearchRepository.searchSlugs(context, language, query, place, preferredMuscle = null)

    @Test
    fun findsExercisesByRussianAndEnglishNameAndAlias() {
        assertEquals("romanian_deadlift", search("Румынская тяга", AppLanguage.RU).first())
        assertEquals("romanian_deadlift", search("romanian deadlift", AppLanguage.EN).first())
        assertEquals("romanian_deadlift", search("rdl", AppLanguage.EN).first())
        // The query is Russian while the language is EN, so matching is not limited to the
        // selected language.
        assertTrue("lat_pulldown" in search("тяга верхнего блока", AppLanguage.EN))
        // A name that only begins with a muscle word ("тяга" is a back alias) is no muscle filter.
        assertTrue("face_pull" in search("тяга к лицу", AppLanguage.RU))
    }

    @Test
    fun homeSearchDropsGymOnlyMachines() {
        // The same query finds the machine in the gym but not at home.
        assertTrue("chest_press_machine" in search("chest press", AppLanguage.EN))
        assertFalse("chest_press_machine" in search("chest press", AppLanguage.EN, TrainingPlace.HOME))
    }
}
