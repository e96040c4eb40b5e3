/*
 * Shows a page in a dialog. The title and URL travel in the fragment's arguments, and each
 * onCreateDialog builds a fresh WebView, loads the URL and wraps it in an alert with an OK button.
 */
package com.alsadex.common.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.heidelberg.diabeteskongress.R;

/**
 * Shows a web page in a dialog; links open inside it.
 */
public class WebViewDialog extends DialogFragment {

	public static WebViewDialog newInstance(String title, String url) {
		WebViewDialog dialog = new WebViewDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// A plain WebViewClient keeps followed links loading inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		// With no URL, the dialog shows an empty web view under its title.
		if (getArguments().getString("url") != null) {
			webView.loadUrl(getArguments().getString("url"));
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setView(webView)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
