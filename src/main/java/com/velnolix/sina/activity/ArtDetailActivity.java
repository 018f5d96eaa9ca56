package com.velnolix.sina.activity;

import com.velnolix.sina.tool.XUtil;

/**
 * 文章详情：显示 id 文章的 H5 页
 */
public class ArtDetailActivity extends BrowserActivity {

	/**
	 * A missing id extra is concatenated as the text "null" after artDetail_url.
	 */
	@Override
	protected String getUrl() {
		return XUtil.artDetail_url + getIntent().getStringExtra("id");
	}
}
