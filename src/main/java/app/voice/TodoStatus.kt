package app.voice

/** A to-do's derived status; readers switch on the ordinal, so the order stays. */
enum class TodoStatus { NORMAL, EXPIRED, COMPLETED, COMPLETED_OVERDUE }
