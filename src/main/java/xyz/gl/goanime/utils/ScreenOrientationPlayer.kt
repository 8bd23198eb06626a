/*
 * The two screen orientations, portrait and landscape.
 */
package xyz.gl.goanime.utils

enum class ScreenOrientationPlayer {
    PORTRAIT,
    LANDSCAPE
}
