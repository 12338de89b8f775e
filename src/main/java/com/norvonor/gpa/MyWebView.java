package com.norvonor.gpa;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norvonor.utils.jsbridge.BridgeHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's WebView. The page calls a registered handler through the JavaScript interface
 * DfBridge: DfBridge.call(handlerName, jsonData, callbackName); each answer is passed to the
 * page's function callbackName as a JSON object.
 */
public class MyWebView extends WebView {
    public static final String INTERFACE_NAME = "DfBridge";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), INTERFACE_NAME);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public class Bridge {
        /**
         * Runs the handler on the main thread; an unknown handler name is ignored.
         */
        @JavascriptInterface
        public void call(String handlerName, String data, String callbackName) {
            mainHandler.post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler != null) {
                    handler.handle(data, answer -> evaluateJavascript(callbackName + "(" + answer + ")", null));
                }
            });
        }
    }
}
