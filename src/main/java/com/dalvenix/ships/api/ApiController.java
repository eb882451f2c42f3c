/*
 * Each public method turns one server action into an Apache HttpClient request: a URL, an HTTP
 * verb and an optional form body. Every request goes through request(), which adds the stored
 * token header and encodes the form body. It then runs the call on AsyncTask's thread pool and
 * hands the result back on the main thread. URLs come either from fixed paths on one of two base
 * addresses or from ParameterFactory and the request-model objects.
 */
package com.dalvenix.ships.api;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvenix.ships.api.http.RequestParams;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.request.BaseDeleteRequestParams;
import com.dalvenix.ships.model.request.BaseGetRequest;
import com.dalvenix.ships.model.request.BasePostRequestParams;
import com.dalvenix.ships.model.shop.ShopBilling;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.StringUtility;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

/**
 * Every call to the server. A request runs off the main thread and answers on it: a 2xx body goes
 * to processResponse(String), anything else to processResponse(int, String) with the HTTP status
 * (or a NetworkStatus code when no answer came) and the body. The stored token goes with each
 * request.
 */
public final class ApiController {
	/**
	 * Base for login, account, favourites, provinces and report paths.
	 */
	private static final String DELIVERY_API = "http://api.delivery.example/api/";
	/**
	 * Base for creating shop orders and for geocoding.
	 */
	private static final String SHIPS_API = "http://api.ships.example/api/";
	/**
	 * The API is plain http. Leaving https out also keeps httpclient off the platform's own older
	 * org.apache.http.conn.ssl classes.
	 */
	private static final Registry<ConnectionSocketFactory> SOCKET_FACTORIES = RegistryBuilder
			.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build();

	/**
	 * Credentials go form-encoded in the POST body. Any token already stored is still attached by
	 * request().
	 */
	public static void doLogin(Context context, String userName, String password, ResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("username", userName);
		params.put("password", password);
		request(context, new HttpPost(DELIVERY_API + "auth/login"), params, listener);
	}

	/**
	 * The lambda defers building the URL into get(EncodedUrl). An encoding failure there then
	 * reaches the listener instead of being thrown to the caller.
	 */
	public static void doGetListShopOrders(Context context, int page, int size, String keySearch, ResponseListener listener) {
		get(context, () -> ParameterFactory.createGetListShopOrder(page, size, keySearch), listener);
	}

	public static void doGetListShipOrders(Context context, int page, int size, String keySearch, ResponseListener listener) {
		get(context, () -> ParameterFactory.createGetListShipOrder(page, size, keySearch), listener);
	}

	public static void doGetListStateOrdersProcess(Context context, int page, int size, String keySearch, ResponseListener listener) {
		get(context, () -> ParameterFactory.createGetListStateOrderProcess(page, size, keySearch), listener);
	}

	public static void doGetListStateOrdersFinish(Context context, int page, int size, String keySearch, ResponseListener listener) {
		get(context, () -> ParameterFactory.createGetListStateOrderFinish(page, size, keySearch), listener);
	}

	public static void doGetListStateOrdersCancel(Context context, int page, int size, String keySearch, ResponseListener listener) {
		get(context, () -> ParameterFactory.createGetListStateOrderCancel(page, size, keySearch), listener);
	}

	/**
	 * The URL is built here and passed as a plain string, so no encoding error path applies.
	 */
	public static void doGetListShipperByOrderId(Context context, int billId, ResponseListener listener) {
		get(context, ParameterFactory.createGetListShipperByOrderIdlUrl(billId), listener);
	}

	public static void doShopCreateBill(Context context, ShopBilling billing, ResponseListener listener) {
		// ParameterFactory turns the billing into form pairs that become the POST body.
		request(context, new HttpPost(SHIPS_API + "shop/orders"), ParameterFactory.createCreateOrderParams(billing), listener);
	}

