package app.core

/**
 * Equality and hashing both use all four fields; editUri has no getter.
 */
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

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is EditParameters) {
            return false
        }
        val params = other

        // Both null editUri values count as equal here.
        if (this.editUri != params.editUri) {
            return false
        }
        if (this.fromUri != params.fromUri) {
            return false
        }
        if (this.saveToGallery != params.saveToGallery) {
            return false
        }

        return this.includeMetadata == params.includeMetadata
    }

    override fun hashCode(): Int {
        var hashCode = 0
        run {
            // A null editUri contributes 0 to the hash.
            val v = if (editUri == null) 0 else editUri.hashCode()
            // Combines the same fields that equals compares, so equal instances produce equal
            // hashes.
            hashCode = HashUtil.combine(v * 31, 31, fromUri)
            hashCode = HashUtil.combine(hashCode, 31, saveToGallery)
        }

        return hashCode + this.includeMetadata.hashCode()
    }

    override fun toString(): String {
        return "IONCAMREditParameters(editURI=" + editUri + ", fromUri=" + fromUri + ", saveToGallery=" + saveToGallery + ", includeMetadata=" + includeMetadata + ")"
    }
}
