package com.telriro.premiumhelper.ui.settings

object Settings {
    /** What the settings screen shows; the default builder shows every entry. */
    class Config private constructor() {
        class Builder {
            fun build() = Config()
        }
    }
}
