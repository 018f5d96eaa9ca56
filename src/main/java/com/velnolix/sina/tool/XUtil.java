/*
 * Static app-wide values and helpers: server addresses, tab addresses that a tab-change broadcast
 * may redirect and initTabIndexUrl restores, a lowercase-hex HMAC-MD5 signer and a form POST
 * wrapper over xUtils.
 */
package com.velnolix.sina.tool;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class XUtil {
	public static final String HOST = "http://app.taskapp.example/";
	private static final String TAB_TASK_URL = HOST + "index.php/task";
	private static final String TAB_MY_URL = HOST + "index.php/my";
	public static final String artDetail_url = HOST + "index.php/article/id/";

	// tab 页地址，切换 tab 时可临时指向别的 H5 页
	public static String tabTask_url = TAB_TASK_URL;
	public static String tabMy_url = TAB_MY_URL;
	// 分享回调类型：1 文章分享，2 分享赚钱，3 徒弟收益
	public static int taskCallBackType;

	public static void initTabIndexUrl() {
		tabTask_url = TAB_TASK_URL;
		tabMy_url = TAB_MY_URL;
	}

	public static String getHmacMd5Str(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
				// Each of the 16 MAC bytes becomes two hex digits, giving 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T> Callback.Cancelable PostS(String url, Map<String, String> map, Callback.CommonCallback<T> callback) {
		RequestParams params = new RequestParams(url);
		// Each map entry is sent as one form body field.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		return x.http().post(params, callback);
	}

	// 服务器给的图片地址可能是相对路径
	public static String parseWWW(String url) {
		// Absolute http or https URLs pass unchanged; otherwise one leading slash is dropped and
		// HOST prefixed, so "/img/a.png" becomes HOST + "img/a.png".
		return url.matches("https?://.*") ? url : HOST + url.replaceFirst("^/", "");
	}
}
