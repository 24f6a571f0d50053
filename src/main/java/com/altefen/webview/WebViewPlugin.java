/*
 * Entry point called from Unity. Initialize records the target GameObject and the dialog style.
 * OpenWeb creates the single dialog if none exists and loads the URL. ShowWebViewDialog and
 * CloseWebViewDialog toggle or tear it down. All dialog work is posted to the UI thread through
 * runSafelyOnUiThread, and at most one dialog is held in _webDialog. The listeners built here
 * close the dialog and report back to Unity by message.
 */
package com.altefen.webview;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class WebViewPlugin {
    /**
     * The ordinal order is the contract with the caller: styleIndex 0 selects NORMAL and 1 selects
     * ONCEVIEW. Any other index makes values()[styleIndex] throw.
     */
    private enum WebViewStyle {
        NORMAL,
        ONCEVIEW
    };

    public void Initialize(String gameObjectName, int styleIndex) {
        util.SetUnityGameObject(gameObjectName);

        _webDialogStyle = WebViewStyle.values()[styleIndex];

        util.i("webView Initialize!!");
    }
    public void Destroy(){
        this.CloseWebViewDialog();
    }
    /**
     * OpenWeb runs on the UI thread, so the runOnUiThread inside SimpleWebView or CheckOnceWebView
     * executes at once rather than being queued. The dialog therefore exists by the time LoadURL
     * is called below. If a dialog already exists, it is reused whatever its style, and it simply
     * loads the new URL.
     */
    public void OpenWeb(final String URL){
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_webDialogStyle == WebViewStyle.NORMAL){
                    SimpleWebView();
                }
                else if(_webDialogStyle == WebViewStyle.ONCEVIEW){
                    // Expired entries are pruned first so that an entry past its expiry cannot
                    // cause a skip.
                    util.CleanDateCached();

                    if(util.IsSkipURL(URL)) {
                        // A URL stored within the last day is not shown. Unity gets the event
                        // "SkipURL" with the URL, and no dialog is created or loaded.
                        util.UnitySendEventMessage("SkipURL", URL);
                        return;
                    }

                    CheckOnceWebView();
                }

                _webDialog.LoadURL(URL);
            }
        });
    }
    /**
     * The log below runs on the caller's thread and may print before the teardown itself has run.
     */
    public void CloseWebViewDialog(){
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(_webDialog != null) {
                    _webDialog.OnDestory();
                    _webDialog = null;
                }
            }
        });

        util.i("webView CloseDialog!!");
    }
    public void ShowWebViewDialog(final boolean show){
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_webDialog != null) {
                    _webDialog.OnShowDialog(show);
                }
            }
        });
    }

    /**
     * When called on the UI thread, runOnUiThread runs the action immediately, otherwise it queues
     * it. Exceptions thrown by the action are logged and not passed back, so the caller never sees
     * a failure.
     */
    protected static void runSafelyOnUiThread(final Runnable action) {
        Activity uiActivity = UnityPlayer.currentActivity;
        uiActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Exception e) {
                    util.e("UniWebView should run on UI thread: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Holds the one live dialog. It is null when no dialog is open and is reset to null after
     * OnDestory.
     */
    private IWebViewDialog _webDialog;
    private WebViewStyle _webDialogStyle = WebViewStyle.NORMAL;
    /**
     * Returns early whenever any dialog already exists, so a second open never stacks dialogs.
     */
    public void SimpleWebView()
    {
        if(_webDialog != null)
            return;

        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                util.i("SimpleWebView Create");

                SimpleWebViewDialog.webDialogListener listener =  new SimpleWebViewDialog.webDialogListener() {
                    @Override
                    public void onDialogClose(String url) {
                        util.i("call OnClose");

                        // The dialog is torn down before Unity hears "WebClose", so a new OpenWeb
                        // sent in response can create a fresh dialog.
                        CloseWebViewDialog();
                        util.UnitySendMessage("EventWebView", "WebClose", url);
                    }

                    @Override
                    public void onError(String url, String message) {
                        util.e("page load error: "+url+" Error: "+message);

                        CloseWebViewDialog();
                        // The error message goes to the Unity method "ErrorWebView" with the URL
                        // and the error text as separate lines.
                        util.UnitySendErrorMessage(url, message);
                    }

                    @Override
                    public void onDialogTouchEvent(String url) {
                        util.i("dialog Touch Event");
                        util.UnitySendEventMessage("OnWebviewTouchEvent");
                    }
                };

                _webDialog = new SimpleWebViewDialog(UnityPlayer.currentActivity, listener);
                _webDialog.OnCreateDialog();
                _webDialog.OnShowDialog(true);
            }
        });
    }
    /**
     * Follows the same flow as SimpleWebView, but builds the check-once dialog.
     */
    public void CheckOnceWebView(){
        if(_webDialog != null)
            return;

        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                util.i("SimpleWebView Create");

                CheckOnceWebViewDialog.webDialogListener listener =  new CheckOnceWebViewDialog.webDialogListener() {
                    @Override
                    public void onDialogClose(String url) {
                        util.i("call OnClose");

                        CloseWebViewDialog();
                        util.UnitySendMessage("EventWebView", "WebClose", url);
                    }

                    @Override
                    public void onError(String url, String message) {
                        util.e("page load error: "+url+" Error: "+message);

                        CloseWebViewDialog();
                        util.UnitySendErrorMessage(url, message);
                    }

                    @Override
                    public void onDialogTouchEvent(String url) {
                        util.i("dialog Touch Event");
                        util.UnitySendEventMessage("OnWebviewTouchEvent");
                    }
                };

                _webDialog = new CheckOnceWebViewDialog(UnityPlayer.currentActivity, listener);
                _webDialog.OnCreateDialog();
                _webDialog.OnShowDialog(true);
            }
        });
    }
}
