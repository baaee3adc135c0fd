package app.document.analysis

import android.app.Dialog
import app.voice.ExportType
import java.io.Serializable

/** The download dialog's "regenerate" link: called with the option's export type and the dialog. */
abstract class GetNoteRecordLambda : (ExportType, Dialog) -> Unit, Serializable
