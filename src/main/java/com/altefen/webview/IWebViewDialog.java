/*
 * Base dialog for the plugin's web views, using a full-screen translucent, title-less theme. Its
 * helpers inflate a layout found by resource name and configure a WebView found by id. They
 * forward page start and finish to hooks that subclasses override to drive a spinner. CreateLayout
 * sets _resources and _pkgName, so it must run before CreateWebView or any id lookup. The back key
 * is swallowed, so the dialog closes only through a subclass's own controls or the plugin.
 */
package com.altefen.webview;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class IWebViewDialog extends Dialog {

	/**
	 * Filled by CreateLayout and read by subclasses for their view-id lookups.
	 */
	protected View _layout;
	protected String _pkgName;
	protected Resources _resources;

	public IWebViewDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		setOwnerActivity(activity);

		util.i("Instance IWebViewDialog!");
	}

	public abstract void OnCreateDialog();

	public abstract void OnShowDialog(boolean show);

	public abstract void OnDestory();

	public abstract void LoadURL(String url);

	protected View CreateLayout(final String layoutName) {
		LayoutInflater inflater = getOwnerActivity().getLayoutInflater();
		_resources = getOwnerActivity().getResources();
		_pkgName = getOwnerActivity().getPackageName();

		// The layout is looked up by name in the host activity's package resources, not in a
		// generated R class.
		_layout = inflater
				.inflate(_resources.getIdentifier(layoutName, "layout", _pkgName), null);

		if (_layout != null)
			setContentView(_layout);

		return _layout;
	}

	protected WebView CreateWebView(final String webViewName) {
		WebView webView = (WebView) findViewById(_resources.getIdentifier(webViewName, "id",
				_pkgName));
		if (webView == null)
			return null;

		webView.setWebChromeClient(new WebChromeClient());
		// Page load events are routed to the OnPageStarted and OnPageFinished hooks, which do
		// nothing unless a subclass overrides them.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				OnPageStarted();
			}

			public void onPageFinished(WebView view, String url) {
				OnPageFinished();
			}
		});

		// Page JavaScript sees this object as the global "Unity", and only methods marked
		// @JavascriptInterface can be called on it.
		webView.addJavascriptInterface(new WebViewPluginInterface(), "Unity");

		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The database path points to the app's private "databases" directory, because getDir is
		// called with mode 0.
		String appCachePath = webView.getContext().getDir("databases", 0).getPath();
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);

		settings.setDatabasePath(appCachePath);

		return webView;
	}

	protected ProgressDialog CreateSpinner() {
		ProgressDialog pd = new ProgressDialog(this.getContext());
		// Tapping outside the spinner cancels it.
		pd.setCanceledOnTouchOutside(true);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return pd;
	}

	public void OnPageStarted() {
	}

	public void OnPageFinished() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

			// Returning true consumes the back key, so the Dialog's default cancel never runs.
			case KeyEvent.KEYCODE_BACK:
				return true;

			default:
				return super.onKeyDown(keyCode, event);
		}
	}
}
