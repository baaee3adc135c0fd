package app.dialog

/** The system permissions the permission dialogs explain. */
enum class PermissionType { RECORD_AUDIO, CAMERA, STORAGE, LOCATION, NOTIFICATION, CALENDAR }
