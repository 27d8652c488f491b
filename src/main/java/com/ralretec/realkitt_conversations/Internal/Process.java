/*
 * Drives one conversation cycle on the Home screen through static helpers that share state with
 * GlobalDetails, HandleConversations and ConversationsData. stopStartConversation either confirms
 * and stops the ongoing conversation, or picks a new one with getConversation. When starting, it
 * plays a start clip through playClip and runs startC's image and description animations. When the
 * clip completes, it shows the user's first line and hands off to SpeechInput.kittListen. endC
 * plays the closing animations and counts conversation ends for interstitial ads, while the
 * remaining helpers pick random integers, pack colors, downscale images from a content URI and set
 * up a button from database values.
 */
package com.ralretec.realkitt_conversations.Internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.ralretec.realkitt_conversations.Home;
import com.ralretec.realkitt_conversations.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class Process {
    /**
     * Shared by playClip and stopStartConversation: every playClip call replaces it, and
     * stopStartConversation then overwrites it with playClip's result, null included.
     */
    public static MediaPlayer mp;
    public static int conversationEnds;
    /**
     * Returns a uniformly random integer from x to y inclusive. nextInt((y - x) + 1) yields 0 to y
     * - x, and then x is added, so getRand(1, 32) gives 1 to 32. Equal bounds throw, so callers
     * must guard single-element lists before calling it.
     */
    public static int getRand(int x,int y){
        if (x >= y) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        return new Random().nextInt((y - x) + 1) + x;
    }
    /**
     * Plays a clip given either as a file name or as a raw resource id, and returns the started
     * player. Any failure while loading or starting is printed, and null is returned.
     * MediaPlayer.create returns null when it can't build a player, and the start() below then
     * throws into the same catch.
     */
    public static MediaPlayer playClip(Object clip, Context context){
        try {
            if (clip instanceof String) {
                mp = new MediaPlayer();
                // A String clip is appended to a fixed subfolder of the external podcasts
                // directory, so it must be a bare file name relative to that folder.
                mp.setDataSource(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PODCASTS + "/e/i/c/" + clip);
                // prepare() is synchronous, so the player is ready before start() runs.
                mp.prepare();
            } else if (clip instanceof Integer) {
                mp = MediaPlayer.create(context, (Integer) clip);
            }
            mp.start();
            return mp;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }
    /**
     * Packs three channel values from 0 to 1 into an opaque ARGB int. Each channel is scaled to 0
     * to 255, rounded, shifted into its byte and masked, and alpha is forced to 0xFF. For example,
     * (1.0, 0.5, 0.0) gives 255, 128 (127.5 rounds up) and 0, which is 0xFFFF8000. The masks stop
     * an out-of-range channel from spilling into its neighbor, though its value wraps.
     */
    public static int getIntFromColor(float Red, float Green, float Blue){
        Red = (Red * 255.0f);
        Green = (Green * 255.0f) ;
        Blue = (Blue * 255.0f) ;
        return ((Math.round(Red) << 16) & 0x00FF0000) |
                ((Math.round(Green) << 8) & 0x0000FF00) |
                (Math.round(Blue) & 0x000000FF) |
                0xFF000000;
    }
    /**
     * Toggles the conversation from the Home screen's play/cancel button. When the app isn't
     * started, it only shows a toast. When a conversation is ongoing, it asks for confirmation
     * before stopping. Otherwise it starts a new conversation and wires the start clip's
     * completion to the user's first turn.
     */
    public static void stopStartConversation(final Home home){
        if(Home.started) {
            if (GlobalDetails.ongoing) {
                AlertDialog.Builder alert = new AlertDialog.Builder(home);
                alert.setTitle(R.string.confirm);
                alert.setMessage(R.string.confirm_to_stop_conversation);
                alert.setIcon(R.drawable.cancel);
                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Checked again because the conversation can end on its own while the
                        // dialog is open. Stopping clears the current conversation and line and
                        // turns the button back into a play icon.
                        if (GlobalDetails.ongoing) {
                            GlobalDetails.ongoing = false;
                            HandleConversations.currentC = null;
                            HandleConversations.currentLine = 0;
                            Toast.makeText(home, R.string.conversation_has_stopped, Toast.LENGTH_SHORT).show();
                            home.cancel.setImageBitmap(BitmapFactory.decodeResource(home.getResources(), R.drawable.play));
                        }

                    }
                });

                // Choosing no only dismisses the dialog and leaves the conversation running.
                alert.setNegativeButton(R.string.no, null);
                alert.show();
            }
            else{
                // The button shows the cancel icon as soon as a start is attempted, before it is
                // known whether a conversation is available.
                home.cancel.setImageBitmap(BitmapFactory.decodeResource(home.getResources(), R.drawable.cancel));
                // playClip already starts the player, so the start() on the next line is a second
                // call on the same player; playClip gives null for a clip that can't load.
                mp = Process.playClip(R.raw.button_snds,home);
                if (mp != null) mp.start();
                Log.w("Process",""+ConversationsData.set.size());
                // getConversation sets ongoing to true (false again when random mode has none
                // unlocked) and may leave currentC at its previous value when none is available.
                HandleConversations.currentC=getConversation(home,"home");
                if(HandleConversations.currentC!=null) {
                    // A nonzero start_clip is used directly as an index into Statics.sc. Zero
                    // means any entry at random, with getRand(0, size - 1) covering every index.
                    if (HandleConversations.currentC.start_clip != 0)
                        mp = Process.playClip(Statics.sc.get(HandleConversations.currentC.start_clip), home);
                    else {
                        mp = Process.playClip(Statics.sc.get(getRand(0, Statics.sc.size() - 1)), home);
                    }
                    // The animations start at once while the clip plays; startC reads currentC,
                    // which is assigned just above.
                    Process.startC(home,HandleConversations.currentC);

                    if (mp != null) {
                        // When the start clip finishes, the description and the user's line at
                        // currentLine are shown and listening begins. The null check covers a
                        // conversation stopped while the clip was still playing.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            public void onCompletion(MediaPlayer player) {
                                if(HandleConversations.currentC!=null) {
                                    Log.w("step", "sca_end");
                                    home.cdets.setText(HandleConversations.currentC.dets);
                                    home.iam.setText(HandleConversations.currentC.my.get(HandleConversations.currentLine));
                                    home.iam.setVisibility(View.VISIBLE);
                                    SpeechInput.kittListen(home);

                                }

                            }

                        });
                    }
                    else {
                        // With no player, the completion listener is never attached, so kittListen
                        // is not reached from this path.
                        Toast.makeText(home, R.string.audio_file_is_missing_re_download, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else{
            Toast.makeText(home,R.string.start_me,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks a conversation as ongoing and returns the chosen one. In "random" mode it draws from
     * ConversationsData.rand, clearing ongoing again when that is empty; otherwise it takes
     * set[GlobalDetails.cur] and wraps to the first entry once cur passes the end.
     */
    public static Conversation getConversation(Home home,String pos){
        GlobalDetails.ongoing=true;
        home.cancel.setImageBitmap(BitmapFactory.decodeResource(home.getResources(), R.drawable.cancel));
        if(GlobalDetails.cmode.equals("random")){
            // getRand throws when its bounds are equal, so a single unlocked conversation is taken
            // directly in the branch below.
            if(ConversationsData.rand.size()>1){
                int index=Process.getRand(0,ConversationsData.rand.size()-1);
                HandleConversations.currentC =ConversationsData.rand.get(index);
            }
            else if(ConversationsData.rand.size()>0){
                HandleConversations.currentC=ConversationsData.rand.get(0);
            }
            else{
                Toast.makeText(home,R.string.u_have_to_unlock_more_c,Toast.LENGTH_SHORT).show();
                GlobalDetails.ongoing=false;
            }
        }
        else {
            // In sequential mode, GlobalDetails.cur indexes set. Once cur passes the end, it wraps
            // to 0, the line resets and the progress bar is filled. For example, with 5
            // conversations and cur 5, the first conversation is played again.
            if(ConversationsData.set.size()>GlobalDetails.cur)
                HandleConversations.currentC=ConversationsData.set.get(GlobalDetails.cur);
            else{
                if(!ConversationsData.set.isEmpty()){
                    GlobalDetails.cur=0;
                    HandleConversations.currentC=ConversationsData.set.get(0);
                    HandleConversations.currentLine = 0;
                    home.pb.setProgress(home.pb.getMax());
                }
                // Shown on every wrap as well as when set is empty.
                Toast.makeText(home,R.string.more_conversations_will_come,Toast.LENGTH_SHORT).show();
            }
        }
        return HandleConversations.currentC;
    }

    /**
     * Decodes the image behind a content URI at reduced size in two passes. A bounds-only decode
     * reads its dimensions, and the sample size comes from whichever dimension differs more from
     * its target. The real decode follows, and the result is null if the path lookup or the decode
     * fails.
     */
    public static Bitmap resizeBitMapImage1(Uri photoUri, Context c,int targetWidth, int targetHeight) {
        Bitmap bitMapImage = null;
        try {
            String path = Process.getRealPathFromURI(c, photoUri);
            double sampleSize = 0;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // For a 4000 by 3000 (height by width) image and a 1000 by 1000 target, height differs
            // by 3000 and width by 2000. Height is therefore used: 4000 / 1000 = 4 in integer
            // division.
            Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);
            // The sample size is computed only when outHeight * outWidth * 2 reaches 1638. Below
            // that, sampleSize stays 0 and the image decodes at full size.
            if (options.outHeight * options.outWidth * 2 >= 1638) {
                sampleSize = scaleByHeight ? options.outHeight / targetHeight : options.outWidth / targetWidth;
                // Rounds the ratio down to a power of two: 4 stays 4, and 3 becomes 2. A ratio of
                // 0, for an image smaller than its target, gives log 0, negative infinity, and so
                // 0, which the decoder treats as no sampling. A zero target throws on the integer
                // division and ends in the outer catch.
                sampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize) / Math.log(2d)));
            }
            // The second decode reuses the same options object and returns pixels, with
            // inSampleSize set inside the loop.
            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[128];
            // Each decode that fails or runs out of memory doubles the sample size, from 1 when it
            // was 0, before trying again.
            while (true) {
                try {
                    options.inSampleSize = (int) sampleSize;

                    bitMapImage = BitmapFactory.decodeFile(path, options);
                    break;
                } catch (Exception | OutOfMemoryError ex) {
                    sampleSize = Math.max(sampleSize, 1) * 2;
                }
            }
            return bitMapImage;
        } catch (Exception ex) {
            return bitMapImage;
        }
    }

    /**
     * Reads the file path stored in the MediaStore data column for a content URI. The cursor is
     * closed in finally, whether the lookup returns or throws.
     */
    public static String getRealPathFromURI(Context context,Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Swaps the conversation image with a fade. The old image fades out first, and the new one is
     * loaded from link and faded in only when the fade-out ends, so the swap happens while the
     * view is hidden.
     */
    public static void transitionImg(final Home home, final String link){
        Animation fadeOut = AnimationUtils.loadAnimation(home, R.anim.image_inv);
        final Animation fadeIn = AnimationUtils.loadAnimation(home, R.anim.image_v);
        home.cimg.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Picasso.get().load(Uri.parse(link)).into(home.cimg);
                home.cimg.setVisibility(View.VISIBLE);
                home.cimg.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Plays the closing animations: the image fades out after a 2 s offset while the description
     * slides away at once. Each animation has its own end listener: one hides the description and
     * counts ends for ads, and the other clears the image.
     */
    static public void endC(final Home home){
        Animation fadeOut = AnimationUtils.loadAnimation(home, R.anim.conv_end);
        fadeOut.setStartOffset(2000);
        home.cimg.startAnimation(fadeOut);
        Animation cdesc = AnimationUtils.loadAnimation(home, R.anim.desc_off);
        home.cdets.startAnimation(cdesc);
        cdesc.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                home.cdets.setVisibility(View.INVISIBLE);
                // conversationEnds is a static counter that lasts for the whole process, so the
                // count carries over from one conversation to the next.
                conversationEnds++;
                // show an interstitial on every second conversation end
                if(conversationEnds%2==0) {
                    // The first interstitial source is preferred whenever it has an ad loaded, and
                    // the second is used only when it is set. Otherwise the turn is skipped with
                    // no retry, so the next chance comes two ends later.
                    if (home.fbin.isAdLoaded()) {

                        home.fbin.show();
                    } else if (home.iad != null) {
                        home.iad.show(home);
                    } else {
                        Log.d("Process", "The interstitial ad wasn't ready yet.");

                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The image is cleared only after its fade-out ends, so it stays visible while
                // fading.
                home.cimg.setImageBitmap(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Sets up a button from single reads under the GlobalDetails.server node. A newer version
     * number in vrs turns the button into an update button. Otherwise, if a tut value exists, the
     * button opens that link. A missing vrs value, a cancelled read or a missing tut value leaves
     * the button as it was.
     */
    public static void initData(final Context context, final Button button){
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The installed version code is captured here for use in the asynchronous callback.
            final int versionCode = pinfo.versionCode;
            ServerSide.dbRef.child(GlobalDetails.server).child("vrs").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        // The stored value is parsed as an integer, so it must be a plain number.
                        // For example, installed 12 against stored 13 shows the update button.
                        int latestVersion=Integer.parseInt(dataSnapshot.getValue().toString());
                        if(versionCode<latestVersion){
                            button.setText(R.string.update);
                            button.setBackgroundResource(R.drawable.blue_curve);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ralretec.realkitt_conversations&hl=en"));
                                    context.startActivity(intent);
                                }
                            });
                        }
                        else{
                            // The second read is made only when the app is up to date, so the
                            // update prompt takes precedence over the tutorial link.
                            ServerSide.dbRef.child(GlobalDetails.server).child("tut").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.exists()){
                                        button.setText(R.string.watch_latest);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                // The link is read from the captured snapshot at
                                                // click time.
                                                intent.setData(Uri.parse(dataSnapshot.getValue().toString()));
                                                context.startActivity(intent);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the app's own package isn't found; the button is left unchanged.
            e.printStackTrace();
        }


    }

    /**
     * Runs the opening sequence for conversation c. The description slides in and the start image
     * (simg) fades in, each after 2 s. When that fade ends, the image fades out after another 2 s
     * and is replaced by the main image (mimg). HandleConversations.currentC must already be set,
     * since the description text comes from it rather than from c.
     */
    public static void startC(final Home home, final Conversation c) {
        Animation fadeInStart = AnimationUtils.loadAnimation(home, R.anim.conv_start);
        // Kept hidden until the delayed fade-in actually starts, where the start listener shows
        // it, so the image doesn't appear during the 2 s offset.
        home.cimg.setVisibility(View.INVISIBLE);
        Animation cdesc = AnimationUtils.loadAnimation(home, R.anim.desc_comming);
        cdesc.setStartOffset(2000);
        home.cdets.setVisibility(View.VISIBLE);
        home.cdets.startAnimation(cdesc);
        home.cdets.setText(HandleConversations.currentC.dets);
        fadeInStart.setStartOffset(2000);
        home.cimg.startAnimation(fadeInStart);
        Picasso.get().load(Uri.parse(c.simg)).into(home.cimg);

        fadeInStart.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                home.cimg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                Animation fadeOut = AnimationUtils.loadAnimation(home, R.anim.conv_end);
                fadeOut.setStartOffset(2000);
                home.cimg.startAnimation(fadeOut);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        home.cimg.setVisibility(View.INVISIBLE);
                        final Animation fadeIn = AnimationUtils.loadAnimation(home, R.anim.fade_in);
                        // The view becomes visible only when the main image loads, and on an error
                        // it stays invisible. The fade-in below starts without waiting for the
                        // load.
                        Picasso.get().load(Uri.parse(c.mimg)).into(home.cimg, new Callback() {
                            @Override
                            public void onSuccess() {
                                home.cimg.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                        home.cimg.startAnimation(fadeIn);



                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
