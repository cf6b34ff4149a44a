/*
 * Builds a plain-text share from a title and a link, opens the system chooser through the given
 * activity, and at once hands the caller a JSON object. Its "result" is "fail" only when no
 * activity could take the chooser. The result is reported when the chooser opens, not when the
 * user finishes sharing.
 */
package com.norrifen.yhd.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.SocialService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享：标题和链接交给系统的分享面板，结果 {"result":"success"|"fail"} 通过 ShareCallBack 交回页面。
 */
public class ShareController {

    /** 友盟社会化服务（stubs/ 里的替身），MainTabActivity 从它取 SSO 回调 */
    public static SocialService mController = new SocialService();

    private Activity activity;

    public interface ShareCallBack {
        void setDataToJS(Object o);
    }

    public ShareController(Activity activity) {
        this.activity = activity;
    }

    /**
     * 文字分享带不了网络图片，imgUrl 不用；标题或链接为 null 时略去
     */
    public void setShareContent(String title, String link, String imgUrl, ShareCallBack callBack) {
        // With title T and link L the text is "T\nL"; with one of them null it is just the other;
        // with both null it is empty.
        StringBuilder text = new StringBuilder();
        if (title != null) {
            text.append(title);
        }
        if (link != null) {
            text.append(text.length() > 0 ? "\n" : "").append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The subject is the title even when that is null.
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        String result = "success";
        try {
            activity.startActivity(Intent.createChooser(send, "分享到"));
        } catch (ActivityNotFoundException e) {
            result = "fail";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called in both outcomes, so callBack must not be null.
        callBack.setDataToJS(json);
    }

}
