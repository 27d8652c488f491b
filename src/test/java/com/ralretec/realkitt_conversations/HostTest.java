package com.ralretec.realkitt_conversations;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.ralretec.realkitt_conversations.Internal.GlobalDetails;
import com.ralretec.realkitt_conversations.Internal.HandleConversations;
import com.ralretec.realkitt_conversations.Internal.LocalStore;
import com.ralretec.realkitt_conversations.Internal.Process;
import com.ralretec.realkitt_conversations.Internal.ServerSide;
import com.ralretec.realkitt_conversations.Internal.SpeechInput;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Does the host's part for a test (Picasso's provider, audio described to ShadowMediaPlayer),
 * seeds the database stand-in with stubs/database.json and resets the app's process-wide state,
 * which the tests of one Robolectric sandbox share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    @Before
    public void host() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        JSONObject sample = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/database.json")), "UTF-8"));
        ServerSide.dbRef.child("server_1").setValue(sample.get("server_1"));
        GlobalDetails.cur = 0;
        GlobalDetails.fid = null;
        GlobalDetails.ongoing = false;
        HandleConversations.currentC = null;
        HandleConversations.currentLine = 0;
        Process.conversationEnds = 0;
        Home.started = false;
        Home.sr = null;
        setStatic(LocalStore.class, "spref", null);
        setStatic(LocalStore.class, "editor", null);
        setStatic(SpeechInput.class, "analysisStarted", false);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("EExam.ralretec", 0).edit();
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static Home launch() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle(100);
        return home;
    }

    /** Taps a view, then lets what it posted run (dialog buttons post their listeners). */
    static void tap(View view) {
        view.performClick();
        idle(10);
    }

    /** Taps KITT, then the start button, and lets the start clip play to its end. */
    static void startConversation(Home home) {
        home.kitt.performClick();
        home.cancel.performClick();
        idle(1100);
    }

    /** The recognizer hears text; the reply clip plays to its end. */
    static void say(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(Home.sr).triggerOnResults(results);
        idle(1100);
    }

    /** What the database stand-in holds at path, read as the app reads it. */
    static Object server(String path) {
        final Object[] value = new Object[1];
        ServerSide.dbRef.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle(10);
        return value[0];
    }
}
