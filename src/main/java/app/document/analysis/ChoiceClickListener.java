/*
 * Dialog click listener that closes the dialog for every choice. Before closing, it reads the
 * static stability field of one of four activity classes, picked by the choice fixed at
 * construction.
 */
package app.document.analysis;

import android.content.DialogInterface;

import com.solvenia.vv.ui.document.DocumentAnalysisActivity;
import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity;
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity;
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction. 0, 1 and 2 pick the document analysis, text input and synthesis
     * progress activities; any other value picks the transcription edit activity.
     */
    public final int choice;

    public ChoiceClickListener(int choice) {
        this.choice = choice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The clicked button index which is never consulted, and every path ends in dismiss, so
        // any button closes the dialog.
        switch (choice) {
            case 0: {
                int stability = DocumentAnalysisActivity.stability;
                dialog.dismiss();
                break;
            }
            case 1: {
                int stability = TextToSpeechInputActivity.stability;
                // 关闭对话框
                dialog.dismiss();
                break;
            }
            case 2: {
                int stability = TextToSpeechSynthesisProgressActivity.stability;
                // 关闭对话框
                dialog.dismiss();
                break;
            }
            default: {
                int stability = TranscriptionResultEditActivity.stability;
                dialog.dismiss();
                break;
            }
        }
    }
}
