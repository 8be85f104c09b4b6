package com.evritec.composeremote

/** What AppPreview shows: the JSON preview or the component catalogue. */
sealed class ViewMode {
    object JsonPreview : ViewMode()
    object CataloguePreview : ViewMode()

    companion object {
        /** The inverse of toStringValue; anything else is the JSON preview. */
        fun fromString(value: String): ViewMode = if (value == "catalogue") CataloguePreview else JsonPreview
    }
}
