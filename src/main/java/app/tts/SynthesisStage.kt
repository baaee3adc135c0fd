package app.tts

/** Steps of the synthesis progress screen: checking the note, then synthesising. */
enum class SynthesisStage { CHECKING, SYNTHESIZING }

/** Steps of the audio file progress screen: uploading the file, then recognising its speech. */
enum class TranscriptionStage { UPLOADING, TRANSCRIBING }
