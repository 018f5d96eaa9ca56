/*
 * Shows the "my" tab as a WebView page for the stored uid and connects it to native code through a
 * JavaScript object named "mychange", which can switch tabs by broadcast, share, open pages in
 * BrowserActivity or queue work on a handler. onCreateView must run first: it inflates and binds
 * the views once, and onActivityCreated then wires them through initListener and initData. On
 * creation the fragment also sends a signed request for a popup ad and, if the reply asks for it,
 * shows a full-screen dialog whose image click is routed by the ad's type. Tab-update and back
 * events arrive through the app's EventBus until onDestroy unregisters them.
 */
package com.velnolix.sina.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velnolix.sina.R;
import com.velnolix.sina.activity.BrowserActivity;
import com.velnolix.sina.base.BaseFragment;
import com.velnolix.sina.event.Event;
import com.velnolix.sina.event.EventBus;
import com.velnolix.sina.http.HomePageResult;
import com.velnolix.sina.tool.SharePreferenceUtil;
import com.velnolix.sina.tool.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class MyFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "MyFragment";
	/**
	 * Cached across onCreateView calls, so the WebView and its loaded page survive when the
	 * fragment's view is recreated.
	 */
	private View rootView = null;
	private WebView wv_my;
	private ImageView qq_group,backBtn;

	//首页弹框广告
	HomePageResult homePageRet;
	/**
	 * JavascriptInterface methods run on a WebView background thread, so addQQGroup posts here to
	 * run getQQGroup on the looper of the thread that built the fragment.
	 */
	private Handler qq_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getQQGroup();
			// Clears any messages that queued up while this one ran, so several quick taps end in
			// one getQQGroup call. The null check is needed because onDestroy sets the field to
			// null.
			if(qq_handler!=null){
				qq_handler.removeCallbacksAndMessages(null);
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both registrations feed the onEvent overloads below and must stay matched by the
		// unregister calls in onDestroy.
		EventBus.getDefault().register(this, Event.UpdateTabEvent.class);
		EventBus.getDefault().register(this, Event.WebViewReturnEvent.class);
		// These use wv_my, qq_group and backBtn, which initView bound during onCreateView, so that
		// call must already have happened.
		initListener();
		initData();
		//首页弹框
		requestHomePage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and initView run once per instance, and later calls reuse the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my, null);
			initView(rootView);
		}

		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A View can have only one parent, so adding the cached view while it is still attached
		// elsewhere would throw IllegalStateException.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 获取首页弹框广告
	 */
	private void requestHomePage() {
		// Each of the four callbacks dismisses this dialog, so it closes whether the request
		// succeeds, fails or is cancelled.
		startWaitingDialog(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", SharePreferenceUtil.getString(getActivity(), "uid"));
		// The signed text is "user_id" followed by the uid and then uppercased; uid "ab12" gives
		// "USER_IDAB12", which is HMAC-MD5 signed and sent with the uid.
		String sign = XUtil.getHmacMd5Str(("user_id"+ SharePreferenceUtil.getString(getActivity(), "uid")).toUpperCase(),"HMAC_KEY_PLACEHOLDER");
		map.put("sign", sign);

		XUtil.PostS("http://app.taskapp.example/api/system.php?a=notification", map, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				dismissWaitingDialog();
				Log.e("mytest","首页弹框请求结果: " + result);
				JSONObject jsonObject = null;
				String info = null;
				int code = 0;

				try {
					// The reply is read twice: org.json reads code and info first, and fastjson
					// maps the whole body into HomePageResult only when code is 200. If "code" or
					// "info" is missing, JSONException is logged and no dialog or toast appears.
					jsonObject = new JSONObject(result);
					code = jsonObject.getInt("code");
					info = jsonObject.getString("info");
					//code=200 请求成功
					if (200 == code){
						homePageRet = JSON.parseObject(result, HomePageResult.class);
						// Only status "1" shows the popup; any other status does nothing.
						if ("1".equals(homePageRet.getData().getStatus())){
							//弹框广告
							showDialog();
						}
					}
					else{
						// A code other than 200 shows the server's info text as a toast.
						Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Log.e("mytest","result error:" + e.toString());
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				dismissWaitingDialog();
				ex.printStackTrace();
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				dismissWaitingDialog();
			}
			@Override
			public void onFinished() {
				dismissWaitingDialog();
			}
		});
	}

	/**
	 * 弹出弹框
	 */
	private void showDialog() {
		Log.e("MyFragment", "弹出广告");
		// A new dialog is built on each call, and its click handlers read homePageRet when
		// clicked, so they see whatever requestHomePage last stored.
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_advertisement, null);

		//初始化View
		ImageView close_img = dialogView.findViewById(R.id.dialog_close);
		ImageView adImg = dialogView.findViewById(R.id.dialog_imgurl);

		//关闭
		close_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//首页弹框关闭统计
				MobclickAgent.onEvent(getActivity(),"134");
				dialog.dismiss();
			}
		});
		// The image URL goes through XUtil.parseWWW before loading. The launcher icon shows until
		// the image arrives.
		Glide.with(getActivity()).load(XUtil.parseWWW(homePageRet.getData().getImgurl()))
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.mipmap.ic_launcher).into(adImg);
		adImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//首页弹框统计
				MobclickAgent.onEvent(getActivity(),"133");

				// Type "1" opens BrowserActivity with the ad's url and title and blank share
				// extras. Type "2" broadcasts a tab change with the ad's tab index and an empty
				// url. Type "3" sends the same broadcast with the ad's url. Any other type only
				// closes the dialog.
				if ("1".equals(homePageRet.getData().getType())){
					//跳往H5页面
					Intent intent = new Intent(getActivity(), BrowserActivity.class);
					intent.putExtra("url", homePageRet.getData().getUrl());
					intent.putExtra("title", homePageRet.getData().getTitle());
					intent.putExtra("cid", "");
					intent.putExtra("tab_index", "1");
					intent.putExtra("id", "");
					intent.putExtra("desc", "");
					intent.putExtra("imgurl", "");
					intent.putExtra("shareurl", "");
					intent.putExtra("url1", "");
					intent.putExtra("tab_index", "1");
					startActivity(intent);
				}
				else if ("2".equals(homePageRet.getData().getType())){
					//发送广播
					Intent intent=new Intent("com.velnolix.mychangetab");
					intent.putExtra("position", homePageRet.getData().getTabIndex());
					intent.putExtra("url", "");//不跳H5
					getActivity().sendBroadcast(intent);
				}
				else if ("3".equals(homePageRet.getData().getType())){
					//发送广播
					Intent intent=new Intent("com.velnolix.mychangetab");
					intent.putExtra("position", homePageRet.getData().getTabIndex());
					intent.putExtra("url", homePageRet.getData().getUrl());//跳H5
					getActivity().sendBroadcast(intent);
				}
				dialog.dismiss();
			}
		});

		dialog.setContentView(dialogView);
		// Touching outside the dialog does not close it. The key listener returns false, so keys,
		// the back key included, keep their default handling.
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
				}
				return false;
			}
		});

		dialog.show();

		//注意：set必须写在show的后面
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@SuppressLint("JavascriptInterface")
	private void initData() {
		//支持执行javascript
		wv_my.getSettings().setJavaScriptEnabled(true);
		wv_my.setWebChromeClient(new WebChromeClient() {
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
		wv_my.setWebViewClient(siteWebViewClient());
		// The page reaches this object as window.mychange, and only its @JavascriptInterface
		// methods can be called from script.
		wv_my.addJavascriptInterface(new Object(){
			@JavascriptInterface
			public void changeTab(String position,String url){

				// Positions "1" and "2" each log their own analytics event, but every position is
				// broadcast with the given url.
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

			//具体点击哪一篇文章
			@JavascriptInterface
			public void share(String id,String title,String desc,String imgurl,String shareurl,String url1){
				shareHelper(id,title,desc,imgurl ,shareurl,url1);
			}

			//加入QQ群
			@JavascriptInterface
			public void addQQGroup(){
				Message msg = new Message();
				qq_handler.sendMessage(msg);
			}

			//分享赚钱模块
			@JavascriptInterface
			public void shareTask(String intro,String picurl){
				//统计
				MobclickAgent.onEvent(getActivity(), "145");
				// XUtil.taskCallBackType is shared static state set before sharing: 2 here and 3
				// in shareMoney.
				XUtil.taskCallBackType=2;
				shareHelper("",intro,"",picurl ,"","");
			}

			//徒弟收益
			@JavascriptInterface
			public void shareMoney(String intro,String picurl){
				//统计
				MobclickAgent.onEvent(getActivity(), "146");
				XUtil.taskCallBackType=3;
				shareHelper("",intro,"",picurl ,"","");
			}

			//创建H5页
			@JavascriptInterface
			public void openWebH5(String path,String title){
				//统计
				MobclickAgent.onEvent(getActivity(),"140");
				Intent intent = new Intent(getActivity(), BrowserActivity.class);
				Log.e("mytest", "detail url:"+path);
				// The path is appended to the fixed site root, so "a/b.html" becomes that root
				// plus "a/b.html".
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

		// The page URL is tabMy_url + "/uid/" + the stored uid; for uid "42" that is tabMy_url +
		// "/uid/42".
		wv_my.loadUrl(XUtil.tabMy_url + "/uid/" + SharePreferenceUtil.getString(getActivity(), "uid"));
		XUtil.initTabIndexUrl();
	}

	private void initView(View parentView) {
		wv_my = parentView.findViewById(R.id.wv_my);
		qq_group = parentView.findViewById(R.id.qq_group);
		backBtn = parentView.findViewById(R.id.back_iv);
	}

	private void initListener(){
		qq_group.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this, Event.UpdateTabEvent.class);
		EventBus.getDefault().unregister(this, Event.WebViewReturnEvent.class);
		// Setting the field to null after clearing its queue is what the null check in
		// handleMessage guards against.
		if(qq_handler!=null){
			qq_handler.removeCallbacksAndMessages(null);
			qq_handler=null;
		}
	}

	/**
	 * Tab index 2 reruns initData, which sets up the clients and bridge again and reloads the
	 * page.
	 */
	public void onEvent(Event.UpdateTabEvent event) {
		if (event.getTabIndex() == 2) {
			initData();
			Log.e("MyFragment", "刷新数据");
		}
	}

	public void onEvent(Event.WebViewReturnEvent event) {

		// Steps back in the WebView history only when there is history; otherwise the event is
		// only logged.
		if (wv_my.canGoBack()){
			wv_my.goBack();
		}
		Log.e("MyFragment", "返回");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here pairs with page end in onPause for the analytics page timing.
		MobclickAgent.onPageStart("MyFragment");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyFragment");
		MobclickAgent.onPause(getActivity());
	}

}
