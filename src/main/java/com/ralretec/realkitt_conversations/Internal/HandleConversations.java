/*
 * Drives a spoken conversation one line at a time. response takes recognized speech and checks it
 * against the accepted words for the current line; on a match it plays the car's reply clip, then
 * either shows the next line to say or finishes the conversation. The static currentC and
 * currentLine hold the active conversation and the position in it, and nested clip-completion
 * callbacks read and change them, so each step runs only after the previous clip ends. Finishing a
 * story-mode conversation advances the progress counter, writes it and awards points via updatePnt
 * when the server value is lower or absent. Finishing then either chains into a new conversation
 * through end and start clips or, when GlobalDetails.c_choose is set, shows a completion dialog
 * that resets the state.
 */
package com.ralretec.realkitt_conversations.Internal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ralretec.realkitt_conversations.Home;
import com.ralretec.realkitt_conversations.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.regex.Pattern;

public class HandleConversations {
    /**
     * Index of the line in progress, used for currentC.my, accepts and kitt alike, so those lists
     * are read in step. It is advanced only when a reply clip finishes with lines left, and set
     * back to 0 wherever currentC is cleared.
     */
    public static int currentLine = 0;
    /**
     * Active conversation, or null when none is loaded; response fetches one when it is null.
     */
    public static Conversation currentC = null;
    /**
     * Handles one recognized utterance; speech must be non-null because isMatching splits it.
     */
    public static void response(Home home, String speech)
    {
        // Starts a conversation on the first utterance by showing its details and first line and
        // listening again. Execution then falls through, so this same speech is also matched
        // against that first line.
        if(currentC==null)
        {
            currentC = Process.getConversation(home,"response");
            if(currentC!=null) {
                home.cdets.setText(currentC.dets);
                home.iam.setText(currentC.my.get(currentLine));
                Animation textShowAnim = AnimationUtils.loadAnimation(home, R.anim.text_up);
                home.iam.setVisibility(View.VISIBLE);
                home.iam.startAnimation(textShowAnim);
                SpeechInput.kittListen(home);
            }
        }
        // No conversation could be fetched (getConversation has said why), so there is nothing to
        // match.
        if(currentC==null) return;
        // On a match the reply clip for this line plays; on a miss the else branch at the end only
        // listens again.
        if(isMatching(currentC.accepts.get(currentLine),speech)) {
            // Process.mp holds the clip now playing; the completion listener below is attached to
            // it, so everything after the reply depends on the clip having loaded.
            Process.mp = Process.playClip(currentC.kitt.get(currentLine), home);
            home.kitt.setImageResource(R.drawable.kitt_anim_inner_1);
            Animation textHideAnim = AnimationUtils.loadAnimation(home, R.anim.text_down);
            textHideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    home.iam.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            home.iam.startAnimation(textHideAnim);
            // Shows the conversation's kimg while the reply plays; the completion handler switches
            // it to mimg.
            Process.transitionImg(home, currentC.kimg);
            if(Process.mp!=null) {
                // Runs when the reply clip ends. Further nested listeners chain the rest: end
                // clip, then the next conversation's start clip.
                Process.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        Log.w("step","kitta_end "+GlobalDetails.c_choose+" "+GlobalDetails.cmode);
                        home.kitt.setImageResource(R.drawable.kitt_hold_3);
                        home.sc.setVisibility(View.INVISIBLE);
                        // currentC is static and may have been cleared while the clip played, so
                        // it is checked again before use.
                        if(currentC!=null) {
                            Process.transitionImg(home, currentC.mimg);
                            if ((currentC.my.size() - 1) > currentLine) {
                                currentLine++;
                                Animation textShowAnim = AnimationUtils.loadAnimation(home, R.anim.text_up);
                                home.iam.setVisibility(View.VISIBLE);
                                home.iam.startAnimation(textShowAnim);
                                home.iam.setText(currentC.my.get(currentLine));
                                SpeechInput.kittListen(home);
                                return;
                            }
                            // Without c_choose the conversation ends and a new one is fetched
                            // automatically; with it, the dialog below ends the session instead.
                            if(!GlobalDetails.c_choose) {
                                Log.w("step 2","kitta_end "+GlobalDetails.c_choose+" "+GlobalDetails.cmode);
                                if(GlobalDetails.cmode.equals("story"))
                                {
                                    // The counter rises in memory even with no signed-in user, but
                                    // it is stored locally and on the server only when fid is
                                    // present.
                                    GlobalDetails.cur++;
                                    if(GlobalDetails.fid!=null) {
                                        Log.w("step 3","kitta_end "+GlobalDetails.c_choose+" "+GlobalDetails.cmode);
                                        LocalStore.getSEditor(home).putInt("cur",GlobalDetails.cur).apply();
                                        // Reads the saved server progress once and writes only
                                        // when it is missing or lower than cur, so this code never
                                        // lowers it; points are awarded only with those writes.
                                        ServerSide.dbRef.child(GlobalDetails.server).child("users").child(GlobalDetails.fid).child("currentC").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if(dataSnapshot.exists())
                                                {
                                                    // The stored value is parsed from its string form.
                                                    // For example, a saved 4 with cur 5 writes 5 and
                                                    // awards points, while a saved 5 with cur 5 changes
                                                    // nothing.
                                                    int savedCur = Integer.parseInt(dataSnapshot.getValue().toString());
                                                    if(savedCur<GlobalDetails.cur) {
                                                        ServerSide.dbRef.child(GlobalDetails.server).child("users").child(GlobalDetails.fid).child("currentC").setValue(GlobalDetails.cur);
                                                        home.pb.setProgress(GlobalDetails.cur);
                                                        updatePnt(home);
                                                    }
                                                }
                                                else
                                                {
                                                    ServerSide.dbRef.child(GlobalDetails.server).child("users").child(GlobalDetails.fid).child("currentC").setValue(GlobalDetails.cur);
                                                    home.pb.setProgress(GlobalDetails.cur);
                                                    updatePnt(home);
                                                }
                                            }

                                            // A cancelled read leaves the server value, progress
                                            // bar and points as they were.
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                    else
                                    {
                                        Toast.makeText(home,R.string.have_to_signup_to_save,Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // end_clip 0 means none is assigned, and a random end clip is
                                // used. Either way playClip gives null for a clip that can't load.
                                if(currentC.end_clip!=0) {
                                    Process.mp = Process.playClip(Statics.ec.get(currentC.end_clip),home);
                                }
                                else
                                {
                                    Process.mp = Process.playClip(Statics.ec.get(Process.getRand(0,Statics.ec.size()-1)),home);
                                }
                                // endC runs as soon as the end clip starts, not when it finishes.
                                Process.endC(home);
                                if(Process.mp!=null) {
                                    Process.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            // The finished conversation is removed from
                                            // ConversationsData.rand by reference, so this must
                                            // run before currentC is cleared below.
                                            if(GlobalDetails.cmode.equals("random"))
                                            {
                                                ConversationsData.rand.remove(currentC);
                                            }
                                            Log.w("step","eca_end");
                                            currentLine=0;
                                            currentC = null;
                                            // currentLine is already 0 here, so the start clip's
                                            // completion shows the new conversation's first line.
                                            currentC = Process.getConversation(home,"new 1");
                                            if(currentC!=null) {
                                                // A start_clip of 0 picks a random start clip, the
                                                // same way the end clip is chosen.
                                                if(currentC.start_clip!=0) {
                                                    Process.mp = Process.playClip(Statics.sc.get(currentC.start_clip),home);
                                                }
                                                else
                                                {
                                                    Process.mp = Process.playClip(Statics.sc.get(Process.getRand(0,Statics.sc.size()-1)),home);
                                                }
                                                Process.startC(home, currentC);
                                                if(Process.mp!=null) {
                                                    Process.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                        @Override
                                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                                            if(currentC!=null) {
                                                                Log.w("step", "sca_end");
                                                                home.iam.setText(currentC.my.get(currentLine));
                                                                home.iam.setVisibility(View.VISIBLE);
                                                                SpeechInput.kittListen(home);
                                                            }
                                                        }
                                                    });
                                                }
                                                else
                                                {
                                                    Toast.makeText(home, R.string.audio_file_is_missing_re_download, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    Toast.makeText(home, R.string.audio_file_is_missing_re_download, Toast.LENGTH_SHORT).show();
                                }

                            }
                            else
                            {
                                // With c_choose set, finishing the last line only shows this
                                // dialog; nothing is reset until OK is pressed.
                                AlertDialog.Builder builder = new AlertDialog.Builder(home);
                                builder.setMessage(R.string.conversation_is_completed);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK clears the flags, finishes GlobalDetails.chome and
                                        // resets the conversation state, so the next response
                                        // begins with a fresh fetch.
                                        GlobalDetails.c_choose = false;
                                        GlobalDetails.ongoing = false;
                                        GlobalDetails.chome.finish();
                                        currentC = null;
                                        currentLine = 0;
                                        Log.w("HandleConversations",GlobalDetails.c_choose+"");
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                });
            }
            else
            {
                Toast.makeText(home,R.string.audio_file_is_missing_re_download,Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Speech that does not match leaves currentLine unchanged and restarts listening for
            // another try.
            SpeechInput.kittListen(home);
        }
    }

    /**
     * Reads the user's points once, adds a bonus chosen by GlobalDetails.smode (exp 30, rock 8,
     * prime 2), writes the sum back and shows the bonus and the new total. For example, 100 points
     * in rock mode becomes 108, shown as "+8" and "108" followed by the points label. Any other
     * smode writes nothing, yet the animations below still play.
     */
    private static void updatePnt(Home home)
    {
        ServerSide.dbRef.child(GlobalDetails.server).child("users").child(GlobalDetails.fid).child("points").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists())
                {
                    int pnt = Integer.parseInt(dataSnapshot.getValue().toString());
                    if(GlobalDetails.smode.equals("exp")) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("users").child(GlobalDetails.fid).child("points").setValue(pnt + 30);
                        home.pts.setText("+30");
                        home.points.setText((pnt+30)+" "+home.getString(R.string.points));
                    }
                    else if(GlobalDetails.smode.equals("rock")) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("users").child(GlobalDetails.fid).child("points").setValue(pnt + 8);
                        home.pts.setText("+8");
                        home.points.setText((pnt+8)+" "+home.getString(R.string.points));
                    }
                    else if(GlobalDetails.smode.equals("prime")) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("users").child(GlobalDetails.fid).child("points").setValue(pnt + 2);
                        home.pts.setText("+2");
                        home.points.setText((pnt+2)+" "+home.getString(R.string.points));
                    }
                }
                else
                {
                    // With no points stored yet, the bonus alone becomes the starting total.
                    if(GlobalDetails.smode.equals("exp")) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("users").child(GlobalDetails.fid).child("points").setValue(30);
                        home.pts.setText("+30");
                        home.points.setText("30"+" "+home.getString(R.string.points));
                    }
                    else if(GlobalDetails.smode.equals("rock")) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("users").child(GlobalDetails.fid).child("points").setValue(8);
                        home.pts.setText("+8");
                        home.points.setText("8"+" "+home.getString(R.string.points));
                    }
                    else if(GlobalDetails.smode.equals("prime")) {
                        ServerSide.dbRef.child(GlobalDetails.server).child("users").child(GlobalDetails.fid).child("points").setValue(2);
                        home.pts.setText("+2");
                        home.points.setText("2"+" "+home.getString(R.string.points));
                    }
                }
                // These animations run after every successful read, whichever branch wrote the
                // points.
                Animation pshineAnim =  AnimationUtils.loadAnimation(home,R.anim.shining);
                pshineAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        home.pshine.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        home.pshine.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                home.pshine.startAnimation(pshineAnim);
                Animation pAnim =  AnimationUtils.loadAnimation(home,R.anim.point_comes);
                home.ptc.startAnimation(pAnim);
                // ptc is shown for the fly-in, and the listener sets it to GONE when that
                // animation ends.
                home.ptc.setVisibility(View.VISIBLE);
                pAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        home.ptc.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Counts how many expected words appear among the spoken words, ignoring case and the
     * characters . ? , ! ' and the double quote. Each expected word counts at most once, but one
     * spoken word can satisfy several expected words, so ["go","go"] is met by "go". An empty
     * expected array always matches.
     */
    private static boolean isMatching(String[] expected, String speech)
    {
        // Splits on single spaces, so doubled spaces give empty tokens.
        String[] spokenWords = speech.split(" ");
        int matched = 0;
        for(String word:expected) {
            for (String spoken : spokenWords) {
                // Punctuation is stripped from each token on every pass; for example "KITT!"
                // becomes "KITT" and matches an expected "kitt".
                spoken = spoken.replaceAll(Pattern.quote("."), "").replaceAll(Pattern.quote("?"),"").replaceAll(Pattern.quote(","),"").replaceAll(Pattern.quote("!"),"").replaceAll(Pattern.quote("'"),"").replaceAll(Pattern.quote("\""),"");
                Log.w("HandleConversations",spoken+" "+word);
                if (word.trim().equalsIgnoreCase(spoken.trim())) {
                    matched++;
                    break;
                }
                else if(word.isEmpty())
                {
                    return true;
                }
            }
        }

        // Finding every expected word is a match in any mode.
        if(matched>=expected.length)
        {
            return true;
        }
        else if(GlobalDetails.smode.equals("exp") && GlobalDetails.eng)
        {
            return false;
        }
        // Except in exp mode with GlobalDetails.eng set, a partial or empty match still returns
        // true. For example, expected [hello, kitt] against "hello there" finds 1 of 2 and is
        // accepted here, but rejected under exp with eng.
        return true;

    }
}
