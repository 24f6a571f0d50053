/*
 * Shows a web page in a dialog with a single close button and a loading spinner. The spinner is
 * shown on each page start and hidden on finish. OnCreateDialog builds the layout, WebView, button
 * and spinner in that order. It reports the first missing piece to the listener's onError and
 * stops. LoadURL and the page hooks depend on the fields that this setup fills.
 */
package com.altefen.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

public class SimpleWebViewDialog extends IWebViewDialog
{
	public interface webDialogListener
	{
		void onDialogClose(String url);
		void onError(String url, String message);
		void onDialogTouchEvent(String url);
	}

	private final webDialogListener _webDialogListener;

	public SimpleWebViewDialog(Activity activity, webDialogListener listener)
	{
		super(activity);

		_webDialogListener = listener;
	}

	private String 			_url;
	private Button 			_button;
	private ProgressDialog 	_spinner;
	private WebView         _webView;

	@Override
	public void OnCreateDialog()
	{
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
		);

		// CreateLayout has to succeed first, since it sets the resources and package name used by
		// the id lookup below.
		if(CreateLayout("simple_webview") == null) {
			_webDialogListener.onError(_url, "Not Instance layout Object.");
			return;
		}

		_webView = CreateWebView("webview");
		if(_webView == null){
			_webDialogListener.onError(_url, "Not Instance WebView Object.");
			return;
		}

		// The layout must contain a view with the id "CloseButton".
		_button = (Button) findViewById(_resources.getIdentifier("CloseButton", "id", _pkgName));
		if(_button == null){
			_webDialogListener.onError(_url, "Not Instance Button Object.");
			return;
		}
		_button.setOnClickListener(closeListener);

		_spinner = CreateSpinner();
		if(_spinner == null){
			_webDialogListener.onError(_url, "Not Instance Spinner Object.");
			return;
		}

		util.i("OnCreateSimpleDialog!!");
	}

	@Override
	public void OnShowDialog(boolean show) {
		if(show)
			show();
		else
			hide();
	}

	@Override
    public void OnDestory() {
        if (_webView != null) {
            _webView.loadUrl("about:blank");
            _webView.destroy();
        }
        if (_spinner != null)
            _spinner.dismiss();
        dismiss();
        util.i("Destroy SimpleWebViewDialog!");
    }

	@Override
	public void LoadURL(String url) {
		// The URL is stored before the null check, so the close callback can report it even if the
		// WebView was never created.
		_url = url;
		if(_webView != null)
			_webView.loadUrl(_url);
	}

	private  boolean _showSpinnerWhenLoading 	= true;

	@Override
	public void OnPageStarted() {
		_spinner.setMessage("잠시만 기다려 주세요.");
		_spinner.show();
	}

	@Override
	public void OnPageFinished() {
		_spinner.hide();
	}

	/**
	 * The button only notifies the listener. Dismissing the dialog is left to the listener, which
	 * the plugin does through CloseWebViewDialog.
	 */
	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_webDialogListener.onDialogClose(_url);
		}
	};
}
