/*
 * Talks to a licensing server and derives local licence codes for an app identified by an app id
 * and package. Each HTTP call follows the same path: the caller's parameters are merged with
 * default parameters, including the device code, and sent as a GET query. The JSON body's "res"
 * field is read, and the call is retried on chosen result codes before being wrapped in a Return.
 * Two SMS senders carry similar data as '*'-separated text. getLockKey2 and getRegisterCode run
 * the same character-code arithmetic over the app id, device code and username, each locally and
 * with no server call.
 */
package ir.zallario.smsbank.jok.logic;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.github.kevinsawicki.http.HttpRequest;

import ir.zallario.libs.tools.utils.SmsUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private, so only code in this package can build one; all its state is the three final
 * fields set by the constructor.
 */
final class ServerUtils {
	/**
	 * Result holder passed back by every server call and by getLockKey2: an integer result code
	 * plus up to five untyped tags whose meaning depends on the method that filled them.
	 */
	public static class Return {
		/**
		 * Starts at the same value as RES_ERROR_UNKNOWN, so a Return built with no arguments reads
		 * as an unknown error.
		 */
		public int res = -400;
		/**
		 * Filled only by the array constructor and separate from tag1 to tag5; none of this file's
		 * methods use it.
		 */
		public Object[] tag = null;
		public Object tag1 = null;
		public Object tag2 = null;
		public Object tag3 = null;
		public Object tag4 = null;
		public Object tag5 = null;

		public Return() {
		}

		public Return(int res) {
			this();
			this.res = res;
		}

		public Return(int res, Object[] tag) {
			this(res);
			this.tag = tag;
		}

		/**
		 * Each wider constructor delegates to the one with one fewer tag, so tags given later are
		 * set after earlier ones and any tag not passed stays null.
		 */
		public Return(int res, Object tag1) {
			this(res);
			this.tag1 = tag1;
		}

		public Return(int res, Object tag1, Object tag2) {
			this(res, tag1);
			this.tag2 = tag2;
		}

		public Return(int res, Object tag1, Object tag2, Object tag3) {
			this(res, tag1, tag2);
			this.tag3 = tag3;
		}

		public Return(int res, Object tag1, Object tag2, Object tag3, Object tag4) {
			this(res, tag1, tag2, tag3);
			this.tag4 = tag4;
		}

		public Return(int res, Object tag1, Object tag2, Object tag3, Object tag4, Object tag5) {
			this(res, tag1, tag2, tag3, tag4);
			this.tag5 = tag5;
		}
	}

	/**
	 * Values matched against the "res" field of server replies; the retry loops test RES_TRUE,
	 * RES_ERROR_UNKNOWN, RES_ERROR_PIN and RES_ERROR_REPEAT.
	 */
	public static final int RES_TRUE = 1;
	public static final int RES_FALSE = -1;
	public static final int RES_ERROR_OFFLINE = -500;
	public static final int RES_ERROR_PIN = -505;
	public static final int RES_ERROR_REPEAT = -510;
	public static final int RES_ERROR_UNKNOWN = -400;
	public static final int RES_ERROR_APP_NOTFOUNDED = -1000;
	public static final int RES_ERROR_APP_ISBLOCKED = -1005;
	public static final int RES_ERROR_APP_OLD_VERSION = -1010;
	public static final int RES_ERROR_USER_NOTFOUNDED = -2000;
	public static final int RES_ERROR_USER_FOUNDED = -2005;
	public static final int RES_ERROR_USER_ISBLOCKED = -2010;
	public static final int RES_ERROR_APP_BUYED_BEFOR = -5000;

	private static final String PARAM_EXISTS = "exists";

	/**
	 * Destination number used by both SMS senders.
	 */
	private static final String SERVER_SMS_LINE = "10001234567890";
	/**
	 * The loops subtract one before each attempt and go on while the counter is at least zero, so
	 * 3 allows up to four attempts: at counter values 2, 1, 0 and -1.
	 */
	private static final int MAX_PIN_RETRY_COUNT = 3;
	/**
	 * Read once when the class loads; setting the system property later has no effect on these
	 * URLs.
	 */
	private static final String URL_HOST = System.getProperty("smsbank.server.url", "http://server.example/");
	private static final String URL_BASE = URL_HOST + "inapp2/";
	private static final String URL_BASE_PREFIX = URL_BASE + "api/";
	/**
	 * Empty, so every endpoint URL ends at the method name, for example URL_BASE_PREFIX +
	 * "getAppPrice".
	 */
	private static final String URL_BASE_POSTFIX = "";
	private static final String URL_GET_APP_PRICE = URL_BASE_PREFIX + "getAppPrice" + URL_BASE_POSTFIX;
	private static final String URL_GET_ONLINE_GET_APP_REGISTER_KEY_LINK = URL_BASE_PREFIX + "requestOnlineGetAppRegisterKey" + URL_BASE_POSTFIX;
	private static final String URL_GET_ONLINE_BUY_APP_REGISTER_KEY_LINK = URL_BASE_PREFIX + "requestOnlineBuyAppRegisterKey" + URL_BASE_POSTFIX;
	private static final String URL_SEND_OFFLINE_PAY_DATA = URL_BASE_PREFIX + "sendOfflinePayData" + URL_BASE_POSTFIX;
	private static final String URL_REQUEST_INAPP_BUY_APP_REGISTER_KEY = URL_BASE_PREFIX + "requestInAppBuyAppRegisterKey" + URL_BASE_POSTFIX;
	private static final String URL_FINISH_INAPP_BUY_APP_REGISTER_KEY = URL_BASE_PREFIX + "finishInAppBuyAppRegisterKey" + URL_BASE_POSTFIX;
	private static final String URL_GET_ONLINE_BUY_LINK = URL_BASE_PREFIX + "getOnlineBuyAppLink" + URL_BASE_POSTFIX;
	private static final String URL_IS_APP_BUYED = URL_BASE_PREFIX + "isAppBuyed" + URL_BASE_POSTFIX;

