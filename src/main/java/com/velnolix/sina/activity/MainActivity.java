/*
 * Hosts two tab fragments in one container and switches between them on bottom-button clicks or on
 * an in-app broadcast, which may first point a tab's address in XUtil elsewhere. Every switch
 * shows one fragment, hides the other and posts an UpdateTabEvent through EventBus so the shown
 * tab can reload. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.velnolix.sina.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.velnolix.sina.R;
import com.velnolix.sina.event.Event;
import com.velnolix.sina.event.EventBus;
import com.velnolix.sina.frame.MyFragment;
import com.velnolix.sina.frame.TaskFragment;
import com.velnolix.sina.tool.XUtil;

import org.xutils.x;

/**
 * 启动页：任务(1)与我的(2)两个 tab
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private final Fragment[] tabs = {new TaskFragment(), new MyFragment()};

	// 页面或弹框广告要求切换 tab：url 不为空时该 tab 先加载它
	private final BroadcastReceiver changeTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any position other than "2", a missing extra included, means tab 1.
			int position = "2".equals(intent.getStringExtra("position")) ? 2 : 1;
			String url = intent.getStringExtra("url");
			if (!TextUtils.isEmpty(url)) {
				if (position == 1) {
					XUtil.tabTask_url = url;
				} else {
					XUtil.tabMy_url = url;
				}
			}
			changeTab(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.Ext.init(getApplication());
		setContentView(R.layout.activity_main);
		getFragmentManager().beginTransaction()
				.add(R.id.tab_content, tabs[0])
				.add(R.id.tab_content, tabs[1])
				.hide(tabs[1])
				.commit();
		findViewById(R.id.tab_task).setOnClickListener(this);
		findViewById(R.id.tab_my).setOnClickListener(this);
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering this action.
		registerReceiver(changeTabReceiver, new IntentFilter("com.velnolix.mychangetab"), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onClick(View v) {
		changeTab(v.getId() == R.id.tab_my ? 2 : 1);
	}

	// 显示第 position 个 tab 并让它刷新
	private void changeTab(int position) {
		// Position 2 shows tabs[1] and hides tabs[0], position 1 the reverse; both callers pass
		// only 1 or 2.
		getFragmentManager().beginTransaction()
				.show(tabs[position - 1])
				.hide(tabs[2 - position])
				.commit();
		EventBus.getDefault().post(new Event.UpdateTabEvent(position));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(changeTabReceiver);
		super.onDestroy();
	}
}
