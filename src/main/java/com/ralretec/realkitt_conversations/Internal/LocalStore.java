/*
 * Caches one SharedPreferences and one shared Editor for a fixed private preferences file, each
 * created from the first Context passed in. Every caller gets the same Editor, so pending edits
 * from all callers are written together when any caller applies.
 */
package com.ralretec.realkitt_conversations.Internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

public class LocalStore {

    private static SharedPreferences spref;
    private static SharedPreferences.Editor editor;
    private static SQLiteDatabase sql;
    public static SharedPreferences.Editor getSEditor(Context context)
    {
        if(editor==null)
        {
            editor = context.getSharedPreferences("EExam.ralretec", Context.MODE_PRIVATE).edit();
        }
        return editor;
    }
    public static SharedPreferences getSPreference(Context context)
    {
        if(spref==null)
        {
            spref = context.getSharedPreferences("EExam.ralretec", Context.MODE_PRIVATE);
        }
        return spref;
    }
}
