/*
 * Shows a networking web page inside a WebView, opened by a form POST that carries locale, event,
 * device and session details. newInstance stores the URL and a type in the arguments, and onAttach
 * copies them into fields. bindViews and setupViews then configure the WebView. Each onResume
 * either finishes the activity when EncounterStore has no networking session, or calls connect on
 * a worker thread. connect makes sure the store is connected, then moves to the UI thread to post
 * the form, checking isResumed again because the fragment may have paused meanwhile. While each
 * page loads, the WebView is hidden behind a loading view.
 */
package com.alsadex.modules.networking.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import timber.log.Timber;

import com.alsadex.Application;
import com.alsadex.common.networking.NetworkingSession;
import com.alsadex.lns.BaseModule;
import com.alsadex.lns.EncounterStore;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.modules.analytics.tracking.AnalyticsTracker;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;
import com.alsadex.utils.DeviceUtils;
import com.heidelberg.diabeteskongress.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class NetworkingWebFragment extends GEBasicFragment {
    /**
     * Set in bindViews and null before that, which handleBackPressed checks for.
     */
    WebView webView;
    LinearLayout loadingView;
    /**
     * Target of the form POST, read from the "key_url" argument in onAttach.
     */
    String url;
    /**
     * Selects which analytics page onInitialize reports; null or unknown values report none.
     */
    private String type;

    @Override
    public LnsAdapterFlags createPresenter() {
        return LnsAdapterFlags.getDefaultStyle();
    }

    @Override
    public BaseModule createDataModel() {
        return EncounterStore.getInstance();
    }

    /**
     * The argument keys written here must match the ones onAttach and onInitialize read back.
     */
    public static NetworkingWebFragment newInstance(String url, String type) {
        NetworkingWebFragment f = new NetworkingWebFragment();

        Bundle args = new Bundle();

        args.putString("type", type);
        args.putString("key_url", url);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        url = getArguments().getString("key_url");
        type = getArguments().getString("type");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        webView = (WebView) rootView.findViewById(R.id.webview);
        loadingView = (LinearLayout) rootView.findViewById(R.id.webview_loading);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void setupViews() {
        super.setupViews();
        webView.setBackgroundColor(Color.TRANSPARENT);

        // setLayerType exists only from API 11, so older devices keep their default layer type
        // while newer ones render this WebView in software.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        // Returning false leaves every touch unconsumed, so the WebView still scrolls and handles
        // taps itself.
        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onFormResubmission(WebView view,
                                           Message dontResend, Message resend) {
                // Resending without asking means that a reload or back navigation onto a POSTed
                // page repeats the POST.
                resend.sendToTarget();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true tells it the
                // navigation was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // From the start of each load, including redirects and back navigation, the page
                // stays hidden behind the loading view until onPageFinished swaps them back.
                webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

        });

        // JavaScript and DOM storage are on, and LOAD_NO_CACHE makes each load fetch the page from
        // the network instead of the cache.
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(false);
    }

    @Override
    protected boolean usesActionBar() {
        return false;
    }

    @Override
    protected boolean hasCustomBackground() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the screen reconnects if needed and posts the
        // form again, which reloads the page.
        final NetworkingSession session = EncounterStore.getInstance().getNetworkingSession();
        if (session == null) {
            try {
                // Any exception here is ignored, such as a NullPointerException when the fragment
                // is no longer attached.
                getActivity().finish();
            } catch (Exception e) {
            }
        } else {
            // Connecting may hit the network, so it runs off the UI thread
            new Thread(new Runnable() {

                @Override
                public void run() {
                    connect(session);
                }
            }).start();
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returns true only when the WebView had history to go back through; false lets the caller
        // do the default back handling.
        boolean handled = false;

        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }

        return handled;
    }

    /**
     * Called on a worker thread from onResume. The store connects only when it is not already
     * connected. Either kind of failure shows a message, finishes the activity and sets lnsError,
     * so the UI-thread step posts nothing.
     */
    public void connect(final NetworkingSession session) {
        boolean lnsError = false;
        if (!EncounterStore.getInstance().isConnected()) {
            try {
                EncounterStore.getInstance().connect(session);
            } catch (RequestException e) {
                // The user may have left the screen meanwhile.
                final Activity activity = getActivity();
                if (activity != null) {
                    showMessageOnUiThread(activity.getString(R.string.error_unknown_try_later));
                    activity.finish();
                }
                lnsError = true;
            } catch (NoNetworkException e) {
                final Activity activity = getActivity();
                if (activity != null) {
                    showMessageOnUiThread(activity.getString(R.string.err_no_connection));
                    activity.finish();
                }
                lnsError = true;
            }
        }
        // Skipped when the fragment paused or detached while connecting, because the page would
        // have nowhere to load.
        if(isResumed()&& getActivity() != null) {


            final boolean lnsErrorFinal = lnsError;

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // isResumed is checked again because the fragment may have paused between
                    // posting this Runnable and running it.
                    if (isResumed() && !lnsErrorFinal) {
                        // These pairs are URL-encoded in UTF-8 and joined with &, for example
                        // lang=en&idEvent=..., to form the POST body.
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("lang", Locale
                                .getDefault().getLanguage()));
                        params.add(new BasicNameValuePair("idEvent", String
                                .valueOf(Application.getInstance().getCurrentEventId())));
                        params.add(new BasicNameValuePair("appVersion", DeviceUtils
                                .getAppVersion()));
                        params.add(new BasicNameValuePair("idPhone", DeviceUtils
                                .getDeviceId()));
                        params.add(new BasicNameValuePair("OSVersion", DeviceUtils
                                .getOsVersion()));
                        params.add(new BasicNameValuePair("marque", DeviceUtils
                                .getBrand()));
                        params.add(new BasicNameValuePair("model", DeviceUtils
                                .getModel()));
                        params.add(new BasicNameValuePair("screen", DeviceUtils
                                .getScreen()));
                        params.add(new BasicNameValuePair("connection", session
                                .getConnection()));
                        byte[] postData = EncodingUtils.getBytes(
                                URLEncodedUtils.format(params, "UTF-8"),
                                "BASE64");

                        // A URL that fails to parse is only logged, and then nothing is posted.
                        Uri uri = null;
                        try {
                            uri = Uri.parse(url);
                        } catch (Exception e) {
                            Timber.e(e,
                                    "Error while parsing networking url: "
                                            + url);
                        }
                        // postUrl sends postData as the request body to this URL.
                        if (uri != null) {
                            webView.postUrl(uri.toString(), postData);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onInitialize() {
        // Read straight from the arguments, so this does not depend on onAttach having run.
        type = getArguments().getString("type");
        // Each known type maps to one tracked page name; any other value, or null, tracks nothing.
        if (type != null) {
            if (type.equals("msge")) {
                AnalyticsTracker.getInstance(getActivity()).trackPage(
                        "3", "Mes_messages");
            } else if (type.equals("whothere")) {
                AnalyticsTracker.getInstance(getActivity()).trackPage(
                        "3", "Qui_est_la");
            } else if (type.equals("whogo")) {
                AnalyticsTracker.getInstance(getActivity()).trackPage(
                        "3", "Qui_y_va");
            }
        }

    }

}
