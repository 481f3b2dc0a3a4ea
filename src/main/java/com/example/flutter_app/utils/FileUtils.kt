package com.example.flutter_app.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

class FileUtils {
    // A readable file path for the uri: a file uri's own path, else its content copied into the
    // cache folder; null when the uri can't be read.
    fun getPathFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        return try {
            val file = File(context.cacheDir, uri.lastPathSegment ?: "picked")
            context.contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            file.path
        } catch (e: Exception) {
            null
        }
    }
}
