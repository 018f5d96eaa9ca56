/*
 * Shows the task tab as a WebView page loaded from tabTask_url with the stored uid, and gives it a
 * "mychange" JavaScript bridge that switches tabs by broadcast, opens ArtDetailActivity or
 * BrowserActivity, and starts shares through shareHelper. onCreateView inflates and binds the
 * views once; onActivityCreated then registers for three event types, wires the listeners and runs
 * initData. The last share arguments are kept in fields that the bridge methods write.
 */
package com.velnolix.sina.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.velnolix.sina.R;
import com.velnolix.sina.activity.ArtDetailActivity;
import com.velnolix.sina.activity.BrowserActivity;
import com.velnolix.sina.base.BaseFragment;
import com.velnolix.sina.event.Event;
import com.velnolix.sina.event.EventBus;
import com.velnolix.sina.tool.SharePreferenceUtil;
import com.velnolix.sina.tool.XUtil;
import com.umeng.analytics.MobclickAgent;

public class TaskFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "TaskFragment";
	private View rootView = null;
	private WebView wv_shoutu;
	private ImageView qq_group,backBtn;
	/**
	 * These hold the arguments of the last share. shareTask and shareMoney overwrite only desc and
	 * imgurl, so id, title, shareurl and url1 keep their values from the last share call.
	 */
	private String id,title,desc,imgurl,shareurl,url1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().register(this, Event.UpdateTabEvent.class);
		EventBus.getDefault().register(this, Event.ShareEvent.class);
		EventBus.getDefault().register(this, Event.WebViewReturnEvent.class);
		initListener();
		// initData uses wv_shoutu, which initView bound during onCreateView, so that must already
		// have run.
		initData();
	}

	private void initListener(){
		qq_group.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_task, null);
			initView(rootView);
		}

		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A View can have only one parent, so the cached view is detached from its old container
		// before it is returned again.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@SuppressLint("JavascriptInterface")
	private void initData() {
		//支持执行javascript
		wv_shoutu.getSettings().setJavaScriptEnabled(true);
		wv_shoutu.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String sourceURL, String message, final JsResult result) {
				//支持alert
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("警告");
				builder.setMessage(message);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				AlertDialog dialog_alert = builder.create();
				dialog_alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						result.cancel();
					}
				});
				dialog_alert.show();
				return true;
			}
		});
		//设置Web客户端
		wv_shoutu.setWebViewClient(siteWebViewClient());
		// Exposed to page script as window.mychange; only the annotated methods can be called, and
		// they run on a WebView background thread.
		wv_shoutu.addJavascriptInterface(new Object(){
			@JavascriptInterface
			public void changeTab(String position,String url){

				Log.e("task frag call back:",position+"---------------------");

				// Only positions "1" and "2" log analytics, but every position is broadcast with
				// its url.
				if ("1".equals(position)){
					// 统计
					MobclickAgent.onEvent(getActivity(),"012");
				}
				else if ("2".equals(position)){
					// 统计
					MobclickAgent.onEvent(getActivity(),"013");
				}
				// 发送广播
				Intent intent=new Intent("com.velnolix.mychangetab");
				intent.putExtra("position", position);
				intent.putExtra("url", url);
				getActivity().sendBroadcast(intent);
			}

			//具体文章 H5
			@JavascriptInterface
			public void artDetail(String id){
				// Opens ArtDetailActivity with only the article id as an extra.
				Intent it_toArtDetail = new Intent(getActivity(), ArtDetailActivity.class);
				it_toArtDetail.putExtra("id",id);
				startActivity(it_toArtDetail);
			}

			//选择文章分享H5
			@JavascriptInterface
			public void share(String id,String title,String desc,String imgurl,String shareurl,String url1){
				//统计
				MobclickAgent.onEvent(getActivity(), "011");
				// Type 1 marks an article share in the static XUtil state. The arguments are
				// stored in the fields and then passed on to shareHelper from there.
				XUtil.taskCallBackType = 1;
				TaskFragment.this.id=id;
				TaskFragment.this.title=title;
				TaskFragment.this.desc=desc;
				TaskFragment.this.imgurl=imgurl;
				TaskFragment.this.shareurl=shareurl;
				TaskFragment.this.url1=url1;
				shareHelper(TaskFragment.this.id,TaskFragment.this.title,TaskFragment.this.desc,TaskFragment.this.imgurl ,TaskFragment.this.shareurl,TaskFragment.this.url1);
			}

			//分享赚钱H5
			@JavascriptInterface
			public void shareTask(String intro,String picurl){
				//统计
				MobclickAgent.onEvent(getActivity(), "145");
				XUtil.taskCallBackType=2;
				// Object declares no fields, so these unqualified names refer to TaskFragment's
				// desc and imgurl.
				desc = intro;
				imgurl = picurl;
				shareHelper("",desc,"",imgurl ,"","");
			}

			//徒弟收益H5
			@JavascriptInterface
			public void shareMoney(String intro,String picurl){
				//统计
				MobclickAgent.onEvent(getActivity(), "146");
				XUtil.taskCallBackType=3;
				desc = intro;
				imgurl = picurl;
				shareHelper("",desc,"",imgurl ,"","");
			}

			//创建H5页
			@JavascriptInterface
			public void openWebH5(String path,String title){
				//统计
				MobclickAgent.onEvent(getActivity(),"144");
				Intent intent = new Intent(getActivity(), BrowserActivity.class);
				Log.e("mytest", "detail url:"+path);
				// The path is appended to the fixed site root; "x/y.html" becomes that root plus
				// "x/y.html".
				intent.putExtra("url", "http://app.taskapp.example/"+path);
				intent.putExtra("title", title);
				intent.putExtra("cid", "");
				intent.putExtra("tab_index", "1");
				intent.putExtra("id", "");
				intent.putExtra("desc", "");
				intent.putExtra("imgurl", "");
				intent.putExtra("shareurl", "");
				intent.putExtra("url1", "");
				startActivity(intent);
			}
		}, "mychange");

		// The URL is tabTask_url + "/uid/" + the stored uid; for uid "42" it is tabTask_url +
		// "/uid/42".
		wv_shoutu.loadUrl(XUtil.tabTask_url + "/uid/" + SharePreferenceUtil.getString(getActivity(), "uid"));
		XUtil.initTabIndexUrl();
	}

	/**
	 * A share event is only logged here.
	 */
	public void onEvent(Event.ShareEvent event) {
		Log.e("TaskFragment", "分享");
	}

	public void onEvent(Event.WebViewReturnEvent event) {

		// Goes back in the WebView history only when there is history to go back to.
		if (wv_shoutu.canGoBack()){
			wv_shoutu.goBack();
		}
		Log.e("TaskFragment", "返回");
	}

	private void initView(View parentView) {
		wv_shoutu = parentView.findViewById(R.id.wv_shoutu);
		qq_group = parentView.findViewById(R.id.qq_group);
		backBtn = parentView.findViewById(R.id.back_iv);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the three registrations made in onActivityCreated.
		EventBus.getDefault().unregister(this, Event.UpdateTabEvent.class);
		EventBus.getDefault().unregister(this, Event.ShareEvent.class);
		EventBus.getDefault().unregister(this, Event.WebViewReturnEvent.class);
	}

	public void onEvent(Event.UpdateTabEvent event) {
		// Tab index 1 reruns initData, which sets up the clients and bridge again and reloads the
		// task page.
		if (event.getTabIndex() == 1) {
			initData();
			Log.e("TaskFragment", "刷新数据");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here pairs with page end in onPause for the analytics page timing.
		MobclickAgent.onPageStart("TaskFragment");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TaskFragment");
		MobclickAgent.onPause(getActivity());
	}

}
