package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.domain.export.GoogleDriveBackupFile

import kotlin.comparisons.compareValues

/** Newest copy first. */
internal val newestCopiesFirst =
    Comparator<GoogleDriveBackupFile> { a, b -> compareValues(b.createdAtMillis, a.createdAtMillis) }
