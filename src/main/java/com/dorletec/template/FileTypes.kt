package com.dorletec.template

import android.webkit.MimeTypeMap

object FileTypes {
    /** [name] with the extension [contentType] implies when it has none. */
    @JvmStatic
    fun fileName(name: String, contentType: String?): String {
        if (name.contains('.')) return name
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(baseType(contentType)) ?: return name
        return "$name.$extension"
    }

    /** The MIME type of [name]'s extension, else [contentType], else a generic binary type. */
    @JvmStatic
    fun mimeType(name: String, contentType: String?): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
            ?: baseType(contentType) ?: "application/octet-stream"

    private fun baseType(contentType: String?) = contentType?.substringBefore(';')?.trim()?.ifEmpty { null }
}
