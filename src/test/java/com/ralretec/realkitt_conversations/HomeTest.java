package com.ralretec.realkitt_conversations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.speech.SpeechRecognizer;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ralretec.realkitt_conversations.Internal.Conversation;
import com.ralretec.realkitt_conversations.Internal.ConversationsData;
import com.ralretec.realkitt_conversations.Internal.GlobalDetails;
import com.ralretec.realkitt_conversations.Internal.HandleConversations;
import com.ralretec.realkitt_conversations.Internal.ServerSide;
import com.ralretec.realkitt_conversations.Internal.Statics;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

public class HomeTest extends HostTest {

    @Test
    public void startLoadsConversationsAndAsksToSignIn() {
        prefs().putString("cmode", "random").putString("smode", "rock").putInt("cur", 2).commit();
        Home home = launch();

        assertEquals("random", GlobalDetails.cmode);
        assertEquals("rock", GlobalDetails.smode);
        assertEquals(3, ConversationsData.set.size());
        assertEquals(2, ConversationsData.set.get(2).cid);
        assertEquals("KITT play some music", ConversationsData.set.get(0).my.get(0));
        assertArrayEquals(new String[]{"play", "music"}, ConversationsData.set.get(0).accepts.get(0));
        assertEquals(R.raw.what_woudl_you_like_to_hear, (int) ConversationsData.set.get(0).kitt.get(0));
        assertEquals(2, ConversationsData.set.get(0).start_clip);
        assertEquals(0, ConversationsData.set.get(1).start_clip);
        assertEquals(2, ConversationsData.rand.size());
        assertEquals(2, ConversationsData.allc.get(0).size());
        assertEquals(1, ConversationsData.allc.get(1).size());
        assertEquals(3, home.pb.getMax());
        assertEquals(2, home.pb.getProgress());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(home.getString(R.string.ok_but_to_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInLoadsTheUsersRecord() {
        Home home = launch();
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("id", "sample-user").putExtra("displayName", "Michael").putExtra("email", "m@example.com"));
        idle(100);

        assertEquals("sample-user", GlobalDetails.fid);
        assertEquals("Michael", GlobalDetails.name);
        assertEquals("m@example.com", GlobalDetails.email);
        assertEquals("40 points", home.points.getText().toString());
        assertEquals(1, home.pb.getProgress());
    }

    @Test
    public void cancelledSignInSaysSo() {
        Home home = launch();
        home.signIn();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertNull(GlobalDetails.fid);
        assertEquals(home.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startAndStopAConversation() {
        Home home = launch();
        home.cancel.performClick();
        assertEquals(home.getString(R.string.start_me), ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalDetails.ongoing);

        startConversation(home);
        assertSame(ConversationsData.set.get(0), HandleConversations.currentC);
        assertEquals("KITT play some music", home.iam.getText().toString());
        assertEquals(View.VISIBLE, home.iam.getVisibility());
        assertNotNull(shadowOf(Home.sr).getLastRecognizerIntent());

        stop(home);
        assertFalse(GlobalDetails.ongoing);
        assertNull(HandleConversations.currentC);
        assertEquals(home.getString(R.string.conversation_has_stopped), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void answerBySpeech() {
        Home home = launch();
        startConversation(home);
        say("please play some music");
        assertEquals(1, HandleConversations.currentLine);
        assertEquals("Tell me about Silicon Valley", home.iam.getText().toString());

        Intent listening = shadowOf(Home.sr).getLastRecognizerIntent();
        shadowOf(Home.sr).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertNotSame(listening, shadowOf(Home.sr).getLastRecognizerIntent());
        listening = shadowOf(Home.sr).getLastRecognizerIntent();
        shadowOf(Home.sr).triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        assertSame(listening, shadowOf(Home.sr).getLastRecognizerIntent());

        shadowOf(Home.sr).triggerOnRmsChanged(10f);
        Bitmap bars = Bitmap.createBitmap(home.dback.getWidth(), home.dback.getHeight(), Bitmap.Config.ARGB_8888);
        home.dback.draw(new Canvas(bars));
        assertEquals(Color.RED, bars.getPixel(1, home.dback.getHeight() - 1));
    }

    @Test
    public void matchingIsStrictOnlyForEnglishExpertMode() {
        Home home = launch();
        startConversation(home);
        say("music only");
        assertEquals(0, HandleConversations.currentLine);
        say("Play, MUSIC!");
        assertEquals(1, HandleConversations.currentLine);

        GlobalDetails.eng = false;
        say("anything");
        assertEquals(2, HandleConversations.currentLine);
    }

    @Test
    public void primeModeAnswersByItselfAndEarnsItsPoints() {
        prefs().putString("smode", "prime").commit();
        GlobalDetails.fid = "sample-user";
        ServerSide.dbRef.child("server_1/allcs/2/ms").setValue(Arrays.asList(null, "Go", "Up", "On"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Home home = launch();
        startConversation(home);
        idle(3100);

        assertNull(shadowOf(Home.sr).getLastRecognizerIntent());
        assertEquals(2, GlobalDetails.cur);
        assertEquals(42L, server("server_1/users/sample-user/points"));
        assertEquals("+2", home.pts.getText().toString());
    }

    @Test
    public void finishedConversationIsSavedAndScored() {
        GlobalDetails.fid = "sample-user";
        Home home = launch();
        startConversation(home);
        say("sorry about the doors");
        say("happy");
        say("lost");

        assertEquals(2, GlobalDetails.cur);
        assertEquals(2, home.getSharedPreferences("EExam.ralretec", 0).getInt("cur", 0));
        assertEquals(2L, server("server_1/users/sample-user/currentC"));
        assertEquals(2, home.pb.getProgress());
        assertEquals(70L, server("server_1/users/sample-user/points"));
        assertEquals("70 points", home.points.getText().toString());
        assertEquals("+30", home.pts.getText().toString());

        idle(1100);
        assertSame(ConversationsData.set.get(2), HandleConversations.currentC);
    }

    @Test
    public void progressIsSavedOnlyForwardAndPointsGoByMode() {
        GlobalDetails.fid = "sample-user";
        prefs().putString("smode", "rock").commit();
        ServerSide.dbRef.child("server_1/users/sample-user/points").setValue(null);
        Home home = launch();
        startConversation(home);
        for (int line = 0; line < 3; line++) say("anything");
        assertEquals(8L, server("server_1/users/sample-user/points"));

        ServerSide.dbRef.child("server_1/users/sample-user/currentC").setValue(5);
        idle(1100);
        for (int line = 0; line < 3; line++) say("anything");
        assertEquals(3, GlobalDetails.cur);
        assertEquals(5L, server("server_1/users/sample-user/currentC"));
        assertEquals(8L, server("server_1/users/sample-user/points"));
    }

    @Test
    public void everySecondEndReachesTheAdCheck() {
        Home home = launch();
        final int[] shown = new int[1];
        home.iad = new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                shown[0]++;
            }
        };
        startConversation(home);
        for (int line = 0; line < 3; line++) say(String.join(" ", ConversationsData.set.get(0).accepts.get(line)));
        assertEquals(home.getString(R.string.have_to_signup_to_save), ShadowToast.getTextOfLatestToast());
        assertEquals(1, GlobalDetails.cur);
        idle(1100);
        assertEquals(0, shown[0]);
        for (int line = 0; line < 3; line++) say(String.join(" ", ConversationsData.set.get(1).accepts.get(line)));
        assertEquals(1, shown[0]);
    }

    @Test
    public void storyWrapsAroundToTheFirst() {
        prefs().putInt("cur", 3).commit();
        Home home = launch();
        startConversation(home);
        assertSame(ConversationsData.set.get(0), HandleConversations.currentC);
        assertEquals(0, GlobalDetails.cur);
        assertEquals(3, home.pb.getProgress());
        assertEquals(home.getString(R.string.more_conversations_will_come), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void randomDrawsFromTheUnlockedAndDropsTheFinished() {
        prefs().putString("cmode", "random").putString("smode", "rock").putInt("cur", 2).commit();
        Home home = launch();
        startConversation(home);
        Conversation first = HandleConversations.currentC;
        assertTrue(first.cid < 2);
        for (int line = 0; line < 3; line++) say("anything");
        idle(1100);
        assertEquals(1, ConversationsData.rand.size());
        assertFalse(ConversationsData.rand.contains(first));
        assertSame(ConversationsData.rand.get(0), HandleConversations.currentC);
    }

    @Test
    public void randomModeWithNothingUnlockedSaysSo() {
        prefs().putString("cmode", "random").commit();
        Home home = launch();
        startConversation(home);
        assertNull(HandleConversations.currentC);
        assertEquals(home.getString(R.string.u_have_to_unlock_more_c), ShadowToast.getTextOfLatestToast());

        // A prime-mode answer that comes in then finds no conversation either.
        HandleConversations.response(home, "KITT");
        assertNull(HandleConversations.currentC);
    }

    /** The given raw clips can't be loaded; the others play for a second. */
    private static void clipsFail(List<Integer> clips) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> clips.stream().anyMatch(id -> source.equals(DataSource.toDataSource(
                "android.resource://com.ralretec.realkitt_conversations/" + id))) ? null : new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static void stop(Home home) {
        home.cancel.performClick();
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void startAndEndClipsThatCannotLoadSaySo() {
        prefs().putString("smode", "rock").commit();
        Home home = launch();
        startConversation(home);
        clipsFail(Statics.sc);
        for (int line = 0; line < 3; line++) say("anything");
        idle(1100);
        assertSame(ConversationsData.set.get(1), HandleConversations.currentC);
        assertEquals(home.getString(R.string.audio_file_is_missing_re_download), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        stop(home);
        tap(home.cancel);
        assertEquals(home.getString(R.string.audio_file_is_missing_re_download), ShadowToast.getTextOfLatestToast());

        clipsFail(Statics.ec);
        stop(home);
        startConversation(home);
        ShadowToast.reset();
        for (int line = 0; line < 3; line++) say("anything");
        assertEquals(2, GlobalDetails.cur);
        assertEquals(home.getString(R.string.audio_file_is_missing_re_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenModesAreUsedAndRestored() {
        Home home = launch();
        Menu menu = new PopupMenu(home, home.kitt).getMenu();
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(R.id.random));
        home.onOptionsItemSelected(menu.findItem(R.id.prime));
        assertEquals("random", GlobalDetails.cmode);
        assertEquals("prime", GlobalDetails.smode);

        GlobalDetails.cmode = GlobalDetails.smode = null;
        home = launch();
        menu = new PopupMenu(home, home.kitt).getMenu();
        home.onCreateOptionsMenu(menu);
        assertEquals("random", GlobalDetails.cmode);
        assertEquals("prime", GlobalDetails.smode);
        assertTrue(menu.findItem(R.id.random).isChecked());
        assertFalse(menu.findItem(R.id.story).isChecked());
    }

    @Test
    public void buttonOffersTheTutorialOrAnUpdate() {
        Home home = launch();
        Button button = home.findViewById(R.id.tut);
        assertEquals(home.getString(R.string.watch_latest), button.getText().toString());
        button.performClick();
        assertEquals(Uri.parse("https://www.example.com/tutorial"), shadowOf(home).getNextStartedActivity().getData());

        ServerSide.dbRef.child("server_1/vrs").setValue(2);
        home = launch();
        button = home.findViewById(R.id.tut);
        assertEquals(home.getString(R.string.update), button.getText().toString());
        assertEquals(R.drawable.blue_curve, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertEquals("play.google.com", shadowOf(home).getNextStartedActivity().getData().getHost());
    }
}
