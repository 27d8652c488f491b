/*
 * Feeds a ViewPager with one page per Epi in the list it was given. instantiateItem inflates the
 * episodes layout, sets the title and has Picasso load the img URL into the image. The page's
 * progress bar is hidden once the load ends, whether it succeeded or failed. The inflated view is
 * itself returned as the page's key, which is why isViewFromObject compares the view with the
 * object and destroyItem removes that object from the container.
 */
package com.ralretec.realkitt_conversations.Internal;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ralretec.realkitt_conversations.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EpAdapter extends PagerAdapter{

    List<Epi> epis;
    LayoutInflater layoutInflater;
    Context context;

    public EpAdapter(List<Epi> epis, Context mContext) {
        this.epis = epis;
        context = mContext;
    }

    @Override
    public int getCount() {
        // The list is kept by reference, so the count follows its current size.
        return epis.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater= LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.episodes,container,false);

        ImageView img= view.findViewById(R.id.img);
        TextView title= view.findViewById(R.id.title);
        ProgressBar progressBar = view.findViewById(R.id.ld_ep);

        Picasso.get().load(Uri.parse(epis.get(position).img)).into(img, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        title.setText(epis.get(position).title);

        container.addView(view,0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
