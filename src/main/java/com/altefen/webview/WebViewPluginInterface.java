/*
 * Receives window.Unity.call(str) from page JavaScript and forwards str to Unity.
 */
package com.altefen.webview;

import android.webkit.JavascriptInterface;

public class WebViewPluginInterface {

    // JS -> UNITY 메시지를 받기위한 callback
    @JavascriptInterface
    public void call(String str){
        util.UnitySendMessage("EventWebView", "CallFromJS", str);
    }
}
