/*
 * Builds the request-header string for parent-center calls from device, app and account data.
 * buildHeaderString runs the fill steps in turn on one new Header. Each step returns that same
 * object, so the calls can be chained. Device data comes from Build, the default Locale, the App
 * singleton and the DeviceInfo and TelephonyInfo helpers, and free-text values are URL-encoded as
 * UTF-8 before being set. The network and device-type helpers reduce system state to small string
 * codes, which are then parsed into ints.
 */
package com.jalnoren.plugin.parentcenter.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jalnoren.app.App;
import com.jalnoren.bean.UcenterBean;
import com.jalnoren.plugin.parentcenter.bean.Header;
import com.jalnoren.plugin.parentcenter.stats.AccountManager;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * 家长中心请求头处理
 */
public class ParentCenterHeaders {

	/**
	 * The fill steps set disjoint fields, so they only need to share the same Header. The
	 * formatted text is turned into bytes with the platform default charset, which is UTF-8 on
	 * Android, then passed to HexEncoder.encode and prefixed with a literal "0". Any exception
	 * from URL encoding or the fill steps propagates to the caller.
	 */
	public static String buildHeaderString() throws Exception {
		Header header = clearDeviceIds(fillDeviceInfo(new Header()));
		header = fillAppInfo(header);
		header = fillAccountInfo(header);
		return "0" + HexEncoder.encode(HeaderFormatter.formatter.format(header).getBytes());
	}

