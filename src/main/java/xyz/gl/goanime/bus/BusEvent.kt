package xyz.gl.goanime.bus

/** EventBus events between the player and its episode list. */
enum class BusEvent {
    UPDATE_PROGRESS_PLAY_EPISODES,
    CHANGED_CURRENT_EPISODE
}
