/*
 * Shows the installed version, opens web pages and the store listing, and checks the server for a
 * newer build. onCreate sends a silent update check, and the answer comes back through
 * onApiResult. There, isClick decides whether the user sees a progress message or a dialog, or
 * whether only the "newest" and "update needed" labels are switched. holderId comes from the
 * caller and selects which variant of the web page URL loadUrl builds.
 */
package com.brasavel.capsule.ui.user;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.UpdateBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.DownloadManager;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.ProgressHUD;

/**
 * [ActivityAbout 个人中心->关于我们]
 */
public class ActivityAbout extends BaseActivity implements
		OnClickListener {
	
	/**
	 * Extra keys that loadUrl puts on the WebViewActivity intent.
	 */
	public static final String EXTRA_TITLE = "web_title";
	public static final String EXTRA_URL = "web_url";
	
	@ViewInject(R.id.user_about_version)
	private TextView version;
	@ViewInject(R.id.check_update_newest)
	private TextView updateNewest;
	@ViewInject(R.id.check_update_need)
	private TextView updateNeed;

	/**
	 * Set once the user taps check-update. Until then, update results only switch the labels and
	 * never pop up messages or dialogs.
	 */
	private boolean isClick = false;
	/**
	 * Stays -1 when the caller passed no "holderId" extra. loadUrl only adds it to the URL when it
	 * is positive.
	 */
	private long holderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about, R.string.myAboutApp);
		ViewUtils.inject(this);
		holderId =  getIntent().getLongExtra("holderId", -1);
		// Starts in the "newest" state until the server answers.
		setUpdate(false);
		setVersion();
		SWHttpApi.checkUpdate(this, CommonUtils.getVersionCode(this));
	}

	/**
	 * Shows "v" plus versionName, for example "v1.2". If the package lookup fails, the label keeps
	 * whatever text the layout gives it.
	 */
	private void setVersion() {
		PackageManager pm = getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if(info != null)
			version.setText("v" + info.versionName);
	}

	@OnClick({ R.id.user_about_facebook, R.id.user_about_rate,
			R.id.user_about_website, R.id.user_about_agreement,
			R.id.user_about_check_update })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_about_facebook:
			// The second argument is the page type used by loadUrl: 1 website, 2 Facebook, and any
			// other value (here 4) the agreement.
			loadUrl(getString(R.string.myFacebook), 2);
			break;
		case R.id.user_about_rate:
			Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK lets the store app open in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.user_about_website:
			loadUrl(getString(R.string.myWeb), 1);
			break;
		case R.id.user_about_agreement:
			loadUrl(getString(R.string.myAgreement), 4);
			break;
		case R.id.user_about_check_update:
			// The progress shown here is closed by onApiResult on every path.
			isClick = true;
			SWHttpApi.checkUpdate(this, CommonUtils.getVersionCode(this));
			ProgressHUD.showProgress(this, R.string.myCheckUpdate);
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiResult(boolean isSuccess, String message, ApiEnum api,
			ReturnBean<?> obj, Object extra) {
		// On failure, only the progress is closed, so a manual check ends with no result message.
		if (isSuccess) {
			switch (api) {
			case CHECK_UPDATE:
				LogUtils.e("检查更新完成");
				// While App.isDownload is set, update results only close the progress.
				if (obj == null || App.isDownload) {
					ProgressHUD.dismissProgress(this);
					return;
				}
				// A success with no payload also just closes the progress.
				if (obj.getObject() != null) {
					UpdateBean u = (UpdateBean) obj.getObject();
					int status = u.getStatus();
					String content = u.getContent();
					// Built on every result but used only for the status 1 and 2 dialogs.
					DownloadManager dm = new DownloadManager(this, App.GoogeleMarketURL, obj.getMessage());
					if(!StringUtil.isEmpty(content))
						content = content.replaceAll("\\\\r", "").replaceAll("\\\\n", "\n");
					// 0 means up to date, 1 means an upgrade is suggested, and 2 means it is
					// forced. Any other status leaves the labels as they are.
					switch(status){
					case 0://没有版本就是最新版本
						setUpdate(false);
						if(isClick){
							ProgressHUD.dismissProgress(this, isSuccess, R.string.myNewest);
							// App.isHasVersion holds "0" when there is nothing to fetch, or the
							// download value from the server when there is.
							App.isHasVersion = "0";
						}
						break;
					case 1://有新版本建议升级
						setUpdate(true);
						if(isClick){
							ProgressHUD.dismissProgress(this);
							App.isHasVersion = u.getDownload();
							dm.showNoticeDialog(status);
						}
						break;
					case 2://有新版本强制升级
						setUpdate(true);
						if(isClick){
							ProgressHUD.dismissProgress(this);
							App.isHasVersion = u.getDownload();
							dm.showNoticeDialog(status);
						}
						break;
					default:
						if(isClick){
							ProgressHUD.dismissProgress(this);
							App.isHasVersion = "0";
						}
						break;
					}
				} else {
					ProgressHUD.dismissProgress(this);
				}
				break;
			default:
				break;
			}
		} else {
			ProgressHUD.dismissProgress(this);
		}
	}
	
	/**
	 * Exactly one of the two labels is visible at a time.
	 */
	private void setUpdate(boolean hasNewVersion) {
		if(hasNewVersion){//有新版本
			updateNewest.setVisibility(View.GONE);
			updateNeed.setVisibility(View.VISIBLE);
		}else{
			updateNewest.setVisibility(View.VISIBLE);
			updateNeed.setVisibility(View.GONE);
		}
		
	}

	private void loadUrl(String title, int type) {
		Intent intent = new Intent();
		intent.setClass(this, WebViewActivity.class);
		String url = null;
		// For one specific package name, the URLs come from string resources and holderId is
		// ignored.
		if(this.getPackageName().equals("com.wherecom.ika")){
			switch (type) {
				case 1:
					url = getString(R.string.Official_website_url);
					break;
				case 2:
					url = getString(R.string.facebook_url);
					break;
				default:
					url = getString(R.string.user_agreement_url);
			}
		}else{
			// For example, holderId 7 and type 1 give REAL_API_HOST +
			// "about/gotoPage?holderId=7&lang=" + App.getLang() + "&type=1".
			if(holderId > 0){
				url = App.REAL_API_HOST
						+ "about/gotoPage?holderId=" + holderId
						+ "&lang=" + App.getLang()
						+ "&type=" + type;
			}else{
				url = App.REAL_API_HOST
						+ "about/gotoPage?&lang=" + App.getLang() +
						"&type=" + type;
			}
		}
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_TITLE, title);
		startActivity(intent);
	}
	
}
