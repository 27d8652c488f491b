/*
 * Loads the conversation catalogue from the Firebase Realtime Database into three static lists the
 * rest of the app reads. loadConversations restores cmode, smode and cur from preferences. When
 * fid is set, it reads the user's server record, which may replace cur and fills the points label,
 * and then calls loadCs; without fid it shows a sign-in prompt and calls loadCs at once. loadCs
 * clears the lists and refills them from the "allcs" node under GlobalDetails.server, and cur
 * decides what goes into rand. addClips attaches audio resource ids by stored conversation id. The
 * lists stay empty until the asynchronous read answers.
 */
package com.ralretec.realkitt_conversations.Internal;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ralretec.realkitt_conversations.Home;
import com.ralretec.realkitt_conversations.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ConversationsData {
    /**
     * Every loaded conversation in key order, so after a load set.get(n).cid equals n.
     */
    public static ArrayList<Conversation>set = new ArrayList<>();
    /**
     * The first cur entries of set, using cur as it stood when loadCs ran; with cur 0 it stays
     * empty.
     */
    public static ArrayList<Conversation>rand = new ArrayList<>();
    /**
     * Conversations grouped by their "eid" value, with the group for eid e at index e; an eid with
     * no conversations gets an empty group.
     */
    public static ArrayList<ArrayList<Conversation>>allc = new ArrayList<>();

    /**
     * All members are static, so an instance carries no state.
     */
    public ConversationsData() {
    }


    /**
     * Restores the modes and cur from preferences, then loads the conversation list, after the
     * user's server record is read, or its read fails, if signed in.
     */
    public static  void loadConversations(final Home home){
        // Falls back to "story" and "exp" when nothing has been stored.
        GlobalDetails.cmode = LocalStore.getSPreference(home).getString("cmode","story");
        GlobalDetails.smode = LocalStore.getSPreference(home).getString("smode","exp");
        // cur is replaced only when a value was saved; otherwise it keeps whatever it already held
        // in memory.
        if(LocalStore.getSPreference(home).contains("cur"))
            GlobalDetails.cur = LocalStore.getSPreference(home).getInt("cur",0);

        // A non-null fid is what marks the user as signed in here.
        if(GlobalDetails.fid!=null){
            ServerSide.dbRef.child(GlobalDetails.server).child("users").child(GlobalDetails.fid)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A missing record leaves cur at its preference value and the points
                            // label untouched.
                            if(dataSnapshot.exists()) {
                                HashMap<String, Object> obj = (HashMap<String, Object>) dataSnapshot.getValue();
                                Log.w("ConversationsData",""+obj);
                                if (obj.get("currentC") != null) {
                                    // The server's value takes precedence over the stored
                                    // preference; a value that is not a plain integer makes
                                    // parseInt throw NumberFormatException.
                                    GlobalDetails.cur = Integer.parseInt(obj.get("currentC").toString());
                                }
                                // The label shows the raw server value followed by the localized
                                // points word.
                                if (obj.get("points") != null)
                                    home.points.setText(obj.get("points").toString() + " " + home.getString(R.string.points));

                            }

                            // Loading waits until here so that the cur used for rand and the
                            // progress bar is the server's.
                            loadCs(home);

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed read still loads, falling back to the cur restored from
                            // preferences.
                            loadCs(home);
                        }
                    });
        }else {
            // Not signed in: the user is asked to sign in, but loading does not wait for the
            // answer.
            AlertDialog.Builder alert = new AlertDialog.Builder(home);
            alert.setTitle(R.string.logging);
            alert.setIcon(R.drawable.googleg_standard_color_18);
            alert.setMessage(home.getString(R.string.please_logging));
            alert.setPositiveButton(home.getString(R.string.login), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    home.signIn();
                }
            });

            alert.setNegativeButton(home.getString(R.string.later), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(home, R.string.ok_but_to_save,Toast.LENGTH_SHORT).show();
                }
            });
            // Back presses and outside taps cannot close the prompt, so it ends only through one
            // of the two buttons.
            alert.setCancelable(false);
            alert.show();
            // Runs as soon as show() returns, before a button is picked, so conversations load for
            // a signed-out user either way.
            loadCs(home);
        }
    }

    /**
     * Rebuilds set, rand and allc from the "allcs" node. The lists are cleared synchronously but
     * refilled in the callback, so for a while after this returns they are empty, and a cancelled
     * read leaves them that way. homeActivity may be null, in which case the progress bar is not
     * touched.
     */
    public static void loadCs(final Home homeActivity) {

        rand.clear();
        allc.clear();
        set.clear();

        // The progress shows cur now; the maximum is set only after the children are counted.
        if(homeActivity!=null)
            homeActivity.pb.setProgress(GlobalDetails.cur);

        ServerSide.dbRef.child(GlobalDetails.server).child("allcs").orderByKey()
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing node leaves all three lists empty and the bar's maximum unchanged.
                if(snapshot.exists()){

                    // Position of the current child in key order; it becomes cid and is compared
                    // with cur.
                    int i=0;

                    for(DataSnapshot snap:snapshot.getChildren()){

                        HashMap<String,Object>values = (HashMap<String, Object>) snap.getValue();

                        Conversation c = new Conversation();
                        // String concatenation turns an absent field into the text "null" instead
                        // of a null reference.
                        c.dets= ""+values.get("dets");
                        c.mimg=""+values.get("mimg");
                        c.kimg=""+values.get("kimg");
                        c.simg=""+values.get("simg");

                        // A clip bound is parsed only when present and starting with a digit, e.g.
                        // "30" gives 30, while "-5" or "none" leaves the field at its default.
                        if(values.get("end_clip")!=null && Character.isDigit(values.get("end_clip").toString().charAt(0)))
                            c.end_clip= Integer.parseInt(values.get("end_clip").toString());
                        if(values.get("start_clip")!=null && Character.isDigit(values.get("start_clip").toString().charAt(0)))
                            c.start_clip= Integer.parseInt(values.get("start_clip").toString());

                        // the first entry of each list is skipped
                        c.my= (ArrayList<String>) values.get("ms");
                        c.my.remove(0);
                        // cid is the load position, not the stored "cid" field, which is used only
                        // to pick clips.
                        c.cid = i;

                        // Each entry is a comma-separated set of alternatives, e.g. "yes,sure"
                        // becomes {"yes", "sure"}.
                        ArrayList<String>accepts= (ArrayList<String>) values.get("accepts");
                        accepts.remove(0);
                        c.accepts = new ArrayList<>();
                        for(String accept:accepts){
                            c.accepts.add(accept.split(","));
                        }

                        // Starts empty so kitt is non-null even when addClips has no clips for
                        // this id.
                        c.kitt = new ArrayList<>();

                        // Uses the stored "cid" string, which is separate from c.cid.
                        addClips(values.get("cid").toString(),c);

                        set.add(c);

                        // With cur 3, the children at positions 0, 1 and 2 go into rand and later
                        // ones do not.
                        if(i<GlobalDetails.cur) {
                            rand.add(c);
                        }

                        i++;

                        // Children arrive in key order, not eid order, so a later child can still
                        // join an earlier group: with eids 1 then 0, group 1 is created first and
                        // the second child is appended to the filler group at 0.
                        int eid = Integer.parseInt( values.get("eid").toString());

                        // A new group lands at index eid; skipped eids get empty groups. With
                        // eids arriving as 0, 0, 1, groups land at 0 and 1.
                        if(allc.size()<=(eid)){
                            ArrayList<Conversation>group= new ArrayList<>();

                            group.add(c);

                            while(allc.size()<eid) allc.add(new ArrayList<Conversation>());

                            allc.add(group);
                        }else {
                            // An existing slot, including an empty filler, gets the conversation
                            // appended in arrival order.
                            allc.get(eid).add(c);
                        }
                    }


                    // The maximum is the number of children, so the bar reads cur out of all
                    // conversations.
                    if(homeActivity!=null)
                        homeActivity.pb.setMax((int)snapshot.getChildrenCount());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Sets c.kitt to a fresh list of raw audio resource ids chosen by cid, compared without regard
     * to case, keeping the order written below. An id with no branch here leaves c.kitt as it was,
     * which loadCs has set to an empty list.
     */
    public static void addClips(String cid, Conversation c) {

        if(cid.equalsIgnoreCase("1011")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.what_woudl_you_like_to_hear);
            c.kitt.add(R.raw.further_info_of_sylicon_valey);
            c.kitt.add(R.raw.no_reason_kitt_introduction);
            c.kitt.add(R.raw.im_not_quolified_to_overule_your_wishes);
            c.kitt.add(R.raw.as_you_mr_knight_put_autocruse_mode);
            c.kitt.add(R.raw.good_night);

        }else if(cid.equalsIgnoreCase("1021")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.irresponsible_behavoiur_leave_my_doors_open);
            c.kitt.add(R.raw.a_little_consideration_would_be_a_biginning);
            c.kitt.add(R.raw.if_it_werent_for_me_i_would_be_missing);
            c.kitt.add(R.raw.our_mission);
            // The last two clips here are also the last two of "1035"; one resource may appear in
            // several lists.
            c.kitt.add(R.raw.i_supposed_so_after_all_we_are_only_human);
            c.kitt.add(R.raw.it_was_just_a_thought);
        }else if(cid.equalsIgnoreCase("1031")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.slow_down_you_are_going_to_crash);
            c.kitt.add(R.raw.you_are_approching_a_dangerous_curve_amp3);
            c.kitt.add(R.raw.sorry_michael_that_makes_it_42_3_my_favour);
            c.kitt.add(R.raw.ahem);
            c.kitt.add(R.raw.really_why_is_that_the_young_lady);
            c.kitt.add(R.raw.really_michael_you_are_so_predictable);

        }else if(cid.equalsIgnoreCase("1032")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.but_what_about_her_vehicle);
            c.kitt.add(R.raw.what_do_you_mean_we);
            c.kitt.add(R.raw.did_i_hear_wrong_or_did_you_say_toe);
            c.kitt.add(R.raw.michael_im_not_designed_to_be_a_toe_truck);
            c.kitt.add(R.raw.michael);
        }else if(cid.equalsIgnoreCase("1033")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.i_have_some_alarming_news);
            c.kitt.add(R.raw.i_have_checked_my_circuits_my_alpha_is_malfunctioning);
            c.kitt.add(R.raw.michael_what_if_it_your_alpha_circute);
            c.kitt.add(R.raw.ok);
        }else if(cid.equalsIgnoreCase("1034")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.we_michale_i_think_i_have_a_great_attention_in_that);
            c.kitt.add(R.raw.michael_i_detect_a_certain_tone_in_your_voice);
            c.kitt.add(R.raw.the_one_way_that_you_come_up_with_a_brillient_idea);
            c.kitt.add(R.raw.yes_michael);
            // "button_snds" also ends the lists of "1044" and "1045".
            c.kitt.add(R.raw.button_snds);
        }else if(cid.equalsIgnoreCase("1035")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.i_hate_to_bring_it_up_but_we_have_a_mission);
            c.kitt.add(R.raw.i_know_thats_what_worry_me);
            c.kitt.add(R.raw.sorry_the_alpha_circute_took_the_radio_too);
            c.kitt.add(R.raw.i_doubt_that_i_forget_it);
            c.kitt.add(R.raw.i_supposed_so_after_all_we_are_only_human);
            c.kitt.add(R.raw.it_was_just_a_thought);
        }else if(cid.equalsIgnoreCase("1041")){

            c.kitt = new ArrayList<>();

            // At twelve clips, "1041" has the longest list here; the lengths differ from id to id.
            c.kitt.add(R.raw.oklahoma_has_two_double_vowels_and_consenet);
            c.kitt.add(R.raw.yes_game);
            c.kitt.add(R.raw.it_was_your_idea_to_play);
            c.kitt.add(R.raw.what_s_vacation);
            c.kitt.add(R.raw.i_see_but_to_what_purpose);
            c.kitt.add(R.raw.what_does_relax_mean);
            c.kitt.add(R.raw.ohh_how_very_unproductive);
            c.kitt.add(R.raw.why_what_happen_when_you_get_to_the_top);
            c.kitt.add(R.raw.then_why_clib_it);
            c.kitt.add(R.raw.well_tha_makes_lot_of_sense_about_word_game);
            c.kitt.add(R.raw.not_really_after_the_word_game_dont_get_yourself_injured);
            c.kitt.add(R.raw.of_course_i_care_afterall_i_was_programmed);
        }else if(cid.equalsIgnoreCase("1042")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.considerable_risk_fact_operation);
            c.kitt.add(R.raw.pre_program_me_dont_return);
            c.kitt.add(R.raw.what_should_i_do_while_you_gone);
            c.kitt.add(R.raw.opening_the_hood);
        }else if(cid.equalsIgnoreCase("1043")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.impaunded_michael_just_like_you);
            c.kitt.add(R.raw.of_course_want_meto_com_you_get_you_out);
            c.kitt.add(R.raw.are_you_quit_sure);
            c.kitt.add(R.raw.are_we_still_on_vacation);
        }else if(cid.equalsIgnoreCase("1044")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.are_you_sure);
            c.kitt.add(R.raw.it_would_be_a_problem);
            c.kitt.add(R.raw.you_are_the_driver_but_i_prefer);
            c.kitt.add(R.raw.button_snds);
        }else if(cid.equalsIgnoreCase("1045")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.would_you_care_to_share_it_with_me);
            c.kitt.add(R.raw.if_that_a_problem_it_self_solvingis_th);
            c.kitt.add(R.raw.like_why_do_we_care_who_wins);
            c.kitt.add(R.raw.yes_i_see_it_could_make_a_difference);
            c.kitt.add(R.raw.i_thought_i_would_like_you_to_try_it_first);
            c.kitt.add(R.raw.button_snds);
        }



        else if(cid.equalsIgnoreCase("1051")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.do_you_know_why_mr_miles_has_sent_us);
            c.kitt.add(R.raw.brief_you);
            c.kitt.add(R.raw.thank_you_1_5);
            c.kitt.add(R.raw.wrong_its_just_my_circuits_function_better);
            c.kitt.add(R.raw.yes_michael_1_5);
            c.kitt.add(R.raw.keep_driving_audio);
        }else if(cid.equalsIgnoreCase("1052")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.how_did_it_go_michael);
            c.kitt.add(R.raw.meaning);
            c.kitt.add(R.raw.you_must_be_jorking_i_can_bearly);
            c.kitt.add(R.raw.there_is_also_miltitute_of_more_advances);
            c.kitt.add(R.raw.ohh);
            c.kitt.add(R.raw.keep_driving_audio);
        }else if(cid.equalsIgnoreCase("1053")){

            c.kitt = new ArrayList<>();

            // "1053" has only two clips, the shortest list here.
            c.kitt.add(R.raw.i_am_yours_to_command_michael_anything_you_can);
            c.kitt.add(R.raw.modesty_is_state_of_mind_i_only_deal_with_facts);
        }else if(cid.equalsIgnoreCase("1054")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.i_must_confess_i_has_dificult_time_to_compute);
            c.kitt.add(R.raw.on_a_mathamatical_bases_these_stunt_called);
            c.kitt.add(R.raw.then_what_is_the_point);
            c.kitt.add(R.raw.i_see_if_our_object_to_save_this);
            c.kitt.add(R.raw.what_else_would_it_be);
            c.kitt.add(R.raw.how_would_i_know_you_are_talking_show_business);
            c.kitt.add(R.raw.what_michael);
            c.kitt.add(R.raw.of_course_i_do_but_you_are_the_best_judge);
        }else if(cid.equalsIgnoreCase("1055")){

            c.kitt = new ArrayList<>();

            c.kitt.add(R.raw.really_michael_is_all_these_garishness_really_nessasary);
            c.kitt.add(R.raw.really_but_still_i_dont_know_how_these_stars_enhance);
            c.kitt.add(R.raw.then_exactly_what_is_the_point);
            c.kitt.add(R.raw.very_weak_reasaning);
            c.kitt.add(R.raw.keep_pasting_please);
        }


    }

}
