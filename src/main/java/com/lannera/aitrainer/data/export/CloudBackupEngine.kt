package com.lannera.aitrainer.data.export

/**
 * A const val is inlined into callers, so changing it needs them recompiled.
 */
const val CLOUD_BACKUP_MARKER = "fitness-ai-v3"
