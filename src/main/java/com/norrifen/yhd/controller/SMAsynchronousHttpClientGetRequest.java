/*
 * Wraps SMAsynchronousHttpClient so callers get a request's outcome already sorted by the server's
 * JSON reply. get and post log the request, send it, parse the body and read its success flag and
 * error code. A success with error 0 goes to onSuccess, error 110 starts a fresh doctor login, and
 * error 111 signs the user out after a confirmation dialog. Other failures and parse errors go to
 * onNoSuccess, and transport failures go to onFailure. Only get resends the request with the new
 * session id after a 110 login.
 */
package com.norrifen.yhd.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.yhd.activity.LoginActiviy;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SMAsynchronousHttpClient;
import com.norrifen.yhd.utils.SMLog;
import com.norrifen.yhd.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class SMAsynchronousHttpClientGetRequest {

    /**
     * Error code of the latest reply; it is shared by all requests on this instance and
     * overwritten by each reply.
     */
    private int isMultiAccountLogIn;

    /**
     * Replaced on every get or post, so the callbacks of an earlier request on the same instance
     * use the most recent context.
     */
    private Context mContext;

    /**
     * @param context 上下文对象
     * @param url 请求网址
     * @param params 发起请求内容
     * @param callBack 返回结果
     */
    public void get(Context context, String url, final RequestParams params,
            final RequestCallBack callBack) {
        get(10000, context, url, params, callBack);
    }

    /**
     * @param timeout 请求超时时间
     * @param context 上下文对象
     * @param url 请求网址
     * @param params 发起请求内容
     * @param callBack 返回结果
     */
    public void get(final int timeout, Context context, final String url,
            final RequestParams params, final RequestCallBack callBack) {
        SMLog.i("请求网址---" + url + "?" + params.toString());
        mContext = context;
        SMAsynchronousHttpClient.get(timeout, mContext, url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                SMLog.i("get 返回结果---" + responseBody);
                try {
                    // Any parse error, including a missing error or success key, lands in the
                    // catch below, which passes the exception text to onNoSuccess.
                    JSONObject object = new JSONObject(responseBody);
                    isMultiAccountLogIn = object.getInt("error");
                    if (object.getBoolean("success")) {
                        if (callBack != null && isMultiAccountLogIn == 0) {
                            callBack.onSuccess(responseBody);
                        }
                    } else {
                        if (isMultiAccountLogIn == 110) {
                            // 重新登录后带新的sessionid重发请求
                            SMAsyncUtils.doctorLogin(mContext, new SMAsyncUtils.SMAsyncCallBack() {

                                @Override
                                public void doCallBack() {
                                    // The new session id goes into the same params object, and the
                                    // request is sent again with the original timeout, URL and
                                    // callback. A further 110 reply therefore starts another login
                                    // and resend.
                                    params.put("sessionid", LxPreferenceCenter.getInstance()
                                            .getDoctorSession(mContext));
                                    SMAsynchronousHttpClientGetRequest.this.get(timeout, mContext, url, params, callBack);
                                }
                            }, new SMAsyncUtils.SMAsyncCallBack() {

                                @Override
                                public void doCallBack() {
                                    // 重新登录失败，请求以 "error:110" 结束
                                    callBack.onNoSuccess("error:110");
                                }
                            });
                        } else if (isMultiAccountLogIn == 111) {
                            // 清除友盟账号
                            MobclickAgent.onProfileSignOff();
                            // 清除保存的登录密码
                            LxPreferenceCenter.getInstance().saveDoctorPassword(mContext,
                                    "");
                            // 确认后跳转到登录页面
                            new ConfirmDialog.Builder(mContext).setPositiveButton("确认",
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            // The login screen is started before exit() finishes
                                            // the activities registered with CustomApplication.
                                            mContext.startActivity(new Intent(mContext,
                                                    LoginActiviy.class));

                                            CustomApplication.getInstance().exit();
                                        }
                                    }).create().show();
                        } else {
                            // Any other error code is passed on with its number, e.g. error 5
                            // gives "error:5".
                            callBack.onNoSuccess("error:" + object.getInt("error"));
                        }
                    }
                } catch (Exception e) {
                    callBack.onNoSuccess(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header, String responseBody,
                    Throwable throwable) {
                SMLog.i("get 请求失败---" + throwable.toString());
                // Network or HTTP failure: the throwable from the client is passed on unchanged,
                // and no JSON is parsed.
                callBack.onFailure(throwable);
            }
        });
    }

    /**
     * @param context 上下文对象
     * @param url 请求网址
     * @param params 发起请求内容
     * @param callBack 返回结果
     */
    public void post(Context context, String url, final RequestParams params,
            final RequestCallBack callBack) {
        SMLog.i("请求网址---" + url + "?" + params.toString());
        mContext = context;
        SMAsynchronousHttpClient.post(mContext, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                SMLog.i("post 返回结果---" + responseBody);
                try {
                    JSONObject object = new JSONObject(responseBody);
                    isMultiAccountLogIn = object.getInt("error");
                    if (object.getBoolean("success")) {
                        if (callBack != null && isMultiAccountLogIn == 0) {
                            callBack.onSuccess(responseBody);
                        }
                    } else {
                        // Unlike get, post calls onNoSuccess("success: false") first for every
                        // unsuccessful reply, before the 110 and 111 handling. A 110 reply only
                        // logs in again and never resends the request.
                        callBack.onNoSuccess("success: "
                                + object.getBoolean("success"));
                        if (isMultiAccountLogIn == 110) {
                            SMAsyncUtils.doctorLogin(mContext, new SMAsyncUtils.SMAsyncCallBack() {

                                @Override
                                public void doCallBack() {
                                }
                            }, new SMAsyncUtils.SMAsyncCallBack() {

                                @Override
                                public void doCallBack() {
                                }
                            });
                        } else if (isMultiAccountLogIn == 111) {
                            // 清除友盟账号
                            MobclickAgent.onProfileSignOff();
                            // 清除保存的登录密码
                            LxPreferenceCenter.getInstance().saveDoctorPassword(mContext,
                                    "");
                            // 确认后跳转到登录页面
                            new ConfirmDialog.Builder(mContext).setPositiveButton("确认",
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            mContext.startActivity(new Intent(mContext,
                                                    LoginActiviy.class));

                                            CustomApplication.getInstance().exit();
                                        }
                                    }).create().show();
                        }
                    }
                } catch (Exception e) {
                    callBack.onNoSuccess(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header, String responseBody,
                    Throwable throwable) {
                SMLog.i("post 请求失败---" + throwable.toString());
                callBack.onFailure(throwable);
            }
        });
    }

    /**
     * @param context 上下文对象
     * @param mayInterruptIfRunning 是否中断
     */
    public void cancel(Context context, boolean mayInterruptIfRunning) {
        // Both get and post send through SMAsynchronousHttpClient, and cancelling is handed to it
        // with the same context and interrupt flag.
        SMAsynchronousHttpClient.cancle(context, mayInterruptIfRunning);
    }

    /**
     * A get call ends in at most one of these methods. A success reply with a nonzero error and
     * 111 end in none; a failed 110 relogin ends in onNoSuccess("error:110").
     */
    public interface RequestCallBack {

        /**
         * Receives the raw response body, unparsed, so the caller parses its fields again.
         */
        public void onSuccess(String s);

        /**
         * Receives a short description: "error:" plus the code, "success: false" from post, or an
         * exception's toString.
         */
        public void onNoSuccess(String s);

        /**
         * Receives the throwable from the HTTP layer when the request itself failed.
         */
        public void onFailure(Throwable throwable);
    }
}
