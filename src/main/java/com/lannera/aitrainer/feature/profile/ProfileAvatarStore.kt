package com.lannera.aitrainer.feature.profile

import android.content.Context
import android.net.Uri
import java.io.File

/** Keeps the chosen profile photo as the app's own file, so the picked URI need not stay readable. */
internal object ProfileAvatarStore {
    private const val DIR = "profile_avatar"

    /** Copies the picked image into the app's files and returns its file URI, or null on failure. */
    fun persist(context: Context, uri: Uri): String? = runCatching {
        val dir = File(context.filesDir, DIR).also { it.mkdirs() }
        val file = File(dir, "avatar_${System.currentTimeMillis()}.jpg")
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        } ?: return null
        Uri.fromFile(file).toString()
    }.getOrNull()

    /** Deletes a photo this store wrote; other URIs are left alone. */
    fun delete(uri: String?) {
        val path = uri?.let(Uri::parse)?.takeIf { it.scheme == "file" }?.path ?: return
        val file = File(path)
        if (file.parentFile?.name == DIR) file.delete()
    }
}
