/*
 * Process-wide static state that other classes read and write directly: the signed-in user's
 * details, the conversation position cur, cmode and smode, a shared SoundPool, flags and the
 * database root name.
 */
package com.ralretec.realkitt_conversations.Internal;

import android.media.SoundPool;

import com.ralretec.realkitt_conversations.Home;

public class GlobalDetails {
    public static String b64="YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static boolean noads;
    public static SoundPool soundPool;
    public static Home chome;
    public static int cur;
    public static String cmode,smode;
    public static String name,email,fid,img;
    public static String s1,s2,s3,s4;
    public static boolean c_choose;
    public static boolean eng;
    public static boolean ongoing;
    /**
     * Root of the app's paths in the database.
     */
    public static String server = "server_1";

}