	private static final String PARAM_API_VERSION = "apiVersion";
	private static final String PARAM_APP_ID = "appId";
	private static final String PARAM_APP_PACKAGE = "appPackage";
	private static final String PARAM_DEVICE_CODE = "deviceCode";
	private static final String PARAM_GATE_CODE = "gateCode";
	private static final String PARAM_NAME = "name";
	private static final String PARAM_BANK = "bank";
	private static final String PARAM_PRICE = "price";
	private static final String PARAM_PAY_TIME = "payTime";
	private static final String PARAM_TRACKING_CODE = "trackingCode";
	private static final String PARAM_PAY_CODE = "payCode";
	private static final String PARAM_PHONE = "phone";
	private static final String PARAM_EMAIL = "email";
	private static final String PARAM_DES = "des";
	private static final String PARAM_TRANSACTION_CODE = "code";
	private static final String PARAM_USERNAME = "username";
	private static final String PARAM_PASSWORD = "password";
	private static final String PARAM_FIRSTNAME = "firstname";
	private static final String PARAM_LASTNAME = "lastname";
	private static final String PARAM_MOBILE = "mobile";
	private static final String PARAM_CITY = "city";
	private static final String PARAM_IDCODE2 = "idcode2";
	private static final String PARAM_TAG_1 = "tag1";
	private static final String PARAM_TAG_2 = "tag2";
	private static final String PARAM_TAG_3 = "tag3";
	private static final String PARAM_TAG_4 = "tag4";
	private static final String PARAM_TAG_5 = "tag5";
	private static final String PARAM_IN_TIME = "inTime";
	private static final String PARAM_PAY_PRICE = "payPrice";
	private static final String PARAM_TRANSACTION_ID = "id";

	private static final String RETPARAM_RES = "res";
	private static final String RETPARAM_APP_PRICE = "appPrice";
	private static final String RETPARAM_TRANSACTION_CODE = "transactionCode";
	private static final String RETPARAM_TRANSACTION_ID = "transactionId";
	private static final String RETPARAM_TRACKING_CODE = "trackingCode";
	private static final String RETPARAM_CODE = "code";
	private static final String RETPARAM_USERNAME = "username";
	private static final String RETPARAM_IS_APP_BUYED = "isAppBuyed";
	private static final String RETPARAM_KEY = "key";
	private static final String RETPARAM_LOCK = "lock";
	private static final String RETPARAM_URL = "url";

	/**
	 * Sent as the apiVersion parameter and as the first field of each SMS body.
	 */
	private static final String API_VERSION = "1";

	private final String appId;
	private final String appPackage;
	private final Server server;

	/**
	 * Stores the collaborators only; no network or device access happens here.
	 */
	ServerUtils(Server server, String appId, String appPackage) {
		this.server = server;
		this.appId = appId;
		this.appPackage = appPackage;
	}

	public Server getServer() {
		return server;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppPackage() {
		return appPackage;
	}

	/**
	 * Returns the first identifier it can read, in this order: hardware serial, IMEI, Bluetooth
	 * MAC, Wi-Fi MAC, then a digest of Build string lengths. Each source gets its own
	 * six-character prefix. Every lookup except the serial one sits in its own catch-all block, so
	 * a missing permission or service just moves on to the next source. In the last fallback each
	 * length is appended as decimal text. BOARD of length 7 adds "7", but the DEVICE length is
	 * appended without "% 10", so it can add two digits. The result's length therefore varies.
	 */
	@SuppressLint("NewApi")
	public String getDeviceCode(Context context) {
		// SERIAL
		if (Build.VERSION.SDK_INT >= 9) {
			String serial = Build.SERIAL;
			// Rejects an absent or "unknown" serial and any serial shorter than eight characters,
			// then keeps the first eight. For example, "R58M12AB9X" gives the prefix plus
			// "R58M12AB".
			if (serial != null && !"unknown".equalsIgnoreCase(serial) && serial.length() >= 8) {
				String sserial = serial.substring(0, 8);
				if (!sserial.equalsIgnoreCase("00000000")) {
					return "8271BS" + sserial;
				}
			}
		}

		// IMEI
		try {
			TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String IMEI = TelephonyMgr.getDeviceId();
			// Only a 15-character IMEI is used. Characters at index 2 to 9 are kept, and a run of
			// eight zeros is refused so that a blank id falls through.
			if (IMEI != null && IMEI.length() == 15) {
				String imei = IMEI.substring(2, 10);
				if (!imei.equalsIgnoreCase("00000000")) {
					return "8271IM" + imei;
				}
			}
		} catch (Throwable t) {
		}

		// Bluetooth
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			String address = bluetoothAdapter.getAddress();
			if (address != null) {
				// Turns '-' into ':' so both address styles split the same way. For
				// "AA-BB-CC-DD-EE-FF" the first four groups give "AABBCCDD".
				String[] addressPart = address.replace("-", ":").split(":");
				if (addressPart != null && addressPart.length >= 4) {
					return "8271BT" + addressPart[0] + addressPart[1] + addressPart[2] + addressPart[3];
				}
			}
		} catch (Throwable t) {
		}

		// Wi-Fi
		try {
			// Same four-group reduction as the Bluetooth branch, applied to the current Wi-Fi
			// connection's MAC address.
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String address = wifiManager.getConnectionInfo().getMacAddress();
			if (address != null) {
				String[] addressPart = address.replace("-", ":").split(":");
				if (addressPart != null && addressPart.length >= 4) {
					return "8271WF" + addressPart[0] + addressPart[1] + addressPart[2] + addressPart[3];
				}
			}
		} catch (Throwable t) {
		}

		// basic
		return "827174" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() + Build.HOST.length() % 10
				+ Build.ID.length() % 10 + Build.PRODUCT.length() % 10 + Build.TYPE.length() % 10;
	}

