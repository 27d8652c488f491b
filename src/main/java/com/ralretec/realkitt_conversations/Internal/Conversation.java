package com.ralretec.realkitt_conversations.Internal;

import java.util.ArrayList;

/**
 * One scripted conversation as loaded by ConversationsData: the user's lines (my), the words
 * accepted for each line, KITT's reply clip for each line, and its images and start and end clips.
 */
public class Conversation {
    public String dets, mimg, kimg, simg;
    public int start_clip, end_clip, cid;
    public ArrayList<String> my;
    public ArrayList<String[]> accepts;
    public ArrayList<Integer> kitt;
}
