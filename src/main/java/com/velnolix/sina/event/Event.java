/*
 * Event types for EventBus, which matches subscribers by exact class; UpdateTabEvent carries the
 * tab number, 1 or 2.
 */
package com.velnolix.sina.event;

public class Event {

	// 切换并刷新某个tab（1 任务，2 我的）
	public static class UpdateTabEvent {
		private final int tabIndex;

		public UpdateTabEvent(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		public int getTabIndex() {
			return tabIndex;
		}
	}

	// WebView 返回上一页
	public static class WebViewReturnEvent {
	}

	// 分享完成
	public static class ShareEvent {
	}
}
