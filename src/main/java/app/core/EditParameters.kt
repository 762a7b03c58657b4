/*
 * Holds the options for an edit request, a nullable URI and three flags, with value equality over
 * all four fields.
 */
package app.core

class EditParameters(
    private var editUri: String?,
    private var fromUri: Boolean,
    private val saveToGallery: Boolean,
    private val includeMetadata: Boolean
) {
    fun isFromUri(): Boolean {
        return this.fromUri
    }

    fun isIncludeMetadata(): Boolean {
        return this.includeMetadata
    }

    fun isSaveToGallery(): Boolean {
        return this.saveToGallery
    }

    /**
     * Two instances are equal only when every field matches, so keep this in step with hashCode
     * when adding fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is EditParameters) {
            return false
        }

        // Kotlin's != is null-safe, so two null URIs count as equal.
        if (this.editUri != other.editUri) {
            return false
        }
        if (this.fromUri != other.fromUri) {
            return false
        }
        if (this.saveToGallery != other.saveToGallery) {
            return false
        }

        return this.includeMetadata == other.includeMetadata
    }

    override fun hashCode(): Int {
        // A null URI contributes 0, so hashing never dereferences null.
        val v = if (editUri == null) 0 else editUri.hashCode()
        var hashCode = HashUtil.combine(v * 31, 31, fromUri)
        hashCode = HashUtil.combine(hashCode, 31, saveToGallery)

        // includeMetadata is added last, without going through HashUtil.
        return hashCode + this.includeMetadata.hashCode()
    }

    override fun toString(): String {
        return "IONCAMREditParameters(editURI=" + editUri + ", fromUri=" + fromUri + ", saveToGallery=" + saveToGallery + ", includeMetadata=" + includeMetadata + ")"
    }
}
