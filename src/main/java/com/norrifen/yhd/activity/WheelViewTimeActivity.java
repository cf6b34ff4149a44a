/*
 * Shows an hour wheel (0 to 23) and a minute wheel (0 to 59) for picking a time, which can be
 * preset from an "HH:mm" intent extra, and returns the choice as a zero-padded "HH:mm" string.
 * onCreate calls initVariables, initViews, initListeners and bindData in that order. The adapters
 * are built before the views exist, the listeners need the views, and bindData attaches the
 * adapters and applies the preset. Change and scroll-end listeners on each wheel re-size the item
 * texts so the selected value shows larger than the rest.
 */
package com.norrifen.yhd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.AbstractWheelTextAdapter;
import com.norrifen.yhd.wheelview.OnWheelChangedListener;
import com.norrifen.yhd.wheelview.OnWheelScrollListener;
import com.norrifen.yhd.wheelview.WheelView;

import java.util.ArrayList;

public class WheelViewTimeActivity extends FrameActivity implements View.OnClickListener {
    private TextView btnSure;

    private TextView btnCancel;

    private WheelView wvHour;
    private WheelView wvMin;

    /**
     * Used as each adapter's starting index and, when a preset is parsed, as the wheel's current
     * item; they stay 0 when there is no valid preset.
     */
    private int mHour = 0;
    private int mMin = 0;

    /**
     * 指定的时间
     */
    private String time;

    private TimeTextAdapter adaHour;
    private TimeTextAdapter adaMin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_wheelview_time);
        initVariables();
        initViews();
        initListeners();
        bindData();
    }

    @Override
    public void initVariables() 
    {
            time = getIntent().getStringExtra("time");

           // Only a 5-character value is parsed, read as two digits, a separator and two digits:
           // "09:30" gives mHour 9 and mMin 30. The separator character is skipped and never
           // checked.
           if (null != time && 5 == time.length())
           {
               mHour = Integer.parseInt(time.substring(0, 2));
               mMin = Integer.parseInt(time.substring(3, 5));
           }


            // Both ranges start at 0, so an item's index equals the number it shows. bindData and
            // getConfirmNumber rely on this to use hours and minutes directly as wheel indexes.
            adaHour = new WheelViewTimeActivity.TimeTextAdapter(WheelViewTimeActivity.this, mHour, 0,23);
            adaMin = new WheelViewTimeActivity.TimeTextAdapter(WheelViewTimeActivity.this, mMin, 0,59);
    }

    @Override
    public void initViews() 
    {
        wvHour = (WheelView) findViewById(R.id.wv_address_province1);
        wvMin = (WheelView) findViewById(R.id.wv_address_province2);
        
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure2);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);

        wvHour.setVisibleItems(3);
        wvMin.setVisibleItems(3);
    }

    @Override
    public void initListeners() 
    {
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // 注册小时滚轮的监听
        wvHour.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Looks up the text at the wheel's new current item and enlarges the matching
                // views; onScrollingFinished repeats this once the wheel settles.
                setTextviewSize((String) adaHour.getItemText(wheel.getCurrentItem()), adaHour);
            }
        });

        wvHour.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                setTextviewSize((String) adaHour.getItemText(wheel.getCurrentItem()), adaHour);
            }
        });

        // 注册分钟滚轮的监听
        wvMin.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setTextviewSize((String) adaMin.getItemText(wheel.getCurrentItem()), adaMin);
            }
        });

        wvMin.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                setTextviewSize((String) adaMin.getItemText(wheel.getCurrentItem()), adaMin);
            }
        });
    }

    @Override
    public void bindData() 
    {
        wvHour.setViewAdapter(adaHour);
        wvMin.setViewAdapter(adaMin);

        // Same check as in initVariables, so the wheels are positioned only when a preset was
        // parsed; otherwise they keep the adapters' starting index of 0.
        if (null != time && 5 == time.length())
        {
            wvHour.setCurrentItem(mHour);
            wvMin.setCurrentItem(mMin);
        }
    }

    /**
     * 时间滚轮的适配器
     */
    private class TimeTextAdapter extends AbstractWheelTextAdapter 
    {
        /**
         * 当前的list
         */
        ArrayList<String> list = new ArrayList<String>();

        /**
         * 以min到max的数字作为滚轮项
         * 
         * @param context
         */
        protected TimeTextAdapter(Context context, int currentIndex, int min, int max) 
        {
            // The 24 and 14 passed here are the same sizes setTextviewSize applies to selected and
            // unselected items.
            super(context, R.layout.item_birth_year, 0, currentIndex, 24, 14);
            setItemTextResource(R.id.tempValue);

            // 添加时间控件
            for (int temp = min; temp <= max; ++temp)
            {
                // Values are stored without padding, so a wheel shows "5" rather than "05";
                // padding is added only in getConfirmNumber.
                list.add(temp + "");
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index) + "";
        }
    }

    @Override
    public void onClick(View view) 
    {
        switch (view.getId()) 
        {
        case R.id.btn_myinfo_sure2:
            // 返回数据
            Intent intent = getIntent();
            // The result goes into the intent that started this activity and is returned with
            // result code 2; the cancel button finishes without setting a result.
            intent.putExtra("time", getConfirmNumber());
            setResult(2, intent);
            // 释放当前界面
            finish();
            break;
            
        case R.id.btn_myinfo_cancel:
            finish();
            break;

        default:
            break;
        }

    }

    /**
     * 设置当前控件的字体大小
     * 
     * @param curriteItemText
     * @param adapter
     */
    public void setTextviewSize(String curriteItemText, TimeTextAdapter adapter) {
        // Compares each adapter view's text with the selected item's text. Each number appears
        // once in the adapter's list, so only views showing the selected number get size 24 and
        // all others get 14.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(24);
            } else {
                textvew.setTextSize(14);
            }
        }
    }

    /**
     * 得到当前确认的时间 格式(时:分,不足两位的前方自动补零)
     * @return
     */
    private String getConfirmNumber() {
        // Turns wheel indexes into values, which is exact because both ranges start at 0: hour
        // index 7 and minute index 5 give "07:05", while 14 and 30 give "14:30".
        String strHour;
        if(wvHour.getCurrentItem() < 10)
        {
            strHour = "0"+wvHour.getCurrentItem();
        }else{
            strHour = wvHour.getCurrentItem()+"";
        }

        String strMin;
        if(wvMin.getCurrentItem() < 10)
        {
            strMin = "0"+wvMin.getCurrentItem();
        }else{
            strMin = wvMin.getCurrentItem()+"";
        }
        return strHour +":"+strMin;
    }
}