	public static void doGetListProvinces(Context context, ResponseListener listener) {
		get(context, DELIVERY_API + "provinces", listener);
	}

	public static void doGetBillingDetail(Context context, int billId, ResponseListener listener) {
		get(context, ParameterFactory.createBillingDetaiReviewlUrl(billId), listener);
	}

	public static void doGetBillingWithShipperDetail(Context context, int billId, int shipperId, ResponseListener listener) {
		get(context, ParameterFactory.createShopBillingWithShipperUrl(billId, shipperId), listener);
	}

	public static void doShopAcceptShipper(Context context, int billId, int shipperId, ResponseListener listener) {
		request(context, new HttpPost(ParameterFactory.createShopAcceptShipperUrl(billId, shipperId)),
				ParameterFactory.createShopAcceptShipperParams(shipperId), listener);
	}

	public static void doShopAddFavoriteShipper(Context context, String shipperName, ResponseListener listener) {
		request(context, new HttpPost(DELIVERY_API + "favorites"), ParameterFactory.createAddFavoriteParams(shipperName), listener);
	}

	public static void doShopRemoveFavoriteShipper(Context context, int favoriteId, ResponseListener listener) {
		// The favourite id is part of the URL; a DELETE gets no body.
		request(context, new HttpDelete(ParameterFactory.createRemoveFovoriteUrl(favoriteId)), null, listener);
	}

	public static void doGetListFavorites(Context context, int page, int size, ResponseListener listener) {
		get(context, ParameterFactory.createGetFavoriteUrl(page, size), listener);
	}

	public static void doShopLikeShipper(Context context, int billId, ResponseListener listener) {
		// A POST with an empty body; the bill id in the URL is the only data sent.
		request(context, new HttpPost(ParameterFactory.createShopLikeUrl(billId)), null, listener);
	}

	public static void doShopDislikeShipper(Context context, int billId, ResponseListener listener) {
		request(context, new HttpPost(ParameterFactory.createShopDisLikeUrl(billId)), null, listener);
	}

	public static void doShipCancelBill(Context context, int billId, ResponseListener listener) {
		request(context, new HttpPost(ParameterFactory.createShipCancelBillingUrl(billId)), null, listener);
	}

	public static void doShipFinishBill(Context context, int billId, ResponseListener listener) {
		request(context, new HttpPost(ParameterFactory.createShipFinishBillingUrl(billId)), null, listener);
	}

	public static void doGetListInbox(Context context, int page, int size, ResponseListener listener) {
		get(context, ParameterFactory.createShipGetInboxUrl(page, size), listener);
	}

	public static void doGetAccountInfo(Context context, ResponseListener listener) {
		get(context, DELIVERY_API + "account", listener);
	}

	public static void doUpdateProfileInfo(Context context, String fullName, String email, String phoneNumber,
			String password, ResponseListener listener) {
		// HttpPut can carry a body, so these form pairs are sent the same way as for a POST.
		request(context, new HttpPut(DELIVERY_API + "account"),
				ParameterFactory.createUpdateProfileParams(fullName, email, phoneNumber, password), listener);
	}

	public static void doChangePassword(Context context, String password, String newPassword, String confirmPassword,
			ResponseListener listener) {
		request(context, new HttpPut(DELIVERY_API + "account/password"),
				ParameterFactory.createChangePasswordParams(password, newPassword, confirmPassword), listener);
	}

	public static void doGetDayReport(Context context, ResponseListener listener) {
		get(context, DELIVERY_API + "shop/reports/day", listener);
	}

	public static void doGetMonthReport(Context context, ResponseListener listener) {
		get(context, DELIVERY_API + "shop/reports/month", listener);
	}

	public static void getGeometryFromAddress(Context context, String address, ResponseListener listener) {
		get(context, () -> SHIPS_API + "geocode/json?address=" + ParameterFactory.encode(address), listener);
	}

	public static void doGet(Context context, BaseGetRequest request, ResponseListener listener) {
		get(context, request.genUrl(), listener);
	}

