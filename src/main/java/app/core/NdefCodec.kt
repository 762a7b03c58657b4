package app.core

import android.nfc.NdefMessage
import android.nfc.NdefRecord
import org.json.JSONObject

object NdefCodec {
    /**
     * The NDEF message for `{"records": [{"recordType": "text"|"url"|"mime"|"empty", "data",
     * "mediaType", "lang"}]}`; throws on JSON it can't read.
     */
    @JvmStatic
    fun buildMessage(json: String): NdefMessage {
        val records = JSONObject(json).getJSONArray("records")
        require(records.length() > 0) { "The message has no records" }
        return NdefMessage(Array(records.length()) { i ->
            val record = records.getJSONObject(i)
            val data = record.optString("data")
            when (val type = record.getString("recordType")) {
                "text" -> NdefRecord.createTextRecord(record.optString("lang", "en"), data)
                "url" -> NdefRecord.createUri(data)
                "mime" -> NdefRecord.createMime(record.getString("mediaType"), data.toByteArray())
                "empty" -> NdefRecord(NdefRecord.TNF_EMPTY, null, null, null)
                else -> throw IllegalArgumentException("Unsupported record type $type")
            }
        })
    }
}
