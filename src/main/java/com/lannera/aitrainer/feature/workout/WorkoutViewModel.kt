/*
 * Runs an active workout screen. It mirrors the repository's active session, plan and language
 * into a StateFlow, ticks elapsed time and a rest countdown, and applies set, draft, feedback and
 * extra-set edits. Each edit is persisted with workoutRepository.saveSession. Rest moves from
 * shown, to exiting for 420 ms, to cleared: restJob counts down and restExitJob owns the exit.
 * Exercise changes go through ExerciseTransitionReducer and a staged phase sequence that hides any
 * visible rest first. Feedback waits in a keyed map and is merged into the session before an index
 * change or finish. Finishing saves the workout, records achievements and history, may schedule a
 * backup, and hands the report to a callback.
 */
package com.lannera.aitrainer.feature.workout

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.core.backup.BackupWorkScheduler
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.network.AiDiagnostics
import com.lannera.aitrainer.data.workout.EarlyFinishPolicy
import com.lannera.aitrainer.data.workout.ExerciseTransitionDirection
import com.lannera.aitrainer.data.workout.ExerciseTransitionPhase
import com.lannera.aitrainer.data.workout.ExerciseTransitionReducer
import com.lannera.aitrainer.data.workout.ExerciseTransitionState
import com.lannera.aitrainer.data.workout.ExtraSetPolicy
import com.lannera.aitrainer.data.workout.RestDisplayPhase
import com.lannera.aitrainer.data.workout.RestDisplayReducer
import com.lannera.aitrainer.data.workout.WorkoutExerciseOrder
import com.lannera.aitrainer.data.workout.WorkoutFeedbackMerge
import com.lannera.aitrainer.data.workout.WorkoutRestLifecycle
import com.lannera.aitrainer.data.workout.WorkoutTimer
import com.lannera.aitrainer.domain.model.ActiveExercise
import com.lannera.aitrainer.domain.model.BackupFrequency
import com.lannera.aitrainer.domain.model.ExerciseFeedback
import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.domain.model.WorkoutSetLog
import com.lannera.aitrainer.domain.repository.AchievementRepository
import com.lannera.aitrainer.domain.repository.HistoryRepository
import com.lannera.aitrainer.domain.repository.PlanRepository
import com.lannera.aitrainer.domain.repository.WorkoutRepository
import com.lannera.aitrainer.presentation.ReportHolder
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drag distance in pixels used by onExerciseSwipeEnd. A drag of at least 120 in either direction
 * counts as a swipe.
 */
private const val EXERCISE_SWIPE_THRESHOLD_PX = 120f

