/*
 * Holds the shared plumbing for the v3 requesters on Apache HttpClient. A subclass checks
 * connectivity, builds a client with createHttpClient, adds the common params and headers, then
 * calls executeForStream or executeForResponse. Both executors record lastRequest, unwrap gzip
 * bodies and, on failure, shut down the connection manager of the client stored in the field
 * rather than the one passed in. createHttpClient must therefore have run on the same instance for
 * that shutdown to happen.
 */
package com.alsadex.requesters.v3.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alsadex.Application;
import com.alsadex.utils.ApiKeyProvider;
import com.alsadex.utils.DeviceUtils;
import com.alsadex.utils.HttpStatusUtils;
import com.alsadex.requesters.HttpResponseBody;
import com.alsadex.requesters.exceptions.NoNetworkException;
import com.alsadex.requesters.exceptions.RequestException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import timber.log.Timber;

@Deprecated
public abstract class LegacyHttpRequester {

	/**
	 * This is set before each execute, so it holds the latest attempt even when that attempt
	 * failed.
	 */
	protected HttpUriRequest lastRequest;
	/**
	 * Only createHttpClient assigns it, and the failure paths shut down its connection manager.
	 */
	protected HttpClient client;

	protected List<NameValuePair> buildRequestParams(long eventId) {

		Application.getInstance().refreshConfig();

		int versionNumber = Application.getInstance().getInitVersion(eventId);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Example: a French locale in France gives "fr_FR"; an empty country gives "fr_".
		nvps.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()));
		nvps.add(new BasicNameValuePair("version", String.valueOf(versionNumber)));

		// idEvent is sent even when the id is 0.
		nvps.add(new BasicNameValuePair("idEvent", String.valueOf(eventId)));
		nvps.add(new BasicNameValuePair("appVersion", DeviceUtils.getAppVersion()));
		nvps.add(new BasicNameValuePair("idPhone", DeviceUtils.getDeviceId()));
		nvps.add(new BasicNameValuePair("OSVersion", DeviceUtils.getOsVersion()));
		nvps.add(new BasicNameValuePair("marque", DeviceUtils.getBrand()));
		nvps.add(new BasicNameValuePair("model", DeviceUtils.getModel()));
		nvps.add(new BasicNameValuePair("screen", DeviceUtils.getScreen()));

		return nvps;
	}

	protected void addCommonHeaders(AbstractHttpMessage httpMessage) {
		httpMessage.addHeader("Accept-Encoding", "deflate, gzip");
		httpMessage.addHeader("Api-Key", ApiKeyProvider.get());

	}

	/**
	 * Wi-Fi is always accepted, and any other connected network is judged by its telephony
	 * subtype, where unknown and GPRS are rejected. Every rejected case throws NoNetworkException,
	 * so a normal return is always true.
	 */
	protected boolean checkNetwork() throws NoNetworkException {

		ConnectivityManager cm = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

		boolean isWiFi = false;
		boolean isCell = false;
		if (isConnected) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				isWiFi = true;
			} else {
				switch (activeNetwork.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					case TelephonyManager.NETWORK_TYPE_GPRS:
						break;
					default:
						isCell = true;
						break;
				}
			}
		}

		// isWiFi and isCell are only set when connected, so this throws unless one of them is
		// true.
		if (!(isConnected && isWiFi) && !(isConnected && isCell)) {
			throw new NoNetworkException("Network Error");
		}

		return true;

	}

	protected HttpParams createHttpParams() {
		HttpParams params = new BasicHttpParams();
		// Only the connect timeout of 30 s is set here, and the socket read timeout keeps
		// HttpClient's default.
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");

		// Disabling Expect: 100-continue sends POST bodies at once instead of waiting for an
		// interim response.
		params.setBooleanParameter("http.protocol.expect-continue", false);
		return params;
	}

	protected HttpClient createHttpClient() {
		HttpParams params = createHttpParams();

		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// The thread-safe manager pools connections for the http scheme on port 80 and the
			// https scheme on port 443 across concurrent requests.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			client = new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			// Any setup failure falls back to a default client that does not use the params above,
			// so it has no 30 s connect timeout.
			client = new DefaultHttpClient();
		}

		return client;
	}

	@SneakyThrows
	protected InputStream executeForStream(HttpClient client, HttpUriRequest request, String reason) {
		InputStream resultStream = null;

		Timber.v("Start requesting request %s", request.getURI().toString());
		try {
			lastRequest = request;

			HttpResponse response = client.execute(request);
			HttpEntity responseEntity = response.getEntity();
			// The header is read before the entity is detached from the response.
			Header contentEncoding = response.getFirstHeader("Content-Encoding");

			// The local responseEntity still holds the content, which becomes the returned stream.
			response.setEntity(null);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine == null ? 0 : statusLine.getStatusCode();
			// A status the range check rejects, including 0 when there is no status line, shuts
			// down the stored client and raises RequestException, so no stream is returned for an
			// error body.
			if (!HttpStatusUtils.inRange(statusCode, 200, 300, true, false)) {
				if (this.client != null) {
					this.client.getConnectionManager().shutdown();
				}
				throw new RequestException("Aborting request, received status code " + statusCode);
			}

			if (responseEntity != null) {
				Timber.v("Received something");
				// Only the exact value "gzip" is unwrapped, and any other encoding, deflate
				// included, is returned as received. The GZIPInputStream constructor reads the
				// header, so a corrupt body fails here as an IOException.
				if (contentEncoding != null && contentEncoding.getValue().equals("gzip")) {
					Timber.v("GZIPPED response");
					GZIPInputStream gzin = new GZIPInputStream(responseEntity.getContent());
					resultStream = gzin;
				} else {
					Timber.v("Response not compressed");
					resultStream = responseEntity.getContent();
				}
			}

		} catch (ClientProtocolException e) {
			if (this.client != null) {
				this.client.getConnectionManager().shutdown();
			}
			throw new RequestException("ClientProtocolException", e);
		} catch (IllegalStateException e) {
			if (this.client != null) {
				this.client.getConnectionManager().shutdown();
			}
			throw new RequestException("IllegalStateException", e);
		} catch (IOException e) {
			if (this.client != null) {
				this.client.getConnectionManager().shutdown();
			}
			throw new RequestException("IOException", e);
		}

		return resultStream;
	}
	
	
	
	@SneakyThrows
	protected HttpResponseBody executeForResponse(HttpClient client, HttpUriRequest request, String reason) {
		HttpResponseBody httpResponseBody = null;

		Timber.v("Start requesting request %s", request.getURI().toString());
		try {
			lastRequest = request;

			HttpResponse response = client.execute(request);
			HttpEntity responseEntity = response.getEntity();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");

			if (responseEntity != null) {
				httpResponseBody = new HttpResponseBody();
				
				Timber.v("Received something");
				if (contentEncoding != null && contentEncoding.getValue().equals("gzip")) {
					Timber.v("GZIPPED response");
					// The length is that of the encoded entity, not of the decompressed stream.
					httpResponseBody.setContentLength(responseEntity.getContentLength());
					GZIPInputStream gzin = new GZIPInputStream(responseEntity.getContent());
					httpResponseBody.setStream(gzin);
				} else {
					Timber.v("Response not compressed");
					httpResponseBody.setContentLength(responseEntity.getContentLength());
					httpResponseBody.setStream(responseEntity.getContent());
				}
				
				// A negative length means unknown, so the Content-Length header is tried. If that
				// header is missing or not numeric, the error is printed and the length stays
				// negative.
				if (httpResponseBody.getContentLength() < 0) {
					try {
						httpResponseBody.setContentLength(Long.parseLong(response.getFirstHeader("Content-Length").getValue()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// The entity is detached only after its stream has been placed in httpResponseBody,
			// which keeps it readable.
			response.setEntity(null);

		} catch (ClientProtocolException e) {
			if (this.client != null) {
				this.client.getConnectionManager().shutdown();
			}
			throw new RequestException("ClientProtocolException", e);
		} catch (IllegalStateException e) {
			if (this.client != null) {
				this.client.getConnectionManager().shutdown();
			}
			throw new RequestException("IllegalStateException", e);
		} catch (IOException e) {
			if (this.client != null) {
				this.client.getConnectionManager().shutdown();
			}
			throw new RequestException("IOException", e);
		}

		return httpResponseBody;
	}
	
	
}
