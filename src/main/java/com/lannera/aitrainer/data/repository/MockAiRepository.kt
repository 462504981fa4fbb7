/*
 * Returns canned Russian texts instead of real AI output. Workout analysis waits 800 ms first, and
 * the brief flag only chooses between two fixed strings, whatever the session id.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.domain.repository.AiRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay

@Singleton
class MockAiRepository @Inject constructor() : AiRepository {

    override suspend fun analyzeWorkout(sessionId: String, brief: Boolean): String {
        delay(800)
        return if (brief) {
            "Объём выполнен. Следующий раз увеличьте нагрузку на мост на 2.5 кг."
        } else {
            "Сильные стороны: стабильный темп, целевые группы закрыты. " +
                "Зона роста: добрать 1 подход на плечи. Восстановление достаточное для прогрессии."
        }
    }

    /**
     * Answers at once with no delay, putting the slug verbatim into a fixed sentence.
     */
    override suspend fun recommendReplacement(exerciseSlug: String): String =
        "Замена: $exerciseSlug → жим гантелей сидя (меньше нагрузка на поясницу)"
}
