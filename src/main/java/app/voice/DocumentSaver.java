/*
 * Helpers for saving a document analysis: parseIsoDate turns timestamp strings into UTC epoch
 * milliseconds, and saveDocument picks the note id to save under and hands the work to
 * DocumentAnalysisSaver.
 */
package app.voice;

import android.content.Context;

import com.google.gson.Gson;
import com.solvenia.vv.data.model.DocumentAnalysisResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class DocumentSaver {
    public static final Gson gson = new Gson();

    /* Parses an ISO-8601 timestamp as UTC, trying several patterns; returns epoch millis or null. */
    public static final Long parseIsoDate(String dateStr) {
        if (dateStr != null && !StringsKt.isBlank(dateStr)) {
            String[] formats = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss"};
            for (String format : formats) {
                try {
                    // A new formatter for each pattern means no SimpleDateFormat, which is not
                    // thread-safe, is shared; parse reads only a leading match, so extra text
                    // after the pattern does not stop a match.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = simpleDateFormat.parse(dateStr);
                    if (date != null) {
                        return Long.valueOf(date.getTime());
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /* Uses the first non-blank of the local note id, the response's note id and its id, then saves. */
    public static Object saveDocument(Context context, String localNoteId, DocumentAnalysisResponse analysis, Continuation continuation) {
        boolean z = true;
        String noteIdToSave = (localNoteId == null || StringsKt.isBlank(localNoteId)) ? null : localNoteId;
        if (noteIdToSave == null) {
            String it = analysis.getNoteId();
            if (StringsKt.isBlank(it)) {
                it = null;
            }
            // This runs only when the response's note id is blank, and the response id is used
            // unless it is blank too. Example: an empty local id, a note id of spaces and an id of
            // abc give abc.
            if (it != null || !StringsKt.isBlank(it = analysis.getId())) {
                noteIdToSave = it;
            }
        }
        if ((noteIdToSave == null || StringsKt.isBlank(noteIdToSave)) ? z : false) {
            return Unit.INSTANCE;
        }
        // The saver receives both the chosen id and the caller's original localNoteId, which may
        // be null or blank.
        new DocumentAnalysisSaver(context, noteIdToSave, analysis, localNoteId).save();
        return Unit.INSTANCE;
    }
}
