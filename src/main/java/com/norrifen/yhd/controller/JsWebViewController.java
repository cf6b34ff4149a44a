/*
 * Connects a web page in a WebView to native code through a JavaScript bridge. The constructor
 * enables JavaScript, installs MyWebViewClient, blocks the back key and long press, then loads the
 * URL. Each named bridge handler turns a page request into a message code, carrying the page's
 * data as the message object, and posts it to mHandler. The handler's switch then does the native
 * step: hiding or showing the tab bar, sharing, closing the page, logging out, going home, logging
 * in again or fetching a patient's blood sugar target. Results such as a share outcome or a new
 * session id go back to the page through webViewClient.callHandler.
 */
package com.norrifen.yhd.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.LoginActiviy;
import com.norrifen.yhd.activity.MainTabActivity;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;
import com.norrifen.yhd.view.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsWebViewController {

    private WebView webView;

    private Activity activity;

    private WVJBWebViewClient webViewClient;

    private Dialog mDialogLoading;

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs this
     * controller. Every case below runs there, whatever thread the bridge calls its handlers on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Codes 0 and 1 come from webviewlayoutHandler: 0 means the page asked for
                    // full screen, so the tab bar is hidden, and 1 shows it again.
                    MainTabActivity.showHiddenTabHost(false);
                    break;
                case 1:
                    MainTabActivity.showHiddenTabHost(true);
                    break;
                /** 分享 */
                case 3:
                    // The cast needs the share request's data to arrive as a JSONObject. The link
                    // field is what gets passed on as the share content.
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject != null) {
                        String title = null;
                        String content = null;
                        String image = null;
                        // A missing key stays null, and the fields the page did send are still
                        // read and shared.
                        try {
                            title = jsonObject.has("title") ? jsonObject.getString("title") : null;
                            content = jsonObject.has("link") ? jsonObject.getString("link") : null;
                            image = jsonObject.has("imgUrl") ? jsonObject.getString("imgUrl") : null;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // When sharing ends, ShareController hands its result to setDataToJS. That
                        // sends it back to the page under the same shareHandler name, and the
                        // page's reply is only logged.
                        ShareController s = new ShareController(activity);
                        s.setShareContent(title, content, image, new ShareController.ShareCallBack() {
                            @Override
                            public void setDataToJS(Object o) {
                                Log.i("webView", "call data:" + o);
                                webViewClient.callHandler("shareHandler", o,
                                        new WVJBWebViewClient.WVJBResponseCallback() {
                                            @Override
                                            public void callback(Object data) {
                                                Log.i("webView", "rev data:" + data);
                                            }
                                        });
                            }
                        });
                    }
                    break;
                /** 关闭当前页面 */
                case 5:
                    activity.finish();
                    break;
                /** 退出程序 */
                case 9:
                    // 清除保存的登录密码
                    LxPreferenceCenter.getInstance().saveDoctorPassword(activity, "");
                    // 确认后跳转到登录页面
                    new ConfirmDialog.Builder(activity)
                            .setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The saved password was already cleared before the dialog was
                                    // shown, so it is gone even if the dialog is never confirmed.
                                    // On confirm the login screen is started, then exit() finishes
                                    // every activity registered with CustomApplication.
                                    activity.startActivity(new Intent(activity, LoginActiviy.class));
                                    CustomApplication.getInstance().exit();
                                }
                            }).create().show();
                    break;
                /** 和当前患者的医患关系已不存在 跳转到程序首页 */
                case 10:
                    // The main tab screen is started before this page finishes. The toast can
                    // still use the activity as context after finish(), which only schedules the
                    // close.
                    activity.startActivity(new Intent(activity, MainTabActivity.class));
                    activity.finish();
                    Toast.makeText(activity, "医患关系已不存在！", Toast.LENGTH_SHORT).show();
                    break;
                /** 重新登录 */
                case 11:
                    // The dialog is shown only if it exists and is not already up, so a second
                    // relogin request while one runs leaves it as it is.
                    if (mDialogLoading != null && !mDialogLoading.isShowing()) {
                        mDialogLoading.show();
                    }
                    // The first callback hides the dialog and sends the session id now stored in
                    // LxPreferenceCenter to the page as newSessionid through loginAgainHandler.
                    // The second only hides the dialog, so the page gets no reply in that case.
                    SMAsyncUtils.doctorLogin(activity, new SMAsyncUtils.SMAsyncCallBack() {

                        @Override
                        public void doCallBack() {
                            if (mDialogLoading != null && mDialogLoading.isShowing()) {
                                mDialogLoading.dismiss();
                            }
                            JSONObject json = new JSONObject();
                            try {
                                json.put("newSessionid", LxPreferenceCenter.getInstance().getDoctorSession(activity));
                                webViewClient.callHandler("loginAgainHandler", json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new SMAsyncUtils.SMAsyncCallBack() {

                        @Override
                        public void doCallBack() {
                            if (mDialogLoading != null && mDialogLoading.isShowing()) {
                                mDialogLoading.dismiss();
                            }
                        }
                    });
                    break;

                /** 调取患者最新血糖值目标 */
                case 12:

                    JSONObject jsonObject1 = (JSONObject) msg.obj;
                    if (jsonObject1 != null) {
                        String patientId = null;

                        try {
                            // getString throws when patientId is missing, which leaves it null. A
                            // null or empty id skips the request, and the target is fetched with
                            // no callbacks, so nothing is reported back to the page.
                            patientId = jsonObject1.getString("patientId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (patientId != null && !"".equals(patientId)) {
                            SMAsyncUtils.getPatientBgTarget(activity, patientId, null, null);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    // JS交互时的webview操作
    public JsWebViewController(WebView webView, Activity activity, String url) {
        this.webView = webView;
        this.activity = activity;
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebChromeClient(new WebChromeClient());
        webViewClient = new MyWebViewClient(webView);
        webViewClient.enableLogging();
        this.webView.setWebViewClient(webViewClient);
        // Built once here and reused by every relogin request in case 11.
        mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(activity,
                activity.getResources().getString(R.string.data_loading));

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 拦截返回键
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Returning true consumes the back key while the WebView has focus, so neither
                    // page history nor the activity reacts. The page has to close itself through
                    // closewebviewHandler.
                    return true;
                }
                return false;
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press stops the WebView's default long-press behaviour, such
                // as text selection.
                return true;
            }
        });

        // Loaded last, after the client and its handlers are installed, so the page's first bridge
        // calls find them registered.
        webView.loadUrl(url);
    }

    /**
     * An inner, non-static class, so every handler can post to the outer mHandler. Handlers only
     * turn a request into a message and leave all UI work to the switch above.
     */
    class MyWebViewClient extends WVJBWebViewClient {

        public MyWebViewClient(WebView webView) {
            super(webView, new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                }
            });
            this.enableLogging();
            this.registerHandler("shareHandler", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    Message message = mHandler.obtainMessage();
                    message.what = 3;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            });
            this.registerHandler("sideslipHandler", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    // The only handler that answers the page at once, replying "ok" before posting
                    // code 2.
                    jsCallback.callback("ok");
                    mHandler.sendEmptyMessage(2);
                }
            });
            this.registerHandler("payHandler", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    Message message = mHandler.obtainMessage();
                    message.what = 4;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            });
            this.registerHandler("closewebviewHandler", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    mHandler.sendEmptyMessage(5);
                }
            });

            this.registerHandler("openwebviewHandler", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    Message message = mHandler.obtainMessage();
                    message.what = 6;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            });

            this.registerHandler("webviewlayoutHandler", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    // A missing or unreadable fullScreen leaves it false. For example {} gives
                    // code 1 and the tab bar stays visible, while {"fullScreen":true} gives code 0
                    // and hides it.
                    JSONObject jsonObject = (JSONObject) data;
                    Boolean fullScreen = false;
                    try {
                        fullScreen = jsonObject.getBoolean("fullScreen");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (fullScreen) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
            this.registerHandler("reloadnewmessageHandler", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    mHandler.sendEmptyMessage(7);
                }
            });
            this.registerHandler("monitoringProgramEditedHandler", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    mHandler.sendEmptyMessage(8);
                }
            });
            this.registerHandler("forceQuitAppHandler", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    Message message = mHandler.obtainMessage();
                    message.what = 9;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            });
            this.registerHandler("deletedPatientHandler", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    Message message = mHandler.obtainMessage();
                    message.what = 10;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            });
            this.registerHandler("loginAgainHandler", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    Message message = mHandler.obtainMessage();
                    message.what = 11;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            });

            this.registerHandler("updateSugarTargetHandler", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback jsCallback) {
                    Message message = mHandler.obtainMessage();
                    // Code 12's case reads patientId from this data.
                    message.what = 12;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

}
