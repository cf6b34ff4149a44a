/*
 * Runs the Java end of a message bridge with the page in a WebView. Messages from callHandler wait
 * in startupMessageQueue until the first onPageFinished injects the bridge script, and after that
 * they go out at once through loadUrl. Incoming batches arrive as intercepted navigations:
 * shouldOverrideUrlLoading decodes them, flushMessageQueue parses them and handleMessage routes
 * each one to a named handler, the default handler or a pending response callback keyed by id. The
 * maps and counters have no locking and are driven from WebView callbacks and loadUrl, so calls
 * belong on the UI thread.
 */
package com.norrifen.yhd.controller;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JS与Java的消息桥。页面加载完后注入一小段脚本（window.WebViewJavascriptBridge），页面用它
 * registerHandler / callHandler / send；脚本把待发消息排队，再让一个隐藏的 iframe 打开
 * wvjbscheme://__WVJB_QUEUE_MESSAGE__/<encodeURIComponent(消息数组JSON)>，
 * shouldOverrideUrlLoading 截下这个地址交给 flushMessageQueue。
 * 消息：调用 {handlerName, data, callbackId}，回复 {responseId, responseData}；
 * data 为对象时交给处理器的是 JSONObject。Java 发往页面的消息用 loadUrl("javascript:...")。
 */
public class WVJBWebViewClient extends WebViewClient {

    private static final String TAG = "WVJB";

    /**
     * Matched case-insensitively at the start of a URL; everything after it is the percent-encoded
     * message array.
     */
    private static final String QUEUE_URL = "wvjbscheme://__WVJB_QUEUE_MESSAGE__/";

