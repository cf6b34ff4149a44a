/*
 * Shows the introduction pages in a ViewPager with three indicator dots and opens the login screen
 * when the user drags past the last page. It reports the page as P_Initial to the analytics agent
 * while the screen is resumed.
 */
package com.norrifen.yhd.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.WelcomePageAdapter;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends FrameActivity {
	
	private ViewPager vp;
	private ImageView iv_view1, iv_view2, iv_view3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initViews();
		initListeners();
		bindData();
	}
	
	public void initViews() {
		// These views must be found before initListeners and bindData use vp.
		vp = (ViewPager) findViewById(R.id.instruction_vp);
		iv_view1 = (ImageView) findViewById(R.id.iv_view1);
		iv_view2 = (ImageView) findViewById(R.id.iv_view2);
		iv_view3 = (ImageView) findViewById(R.id.iv_view3);
	}
	
	public void initListeners() {
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private boolean isScrolled = false;
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			//arg0 .. 0, 1, 2
			@Override
			public void onPageSelected(int arg0) {
				// The first drawable marks the current page and the second marks the others.
				// Indexes outside 0 to 2 leave the dots unchanged.
				if (0 == arg0) {
					iv_view1.setImageResource(R.drawable.icon_oval55);
					iv_view2.setImageResource(R.drawable.icon_oval56);
					iv_view3.setImageResource(R.drawable.icon_oval56);
				} else if (1 == arg0) {
					iv_view1.setImageResource(R.drawable.icon_oval56);
					iv_view2.setImageResource(R.drawable.icon_oval55);
					iv_view3.setImageResource(R.drawable.icon_oval56);
				} else if (2 == arg0) {
					iv_view1.setImageResource(R.drawable.icon_oval56);
					iv_view2.setImageResource(R.drawable.icon_oval56);
					iv_view3.setImageResource(R.drawable.icon_oval55);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// isScrolled records whether the last drag actually moved to a page.
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					isScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					isScrolled = true;
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					// Example: on the last page, a drag against the edge goes from DRAGGING to
					// IDLE with no SETTLING, so isScrolled is still false and login opens.
					// Reaching that page by a swipe passes through SETTLING, so it does not.
					if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1 && !isScrolled) {
						
						intent2Activity(LoginActiviy.class, true);
					}
					isScrolled = true;
					break;
				}
				
			}
		});
	}
	
	public void bindData() {
		// The idle handler's getAdapter call relies on this adapter being set.
		vp.setAdapter(new WelcomePageAdapter(mContext));
	}
	
	@Override
	protected void onResume() {
		// The start and end calls are paired in onResume and onPause, so time is counted only
		// while the page is visible.
		MobclickAgent.onPageStart("P_Initial");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("P_Initial");
		super.onPause();
	}
}
