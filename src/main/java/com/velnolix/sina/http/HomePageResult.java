/*
 * Maps the notice response, with code, info and a Data object; every Data value, status and type
 * included, is kept as a String and read through plain getters.
 */
package com.velnolix.sina.http;

/**
 * 首页弹框广告：{"code":200,"info":"...","data":{...}}
 */
public class HomePageResult {
	public int code;
	public String info;
	public Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		// status 1 弹框；type 1 H5页，2 切换tab，3 切换tab并打开url
		public String status, imgurl, type, url, title, tabIndex;

		public String getStatus() {
			return status;
		}

		public String getImgurl() {
			return imgurl;
		}

		public String getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public String getTitle() {
			return title;
		}

		public String getTabIndex() {
			return tabIndex;
		}
	}
}
