/*
 * Runs the user's turn and feeds the spoken or automatic answer to HandleConversations.response.
 * kittListen is the entry point, called when a start clip finishes and again after recognizer
 * errors. Outside prime mode, it saves the Home screen in a static field that promptSpeechInput
 * and the listener callbacks rely on, so kittListen must run before them. promptSpeechInput starts
 * the shared recognizer Home.sr on the UI thread and attaches the analyzeVoice listener the first
 * time only.
 */
package com.ralretec.realkitt_conversations.Internal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralretec.realkitt_conversations.Home;
import com.ralretec.realkitt_conversations.R;

import java.util.ArrayList;

/**
 * Handles the user's turn. It either runs the system speech recognizer or, in "prime" mode, waits a
 * delay and then answers automatically as "KITT".
 */
public class SpeechInput {
    /**
     * Assigned on each non-prime kittListen call and never assigned in prime mode.
     */
    public static Home home;
    /**
     * Set once and never reset, so setRecognitionListener runs at most once per process and the
     * same listener serves every later turn.
     */
    static boolean analysisStarted=false;

    public static void kittListen(final Home h) {
        // Does nothing once the conversation has stopped, which ends the loop of restarts from
        // onError.
        if (GlobalDetails.ongoing) {
            // In any mode other than "prime", the recognizer runs once audio permission is
            // granted. Until then it is requested, and Home listens when the user allows it.
            if (!GlobalDetails.smode.equals("prime")) {
                home=h;
                if (ContextCompat.checkSelfPermission(h, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(h, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                else
                    promptSpeechInput();
            }
            else {
                new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            // Waits 120 ms per character of the user's displayed line plus 1 s.
                            // For example, a 20-character line waits 20 * 120 + 1000 = 3400 ms.
                            Thread.sleep(params[0].toString().length()*120+1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // onPostExecute runs on the main thread, so the fixed answer KITT is
                        // passed on there as if it were spoken.
                        HandleConversations.response(h,"KITT");
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, h.iam.getText());
            }
        }
    }

    /**
     * Builds a free-form recognition request with partial results in the device language, and
     * starts Home.sr with it on the UI thread, which SpeechRecognizer requires.
     */
    public static void promptSpeechInput() {
        home.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // The value of RecognizerIntent.EXTRA_DICTATION_MODE, a hidden constant that
                // newer platforms no longer have.
                intent.putExtra("android.speech.extra.DICTATION_MODE",true);
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS,true);
                // Only the language code of the current locale is sent, for example en, without a
                // region.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,  home.getResources().getConfiguration().locale.getLanguage());
                try {
                    Home.sr.startListening(intent);
                } catch (Exception e) {
                    Toast.makeText(home, "Speech recognizer not working properly. please enable all the permissions", Toast.LENGTH_SHORT).show();
                }
                if (!analysisStarted) {
                    analysisStarted = true;
                    analyzeVoice();
                }
                home.kitt.setImageResource(R.drawable.kitt_hold_3);

            }
        });
    }

    /**
     * Attaches one recognition listener for the life of the process. Most errors restart listening
     * while a conversation is ongoing, and a result is passed to HandleConversations.
     */
    public static void analyzeVoice() {
        Home.sr.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
            }

            @Override
            public void onBeginningOfSpeech() {
                home.dback.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // Converts the level to a byte, shifts it up by 2 and makes it non-negative. For
                // example, 3.7 dB truncates to 3 and becomes 5, while -2 dB becomes 0.
                byte rms =  (byte)rmsdB;
                rms =  (byte)(rms+2);
                rms= (byte) Math.abs(rms);
                // Builds 39 display bytes, each the level times a random 1 to 32, wrapped to a
                // byte. For example, 5 * 30 = 150 becomes -106. The display moves with loudness
                // but doesn't show the real audio, and a level of 0 gives a flat display.
                byte[] bytes=new byte[]{
                        (byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32))
                        ,(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32))
                        ,(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32))
                        ,(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32))
                        ,(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32))
                        ,(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32))
                        ,(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32))
                        ,(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32))
                        ,(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32))
                        ,(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32)),(byte)(rms*Process.getRand(1,32))};
                home.dback.setRawAudioBytes(bytes);
            }

            @Override
            public void onBufferReceived(byte[] bytes) {

            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                // Restarts listening after an error such as no-match or timeout, so listening keeps
                // looping until the conversation stops. A permission, client or busy error would
                // only fail again, so listening waits for the next start instead.
                if(GlobalDetails.ongoing) {
                    // The visualizer is hidden before any restart.
                    home.dback.setVisibility(View.INVISIBLE);
                    if(error!=SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS && error!=SpeechRecognizer.ERROR_CLIENT && error!=SpeechRecognizer.ERROR_RECOGNIZER_BUSY)
                        kittListen(home);
                }
            }

            @Override
            public void onResults(Bundle bundle) {
                // Only the top match is passed on, and results that arrive after a stop are
                // dropped.
                if(GlobalDetails.ongoing) {
                    ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    String text = matches.get(0);
                    home.dback.setVisibility(View.INVISIBLE);
                    home.sc.setVisibility(View.VISIBLE);
                    Log.w("SpeechInput", text);
                    HandleConversations.response(home, text);
                }
            }

            @Override
            public void onPartialResults(Bundle bundle) {

            }

            @Override
            public void onEvent(int i, Bundle bundle) {

            }
        });
    }
}