	/**
	 * 填充设备信息，包括设备序列号、运营商IMEI、设备网络MAC地址
	 */
	public static Header fillDeviceInfo(Header header) throws Exception {
		header.setOSType(2);
		// getDeviceType only returns "1" or "2", so Integer.valueOf cannot fail here.
		header.setDeviceType(Integer.valueOf(getDeviceType(App.get())));
		header.setPlatForm(11);
		header.setOSVer(URLEncoder.encode(Build.VERSION.RELEASE, "utf-8"));
		header.setDeviceModel(URLEncoder.encode(Build.MODEL, "utf-8"));
		header.setDeviceLang(URLEncoder.encode(Locale.getDefault().getLanguage(), "utf-8"));
		header.setAppLang(URLEncoder.encode(Locale.getDefault().getLanguage(), "utf-8"));
		// getNetTypeCode only returns one of "0" to "4", so this parse cannot fail either.
		header.setNet(Integer.valueOf(getNetTypeCode()));
		String mac = DeviceInfo.getMacAddress(App.get());
		// A null MAC is sent as an empty string, because URLEncoder.encode would throw on null.
		header.setMac(URLEncoder.encode(mac == null ? "" : mac, "utf-8"));
		header.setScreen(URLEncoder.encode(App.get().screenWidth + "*" + App.get().screenHeight, "utf-8"));
		header.setBSSID(URLEncoder.encode(DeviceInfo.getBssid(App.get()), "utf-8"));
		header.setSerial(URLEncoder.encode(DeviceInfo.getSerial(App.get()), "utf-8"));
		// OpenID joins serial, IMEI and MAC with underscores and encodes them as one value. String
		// concatenation writes any null part as the text "null".
		header.setOpenID(URLEncoder.encode(DeviceInfo.getSerial(App.get()) + "_" + TelephonyInfo.getImei(App.get()) + "_" + DeviceInfo.getMacAddress(App.get()), "utf-8"));
		// A failure while reading or encoding the IMEI only prints the trace and leaves IMEI
		// unset. A failure in any other field here aborts the whole header.
		try {
			header.setIMEI(URLEncoder.encode(TelephonyInfo.getImei(App.get()), "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		header.setDataType(2);
		header.setJbFlag("");
		return header;
	}

	/**
	 * Blanks the identifier, time and token fields that no other fill step sets, so they carry
	 * empty strings instead of their initial values.
	 */
	private static Header clearDeviceIds(Header header) {
		header.setIDFA("");
		header.setIDFV("");
		header.setRTime("");
		header.setToken("");
		header.setSimIDFA("");
		return header;
	}

	public static Header fillAppInfo(Header header) throws Exception {
		header.setProjectID(6);
		// The product id comes from the app preferences and falls back to 3116 when that key has
		// never been stored.
		header.setProductID(App.get().prefs.getInt("and_app_product_id", 3116));
		header.setCHID(0);
		header.setCHCode(URLEncoder.encode(getChannelCode(), "utf-8"));
		header.setVerID(0);
		// Unlike the channel code, the version name is set without URL encoding. It is "" if the
		// package lookup fails.
		header.setVerCode(getVersionName(App.get()));
		return header;
	}

	public static Header fillAccountInfo(Header header) {
		UcenterBean bean = AccountManager.instance.getAccountBean();
		// Both branches set every account field, so a Header passing through here never keeps
		// earlier account values. A logged-in state with a null bean is treated as logged out, and
		// SessionID is "" in either case.
		if (AccountManager.instance.isLoggedIn() && bean != null) {
			header.setAccountID(bean.getAccountID());
			header.setAccountIDSignature(bean.getAccountIDSignature());
			header.setLoginSignature(bean.getLoginSignature());
			header.setLoginStamp(bean.getLoginStamp());
			header.setLoginCode(bean.getLoginCode());
			header.setSessionID("");
		} else {
			header.setAccountID(0L);
			header.setAccountIDSignature("");
			header.setLoginSignature("");
			header.setLoginStamp(0L);
			header.setLoginCode("");
			header.setSessionID("");
		}
		return header;
	}

	/**
	 * Returns "" when the package lookup fails, the app has no metadata bundle (the resulting
	 * exception is swallowed) or the bundle has no channel entry.
	 */
	public static String getChannelCode() {
		String channel = "";
		try {
			ApplicationInfo appInfo = App.get().getPackageManager()
					.getApplicationInfo(App.get().getPackageName(),
							PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL", "");

		} catch (Exception e) {

		}
		return channel;
	}

	/**
	 * 平板返回 "2"，其他设备返回 "1"
	 */
	public static String getDeviceType(Context context) {
		// The mask keeps only the screen-size bits, so LARGE and XLARGE layouts both count as a
		// tablet, while SMALL and NORMAL give "1".
		boolean isPad = (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		if (isPad) {
			return "2";
		} else {
			return "1";
		}
	}

	public static String getNetTypeCode() {
		ParentCenterHeaders.NetworkType netType = getNetType();
		String netTypeCode;
		// For example, an LTE connection maps to NET_4G and so to "4", and wifi gives "1". No
		// connection and an unrecognised type both give "0".
		switch (netType) {
			case NET_2G:
				netTypeCode = "2";
				break;
			case NET_3G:
				netTypeCode = "3";
				break;
			case NET_4G:
				netTypeCode = "4";
				break;
			case NET_NO:
				netTypeCode = "0";
				break;
			case NET_UNKNOWN:
				netTypeCode = "0";
				break;
			case NET_WIFI:
				netTypeCode = "1";
				break;
			default:
				netTypeCode = "0";
				break;
		}
		return netTypeCode;
	}

	public static ParentCenterHeaders.NetworkType getNetType() {
		// Stays NET_NO when there is no active network or when it is neither connected nor
		// connecting.
		ParentCenterHeaders.NetworkType netType = ParentCenterHeaders.NetworkType.NET_NO;
		ConnectivityManager connman = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connman.getActiveNetworkInfo();
		if (info != null && info.isConnectedOrConnecting()) {
			switch (info.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					netType = ParentCenterHeaders.NetworkType.NET_WIFI;
					break;
				case ConnectivityManager.TYPE_MOBILE:
					// Subtypes are grouped by fixed lists. Any mobile subtype not listed, such as
					// NETWORK_TYPE_NR, becomes NET_UNKNOWN and is sent as code 0.
					switch (info.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							netType = ParentCenterHeaders.NetworkType.NET_2G;
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							netType = ParentCenterHeaders.NetworkType.NET_3G;
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
							netType = ParentCenterHeaders.NetworkType.NET_4G;
							break;
						default:
							netType = ParentCenterHeaders.NetworkType.NET_UNKNOWN;
					}
					break;
				// Active connections of other types, such as ethernet or Bluetooth, are also
				// reported as unknown.
				default:
					netType = ParentCenterHeaders.NetworkType.NET_UNKNOWN;
			}
		}
		return netType;
	}

	public static String getVersionName(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public enum NetworkType {
		NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
	}
}
