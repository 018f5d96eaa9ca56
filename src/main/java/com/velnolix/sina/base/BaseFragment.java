/*
 * Helpers for subclass fragments: forwarding back and group-join clicks, a plain-text share
 * chooser, a WebViewClient that keeps off-host pages out of the tab WebViews, and one blocking
 * progress dialog. Going back and sharing are announced as EventBus events, not acted on here.
 */
package com.velnolix.sina.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velnolix.sina.R;
import com.velnolix.sina.activity.BrowserActivity;
import com.velnolix.sina.event.Event;
import com.velnolix.sina.event.EventBus;
import com.velnolix.sina.tool.XUtil;

public class BaseFragment extends Fragment {
	private ProgressDialog waitingDialog;

	// 子类的 qq_group 与 back_iv 点击
	public void onClick(View v) {
		if (v.getId() == R.id.back_iv) {
			EventBus.getDefault().post(new Event.WebViewReturnEvent());
		} else if (v.getId() == R.id.qq_group) {
			getQQGroup();
		}
	}

	/**
	 * 用系统分享面板分享：标题作主题，描述与各链接作正文
	 */
	public void shareHelper(String id, String title, String desc, String imgurl, String shareurl, String url1) {
		// A null desc becomes empty, and empty or null links are skipped in the order shareurl,
		// url1, imgurl; desc "d" with only shareurl "s" gives "d\ns", and trim drops the leading
		// newline when desc is empty.
		StringBuilder text = new StringBuilder(desc == null ? "" : desc);
		for (String link : new String[]{shareurl, url1, imgurl}) {
			if (!TextUtils.isEmpty(link)) {
				text.append('\n').append(link);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
		startActivity(Intent.createChooser(intent, title));
		EventBus.getDefault().post(new Event.ShareEvent());
	}

	/**
	 * 加入QQ群，未装QQ时提示
	 */
	public void getQQGroup() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + getString(R.string.qq_group_key)));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), R.string.qq_not_installed, Toast.LENGTH_SHORT).show();
		}
	}

	// 站外的页面不留在带 mychange 的 WebView 里，交给 BrowserActivity
	public WebViewClient siteWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load pages under HOST itself; true cancels any
				// other load after handing it to a new BrowserActivity with no title.
				if (url.startsWith(XUtil.HOST)) {
					return false;
				}
				startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", url));
				return true;
			}
		};
	}

	public void startWaitingDialog(boolean cancelable) {
		waitingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.waiting), true, cancelable);
	}

	public void dismissWaitingDialog() {
		// Does nothing when no dialog was started or it has already closed.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}
}
