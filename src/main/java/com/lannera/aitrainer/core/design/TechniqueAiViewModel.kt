/*
 * Validates a user-picked photo or video behind a content Uri, sends its bytes to the AI gateway
 * for a technique analysis, and stores each successful result with a JPEG thumbnail in the
 * technique history. analyze runs the whole path: it checks the loading flag and Pro status, then
 * on the IO dispatcher builds the payload, calls the gateway, writes the thumbnail and saves the
 * record. Validation failures are thrown as exceptions whose message text is mapped to a string
 * resource by toMessageRes. Each step replaces the UI state with a fresh TechniqueAiUiState
 * instead of copying it, so earlier results and messages are dropped.
 */
package com.lannera.aitrainer.core.design

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.R
import com.lannera.aitrainer.domain.ai.AiGateway
import com.lannera.aitrainer.domain.ai.AiTechniqueAnalysisPayload
import com.lannera.aitrainer.domain.ai.SubscriptionStatus
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import com.lannera.aitrainer.domain.repository.TechniqueAnalysisRecord
import com.lannera.aitrainer.domain.repository.TechniqueHistoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class TechniqueAiViewModel @Inject constructor(
    private val aiGateway: AiGateway,
    private val techniqueHistoryRepository: TechniqueHistoryRepository,
    subscriptionRepository: SubscriptionRepository,
) : ViewModel() {
    /**
     * Holds FREE until a collector is active and the repository emits; without a collector the
     * upstream stops after 5 s, and analyze reads whatever value was last held.
     */
    val subscription = subscriptionRepository.observeStatus()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SubscriptionStatus.FREE)

    private val _state = MutableStateFlow(TechniqueAiUiState())
    val state: StateFlow<TechniqueAiUiState> = _state.asStateFlow()

    fun clearMessage() {
        // Only the message is cleared; any result or loading flag stays as it was.
        _state.value = _state.value.copy(messageRes = null)
    }

    fun reset() {
        _state.value = TechniqueAiUiState()
    }

    fun analyze(
        context: Context,
        uri: Uri,
        mediaKind: TechniqueMediaKind,
        exerciseName: String,
        exerciseId: String,
        exerciseSlug: String,
        language: String,
    ) = viewModelScope.launch {
        // The check here and the loading state set below run on the main dispatcher with no
        // suspension between them, so a second tap during an analysis is ignored.
        if (_state.value.isLoading) return@launch
        if (!subscription.value.isPro) {
            _state.value = TechniqueAiUiState(messageRes = R.string.ai_features_pro_only)
            return@launch
        }

        _state.value = TechniqueAiUiState(isLoading = true)
        withContext(Dispatchers.IO) {
            try {
                // A validation failure sets its message and leaves withContext early, so the
                // gateway is never called for a rejected file.
                val payload = runCatching {
                    context.toTechniquePayload(uri, mediaKind, exerciseName, language)
                }
                    .getOrElse { e ->
                        _state.value = TechniqueAiUiState(messageRes = e.toMessageRes(mediaKind))
                        return@withContext
                    }

                val result = aiGateway.analyzeTechnique(payload)
                if (result.isSuccess) {
                    val successResult = result.getOrThrow()
                    // A blank summary becomes a localized placeholder, and this same substituted
                    // result is both saved and shown.
                    val resultWithFallbackSummary = successResult.takeIf { it.summary.isNotBlank() }
                        ?: successResult.copy(summary = context.getString(R.string.tech_ai_empty_result))
                    val recordId = UUID.randomUUID().toString()
                    // A null thumbnail path does not stop the save; the record is stored without
                    // an image.
                    val thumbnailPath = context.createTechniqueThumbnail(uri, mediaKind, recordId)
                    techniqueHistoryRepository.save(
                        TechniqueAnalysisRecord(
                            id = recordId,
                            exerciseId = exerciseId,
                            exerciseSlug = exerciseSlug,
                            exerciseName = exerciseName,
                            analyzedAtMillis = System.currentTimeMillis(),
                            mediaKind = mediaKind.wireName,
                            thumbnailPath = thumbnailPath,
                            result = resultWithFallbackSummary,
                        ),
                    )
                    _state.value = TechniqueAiUiState(result = resultWithFallbackSummary)
                } else {
                    _state.value = TechniqueAiUiState(messageRes = R.string.tech_ai_failed)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.value = TechniqueAiUiState(messageRes = R.string.tech_ai_failed)
            }
        }
    }

    private fun Context.toTechniquePayload(
        uri: Uri,
        mediaKind: TechniqueMediaKind,
        exerciseName: String,
        language: String,
    ): AiTechniqueAnalysisPayload {
        // A Uri with no reported type yields an empty string, which is in neither allowed set and
        // is rejected.
        val mimeType = contentResolver.getType(uri).orEmpty()
        if (!mimeType.isAllowedFor(mediaKind)) throw IllegalStateException("invalid_type")

        // Tries the asset descriptor length, then the file descriptor stat size, and uses -1 if
        // neither opens; a negative size never exceeds the limit, so an unknown size is not
        // rejected.
        val size =
            contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: -1L
        val maxSize = when (mediaKind) {
            TechniqueMediaKind.PHOTO -> PHOTO_MAX_BYTES
            TechniqueMediaKind.VIDEO -> VIDEO_MAX_BYTES
        }
        // For example, an 8 MiB photo (8,388,608 bytes) is over 7,340,032 and fails as too_large.
        if (size > maxSize) throw IllegalStateException("too_large")
        // An unreadable duration comes back as 0, so that video passes this check.
        if (mediaKind == TechniqueMediaKind.VIDEO && videoDurationMs(uri) > VIDEO_MAX_DURATION_MS) {
            throw IllegalStateException("too_long")
        }

        // The whole file is held in memory, up to the 100 MiB video limit.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IllegalStateException("read_failed")

        return AiTechniqueAnalysisPayload(
            language = language,
            exerciseName = exerciseName,
            mediaType = mediaKind.wireName,
            notes = "",
            fileName = displayName(uri).ifBlank { defaultFileName(mediaKind, mimeType) },
            mimeType = mimeType,
            bytes = bytes,
        )
    }

    /**
     * Returns an empty string when the provider gives no cursor, no row or a null name, which lets
     * the caller fall back to a generated name.
     */
    private fun Context.displayName(uri: Uri): String =
        contentResolver.query(
            /* uri = */ uri,
            /* projection = */ arrayOf(OpenableColumns.DISPLAY_NAME),
            /* selection = */ null,
            /* selectionArgs = */ null,
            /* sortOrder = */ null,
        )
            ?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0).orEmpty() else ""
            }.orEmpty()

    /**
     * Any failure, including an unsupported source, yields 0 rather than an exception.
     */
    private fun Context.videoDurationMs(uri: Uri): Long =
        runCatching {
            MediaMetadataRetriever().run {
                try {
                    setDataSource(this@videoDurationMs, uri)
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                } finally {
                    release()
                }
            }
        }.getOrDefault(0L)

    /**
     * Matches on the exact message strings thrown in toTechniquePayload; read_failed and any other
     * error fall through to the generic failure text.
     */
    private fun Throwable.toMessageRes(mediaKind: TechniqueMediaKind): Int =
        when (message) {
            "invalid_type" -> R.string.tech_ai_wrong_file
            "too_large" -> when (mediaKind) {
                TechniqueMediaKind.PHOTO -> R.string.tech_ai_file_too_large_photo
                TechniqueMediaKind.VIDEO -> R.string.tech_ai_file_too_large_video
            }

            "too_long" -> R.string.tech_ai_video_too_long
            else -> R.string.tech_ai_failed
        }

    private fun String.isAllowedFor(mediaKind: TechniqueMediaKind): Boolean =
        when (mediaKind) {
            TechniqueMediaKind.PHOTO -> this in PHOTO_MIME_TYPES
            TechniqueMediaKind.VIDEO -> this in VIDEO_MIME_TYPES
        }

    private fun defaultFileName(
        mediaKind: TechniqueMediaKind,
        mimeType: String,
    ): String {
        // An image/jpeg or image/jpg photo has no listed case and falls to the else branch, giving
        // "jpg"; an mp4 video likewise gets "mp4".
        val extension = when (mimeType) {
            "image/png" -> "png"
            "image/webp" -> "webp"
            "video/quicktime" -> "mov"
            "video/webm" -> "webm"
            else -> if (mediaKind == TechniqueMediaKind.PHOTO) "jpg" else "mp4"
        }
        return "technique_${mediaKind.wireName}.$extension"
    }

    /**
     * Returns the absolute path of the written JPEG, or null if decoding, scaling or writing
     * fails. The file is named after the record id, so each record has its own thumbnail.
     */
    private suspend fun Context.createTechniqueThumbnail(
        uri: Uri,
        mediaKind: TechniqueMediaKind,
        recordId: String,
    ): String? = withContext(Dispatchers.IO) {
        runCatching {
            val bitmap = when (mediaKind) {
                TechniqueMediaKind.PHOTO -> {
                    contentResolver.openInputStream(uri)?.use { input ->
                        BitmapFactory.decodeStream(input)
                    }
                }

                TechniqueMediaKind.VIDEO -> {
                    MediaMetadataRetriever().run {
                        try {
                            setDataSource(this@createTechniqueThumbnail, uri)
                            // Takes the sync frame closest to the start; this can be null, which
                            // skips the thumbnail.
                            getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                        } finally {
                            release()
                        }
                    }
                }
            } ?: return@runCatching null

            val targetSize = 320
            // Fits the longer side to 320 px and never upscales: 4000x3000 gives scale 0.08 and
            // 320x240, while 200x100 gives 1.6, capped to 1, and is kept as is.
            val scale = (targetSize.toFloat() / maxOf(bitmap.width, bitmap.height)).coerceAtMost(1f)
            val thumbnail =
                if (scale < 1f) {
                    Bitmap.createScaledBitmap(
                        bitmap,
                        (bitmap.width * scale).toInt().coerceAtLeast(1),
                        (bitmap.height * scale).toInt().coerceAtLeast(1),
                        true,
                    )
                } else {
                    bitmap
                }
            // mkdirs also succeeds when the folder already exists, so repeated saves share it.
            val directory = File(filesDir, "technique_thumbnails").apply { mkdirs() }
            val file = File(directory, "$recordId.jpg")
            FileOutputStream(file).use { output ->
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 78, output)
            }
            // The scaled copy is recycled only when it is a separate object, so the same bitmap is
            // never recycled twice.
            if (thumbnail !== bitmap) {
                thumbnail.recycle()
            }
            bitmap.recycle()
            file.absolutePath
        }.getOrNull()
    }

    private companion object {
        /**
         * 7 MiB (7,340,032 bytes) for photos, 100 MiB (104,857,600 bytes) for videos, and 60 s for
         * video length.
         */
        const val PHOTO_MAX_BYTES = 7L * 1024L * 1024L
        const val VIDEO_MAX_BYTES = 100L * 1024L * 1024L
        const val VIDEO_MAX_DURATION_MS = 60_000L

        /**
         * Matched by exact string, so the nonstandard image/jpg label is accepted alongside
         * image/jpeg.
         */
        private val PHOTO_MIME_TYPES = setOf(
            "image/jpeg",
            "image/jpg",
            "image/png",
            "image/webp",
        )

        private val VIDEO_MIME_TYPES = setOf(
            "video/mp4",
            "video/quicktime",
            "video/webm",
        )
    }
}
