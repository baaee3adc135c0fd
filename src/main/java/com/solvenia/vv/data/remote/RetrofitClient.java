package com.solvenia.vv.data.remote;

import android.content.Context;
import com.solvenia.vv.data.api.QuickNoteApiService;
import com.solvenia.vv.data.remote.dto.ApiResponse;
import org.koin.java.KoinJavaComponent;
import com.solvenia.vv.data.remote.dto.RecordingFileTranscriptionDTO;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * A plain Retrofit client for calls made outside Koin with their own Authorization header (the audio file to
 * speech screen); the same base URL as di/AppModule.
 */
public final class RetrofitClient {
    public static final RetrofitClient INSTANCE = new RetrofitClient();

    public interface TextToSpeechApi {
        /** Makes the note and the recording file for an audio file already uploaded to OSS; the recording file. */
        @POST("v2/text-to-speech/initiate-file-synthesis")
        Call<ApiResponse<RecordingFileTranscriptionDTO>> initiateFileSynthesis(
                @Header("Authorization") String authorization, @Query("ossFileUrl") String ossFileUrl,
                @Query("fileName") String fileName, @Query("fileSize") long fileSize, @Query("audioFormat") String audioFormat,
                @Query("userId") String userId, @Query("noteId") String noteId, @Query("auditionCount") Integer auditionCount);
    }

    /** The to-do calls (create, update, delete) go through the app's own API service, with its login header. */
    public static QuickNoteApiService getTodoSyncApi(Context context) {
        return KoinJavaComponent.get(QuickNoteApiService.class);
    }

    public TextToSpeechApi createTextToSpeechApi() {
        return new Retrofit.Builder().baseUrl(com.solvenia.vv.di.AppModuleKt.apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(TextToSpeechApi.class);
    }
}
