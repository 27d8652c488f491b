package com.ralretec.realkitt_conversations;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.ralretec.realkitt_conversations.Internal.EpAdapter;
import com.ralretec.realkitt_conversations.Internal.Epi;
import com.ralretec.realkitt_conversations.Internal.GlobalDetails;
import com.ralretec.realkitt_conversations.Internal.KrAdapter;
import com.ralretec.realkitt_conversations.Internal.ServerSide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The seasons screen: pages the four seasons through KrAdapter, sells each one as the in-app
 * product kr1 to kr4, and pages a bought season's episodes through EpAdapter.
 */
public class KrEpis extends AppCompatActivity implements PurchasesUpdatedListener {
    public HashMap<String, SkuDetails> sdets = new HashMap<>();
    public String cur_se;
    public BillingClient billingClient;
    /** Each season's episodes under its key, kr1 to kr4. */
    HashMap<String, ArrayList<Epi>> epis = new HashMap<>();
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kr_epis);
        pager = findViewById(R.id.pager);

        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(Arrays.asList("kr1", "kr2", "kr3", "kr4"))
                            .setType(BillingClient.SkuType.INAPP).build();
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {
                            if (list != null) {
                                for (SkuDetails details : list) sdets.put(details.getSku(), details);
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        ServerSide.dbRef.child(GlobalDetails.server).child("krepis").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot season : dataSnapshot.getChildren()) {
                    ArrayList<Epi> list = new ArrayList<>();
                    for (DataSnapshot ep : season.child("epis").getChildren()) {
                        HashMap<String, Object> v = (HashMap<String, Object>) ep.getValue();
                        list.add(new Epi("" + v.get("img"), "" + v.get("title"), "" + v.get("desc"), "" + v.get("eid"), "" + v.get("url")));
                    }
                    epis.put(season.getKey(), list);
                }
                GlobalDetails.s1 = "" + dataSnapshot.child("kr1").child("img").getValue();
                GlobalDetails.s2 = "" + dataSnapshot.child("kr2").child("img").getValue();
                GlobalDetails.s3 = "" + dataSnapshot.child("kr3").child("img").getValue();
                GlobalDetails.s4 = "" + dataSnapshot.child("kr4").child("img").getValue();
                pager.setAdapter(new KrAdapter(epis, KrEpis.this));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * The store's answer to the billing flow that get_season launched for cur_se: bought or
     * already owned shows that season's episodes; any other answer unlocks nothing.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK && code != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) return;
        pager.setAdapter(new EpAdapter(epis.get(cur_se), this));
        if (purchases == null) return;
        for (Purchase purchase : purchases) {
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    }
                });
            }
        }
    }
}
