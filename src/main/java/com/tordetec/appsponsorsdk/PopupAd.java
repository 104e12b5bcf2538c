package com.tordetec.appsponsorsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class PopupAd {

	public interface PopupAdListener {

		enum DisappearReason {
			CLOSE_BUTTON,
			BACK_KEY
		}

		void popoverDidFailToLoadWithError(Exception error);

		void willDisappear(DisappearReason method);

		void willAppear();

		void didCacheInterstitial();

		void onRewardedAdFinished();
	}

	private Context context;
	private String zoneId;
	/**
	 * Stays null with the no-argument constructor until adInit runs. load and adClosed read it.
	 */
	private HashMap<String, Object> extras;
	private String platform;
	private PopupAdListener listener;

	// Targeting pairs and keywords for the bid request
	private final LinkedHashMap<String, String> targeting = new LinkedHashMap<String, String>();
	private String keywords = "";

	// The loaded ad's HTML; null until an ad is cached and again once it is shown
	private String adHtml;

	/**
	 * Bound to the main looper at construction, whichever thread constructs it.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public PopupAd() {
	}

	/**
	 * Creates an TordeTec popup ad
	 * @param zoneId TordeTec Zone Id
	 */
	public PopupAd(Context context, String zoneId) {
		this.adInit(context, zoneId, new HashMap<String, Object>());
	}

	protected void adInit(Context context, String zoneId, HashMap<String, Object> extras) {
		this.context = context;
		this.zoneId = zoneId;
		this.extras = extras;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setPopupAdListener(PopupAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets a targeting value (country, region, metro, city, zip, gender, yob, ucountry, ucity,
	 * uzip, lat, lon) sent with the bid request; null clears it.
	 */
	public void setTargeting(String name, String value) {
		if (value == null) {
			targeting.remove(name);
		} else {
			targeting.put(name, value);
		}
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public boolean isReady() {
		return adHtml != null;
	}

	/*
	 * Requests an ad from the bidder on a background thread. Callbacks run on the main thread.
	 */
	public void load() {
		LinkedHashMap<String, String> appendParams = new LinkedHashMap<String, String>();
		// The platform goes in first. An extra named "platform" replaces its value but keeps that
		// first position. Extras with null values are skipped.
		if (platform != null) {
			appendParams.put("platform", platform);
		}
		for (Map.Entry<String, Object> extra : extras.entrySet()) {
			if (extra.getValue() != null) {
				appendParams.put(extra.getKey(), extra.getValue().toString());
			}
		}

		AdManager adManager = new AdManager(context);
		adManager.setAppInfoPairs(toPairs(targeting));
		adManager.setAppendParameters(toPairs(appendParams));
		adManager.setKeywords(keywords);
		adManager.increaseSessionDepthCount(zoneId);
		// The request is built on the calling thread and only sent on the background thread.
		final HttpPost request = adManager.serverRequest(zoneId);

		// Each call starts its own thread. When loads overlap, the last one to post sets adHtml.
		new Thread(new Runnable() {
			public void run() {
				// System properties give the device's proxy settings. The platform's own
				// org.apache.http.conn.ssl classes clash with httpclient's TLS socket factory, so
				// https goes through TlsSocketFactory.
				try (CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
						.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory())
								.register("https", new TlsSocketFactory()).build()))
						.build()) {
					HttpResponse response = client.execute(request);
					int status = response.getStatusLine().getStatusCode();
					// EntityUtils takes the response's declared charset when it has one. UTF-8 is
					// used only when none is declared.
					final String html = (response.getEntity() == null) ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					// Anything but status 200 with a non-empty body fails, including an empty 200,
					// reported as "No ad: HTTP 200".
					if (status == 200 && html.length() > 0) {
						mainHandler.post(new Runnable() {
							public void run() {
								// Set on the main thread, where isReady and presentAd read it.
								adHtml = html;
								if (listener != null) {
									listener.didCacheInterstitial();
								}
							}
						});
					} else {
						failOnMainThread(new IOException("No ad: HTTP " + status));
					}
				} catch (Exception e) {
					failOnMainThread(e);
				}
			}
		}).start();
	}

	/*
	 * TLS on a socket to the bidder or on a proxy's tunnel to it: the platform's trusted
	 * certificates and the bidder's host name are checked in the handshake.
	 */
	private static class TlsSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// The host name rather than the resolved address goes to the TLS layer, so the name
			// check sees the bidder's name.
			return createLayeredSocket(super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context),
					host.getHostName(), remoteAddress.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose is true, so closing the TLS socket closes the plain one underneath.
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters parameters = tls.getSSLParameters();
			// Without this the handshake checks the certificate chain but not the host name.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(parameters);
			// The handshake runs here, so certificate failures surface while connecting, not on
			// the first write.
			tls.startHandshake();
			return tls;
		}
	}

	/*
	 * Shows the loaded ad in a dialog with a Close button. The ad is used up once it closes.
	 */
	public void presentAd() {
		if (adHtml == null) {
			// Reported synchronously on the caller's thread. Nothing is shown.
			failed(new IllegalStateException("No ad is ready"));
			return;
		}

		final Dialog dialog = new Dialog(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button closeButton = new Button(context);
		closeButton.setText("Close");
		WebView webView = new WebView(context);
		webView.loadDataWithBaseURL(null, adHtml, "text/html", "UTF-8", null);
		// The button is added before the WebView: child 0, then child 1.
		layout.addView(closeButton);
		layout.addView(webView);
		dialog.setContentView(layout);
		// With outside touches off, only Close or the back key ends the ad.
		dialog.setCanceledOnTouchOutside(false);

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// dismiss() does not fire the cancel listener, so each path reports the close
				// once.
				dialog.dismiss();
				adClosed(PopupAdListener.DisappearReason.CLOSE_BUTTON);
			}
		});
		// The back key cancels the dialog
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				adClosed(PopupAdListener.DisappearReason.BACK_KEY);
			}
		});

		dialog.show();
		if (listener != null) {
			listener.willAppear();
		}
	}

	private void adClosed(PopupAdListener.DisappearReason reason) {
		if (listener != null) {
			// Matches only the String "2". An Integer 2 in extras does not count as rewarded. The
			// reward callback comes before willDisappear.
			if ("2".equals(extras.get("zone_type"))) {
				listener.onRewardedAdFinished();
			}
			listener.willDisappear(reason);
		}
		// Cleared even with no listener, so isReady turns false and a second presentAd fails.
		adHtml = null;
	}

	/**
	 * Runs on the caller's thread. Background failures come here through failOnMainThread.
	 */
	private void failed(Exception error) {
		if (listener != null) {
			listener.popoverDidFailToLoadWithError(error);
		}
	}

	private void failOnMainThread(final Exception error) {
		mainHandler.post(new Runnable() {
			public void run() {
				failed(error);
			}
		});
	}

	/**
	 * Keeps the map's iteration order in the pair list.
	 */
	private static LinkedList<BasicNameValuePair> toPairs(Map<String, String> values) {
		LinkedList<BasicNameValuePair> pairs = new LinkedList<BasicNameValuePair>();
		for (Map.Entry<String, String> value : values.entrySet()) {
			pairs.add(new BasicNameValuePair(value.getKey(), value.getValue()));
		}
		return pairs;
	}
}
