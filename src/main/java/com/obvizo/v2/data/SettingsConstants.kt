/*
 * Enums for the Apple login button and general button styles.
 */
package com.obvizo.v2.data

object SettingsConstants {

    enum class AppleButtonStyle {
        DARK, LIGHT
    }

    enum class ButtonStyle {
        SQUARE_ROUNDED_NORMAL
    }
}