	/**
	 * Builds a JSON string with the device code, Build fields, clock readings, default locale and
	 * external storage state. If a put throws JSONException, the trace is printed and the partly
	 * filled object is still serialized and returned.
	 */
	@SuppressLint("NewApi")
	public String getDeviceDetail() {
		String mExternalStorageState = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable;
		// Folds the storage state into two flags. A mounted card is readable and writable,
		// read-only mounted is readable only, and every other state sets both flags false.
		if (Environment.MEDIA_MOUNTED.equals(mExternalStorageState)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(mExternalStorageState)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Any other state: we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		JSONObject main = new JSONObject();
		try {
			// no context here; getDeviceCode falls back to context-free sources
			main.put("devicecode", getDeviceCode(null));

			main.put("build_board", Build.BOARD);
			main.put("build_brand", Build.BRAND);
			main.put("build_cpu_api", Build.CPU_ABI);
			main.put("build_device", Build.DEVICE);
			main.put("build_display", Build.DISPLAY);
			main.put("build_host", Build.HOST);
			main.put("build_id", Build.ID);
			main.put("build_manufacturer", Build.MANUFACTURER);
			main.put("build_model", Build.MODEL);
			main.put("build_product", Build.PRODUCT);
			main.put("build_tags", Build.TAGS);
			main.put("build_type", Build.TYPE);
			main.put("build_user", Build.USER);
			main.put("build_serial", Build.SERIAL);
			main.put("build_hardware", Build.HARDWARE);
			main.put("build_fingerprint", Build.FINGERPRINT);
			main.put("build_cpu_api2", Build.CPU_ABI2);
			main.put("build_bootloader", Build.BOOTLOADER);
			main.put("build_time", Build.TIME);
			main.put("build_version_sdkint", Build.VERSION.SDK_INT);
			main.put("build_version_codename", Build.VERSION.CODENAME);
			main.put("build_version_increasemental", Build.VERSION.INCREMENTAL);
			main.put("build_version_release", Build.VERSION.RELEASE);

			main.put("device_millitime", System.currentTimeMillis());
			main.put("device_nanotime", System.nanoTime());
			main.put("device_local", Locale.getDefault().toString());
			main.put("device_local_displaylanguage", Locale.getDefault().getDisplayLanguage());
			main.put("device_local_displaycountry", Locale.getDefault().getDisplayCountry());
			main.put("device_local_displayname", Locale.getDefault().getDisplayName());

			main.put("external_storage_state", mExternalStorageState);
			main.put("external_storage_available", mExternalStorageAvailable);
			main.put("external_storage_writeable", mExternalStorageWriteable);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// JSONObject.toString gives no fixed key order, so callers must not rely on field order.
		String res = main.toString();

		return res;
	}

	/**
	 * Applies a 30-second connect timeout and redirect following to every request built here; a
	 * null request is ignored.
	 */
	private void initBaseRequest(HttpRequest request) {
		if (request != null) {
			request.connectTimeout(30000);
			request.followRedirects(true);
		}
	}

	/**
	 * Writes into the caller's map in place. The API version, app id, package and device code are
	 * added, and they overwrite any caller entries with the same keys.
	 */
	private void addDefaultParams(Context context, Map<String, Object> params) {
		if (params != null) {
			params.put(PARAM_API_VERSION, API_VERSION);
			params.put(PARAM_APP_ID, getAppId());
			params.put(PARAM_APP_PACKAGE, getAppPackage());
			params.put(PARAM_DEVICE_CODE, getDeviceCode(context));
		}
	}

	/**
	 * The map is completed first because the library appends it to the URL when the request object
	 * is created. Adding entries afterwards would not reach the server.
	 */
	private HttpRequest getBasePostRequest(Context context, String url, Map<String, Object> params) {
		addDefaultParams(context, params);
		// The true argument tells HttpRequest to URL-encode the parameters it appends to the URL.
		HttpRequest request = HttpRequest.post(url, params, true);
		initBaseRequest(request);
		return request;
	}

	/**
	 * Bare variant with no default parameters, so the caller must supply anything the server
	 * needs.
	 */
	private HttpRequest getBasePostRequest(String url) {
		HttpRequest request = HttpRequest.post(url);
		initBaseRequest(request);
		return request;
	}

	/**
	 * Used by every server call in this file. The map, including the default parameters, goes into
	 * the query string.
	 */
	private HttpRequest getBaseGetRequest(Context context, String url, Map<String, Object> params) {
		addDefaultParams(context, params);
		HttpRequest request = HttpRequest.get(url, params, true);
		initBaseRequest(request);
		return request;
	}

	private HttpRequest getBaseGetRequest(String url) {
		HttpRequest request = HttpRequest.get(url);
		initBaseRequest(request);
		return request;
	}

	/**
	 * Asks the server for the app price. It retries while "res" is anything other than RES_TRUE,
	 * up to four attempts, and returns the last code with the appPrice string as tag1. Calls are
	 * serialized on this instance. Any exception stops the loop at once and yields a Return of
	 * -400.
	 */
	public synchronized Return getAppPrice(Context context) {
		int reCount = MAX_PIN_RETRY_COUNT;
		boolean repeat;
		int res = RES_ERROR_UNKNOWN;
		JSONObject ans = null;
		String jsonStringRes;
		Return r = null;
		// ans and res live outside the loop, so a later body that fails to parse leaves the values
		// from the previous attempt in place.
		do {
			reCount -= 1;
			try {
				HttpRequest request = null;
				Map<String, Object> params = new HashMap<String, Object>();
				request = getBaseGetRequest(context, URL_GET_APP_PRICE, params);
				jsonStringRes = request.body();
				request.disconnect();
				try {
					ans = new JSONObject(jsonStringRes);
				} catch (JSONException je) {
					je.printStackTrace();
				}
				if (ans != null) {
					res = ans.optInt(RETPARAM_RES, RES_ERROR_UNKNOWN);
				}

				// A Return is made only on success or on the final attempt, when reCount is -1.
				// Earlier failed attempts leave r null and loop again.
				repeat = res != RES_TRUE;
				if (!repeat || reCount < 0) {
					r = new Return(res, ans.optString(RETPARAM_APP_PRICE));
				}
			} catch (Throwable ex) {
				// Clearing repeat makes the while condition false, so a network or parse exception
				// ends the attempts instead of retrying.
				repeat = false;
				ex.printStackTrace();
				r = new Return(-400);
			}
		} while (repeat && reCount >= 0);
		return r;
	}

	/**
	 * Builds a browser URL by plain string joining with the same four default values that
	 * addDefaultParams sends. The values are not URL-encoded here.
	 */
	public String getOnlineGetAppRegisterKeyLink(Context context) {
		return URL_GET_ONLINE_GET_APP_REGISTER_KEY_LINK + "?" + PARAM_API_VERSION + "=" + API_VERSION + "&" + PARAM_APP_ID + "=" + getAppId() + "&" + PARAM_APP_PACKAGE + "="
				+ getAppPackage() + "&" + PARAM_DEVICE_CODE + "=" + getDeviceCode(context);
	}

	/**
	 * Same query as getOnlineGetAppRegisterKeyLink, aimed at the buy endpoint.
	 */
	public String getOnlineBuyAppRegisterKeyLink(Context context) {
		return URL_GET_ONLINE_BUY_APP_REGISTER_KEY_LINK + "?" + PARAM_API_VERSION + "=" + API_VERSION + "&" + PARAM_APP_ID + "=" + getAppId() + "&" + PARAM_APP_PACKAGE + "="
				+ getAppPackage() + "&" + PARAM_DEVICE_CODE + "=" + getDeviceCode(context);
	}

	/**
	 * Sends offline payment details as GET parameters and returns the server's trackingCode as
	 * tag1. It is synchronized like getAppPrice. Unlike getAppPrice it retries only on the three
	 * codes listed below, so a definite answer such as RES_FALSE returns at once.
	 */
	public synchronized Return sendOfflinePayData(Context context, String gateCode, String name, String bank, String price, String time, String trackingCode, String phone, String email, String des) {
		int reCount = MAX_PIN_RETRY_COUNT;
		boolean repeat;
		int res = RES_ERROR_UNKNOWN;
		JSONObject ans = null;
		String jsonStringRes;
		Return r = null;
		do {
			reCount -= 1;
			try {
				HttpRequest request = null;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(PARAM_GATE_CODE, gateCode);
				params.put(PARAM_NAME, name);
				params.put(PARAM_BANK, bank);
				params.put(PARAM_PRICE, price);
				params.put(PARAM_PAY_TIME, time);
				params.put(PARAM_TRACKING_CODE, trackingCode);
				params.put(PARAM_PHONE, phone);
				params.put(PARAM_EMAIL, email);
				params.put(PARAM_DES, des);
				request = getBaseGetRequest(context, URL_SEND_OFFLINE_PAY_DATA, params);
				jsonStringRes = request.body();
				request.disconnect();
				try {
					ans = new JSONObject(jsonStringRes);
				} catch (JSONException je) {
					je.printStackTrace();
				}
				if (ans != null) {
					res = ans.optInt(RETPARAM_RES, RES_ERROR_UNKNOWN);
				}

				// Only an unknown result, a PIN error or a repeat error is treated as transient.
				// For example, res -505 on the first attempt leads to another request while
				// reCount is still 2.
				repeat = res == RES_ERROR_UNKNOWN || res == RES_ERROR_PIN || res == RES_ERROR_REPEAT;
				if (!repeat || reCount < 0) {
					r = new Return(res, ans.optString(RETPARAM_TRACKING_CODE));
				}
			} catch (Throwable ex) {
				repeat = false;
				ex.printStackTrace();
				r = new Return(-400);
			}
		} while (repeat && reCount >= 0);
		return r;
	}

	/**
	 * Starts an in-app purchase, sending account fields and exists as 1 or 0. It returns the code
	 * with tags transactionId, transactionCode, username and code, which
	 * finishInAppBuyAppRegisterKey expects as its transId and transCode. This method is not
	 * synchronized.
	 */
	public Return requestInAppBuyAppRegisterKey(Context context, boolean exists, String gateCode, String username, String password, String firstname, String lastname, String mobile,
			String email, String city, String idcode2) {
		Return r = null;
		// The try surrounds the whole retry loop, so one exception abandons every remaining
		// attempt and returns -400.
		try {
			int reCount = MAX_PIN_RETRY_COUNT;
			boolean repeat;
			int res = RES_ERROR_UNKNOWN;
			JSONObject ans = null;
			String jsonStringRes;
			do {
				reCount -= 1;
				HttpRequest request = null;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(PARAM_EXISTS, exists ? 1 : 0);
				params.put(PARAM_GATE_CODE, gateCode);
				params.put(PARAM_USERNAME, username);
				params.put(PARAM_PASSWORD, password);
				params.put(PARAM_FIRSTNAME, firstname);
				params.put(PARAM_LASTNAME, lastname);
				params.put(PARAM_MOBILE, mobile);
				params.put(PARAM_EMAIL, email);
				params.put(PARAM_CITY, city);
				params.put(PARAM_IDCODE2, idcode2);

				request = getBaseGetRequest(context, URL_REQUEST_INAPP_BUY_APP_REGISTER_KEY, params);
				jsonStringRes = request.body();
				request.disconnect();
				try {
					ans = new JSONObject(jsonStringRes);
				} catch (JSONException je) {
					je.printStackTrace();
				}
				if (ans != null) {
					res = ans.optInt(RETPARAM_RES, RES_ERROR_UNKNOWN);
				}

				// No Return is built inside this loop. The reply from the last attempt, successful
				// or not, is unpacked once the loop ends.
				repeat = res == RES_ERROR_UNKNOWN || res == RES_ERROR_PIN || res == RES_ERROR_REPEAT;
			} while (repeat && reCount >= 0);

			// optString gives an empty string for a missing key, so absent fields come back as ""
			// rather than null.
			r = new Return(res, ans.optString(RETPARAM_TRANSACTION_ID), ans.optString(RETPARAM_TRANSACTION_CODE), ans.optString(RETPARAM_USERNAME), ans.optString(RETPARAM_CODE));

		} catch (Throwable ex) {
			ex.printStackTrace();
			r = new Return(-400);
		}
		return r;
	}

	/**
	 * Completes a purchase begun by requestInAppBuyAppRegisterKey, echoing its transaction id and
	 * code with a gate code, time and five free-form tags. It retries on the same transient codes
	 * and returns username and code as tag1 and tag2.
	 */
	public Return finishInAppBuyAppRegisterKey(Context context, String transId, String transCode, String gateCode, String inTime, String tag1, String tag2, String tag3, String tag4,
			String tag5) {
		int reCount = MAX_PIN_RETRY_COUNT;
		boolean repeat;
		int res = RES_ERROR_UNKNOWN;
		JSONObject ans = null;
		String jsonStringRes;
		Return r = null;
		do {
			reCount -= 1;
			try {
				HttpRequest request = null;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(PARAM_TRANSACTION_ID, transId);
				params.put(PARAM_TRANSACTION_CODE, transCode);
				params.put(PARAM_GATE_CODE, gateCode);
				params.put(PARAM_IN_TIME, inTime);
				params.put(PARAM_TAG_1, tag1);
				params.put(PARAM_TAG_2, tag2);
				params.put(PARAM_TAG_3, tag3);
				params.put(PARAM_TAG_4, tag4);
				params.put(PARAM_TAG_5, tag5);
				request = getBaseGetRequest(context, URL_FINISH_INAPP_BUY_APP_REGISTER_KEY, params);
				jsonStringRes = request.body();
				request.disconnect();
				try {
					ans = new JSONObject(jsonStringRes);
				} catch (JSONException je) {
					je.printStackTrace();
				}
				if (ans != null) {
					res = ans.optInt(RETPARAM_RES, RES_ERROR_UNKNOWN);
				}

				// Uses the same transient set as sendOfflinePayData; any other code, success or
				// failure, is final.
				repeat = res == RES_ERROR_UNKNOWN || res == RES_ERROR_PIN || res == RES_ERROR_REPEAT;
				if (!repeat || reCount < 0) {
					r = new Return(res, ans.optString(RETPARAM_USERNAME), ans.optString(RETPARAM_CODE));
				}
			} catch (Throwable ex) {
				repeat = false;
				ex.printStackTrace();
				r = new Return(-400);
			}
		} while (repeat && reCount >= 0);
		return r;
	}

	/**
	 * The SMS body has '#' at both ends and '*' between fields: API version, app id, device code,
	 * the literal 3, username and password. The fields are not escaped, so a '*' or '#' inside a
	 * value would shift how the fields split.
	 */
	public void sendSmsGetAppRegisterKey(Context context, String username, String password) {
		SmsUtils.send(SERVER_SMS_LINE, "#" + API_VERSION + "*" + getAppId() + "*" + getDeviceCode(context) + "*" + 3 + "*" + username + "*" + password + "#");
	}

	/**
	 * Same framing with the literal 2 in the fourth field, followed by the nine payment fields in
	 * the same order as the GET parameters of sendOfflinePayData.
	 */
	public void sendSmsSendOfflinePayData(Context context, String gateCode, String name, String bank, String price, String time, String trackingCode, String phone, String email, String des) {
		SmsUtils.send(SERVER_SMS_LINE, "#" + API_VERSION + "*" + getAppId() + "*" + getDeviceCode(context) + "*" + 2 + "*" + gateCode + "*" + name + "*" + bank + "*" + price + "*" + time
				+ "*" + trackingCode + "*" + phone + "*" + email + "*" + des + "#");
	}

	/**
	 * Maps '0' to '9' to 0 to 9 and every other character to its distance from 'A' plus 10. So 'A'
	 * gives 10 and 'Z' gives 35, while lower-case letters give larger values and most symbols give
	 * negative ones.
	 */
	private int getCharCode(char ch) {
		return "0123456789".contains(String.valueOf(ch)) ? ch - '0' : ch - 'A' + 10;
	}

	/**
	 * Maps any int back to one of 36 symbols. Negative values are made positive, values of 36 or
	 * more are reduced modulo 36, 0 to 9 become digits and 10 to 35 become 'A' to 'Z'. For
	 * example, 40 becomes '4', 15 becomes 'F' and -7 becomes '7'.
	 */
	private char getCodeChar(int code) {
		return code < 0 ? getCodeChar(Math.abs(code)) : code >= 36 ? getCodeChar(code % 36) : code < 10 ? (char) (code + '0') : (char) (code + 'A' - 10);
	}

	/**
	 * Derives an eight-character lock and key from the app id, device code and username without
	 * any server call, returning RES_TRUE with lock as tag1 and key as tag2. The app id needs at
	 * least 8 characters and the device code at least 14. A username shorter than five characters
	 * returns a default Return whose code reads as unknown.
	 */
	public Return getLockKey2(Context context, String usersname) {
		String appId = getAppId();
		String deviceCode = getDeviceCode(context);

		// Only the username is upper-cased here; the app id and device code are used with their
		// original case.
		if (usersname == null || usersname.length() < 5) return new Return();
		String username = usersname.toUpperCase(Locale.ENGLISH);

		int a[] = new int[8]; // AppId
		int d[] = new int[10]; // DeviceCode
		int u[] = new int[5]; // UserName
		char p[] = new char[30];

		for (int i = 0; i < a.length; i++) {
			a[i] = getCharCode(appId.charAt(i));
		}
		for (int i = 0; i < d.length; i++) {
			// Skips the first four characters, so the ten digits come from index 4 to 13. With a
			// six-character prefix that covers its last two characters plus the eight id
			// characters.
			d[i] = getCharCode(deviceCode.charAt(i + 4));
		}
		for (int i = 0; i < u.length; i++) {
			// First fills u from the first five characters. The two lines that follow overwrite
			// u[3] and u[4] with the last two characters, so "ABCDEFG" gives the codes of A, B, C,
			// F and G: 10, 11, 12, 15, 16.
			u[i] = getCharCode(username.charAt(i));
		}
		u[u.length - 2] = getCharCode(username.charAt(username.length() - 2));
		u[u.length - 1] = getCharCode(username.charAt(username.length() - 1));

		int a_S_ = 0;
		int a_T_ = 0;
		int d_S_ = 0;
		int d_T_ = 0;
		int u_S_ = 0;
		int u_T_ = 0;
		// The _S_ sums weight each fixed slot by its index. With u as above, u_S_ = 0*10 + 1*11 +
		// 2*12 + 3*15 + 4*16 = 144.
		for (int i = 0; i < a.length; i++) {
			a_S_ += a[i] * i;
		}
		for (int i = 0; i < d.length; i++) {
			d_S_ += d[i] * i;
		}
		for (int i = 0; i < u.length; i++) {
			u_S_ += u[i] * i;
		}
		// The _T_ sums repeat the same weighting over the whole string rather than the fixed
		// slots, so characters beyond the sampled ones still change the result.
		for (int i = 0; i < appId.length(); i++) {
			a_T_ += getCharCode(appId.charAt(i)) * i;
		}
		for (int i = 0; i < deviceCode.length(); i++) {
			d_T_ += getCharCode(deviceCode.charAt(i)) * i;
		}
		for (int i = 0; i < username.length(); i++) {
			u_T_ += getCharCode(username.charAt(i)) * i;
		}

		// x_S_ and x_T_ combine the three sources, and several of the p values below depend on
		// them. Large inputs can overflow int, which getCodeChar absorbs through its abs and
		// modulo steps.
		int x_S_ = a_S_ + d_S_ + u_S_;
		int x_T_ = a_T_ + d_T_ + u_T_;

		int sum = a_S_ + d_S_ + u_S_;

		int total = a_S_ + d_S_ + u_S_;

		// Each of the 30 symbols mixes slots and sums with small constants and is reduced to one
		// base-36 character by getCodeChar.
		p[0] = getCodeChar((a[0] * d[2] + 5));
		p[1] = getCodeChar((a[3] * d[5] * 7));
		p[2] = getCodeChar((a[7] + u[1] + 2));
		p[3] = getCodeChar((d[6] + u[3] * 6));
		p[4] = getCodeChar((d[3] * a[1] + 4));
		p[5] = getCodeChar((a[5] * d[9] * a_S_));
		p[6] = getCodeChar((d[4] + u[4] + u_S_));
		p[7] = getCodeChar((d[0] + u_T_ * 7));
		p[8] = getCodeChar((a[4] * d[8] + u[0]));
		p[9] = getCodeChar((u[2] * d_S_ * 9));
		p[10] = getCodeChar((u[4] + d_T_ + 5));
		p[11] = getCodeChar((a[6] + x_T_ * 4));
		p[12] = getCodeChar((a[2] * a_T_ + 2));
		p[13] = getCodeChar((a[5] * x_S_ * 8));
		p[14] = getCodeChar((a[5] * a_T_ + x_T_));
		p[15] = getCodeChar((d[7] + a[0] + a[1]));
		// Multiplies the char values stored in p[4], p[9] and p[11], so it depends on the symbols
		// already produced rather than on the raw numbers.
		p[16] = getCodeChar((p[4] * p[9] * p[11]));
		p[17] = getCodeChar((a[2] * a[3] + u[0] * a_S_));
		p[18] = getCodeChar((a[4] + u_S_ * x_T_));
		p[19] = getCodeChar((a[5] + u[1] + d[5]));
		p[20] = getCodeChar((a[1] * u[2] * u[4] * d[0]));
		p[21] = getCodeChar((d[1] * x_S_ + d[2] * a_T_));
		p[22] = getCodeChar((d[4] * d_S_ * d[3] + u_S_));
		p[23] = getCodeChar((d_S_ + d_T_ + d[6] * u[3]));
		p[24] = getCodeChar((u[4] * d[8] * x_S_ * d[7]));
		p[25] = getCodeChar((d[9] * a[6] + 4));
		p[26] = getCodeChar((a[7] + d[0] * 7));
		p[27] = getCodeChar((d[1] + a[7] + 1));
		p[28] = getCodeChar((a[4] * a[1] * d[2]));
		p[29] = getCodeChar((u[4] * u[3] + d[3]));

		// sum and total both hold the same value, so this is twice that value modulo 5. A negative
		// remainder after overflow matches no case below and leaves both strings empty.
		int type = (sum + total) % 5;

		StringBuilder lockBuilder = new StringBuilder(8);
		StringBuilder keyBuilder = new StringBuilder(8);
		// Each case picks fixed positions of p for the lock and for the key. Some positions repeat
		// within a case; for example, case 3 uses p[1] and p[9] twice in its key.
		switch (type) {
		case 0: {
			lockBuilder.append(p[22]);
			lockBuilder.append(p[18]);
			lockBuilder.append(p[15]);
			lockBuilder.append(p[4]);
			lockBuilder.append(p[3]);
			lockBuilder.append(p[7]);
			lockBuilder.append(p[12]);
			lockBuilder.append(p[24]);

			keyBuilder.append(p[13]);
			keyBuilder.append(p[8]);
			keyBuilder.append(p[0]);
			keyBuilder.append(p[28]);
			keyBuilder.append(p[11]);
			keyBuilder.append(p[17]);
			keyBuilder.append(p[6]);
			keyBuilder.append(p[19]);
			break;
		}
		case 1: {
			lockBuilder.append(p[23]);
			lockBuilder.append(p[22]);
			lockBuilder.append(p[10]);
			lockBuilder.append(p[15]);
			lockBuilder.append(p[6]);
			lockBuilder.append(p[21]);
			lockBuilder.append(p[14]);
			lockBuilder.append(p[19]);

			keyBuilder.append(p[11]);
			keyBuilder.append(p[2]);
			keyBuilder.append(p[20]);
			keyBuilder.append(p[16]);
			keyBuilder.append(p[29]);
			keyBuilder.append(p[21]);
			keyBuilder.append(p[17]);
			keyBuilder.append(p[0]);
			break;
		}
		case 2: {
			lockBuilder.append(p[21]);
			lockBuilder.append(p[17]);
			lockBuilder.append(p[5]);
			lockBuilder.append(p[9]);
			lockBuilder.append(p[23]);
			lockBuilder.append(p[2]);
			lockBuilder.append(p[25]);
			lockBuilder.append(p[14]);

			keyBuilder.append(p[1]);
			keyBuilder.append(p[10]);
			keyBuilder.append(p[16]);
			keyBuilder.append(p[3]);
			keyBuilder.append(p[5]);
			keyBuilder.append(p[8]);
			keyBuilder.append(p[2]);
			keyBuilder.append(p[18]);
			break;
		}
		case 3: {
			lockBuilder.append(p[11]);
			lockBuilder.append(p[23]);
			lockBuilder.append(p[4]);
			lockBuilder.append(p[5]);
			lockBuilder.append(p[12]);
			lockBuilder.append(p[27]);
			lockBuilder.append(p[13]);
			lockBuilder.append(p[20]);

			keyBuilder.append(p[9]);
			keyBuilder.append(p[7]);
			keyBuilder.append(p[3]);
			keyBuilder.append(p[1]);
			keyBuilder.append(p[21]);
			keyBuilder.append(p[1]);
			keyBuilder.append(p[19]);
			keyBuilder.append(p[9]);
			break;
		}
		case 4: {
			lockBuilder.append(p[16]);
			lockBuilder.append(p[14]);
			lockBuilder.append(p[26]);
			lockBuilder.append(p[6]);
			lockBuilder.append(p[12]);
			lockBuilder.append(p[4]);
			lockBuilder.append(p[8]);
			lockBuilder.append(p[22]);

			keyBuilder.append(p[20]);
			keyBuilder.append(p[13]);
			keyBuilder.append(p[15]);
			keyBuilder.append(p[18]);
			keyBuilder.append(p[10]);
			keyBuilder.append(p[7]);
			keyBuilder.append(p[0]);
			keyBuilder.append(p[24]);
			break;
		}
		}

		return new Return(RES_TRUE, lockBuilder.toString(), keyBuilder.toString());
	}

	/**
	 * Produces a 16-digit numeric code from the same inputs and arithmetic as getLockKey2, or
	 * returns null for a username shorter than five characters. Unlike getLockKey2 it upper-cases
	 * the app id and device code first, keeps raw int values and reduces each one with % 9.
	 */
	public String getRegisterCode(Context context, String usersname) {
		// Upper-casing happens before the getCharCode mapping, so lower-case ids give the same
		// digits as upper-case ones here.
		String appId = getAppId().toUpperCase(Locale.ENGLISH);
		String deviceCode = getDeviceCode(context).toUpperCase(Locale.ENGLISH);

		if (usersname == null || usersname.length() < 5) return null;
		String username = usersname.toUpperCase(Locale.ENGLISH);

		int a[] = new int[8]; // AppId
		int d[] = new int[10]; // DeviceCode
		int u[] = new int[5]; // UserName
		int pv[] = new int[30];
		char p[] = new char[pv.length];

		for (int i = 0; i < a.length; i++) {
			a[i] = getCharCode(appId.charAt(i));
		}
		for (int i = 0; i < d.length; i++) {
			// Reads index 4 to 13 of the device code, just as getLockKey2 does, so the same
			// minimum length of 14 applies.
			d[i] = getCharCode(deviceCode.charAt(i + 4));
		}
		for (int i = 0; i < u.length; i++) {
			u[i] = getCharCode(username.charAt(i));
		}
		u[u.length - 2] = getCharCode(username.charAt(username.length() - 2));
		u[u.length - 1] = getCharCode(username.charAt(username.length() - 1));

		int a_S_ = 0;
		int a_T_ = 0;
		int d_S_ = 0;
		int d_T_ = 0;
		int u_S_ = 0;
		int u_T_ = 0;
		for (int i = 0; i < a.length; i++) {
			a_S_ += a[i] * i;
		}
		for (int i = 0; i < d.length; i++) {
			d_S_ += d[i] * i;
		}
		for (int i = 0; i < u.length; i++) {
			u_S_ += u[i] * i;
		}
		for (int i = 0; i < appId.length(); i++) {
			a_T_ += getCharCode(appId.charAt(i)) * i;
		}
		for (int i = 0; i < deviceCode.length(); i++) {
			d_T_ += getCharCode(deviceCode.charAt(i)) * i;
		}
		for (int i = 0; i < username.length(); i++) {
			u_T_ += getCharCode(username.charAt(i)) * i;
		}

		int x_S_ = a_S_ + d_S_ + u_S_;
		int x_T_ = a_T_ + d_T_ + u_T_;

		// may be negative when the sums overflow
		int type = (x_S_ + x_T_) % 5;

		// Same formulas as the p values in getLockKey2 except position 16. Here they stay as raw,
		// possibly overflowed ints until the final % 9.
		pv[0] = (a[0] * d[2] + 5);
		pv[1] = (a[3] * d[5] * 7);
		pv[2] = (a[7] + u[1] + 2);
		pv[3] = (d[6] + u[3] * 6);
		pv[4] = (d[3] * a[1] + 4);
		pv[5] = (a[5] * d[9] * a_S_);
		pv[6] = (d[4] + u[4] + u_S_);
		pv[7] = (d[0] + u_T_ * 7);
		pv[8] = (a[4] * d[8] + u[0]);
		pv[9] = (u[2] * d_S_ * 9);
		pv[10] = (u[4] + d_T_ + 5);
		pv[11] = (a[6] + x_T_ * 4);
		pv[12] = (a[2] * a_T_ + 2);
		pv[13] = (a[5] * x_S_ * 8);
		pv[14] = (a[5] * a_T_ + x_T_);
		pv[15] = (d[7] + a[0] + a[1]);
		pv[16] = (pv[4] * 9 * pv[11]);
		pv[17] = (a[2] * a[3] + u[0] * a_S_);
		pv[18] = (a[4] + u_S_ * x_T_);
		pv[19] = (a[5] + u[1] + d[5]);
		pv[20] = (a[1] * u[2] * u[4] * d[0]);
		pv[21] = (d[1] * x_S_ + d[2] * a_T_);
		pv[22] = (d[4] * d_S_ * d[3] + u_S_);
		pv[23] = (d_S_ + d_T_ + d[6] * u[3]);
		pv[24] = (u[4] * d[8] * x_S_ * d[7]);
		pv[25] = (d[9] * a[6] + 4);
		pv[26] = (a[7] + d[0] * 7);
		pv[27] = (d[1] + a[7] + 1);
		pv[28] = (a[4] * a[1] * d[2]);
		pv[29] = (u[4] * u[3] + d[3]);

		// 16 digits are appended, so the builder grows past its initial capacity of 12.
		StringBuilder codeBuilder = new StringBuilder(12);
		switch (type) {
		case 0: {
			// Java's % keeps the sign of its left side, so a non-negative value gives one digit
			// from 0 to 8. A negative value adds a minus sign and a digit, which makes the code
			// longer.
			codeBuilder.append(pv[22] % 9);
			codeBuilder.append(pv[18] % 9);
			codeBuilder.append(pv[15] % 9);
			codeBuilder.append(pv[4] % 9);

			codeBuilder.append(pv[3] % 9);
			codeBuilder.append(pv[7] % 9);
			codeBuilder.append(pv[12] % 9);
			codeBuilder.append(pv[24] % 9);

			codeBuilder.append(pv[13] % 9);
			codeBuilder.append(pv[8] % 9);
			codeBuilder.append(pv[0] % 9);
			codeBuilder.append(pv[28] % 9);

			codeBuilder.append(pv[11] % 9);
			codeBuilder.append(pv[17] % 9);
			codeBuilder.append(pv[6] % 9);
			codeBuilder.append(pv[19] % 9);
			break;
		}
		// Each negative remainder shares a branch with its positive twin, so x_S_ + x_T_ = -8
		// gives -3 and builds the same digit order as 3.
		case -1:
		case 1: {
			codeBuilder.append(pv[23] % 9);
			codeBuilder.append(pv[22] % 9);
			codeBuilder.append(pv[10] % 9);
			codeBuilder.append(pv[15] % 9);

			codeBuilder.append(pv[6] % 9);
			codeBuilder.append(pv[21] % 9);
			codeBuilder.append(pv[14] % 9);
			codeBuilder.append(pv[19] % 9);

			codeBuilder.append(pv[11] % 9);
			codeBuilder.append(pv[2] % 9);
			codeBuilder.append(pv[20] % 9);
			codeBuilder.append(pv[16] % 9);

			codeBuilder.append(pv[29] % 9);
			codeBuilder.append(pv[21] % 9);
			codeBuilder.append(pv[17] % 9);
			codeBuilder.append(pv[0] % 9);

			break;
		}
		case -2:
		case 2: {
			codeBuilder.append(pv[21] % 9);
			codeBuilder.append(pv[17] % 9);
			codeBuilder.append(pv[5] % 9);
			codeBuilder.append(pv[9] % 9);

			codeBuilder.append(pv[23] % 9);
			codeBuilder.append(pv[2] % 9);
			codeBuilder.append(pv[25] % 9);
			codeBuilder.append(pv[14] % 9);

			codeBuilder.append(pv[1] % 9);
			codeBuilder.append(pv[10] % 9);
			codeBuilder.append(pv[16] % 9);
			codeBuilder.append(pv[3] % 9);

			codeBuilder.append(pv[21] % 9);
			codeBuilder.append(pv[1] % 9);
			codeBuilder.append(pv[19] % 9);
			codeBuilder.append(pv[9] % 9);
			break;
		}
		case -3:
		case 3: {
			codeBuilder.append(pv[11] % 9);
			codeBuilder.append(pv[23] % 9);
			codeBuilder.append(pv[4] % 9);
			codeBuilder.append(pv[5] % 9);

			codeBuilder.append(pv[12] % 9);
			codeBuilder.append(pv[27] % 9);
			codeBuilder.append(pv[13] % 9);
			codeBuilder.append(pv[20] % 9);

			codeBuilder.append(pv[9] % 9);
			codeBuilder.append(pv[7] % 9);
			codeBuilder.append(pv[3] % 9);
			codeBuilder.append(pv[1] % 9);

			codeBuilder.append(pv[21] % 9);
			codeBuilder.append(pv[1] % 9);
			codeBuilder.append(pv[19] % 9);
			codeBuilder.append(pv[9] % 9);

			break;
		}
		case -4:
		case 4: {
			codeBuilder.append(pv[16] % 9);
			codeBuilder.append(pv[14] % 9);
			codeBuilder.append(pv[26] % 9);
			codeBuilder.append(pv[6] % 9);

			codeBuilder.append(pv[12] % 9);
			codeBuilder.append(pv[4] % 9);
			codeBuilder.append(pv[8] % 9);
			codeBuilder.append(pv[22] % 9);

			codeBuilder.append(pv[20] % 9);
			codeBuilder.append(pv[13] % 9);
			codeBuilder.append(pv[15] % 9);
			codeBuilder.append(pv[18] % 9);

			codeBuilder.append(pv[10] % 9);
			codeBuilder.append(pv[7] % 9);
			codeBuilder.append(pv[0] % 9);
			codeBuilder.append(pv[24] % 9);
			break;
		}
		}

		// The code contains only digits and possibly minus signs, so upper-casing leaves it as
		// built.
		return codeBuilder.toString().toUpperCase(Locale.ENGLISH);
	}
}
