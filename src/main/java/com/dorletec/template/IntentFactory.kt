package com.dorletec.template

import android.content.Intent
import android.net.Uri

object IntentFactory {
    /** ACTION_VIEW of [uri], typed with [mimeType] when there is one. */
    @JvmStatic
    fun buildViewIntent(uri: Uri, mimeType: String?): Intent =
        Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType?.ifEmpty { null })
}