    /** 注入页面的桥脚本 */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},queue=[],uid=0,pending=false,defaultHandler=null;"
            + "function flush(){pending=false;if(!queue.length){return;}"
            + "var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + QUEUE_URL + "'+encodeURIComponent(JSON.stringify(queue));queue=[];"
            + "document.documentElement.appendChild(f);"
            + "setTimeout(function(){f.parentNode.removeChild(f);},1000);}"
            + "function post(m,cb){if(cb){var id='js_cb_'+(++uid);callbacks[id]=cb;m.callbackId=id;}"
            + "queue.push(m);if(!pending){pending=true;setTimeout(flush,0);}}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;},"
            + "send:function(d,cb){post({data:d},cb);},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){post({handlerName:n,data:d},cb);},"
            + "_handleMessageFromJava:function(m){"
            + "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];if(c){c(m.responseData);}return;}"
            + "var r=m.callbackId?function(d){post({responseId:m.callbackId,responseData:d});}:function(){};"
            + "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;if(h){h(m.data,r);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    protected WebView webView;

    /**
     * Handles messages that carry no handlerName, such as the page's send. When it is null those
     * messages are logged and dropped.
     */
    private WVJBHandler messageHandler;

    /**
     * Keyed by name; registering the same name again replaces the earlier handler.
     */
    private Map<String, WVJBHandler> messageHandlers = new HashMap<String, WVJBHandler>();

    /**
     * Replies still pending for callHandler calls. An entry is removed at its first reply, so a
     * second reply with the same id is ignored.
     */
    private Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<String, WVJBResponseCallback>();

    /** 页面注入脚本前发出的消息先存在这里，注入后再发 */
    private List<JSONObject> startupMessageQueue = new ArrayList<JSONObject>();

    /**
     * Only ever incremented, giving "java_cb_1", "java_cb_2" and so on; the "java_cb_" prefix
     * keeps these apart from the script's "js_cb_" ids.
     */
    private long uniqueId = 0;

    /**
     * Off by default; enableLogging turns it on and nothing turns it off.
     */
    private boolean logging = false;

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback jsCallback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
        this.webView = webView;
        this.messageHandler = messageHandler;
    }

    public void enableLogging() {
        logging = true;
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, WVJBResponseCallback responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            // put with a null value would drop the key, so JSONObject.NULL keeps "data":null in
            // the message.
            message.put("data", data == null ? JSONObject.NULL : data);
            if (responseCallback != null) {
                // The first call with a callback gets "java_cb_1", and the page echoes this back
                // as responseId.
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        queueMessage(message);
    }

    private void queueMessage(JSONObject message) {
        // Non-null until the first onPageFinished; after that, null means the script is in the
        // page and messages can go straight out.
        if (startupMessageQueue != null) {
            startupMessageQueue.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        log("SEND", message);
        // JSON 只在字符串里可能有 %，写成 \u0025，免得 javascript: 地址被按百分号解码
        String json = message.toString().replace("%", "\\u0025")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        // U+2028 and U+2029 are escaped on the line above because JSON allows them raw but
        // JavaScript reads them as line terminators inside string literals. The JSON is passed as
        // a literal argument, so {"handlerName":"x"} becomes a call to
        // _handleMessageFromJava({"handlerName":"x"}).
        webView.loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromJava(" + json + ");");
    }

    /**
     * 处理页面发来的消息：一条消息的JSON对象，或多条组成的JSON数组
     */
    public void flushMessageQueue(String messageQueueString) {
        try {
            // nextValue takes either an array or a single object, so "[{...},{...}]" yields two
            // messages.
            Object parsed = new JSONTokener(messageQueueString).nextValue();
            JSONArray messages;
            if (parsed instanceof JSONArray) {
                messages = (JSONArray) parsed;
            } else {
                // A single value is wrapped so one loop serves both cases. A value that is not an
                // object makes getJSONObject throw, which is caught below.
                messages = new JSONArray().put(parsed);
            }
            for (int i = 0; i < messages.length(); i++) {
                // The catch is outside the loop, so a bad element stops the rest of its batch.
                handleMessage(messages.getJSONObject(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad message: " + messageQueueString, e);
        }
    }

    private void handleMessage(JSONObject message) {
        log("RCVD", message);
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            // Removed on first use, so each id is answered at most once.
            WVJBResponseCallback responseCallback = responseCallbacks.remove(responseId);
            if (responseCallback != null) {
                responseCallback.callback(toJava(message.opt("responseData")));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        // Made for every incoming call so a handler can always reply; when the page sent no
        // callbackId, replying does nothing.
        WVJBResponseCallback responseCallback = new WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data == null ? JSONObject.NULL : data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Goes through queueMessage, so a reply made before the first page load waits in
                // the startup queue.
                queueMessage(response);
            }
        };
        String handlerName = message.optString("handlerName", null);
        // No handlerName selects the default messageHandler. An unknown name finds no handler, so
        // the message is logged and dropped and the page gets no reply.
        WVJBHandler handler = handlerName == null ? messageHandler : messageHandlers.get(handlerName);
        if (handler == null) {
            Log.w(TAG, "no handler for message: " + message);
            return;
        }
        handler.request(toJava(message.opt("data")), responseCallback);
    }

    /**
     * Turns JSONObject.NULL into null so handlers see plain null; objects and arrays arrive as the
     * parsed JSONObject or JSONArray.
     */
    private static Object toJava(Object value) {
        return value == JSONObject.NULL ? null : value;
    }

    private void log(String action, Object message) {
        if (logging) {
            Log.i(TAG, action + ": " + message);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // 注入桥脚本，再发出之前排队的消息
        view.loadUrl("javascript:" + BRIDGE_JS);
        // Only the first finished page drains the queue. Later pages get the script again, and it
        // returns early if the bridge is already there.
        if (startupMessageQueue != null) {
            List<JSONObject> queue = startupMessageQueue;
            // Cleared before dispatching so a message queued during the loop goes straight out
            // instead of into the list being drained.
            startupMessageQueue = null;
            for (JSONObject message : queue) {
                dispatchMessage(message);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.regionMatches(true, 0, QUEUE_URL, 0, QUEUE_URL.length())) {
            String messages;
            try {
                // Reverses the script's encodeURIComponent. URLDecoder turns '+' into a space, but
                // encodeURIComponent writes a literal plus as %2B, so pluses survive.
                messages = URLDecoder.decode(url.substring(QUEUE_URL.length()), "UTF-8");
            } catch (Exception e) {
                Log.e(TAG, "bad message url: " + url, e);
                // True consumes the navigation even when decoding fails, so the WebView never
                // tries to load the bridge scheme.
                return true;
            }
            flushMessageQueue(messages);
            return true;
        }
        // Any other URL gets the default handling.
        return super.shouldOverrideUrlLoading(view, url);
    }

}
