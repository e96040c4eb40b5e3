/*
 * Shows a web page inside the fragment once its data model has loaded. A URL passed in the
 * arguments wins; otherwise the URL of the web link module named by the arguments is used. When
 * neither gives a URL, the web view hides and the module's subtitle shows instead.
 */
package com.alsadex.modules.weblink;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alsadex.lns.WebLinkModule;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.home.ButtonStyle;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.heidelberg.diabeteskongress.R;

/**
 * A web page in the app: "key_url" (with "key_title"), else the page of the web link module
 * "key_dispatch_module_id" of the event "key_event_id". Without a page the module's home button
 * subtitle shows.
 */
public class WebLinkModuleFragment extends GEBasicFragment<WebLinkModule, LnsAdapterFlags> {

	private WebView webView;
	private TextView emptyView;

	public static WebLinkModuleFragment newInstance(Bundle args) {
		WebLinkModuleFragment fragment = new WebLinkModuleFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.module_weblink;
	}

	@Override
	protected LnsAdapterFlags createPresenter() {
		return new ButtonStyle(getEventId(), WebLinkModule.getModuleKey());
	}

	@Override
	protected WebLinkModule createDataModel() {
		// The event id from the arguments wins; without it the fragment's own event id is used.
		return new WebLinkModule(getSafeArguments().getLong("key_event_id", getEventId()),
				getSafeArguments().getString("key_dispatch_module_id"));
	}

	@Override
	protected String getTitleKey() {
		String title = getSafeArguments().getString("key_title");
		// An explicit key_title overrides the superclass's title.
		return title != null ? title : super.getTitleKey();
	}

	@Override
	protected void bindViews(View parent) {
		super.bindViews(parent);
		webView = (WebView) parent.findViewById(R.id.weblink_webview);
		// A plain WebViewClient keeps link navigation inside this web view instead of handing it
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		emptyView = (TextView) parent.findViewById(R.id.weblink_empty);
	}

	@Override
	protected void onLoadResult(Object data) {
		super.onLoadResult(data);
		String url = getSafeArguments().getString("key_url");
		// key_url wins even when the module has its own URL; an empty key_url is not replaced, so
		// the subtitle shows.
		if (url == null) {
			url = getDataModel().getUrl();
		}
		boolean hasPage = !TextUtils.isEmpty(url);
		webView.setVisibility(hasPage ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(hasPage ? View.GONE : View.VISIBLE);
		if (hasPage) {
			webView.loadUrl(url);
		} else {
			emptyView.setText(getDataModel().getSubtitle());
		}
	}
}
