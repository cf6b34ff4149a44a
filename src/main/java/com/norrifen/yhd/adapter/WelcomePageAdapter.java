/*
 * Feeds a ViewPager three welcome pages, all built up front in the constructor, one per drawable.
 * The page views themselves serve as the pager's item keys. Only the last page shows a button,
 * which opens LoginActiviy and closes the current activity.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.LoginActiviy;
import com.norrifen.yhd.activity.base.FrameActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomePageAdapter extends PagerAdapter {

    private Context context;
    private List<View> vList;

    public WelcomePageAdapter(Context context) {
        this.context = context;
        vList = new ArrayList<View>();
        vList.add(this.getWelcomePage(R.drawable.welcomepage1));
        vList.add(this.getWelcomePage(R.drawable.welcomepage2));
        vList.add(this.getWelcomePage(R.drawable.welcomepage3));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The prebuilt view is added at index 0 and returned as its own key, which
        // isViewFromObject accepts by reference equality.
        container.addView(vList.get(position), 0);
        return vList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view leaves the container but stays in vList, so when the pager instantiates that
        // page again it reuses the same view.
        View view = vList.get(position);
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return vList.size();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private View getWelcomePage(int id) {
        View view = View.inflate(context, R.layout.imageview_welcomeitem, null);
        ImageView iv = (ImageView) view.findViewById(R.id.welcome_item);
        iv.setImageResource(id);
        ImageView ivGo = (ImageView) view.findViewById(R.id.welcom_item_go);
        ivGo.setVisibility(View.GONE);
        // Only the third image shows the button. Its click casts context to FrameActivity, so the
        // adapter must be built with a FrameActivity for finish() to run.
        if (id == R.drawable.welcomepage3) {
            ivGo.setVisibility(View.VISIBLE);
            ivGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, LoginActiviy.class));
                    ((FrameActivity) context).finish();
                }
            });
        }
        return view;
    }

}
