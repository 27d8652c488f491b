/*
 * Pager adapter for a season-purchase screen. Each page shows a season title, a cover image and a
 * button that starts a Play Billing purchase for that season. Titles and image URLs come from the
 * fixed four-entry ses list, while the page count comes from the size of the epis map. Each page
 * view is its own key object: instantiateItem adds it and destroyItem removes it.
 */
package com.ralretec.realkitt_conversations.Internal;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ralretec.realkitt_conversations.KrEpis;
import com.ralretec.realkitt_conversations.R;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class KrAdapter extends PagerAdapter {
    /**
     * Hosting screen; it supplies the SKU map and the billing client, and its cur_se field is set
     * when a purchase starts.
     */
    KrEpis context;
    HashMap<String, ArrayList<Epi>> epis;
    /**
     * One [title, image URL] pair per season, indexed by page position; the URLs are read from
     * GlobalDetails.s1 to s4 when the adapter is built.
     */
    ArrayList<ArrayList<String>> ses;
    LayoutInflater layoutInflater;

    public KrAdapter(HashMap<String, ArrayList<Epi>> epis, KrEpis context) {
        this.epis = epis;
        this.context = context;
        this.ses = new ArrayList<>();
        ArrayList<String> se1 = new ArrayList<>();
        se1.add("Knight Rider Season 1");
        se1.add(GlobalDetails.s1);
        ArrayList<String> se2 = new ArrayList<>();
        se2.add("Knight Rider Season 2");
        se2.add(GlobalDetails.s2);
        ArrayList<String> se3 = new ArrayList<>();
        se3.add("Knight Rider Season 3");
        se3.add(GlobalDetails.s3);
        ArrayList<String> se4 = new ArrayList<>();
        se4.add("Knight Rider Season 4");
        se4.add(GlobalDetails.s4);
        ses.add(se1);
        ses.add(se2);
        ses.add(se3);
        ses.add(se4);
    }

    @Override
    public int getCount() {
        return epis.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This works because instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.episodes, container, false);

        ImageView img = v.findViewById(R.id.img);
        TextView title = v.findViewById(R.id.title);
        ProgressBar ld_ep = v.findViewById(R.id.ld_ep);
        v.findViewById(R.id.get_season).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The assignment records the chosen SKU id on the screen before the lookup;
                    // position 0 gives "kr1". Any exception from the lookup or the billing launch
                    // is only printed.
                    SkuDetails sku = context.sdets.get(context.cur_se = "kr"+(position + 1));
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(sku)
                            .build();
                    context.billingClient.launchBillingFlow(context, flowParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The loading spinner is hidden whether the image loads or fails.
        Picasso.get().load(Uri.parse(ses.get(position).get(1))).into(img, new Callback() {
            @Override
            public void onSuccess() {
                ld_ep.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Exception e) {
                ld_ep.setVisibility(View.INVISIBLE);
            }
        });
        title.setText(ses.get(position).get(0));
        container.addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
