/*
 * Holds two lists of raw audio resource ids, filled once by static initializers: ec with 11
 * (ending_1 to ending_11) and sc with 9 (start_1 to start_9). stopStartConversation indexes sc by
 * start_clip or at random.
 */
package com.ralretec.realkitt_conversations.Internal;

import com.ralretec.realkitt_conversations.R;

import java.util.ArrayList;

public class Statics {
    public static ArrayList<Integer> ec=new ArrayList<>();
    public static ArrayList<Integer> sc=new ArrayList<>();
    static {
        ec.add(R.raw.ending_1);ec.add(R.raw.ending_2);ec.add(R.raw.ending_3);
        ec.add(R.raw.ending_4);ec.add(R.raw.ending_5);ec.add(R.raw.ending_6);
        ec.add(R.raw.ending_7);ec.add(R.raw.ending_8);ec.add(R.raw.ending_9);
        ec.add(R.raw.ending_10);ec.add(R.raw.ending_11);
    }
    static {
        sc.add(R.raw.start_1);sc.add(R.raw.start_2);sc.add(R.raw.start_3);
        sc.add(R.raw.start_4);sc.add(R.raw.start_5);sc.add(R.raw.start_6);
        sc.add(R.raw.start_7);sc.add(R.raw.start_8);sc.add(R.raw.start_9);
    }
}