@HiltViewModel
class WorkoutViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val workoutRepository: WorkoutRepository,
    private val planRepository: PlanRepository,
    private val prefs: UserPreferences,
    private val historyRepository: HistoryRepository,
    private val achievementRepository: AchievementRepository,
    private val reportHolder: ReportHolder
) : ViewModel() {

    /**
     * The single mutable UI state. The view model itself is passed to WorkoutStateCollector in
     * init, and this field is internal, so that code can also write here.
     */
    internal val _state = MutableStateFlow(WorkoutUiState())
    val state: StateFlow<WorkoutUiState> = _state.asStateFlow()

    /**
     * Loop that refreshes elapsedSec once a second. It is cancelled when the workout is finished
     * or discarded.
     */
    private var timerJob: Job? = null
    /**
     * Rest countdown loop started by startRestTicker. Only one runs at a time, because each start
     * cancels the previous loop.
     */
    private var restJob: Job? = null
    /**
     * Delayed job that clears rest fields after the exit phase. beginRestExit reuses it while it
     * is still active.
     */
    private var restExitJob: Job? = null
    /**
     * Target end time the running rest loop counts toward. It is null after skipRest,
     * clearRestImmediately or a transition that hides rest.
     */
    internal var activeRestTargetEndAtMillis: Long? = null
    /**
     * Feedback waiting to be merged, keyed by WorkoutExerciseOrder.key, so a later save for the
     * same exercise overwrites it. It is cleared only after finishWorkout returns in
     * finishAndSave.
     */
    internal val pendingFeedback = mutableMapOf<String, ExerciseFeedback>()

    init {
        viewModelScope.launch {
            // Emits a new header whenever the session, the plan or the language changes. Every
            // header goes to the collector.
            combine(
                workoutRepository.observeActiveSession(),
                planRepository.observeCurrentPlan(),
                prefs.language
            ) { session, plan, language ->
                buildWorkoutHeader(session, plan, language)
            }.collect(WorkoutStateCollector(this@WorkoutViewModel))
        }
    }

    /**
     * Clamps a stored index into range. For example, 5 with three exercises gives 2, a negative
     * value gives 0, and an empty list gives 0.
     */
    internal fun restoreExerciseIndex(session: WorkoutSession): Int {
        if (session.exercises.isEmpty()) return 0
        return session.currentExerciseIndex.coerceIn(0, session.exercises.lastIndex)
    }

    internal fun startTimer() {
        // Calling this again while the loop is alive does nothing, so the timer never
        // double-ticks.
        if (timerJob?.isActive == true) return
        timerJob = viewModelScope.launch {
            while (true) {
                // The delay comes first, so the first update arrives one second after start.
                // Elapsed time is recomputed from startedAtMillis on each pass rather than
                // counted, so late ticks do not add drift.
                delay(1000)
                _state.update { current ->
                    val started = current.session?.startedAtMillis
                    current.copy(
                        elapsedSec = WorkoutTimer.elapsedSeconds(started, System.currentTimeMillis())
                    )
                }
            }
        }
    }

    fun currentExercise(): ActiveExercise? =
        _state.value.session?.exercises?.getOrNull(_state.value.exerciseIndex)

    fun completeSet(setId: String, reps: Int, weight: Float?, rpe: Int, pain: Boolean) {
        val session = _state.value.session ?: return
        val exercise = session.exercises.getOrNull(_state.value.exerciseIndex) ?: return
        // Closed exercises and sets that are already completed ignore the call, so a double tap
        // cannot start a second rest.
        if (exercise.closed) return
        val currentSet = exercise.sets.firstOrNull { it.id == setId }
        if (currentSet?.completed == true) return
        val previousSetIndex = exercise.sets.indexOfFirst { it.id == setId }
        val updated = session.exercises.mapIndexed { index, ex ->
            if (index != _state.value.exerciseIndex) return@mapIndexed ex
            val setIndex = ex.sets.indexOfFirst { it.id == setId }
            val sets = ex.sets.mapIndexed { i, set ->
                when {
                    set.id == setId -> set.copy(
                        actualReps = reps,
                        actualWeightKg = weight,
                        rpe = rpe,
                        pain = pain,
                        completed = true
                    )
                    // Carries the entered weight forward to the next unfinished set. For example,
                    // 60 kg on set index 1 prefills set index 2 with 60. A null weight leaves the
                    // next set as it was.
                    weight != null && i == setIndex + 1 && !set.completed ->
                        set.copy(actualWeightKg = weight)
                    else -> set
                }
            }
            ex.copy(sets = sets)
        }
        val updatedSession = session.copy(exercises = updated)
        _state.update { it.copy(session = updatedSession) }
        // No save happens here. startRest reads the session just written to state, which already
        // holds the completed set, and persists it together with the rest fields.
        startRest(updatedSession.exercises[_state.value.exerciseIndex].exercise.restSec, previousSetIndex)
    }

    /**
     * Records in-progress input for a set that is not yet completed. Completed sets are left
     * unchanged. Unlike completeSet, this saves at once and starts no rest.
     */
    fun updateSetDraft(setId: String, reps: Int, weight: Float?, rpe: Int, pain: Boolean) {
        val session = _state.value.session ?: return
        val exerciseIndex = _state.value.exerciseIndex
        val exercise = session.exercises.getOrNull(exerciseIndex)
        if (exercise?.closed == true) return
        val updatedExercises = session.exercises.mapIndexed { index, ex ->
            if (index != exerciseIndex) return@mapIndexed ex
            val sets = ex.sets.map { set ->
                if (set.id == setId && !set.completed) {
                    set.copy(
                        actualReps = reps,
                        actualWeightKg = weight,
                        rpe = rpe,
                        pain = pain
                    )
                } else set
            }
            ex.copy(sets = sets)
        }
        val updatedSession = session.copy(exercises = updatedExercises)
        _state.update { it.copy(session = updatedSession) }
        viewModelScope.launch { workoutRepository.saveSession(updatedSession) }
    }

    private fun startRest(
        seconds: Int,
        completedSetIndex: Int
    ) {
        // Both the old loop and any pending exit are stopped first. Otherwise an earlier exit job
        // could clear the rest that is about to start.
        restJob?.cancel()
        restExitJob?.cancel()
        val session = _state.value.session ?: return
        val now = System.currentTimeMillis()
        // A rest of zero or a negative number of seconds becomes 1 second. For example, 90 gives a
        // target of now plus 90,000 ms.
        val restDurationSec = seconds.coerceAtLeast(1)
        val targetEndAtMillis = now + restDurationSec * 1000L
        val exercise = session.exercises.getOrNull(_state.value.exerciseIndex)
        val updatedSession = session.copy(
            restTargetEndAtMillis = targetEndAtMillis,
            restExerciseId = exercise?.exercise?.id,
            restCompletedSetIndex = completedSetIndex,
            restStartedAtMillis = now,
            restDurationSec = restDurationSec
        )
        _state.update {
            it.copy(
                session = updatedSession,
                restSecondsLeft = restDurationSec,
                isResting = true,
                restPhase = RestDisplayReducer.show()
            )
        }
        viewModelScope.launch { workoutRepository.saveSession(updatedSession) }
        // The session passed here carries the new target, so startRestTicker replaces any loop
        // aimed at an older target.
        startRestTicker(updatedSession)
    }

    /**
     * Returns without action when the session has no rest target. It also returns when a live loop
     * already counts toward the same target, so repeated calls with one session never restart it.
     */
    internal fun startRestTicker(session: WorkoutSession) {
        val targetEndAtMillis = session.restTargetEndAtMillis ?: return
        if (
            restJob?.isActive == true &&
            activeRestTargetEndAtMillis == targetEndAtMillis
        ) {
            return
        }

        restJob?.cancel()
        activeRestTargetEndAtMillis = targetEndAtMillis
        restJob = viewModelScope.launch {
            while (true) {
                val remaining = WorkoutTimer.remainingSeconds(
                    targetEndAtMillis = targetEndAtMillis,
                    nowMillis = System.currentTimeMillis()
                )
                // At zero, the loop hands off to beginRestExit and waits for that job before
                // ending.
                if (remaining == 0) {
                    beginRestExit().join()
                    return@launch
                }

                val currentState = _state.value
                // A loop still finishing its last tick may belong to an older target after
                // addRestTime or a clear. It writes restSecondsLeft only while the session still holds
                // its own target.
                if (currentState.session?.restTargetEndAtMillis == targetEndAtMillis) {
                    _state.value = currentState.copy(restSecondsLeft = remaining)
                }

                // Sleeps at most one second, and less when the target is nearer. For example, with
                // 300 ms left it waits 300 ms and then recomputes remaining on the next pass.
                delay((targetEndAtMillis - System.currentTimeMillis()).coerceIn(0L, 1000L))
            }
        }
    }

    /**
     * Concurrent callers get the same active exit job to join. When rest is already hidden, a job
     * with nothing to do is returned so that callers can always join.
     */
    internal fun beginRestExit(): Job {
        restExitJob?.takeIf { it.isActive }?.let { return it }

        if (_state.value.restPhase == RestDisplayPhase.HIDDEN) {
            return viewModelScope.launch { }
        }

        // isResting drops immediately while the phase enters its exit state. The session's rest
        // fields stay set until the 420 ms delay below has passed.
        _state.update {
            it.copy(
                isResting = false,
                restPhase = RestDisplayReducer.beginExit(it.restPhase)
            )
        }
        val job = viewModelScope.launch {
            delay(420)
            val clearedSession = _state.value.session?.let { WorkoutRestLifecycle.clear(it) }
            _state.update {
                it.copy(
                    session = clearedSession,
                    restSecondsLeft = 0,
                    restPhase = RestDisplayReducer.finishExit(it.restPhase)
                )
            }
            // The cleared session is persisted after the state update. When no session exists,
            // nothing is saved.
            clearedSession?.let { workoutRepository.saveSession(it) }
        }
        restExitJob = job
        return job
    }

    /**
     * Extends rest by 30 seconds from the later of the current target and now. For example, a
     * target 20 s away becomes 50 s away. A passed or missing target becomes now plus 30 s.
     * restDurationSec grows by 30, starting from 0 when it is null.
     */
    fun addRestTime() {
        val session = _state.value.session ?: return
        val extraSeconds = 30
        val now = System.currentTimeMillis()
        val currentTarget = session.restTargetEndAtMillis ?: 0L
        val targetEndAtMillis = maxOf(currentTarget, now) + extraSeconds * 1000L
        val restDurationSec = (session.restDurationSec ?: 0) + extraSeconds
        val updatedSession = session.copy(
            restTargetEndAtMillis = targetEndAtMillis,
            restDurationSec = restDurationSec
        )
        _state.update {
            it.copy(
                session = updatedSession,
                restSecondsLeft = WorkoutTimer.remainingSeconds(
                    targetEndAtMillis = targetEndAtMillis,
                    nowMillis = System.currentTimeMillis()
                )
            )
        }
        viewModelScope.launch { workoutRepository.saveSession(updatedSession) }
        // The new target differs from activeRestTargetEndAtMillis, so the old loop is replaced.
        // The guard above stops that old loop's last tick from overwriting restSecondsLeft.
        startRestTicker(updatedSession)
    }

    fun skipRest() {
        // The loop is stopped and the target is reset to null, so a later startRestTicker for the
        // same target is not skipped. The session's rest fields are cleared when the exit job
        // finishes.
        restJob?.cancel()
        activeRestTargetEndAtMillis = null
        beginRestExit()
    }

    /**
     * Clears rest with no exit phase and saves the result. It returns the cleared session, or null
     * when no session is open.
     */
    private fun clearRestImmediately(): WorkoutSession? {
        restJob?.cancel()
        restExitJob?.cancel()
        activeRestTargetEndAtMillis = null
        val session = _state.value.session
        val updatedSession = session?.let { WorkoutRestLifecycle.clear(it) }
        _state.update {
            it.copy(
                session = updatedSession,
                restSecondsLeft = 0,
                isResting = false,
                restPhase = RestDisplayPhase.HIDDEN
            )
        }
        updatedSession?.let { viewModelScope.launch { workoutRepository.saveSession(it) } }
        return updatedSession
    }

    /**
     * Feedback is stored both on the session and in pendingFeedback, which WorkoutFeedbackMerge
     * applies again before an index change and at finish. The diagnostics event records only the
     * map size and whether the comment is non-blank.
     */
    fun saveFeedback(feedback: ExerciseFeedback) {
        val session = _state.value.session ?: return
        val index = _state.value.exerciseIndex
        val exercise = session.exercises.getOrNull(index) ?: return
        if (exercise.closed) return
        pendingFeedback[WorkoutExerciseOrder.key(exercise)] = feedback
        val updated = session.exercises.mapIndexed { i, ex ->
            if (i != index) return@mapIndexed ex
            ex.copy(feedback = feedback)
        }
        val updatedSession = session.copy(exercises = updated)
        _state.update { it.copy(session = updatedSession) }
        AiDiagnostics.event(
            "feedback saved pending=${pendingFeedback.size} hasComment=${feedback.comment.isNotBlank()}"
        )
        viewModelScope.launch { workoutRepository.saveSession(updatedSession) }
    }

    fun addSet() {
        val session = _state.value.session ?: return
        val exerciseIndex = _state.value.exerciseIndex
        val exercise = session.exercises.getOrNull(exerciseIndex) ?: return
        if (exercise.closed) return
        // ExtraSetPolicy decides whether another set may be added. An exercise with no sets also
        // refuses, because the new set copies from the last one.
        if (!ExtraSetPolicy.canAdd(exercise.exercise.plannedSets, exercise.sets)) return
        val lastSet = exercise.sets.lastOrNull() ?: return
        // Actual values are preferred over planned ones. For example, a last set planned at 50 kg
        // and done at 55 kg gives the new set 55 kg for both planned and actual weight. Its reps
        // fall back to the planned reps when none were logged.
        val newSet = WorkoutSetLog(
            setNumber = exercise.sets.size + 1,
            plannedReps = lastSet.plannedReps,
            plannedWeightKg = lastSet.actualWeightKg ?: lastSet.plannedWeightKg,
            actualReps = lastSet.actualReps ?: lastSet.plannedReps,
            actualWeightKg = lastSet.actualWeightKg ?: lastSet.plannedWeightKg,
            rpe = lastSet.rpe,
            pain = lastSet.pain
        )
        val updated = session.exercises.mapIndexed { i, ex ->
            if (i != exerciseIndex) return@mapIndexed ex
            ex.copy(sets = ex.sets + newSet)
        }
        val updatedSession = session.copy(exercises = updated)
        // setAppendVersion increases on every append, so observers can tell two appends apart even
        // when the sets look alike.
        _state.update {
            it.copy(
                session = updatedSession,
                setAppendVersion = it.setAppendVersion + 1
            )
        }
        viewModelScope.launch { workoutRepository.saveSession(updatedSession) }
    }

    /**
     * Merges pending feedback first and aborts if the merge returns null. previousExercise holds
     * the exercise at the requested index, before any closing. After closeAt, the target is found
     * again by its key in the returned list. If the key is not found, the clamped index is used.
     */
    private suspend fun updateExerciseIndex(index: Int, closeCurrent: Boolean) {
        val session = _state.value.session ?: return
        val mergedSession = WorkoutFeedbackMerge.apply(session, pendingFeedback) ?: return
        val previousExercise = mergedSession.exercises.getOrNull(index)
        val previousExerciseKey = previousExercise?.let(WorkoutExerciseOrder::key)
        val previousIndex = _state.value.exerciseIndex
        val updatedBase = if (closeCurrent) {
            WorkoutExerciseOrder.closeAt(mergedSession, previousIndex)
        } else {
            mergedSession
        }
        // lastIndex is raised to at least 0, so an empty list gives 0 instead of throwing. For
        // example, index 7 with four exercises falls back to 3.
        val fallbackIndex = index.coerceIn(0, updatedBase.exercises.lastIndex.coerceAtLeast(0))
        val targetIndex = previousExerciseKey
            ?.let { key -> updatedBase.exercises.indexOfFirst { WorkoutExerciseOrder.key(it) == key } }
            ?.takeIf { it >= 0 }
            ?: fallbackIndex
        val updatedSession = updatedBase.copy(currentExerciseIndex = targetIndex)
        _state.update { it.copy(session = updatedSession, exerciseIndex = targetIndex) }
        workoutRepository.saveSession(updatedSession)
    }

    fun previousExercise() {
        // Bounds are not checked here. ExerciseTransitionReducer receives the item count and
        // decides.
        requestExercise(_state.value.exerciseIndex - 1)
    }

    fun nextExercise() {
        requestExercise(_state.value.exerciseIndex + 1)
    }

    /**
     * A drag that ends far enough to the left opens the next exercise, to the right the previous
     * one; a shorter drag changes nothing.
     */
    fun onExerciseSwipeEnd(offset: Float) {
        when {
            // For example, -150 opens the next exercise, 80 does nothing, and exactly 120 opens
            // the previous one.
            offset <= -EXERCISE_SWIPE_THRESHOLD_PX -> nextExercise()
            offset >= EXERCISE_SWIPE_THRESHOLD_PX -> previousExercise()
        }
    }

    fun selectExercise(exerciseKey: String) {
        val session = _state.value.session ?: return
        val targetIndex = session.exercises.indexOfFirst { WorkoutExerciseOrder.key(it) == exerciseKey }
        // A key that matches no exercise is ignored.
        if (targetIndex >= 0) requestExercise(targetIndex)
    }

    fun closeCurrentExerciseAndNext() {
        // Rest is cleared and persisted before any other check. That means an already-closed
        // exercise still loses its rest display. A missing session returns here.
        val session = clearRestImmediately() ?: return
        val exerciseIndex = _state.value.exerciseIndex
        val exercise = session.exercises.getOrNull(exerciseIndex)
        if (exercise?.closed == true) return
        // Before the last exercise, it moves forward with the usual transition and closes the
        // current one. On the last exercise, it closes in place with no transition.
        if (exerciseIndex < session.exercises.lastIndex) {
            requestExercise(exerciseIndex + 1, closeCurrent = true)
        } else {
            viewModelScope.launch {
                updateExerciseIndex(exerciseIndex, closeCurrent = true)
            }
        }
    }

    private fun requestExercise(targetIndex: Int, closeCurrent: Boolean = false) {
        val current = _state.value
        val session = current.session ?: return
        // A transitionDirection greater than 0 maps to FORWARD. Zero and negative values both map
        // to BACKWARD.
        val decision = ExerciseTransitionReducer.request(
            state = ExerciseTransitionState(
                currentIndex = current.exerciseIndex,
                pendingIndex = current.pendingExerciseIndex,
                direction = if (current.transitionDirection > 0) {
                    ExerciseTransitionDirection.FORWARD
                } else {
                    ExerciseTransitionDirection.BACKWARD
                },
                phase = current.transitionPhase
            ),
            targetIndex = targetIndex,
            itemCount = session.exercises.size
        )
        // Any decision other than PREPARING drops the request.
        if (decision.phase != ExerciseTransitionPhase.PREPARING) return

        // Phases run PREPARING, then HIDING_REST only when rest is visible, then ANIMATING_OUT,
        // the index change, ANIMATING_IN for 500 ms, COMPLETED for 16 ms, and finally IDLE with
        // the pending index cleared.
        viewModelScope.launch {
            _state.update {
                it.copy(
                    pendingExerciseIndex = decision.pendingIndex,
                    transitionDirection = decision.direction.sign,
                    transitionPhase = ExerciseTransitionPhase.PREPARING
                )
            }
            if (_state.value.restPhase != RestDisplayPhase.HIDDEN) {
                // The loop is stopped and its target reset to null before the exit. The exit is
                // then joined, so the index changes only after the rest fields are cleared.
                restJob?.cancel()
                activeRestTargetEndAtMillis = null
                _state.update { it.copy(transitionPhase = ExerciseTransitionPhase.HIDING_REST) }
                beginRestExit().join()
            }
            _state.update { it.copy(transitionPhase = ExerciseTransitionPhase.ANIMATING_OUT) }
            updateExerciseIndex(targetIndex, closeCurrent)
            _state.update { it.copy(transitionPhase = ExerciseTransitionPhase.ANIMATING_IN) }
            delay(500)
            _state.update { it.copy(transitionPhase = ExerciseTransitionPhase.COMPLETED) }
            delay(16)
            _state.update {
                it.copy(
                    pendingExerciseIndex = null,
                    transitionPhase = ExerciseTransitionPhase.IDLE
                )
            }
        }
    }

    fun finish(onReport: (WorkoutReport) -> Unit) {
        val session = _state.value.session ?: return
        // When EarlyFinishPolicy requires no confirmation, the workout is saved at once. Otherwise
        // the confirmation flag is raised and nothing is saved yet.
        if (!EarlyFinishPolicy.requiresConfirmation(session)) {
            finishAndSave(onReport)
            return
        }
        _state.update { it.copy(showFinishWithoutSaveConfirm = true) }
    }

    fun dismissFinishWithoutSaveConfirm() {
        _state.update { it.copy(showFinishWithoutSaveConfirm = false) }
    }

    fun confirmEarlyFinish(
        onReport: (WorkoutReport) -> Unit,
        onDiscarded: () -> Unit
    ) {
        val session = _state.value.session ?: return
        // If there are results, the early finish still saves them. Otherwise the active session is
        // discarded, the timer stopped, the session cleared, and onDiscarded called.
        if (EarlyFinishPolicy.hasResultsToSave(session)) {
            finishAndSave(onReport)
            return
        }
        viewModelScope.launch {
            workoutRepository.discardActive()
            timerJob?.cancel()
            _state.update { it.copy(session = null, showFinishWithoutSaveConfirm = false) }
            onDiscarded()
        }
    }

    private fun finishAndSave(onReport: (WorkoutReport) -> Unit): Job =
        viewModelScope.launch {
            // isFinishing stays true while the save runs.
            _state.update { it.copy(showFinishWithoutSaveConfirm = false, isFinishing = true) }
            // A visible rest is exited and joined, so the session saved below has its rest fields
            // already cleared.
            if (_state.value.restPhase != RestDisplayPhase.HIDDEN) {
                restJob?.cancel()
                beginRestExit().join()
            } else {
                restJob?.cancel()
            }
            val session = WorkoutFeedbackMerge.apply(
                _state.value.session ?: return@launch,
                pendingFeedback
            ) ?: return@launch
            AiDiagnostics.event(
                "finish workout feedback=${session.exercises.count { it.feedback != null }}"
            )
            val reportWithoutAchievements = workoutRepository.finishWorkout(session)
            // Pending feedback is cleared only after finishWorkout returns. If that call throws,
            // the map keeps its entries.
            pendingFeedback.clear()
            // Achievements are recorded from the repository's sessionSnapshot when one is present,
            // and from the merged session otherwise.
            val achievements = achievementRepository.recordWorkout(
                reportWithoutAchievements.sessionSnapshot ?: session
            )
            val report = reportWithoutAchievements.copy(newAchievementRecords = achievements)
            historyRepository.addEntry(report, session.title)
            // A backup is enqueued only when auto backup is on and the frequency is AFTER_WORKOUT.
            // Each preference is read once with first().
            if (prefs.backupAutoEnabled.first() &&
                prefs.backupFrequency.first() == BackupFrequency.AFTER_WORKOUT
            ) {
                BackupWorkScheduler.enqueueAfterWorkout(
                    context = context,
                    destination = prefs.backupDestination.first(),
                    sessionId = session.id
                )
            }
            timerJob?.cancel()
            // The report is stored in reportHolder and in the state before onReport runs.
            reportHolder.lastReport = report
            _state.update {
                it.copy(
                    session = null,
                    lastReport = report,
                    showFinishWithoutSaveConfirm = false,
                    isFinishing = false
                )
            }
            onReport(report)
        }
}