	public static void doPostRequest(Context context, BasePostRequestParams request, ResponseListener listener) {
		// The request object supplies both the URL and the form pairs.
		request(context, new HttpPost(request.genUrl()), request.genRequestParams(), listener);
	}

	/** A DELETE carries no body, so its pairs go in the query. */
	public static void doDeleteRequest(Context context, BaseDeleteRequestParams request, ResponseListener listener) {
		// The pairs are form-encoded and appended as a query string instead of a body.
		String query = request.genRequestParams().toFormString();
		String url = request.genUrl();
		// For example, url "orders?id=3" with query "a=1" gives "orders?id=3&a=1", while url
		// "orders" gives "orders?a=1". An empty query leaves the URL unchanged.
		request(context, new HttpDelete(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query), null, listener);
	}

	private static void get(Context context, String url, ResponseListener listener) {
		request(context, new HttpGet(url), null, listener);
	}

	/** A URL whose query is encoded as it is made. */
	private interface EncodedUrl {
		/**
		 * Checked exception so that callers of URLEncoder-style encoding can pass through it.
		 */
		String make() throws UnsupportedEncodingException;
	}

	private static void get(Context context, EncodedUrl url, ResponseListener listener) {
		// make() runs on the caller's thread, before any network work starts.
		try {
			get(context, url.make(), listener);
		} catch (UnsupportedEncodingException e) {
			// On failure the listener is called at once, on the calling thread, with a null body
			// and no request made.
			listener.processResponse(NetworkStatus.NETWORK_STATUS_CREATE_ERROR, null);
		}
	}

	private static void request(Context context, final HttpRequestBase request, RequestParams params,
			final ResponseListener listener) {
		// The token and its type are read again for each request, so a new login applies to the
		// next call.
		ShipSSharePreference preference = ShipSSharePreference.getInstance(context);
		String token = preference.getAccessToken();
		if (!StringUtility.isEmpty(token)) {
			// The type defaults to "Bearer", so a token "abc" gives the header "Bearer abc".
			String type = preference.getStringValue(ShipSSharePreference.SHIPS_TYPE_TOKEN, "Bearer");
			request.setHeader("Authorization", type + " " + token);
		}
		// GET and DELETE never take a body, even if params were given. The pairs are encoded as
		// UTF-8.
		if (params != null && request instanceof HttpEntityEnclosingRequestBase) {
			((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(params.getPairs(),
					java.nio.charset.StandardCharsets.UTF_8));
		}
		// executeOnExecutor on the thread pool lets requests run in parallel instead of queuing
		// behind each other on the default serial executor.
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(Void... voids) {
				// A new client with a single-connection manager is built for each request.
				// try-with-resources closes it once the body has been read.
				try (CloseableHttpClient client = HttpClients.custom()
						.setConnectionManager(new BasicHttpClientConnectionManager(SOCKET_FACTORIES)).build()) {
					HttpResponse response = client.execute(request);
					// The status and body are read on the background thread. onPostExecute casts
					// them back as Integer and String.
					return new Object[]{response.getStatusLine().getStatusCode(), ParserUtility.parseResponse(response)};
				} catch (SocketTimeoutException e) {
					return new Object[]{NetworkStatus.NETWOTK_STATUS_TIME_OUT, null};
				} catch (IOException e) {
					return new Object[]{NetworkStatus.CONNECT_ERROR, null};
				}
			}

			@Override
			protected void onPostExecute(Object[] result) {
				// status is either the HTTP status or the NetworkStatus code set in
				// doInBackground.
				int status = (Integer) result[0];
				// Any 2xx counts as success: both 200 and 201 go to the one-argument callback.
				// Anything else, such as 404, goes to the error callback with the status and body.
				if (status >= 200 && status < 300) {
					listener.processResponse((String) result[1]);
				} else {
					listener.processResponse(status, (String) result[1]);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
