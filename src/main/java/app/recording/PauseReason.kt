package app.recording

/** Why the live recording paused: the pause button, no speech for a while, or the quota ran out. */
enum class PauseReason { MANUAL, AUTO, QUOTA }
