/*
 * Checks the server for a newer app version, copies the returned service settings into the shared
 * WhawkApplication.userInfoSave, and downloads an APK for install. update() reads the installed
 * package info and then starts both a JsonRequest and a config load. Each callback copies settings
 * from a VersionInfo and then calls either the listener's doBefore or check(). check() compares
 * version strings and opens the update dialog. Confirming starts UpgradeRunnable on a new thread,
 * which streams the file and reports progress, success or failure through a Handler back to the
 * progress popup. currentVersion, noClose, progressNum and upgradeFlag carry state between these
 * steps, and the listener is read only when each callback runs.
 */
package com.selrovex.frame.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.toast.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 软件升级
 * 
 */
public class UpdateUtil {
	/**
	 * Message codes that UpgradeRunnable sends to downHandler for progress, finished and failed.
	 */
	private static final int RESULT_DOWN_PROGRESS = 3;
	private static final int RESULT_DOWN_SUCCESS = 4;
	private static final int RESULT_DOWN_FAIL = 5;
	/**
	 * Download percentage written by the download thread and read by downHandler on
	 * RESULT_DOWN_PROGRESS.
	 */
	private int progressNum = 0;
	private Activity mContext;
	private PackageInfo packageInfo = null;
	private UpdateListener mListener;
	private PopDownloadProgressUtil popDownloadProgressUtil;
    /**
     * Cleared when the user cancels the progress popup; the download loop checks it after each
     * written chunk and stops.
     */
    private boolean upgradeFlag = true;
	/**
	 * Set only on the welcome path, when the server's update type is 2. It is passed to the
	 * dialog, and it also makes the dialog's second button do nothing.
	 */
	private boolean noClose;
	/**
	 * Latest VersionInfo from either update callback; check, softWareUpdate and the download read
	 * it.
	 */
	private VersionInfo currentVersion;

	public UpdateUtil(Activity context) {
		this.mContext = context;
	}


	/**
	 * 版本升级接口
	 */
	public void update(boolean isWelcome) {
		try {
			// Kept so check can compare the installed versionName against the server version.
			packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		//初始化2个服务
		new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>(){
			@Override
			public void onSuccess(List<Map<String, Object>> data) {
				// The response is read by position: entry 0's "PV" value is parsed as a
				// VersionInfo and entry 1's as a String, so at least two entries are expected.
				currentVersion = GsonUtil.jsonToObject(StringUtil.toString(data.get(0).get("PV")), new TypeToken<VersionInfo>(){});
				String isEncp = GsonUtil.jsonToObject(StringUtil.toString(data.get(1).get("PV")), new TypeToken<String>(){});
				if (currentVersion != null) {
					WhawkApplication.userInfoSave.serviceUrl = currentVersion.getAPISiteUrl();
					WhawkApplication.userInfoSave.docViewUrl = currentVersion.getMobileSiteUrl();

					WhawkApplication.userInfoSave.homeLinkDisplaySetting = currentVersion.getHomeLinkDisplaySetting();
					if(StringUtil.isNotEmpty(currentVersion.getLouyTemplateCode())) 
						WhawkApplication.userInfoSave.loutTemplateCode = currentVersion.getLouyTemplateCode();
					
					// The first company becomes the current company and site; an empty list leaves
					// the stored values unchanged.
					if (currentVersion.getCompanyInfoList().size() > 0) {
						WhawkApplication.userInfoSave.currentCompanyID = currentVersion.getCompanyInfoList().get(0).getCompanyID();
						WhawkApplication.userInfoSave.currentSiteCode = currentVersion.getCompanyInfoList().get(0).getSiteCode();
					}
					// Exactly one trailing slash is removed, because the download URL is built as
					// serviceUrl plus the update link. A value ending in two slashes keeps one.
					if (WhawkApplication.userInfoSave.serviceUrl.endsWith("/")) {
						WhawkApplication.userInfoSave.serviceUrl = WhawkApplication.userInfoSave.serviceUrl.substring(0,
								WhawkApplication.userInfoSave.serviceUrl.length() - 1);
					}
					if (WhawkApplication.userInfoSave.docViewUrl.endsWith("/")) {
						WhawkApplication.userInfoSave.docViewUrl = WhawkApplication.userInfoSave.docViewUrl.substring(0,
								WhawkApplication.userInfoSave.docViewUrl.length() - 1);
					}
					
					//刷新UI
					if(isWelcome && StringUtil.isNotEmpty(WhawkApplication.userInfoSave.loutTemplateCode) && mListener != null)
						mListener.updateUI();
					
					// Outside the welcome path noClose keeps its earlier value, false at first.
					if (isWelcome)   noClose = 2 == currentVersion.getUpdateType();
					
					// The first launch shows the agreement instead of checking for updates, but
					// only when a listener exists to show it; the listener stores the flag once the
					// user accepts.
					if (!WhawkApplication.userInfoSave.getBoolean("noShowAgreement")) {
						if (mListener != null) {
							mListener.doBefore();
						}
					} else {
						check();
					}
				} else {
					// Without version data the update flow is skipped and the listener simply
					// continues.
					if (mListener != null) mListener.doNext();
				}
			};
			
			@Override
			public void onTimeout() {
				if (mListener != null) mListener.doNext();
			}
		});
		
		
		// onFinish applies the same steps as the JsonRequest callback to the VersionInfo it
		// receives. If both sources answer, the settings are written twice, the later values
		// remain, and check may run twice.
		LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mContext, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
			@Override
			public void onFinish(VersionInfo version) {
				currentVersion = version;
				if (currentVersion != null) {
					WhawkApplication.userInfoSave.serviceUrl = version.getAPISiteUrl();
					WhawkApplication.userInfoSave.docViewUrl = version.getMobileSiteUrl();
					WhawkApplication.userInfoSave.homeLinkDisplaySetting = version.getHomeLinkDisplaySetting();
					if(StringUtil.isNotEmpty(currentVersion.getLouyTemplateCode())) 
						WhawkApplication.userInfoSave.loutTemplateCode = currentVersion.getLouyTemplateCode();
					
					if (currentVersion.getCompanyInfoList().size() > 0) {
						WhawkApplication.userInfoSave.currentCompanyID = currentVersion.getCompanyInfoList().get(0).getCompanyID();
						WhawkApplication.userInfoSave.currentSiteCode = currentVersion.getCompanyInfoList().get(0).getSiteCode();
					}
					if (WhawkApplication.userInfoSave.serviceUrl.endsWith("/")) {
						WhawkApplication.userInfoSave.serviceUrl = WhawkApplication.userInfoSave.serviceUrl.substring(0,
								WhawkApplication.userInfoSave.serviceUrl.length() - 1);
					}
					if (WhawkApplication.userInfoSave.docViewUrl.endsWith("/")) {
						WhawkApplication.userInfoSave.docViewUrl = WhawkApplication.userInfoSave.docViewUrl.substring(0,
								WhawkApplication.userInfoSave.docViewUrl.length() - 1);
					}
					
					//刷新UI
					if(isWelcome && StringUtil.isNotEmpty(WhawkApplication.userInfoSave.loutTemplateCode) && mListener != null)
						mListener.updateUI();
					
					if (isWelcome) noClose = 2 == version.getUpdateType();
					

					
					// Same agreement rule as in the JsonRequest callback.
					if (!WhawkApplication.userInfoSave.getBoolean("noShowAgreement")) {
						if (mListener != null) {
							mListener.doBefore();
						}
					} else {
						check();
					}
				} else {
					if (mListener != null) mListener.doNext();
				}
			}
			
			@Override
			public void onTimeout() {
				if (mListener != null) mListener.doNext();
			}
		});
	}
	

	
	/**
	 * 接口
	 */
	public interface UpdateListener {
		/**
		 * Called whenever the flow ends without installing: no version data, a timeout, no newer
		 * version, an empty service URL, the dialog skipped or the download cancelled.
		 */
		public void doNext();
		/**
		 * Called instead of check() while the stored noShowAgreement flag is false.
		 */
		public void doBefore();
		/**
		 * Called only on the welcome path, after a non-empty template code has been stored.
		 */
		public void updateUI();
	}
	
	/**
	 * 设置监听
	 */
	public void setUpdateListener(UpdateListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * 检查更新
	 */
	public void check() {
		// The dialog opens only when the server version is non-empty, is newer than the installed
		// one and a service URL is stored; every other case goes to doNext.
		if (currentVersion == null || StringUtil.isEmpty(currentVersion.getVersion())) {
			if (mListener != null) mListener.doNext();
		} else if (isUpdateVersion(packageInfo.versionName, currentVersion.getVersion())) {
			if (StringUtil.isNotEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
				softWareUpdate();
			} else {
				if (mListener != null) mListener.doNext();
			}
		} else {
			if (mListener != null) mListener.doNext();
		}
	}
	
	/**
	 * 最新软件版本
	 */
	private void softWareUpdate() {
		// The first listener handles the confirm button and the second the cancel button.
		CommonUtil.showUpdateCancel2(mContext, noClose, "最新版本：V" + currentVersion.getVersion(), 
				currentVersion.getInstructions(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.hideDialog();
						popDownloadProgressUtil = PopDownloadProgressUtil.getNewInstance();
	        			popDownloadProgressUtil.showPopWin(mContext,new PopDownloadProgressUtil.OnCancelListener() {
	 						@Override
							public void cancel() {
	 							upgradeFlag = false;
	 							if (mListener != null) mListener.doNext();
	 						}
	 					});
						//删除标识
	 					WhawkApplication.userInfoSave.putBoolean("noShowAgreement", false);
	 					WhawkApplication.userInfoSave.putBoolean("noShowGuide", false);
	 					WhawkApplication.userInfoSave.putBoolean("noShowMap", false);
	 					WhawkApplication.userInfoSave.putBoolean("isGranted", false);
	 					WhawkApplication.userInfoSave.putBoolean("isFirstPermissions", false);
	 					
						//开启线程下载文件包
						new Thread(new UpgradeRunnable()).start();
					}
				}, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While noClose is set the dialog stays open, so the update cannot be
						// skipped.
						if (!noClose) {
							CommonUtil.hideDialog();
							if (mListener != null) {
								mListener.doNext();
							}
						}
					}
				});
	}

	
	
	/**
	   * 下载APK包，并安装
	   */
	 class UpgradeRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// The URL is built only when both parts are non-empty. Otherwise new URL("")
				// throws, and the catch reports RESULT_DOWN_FAIL.
				String strUrl = "";
				if(StringUtil.isNotEmpty(currentVersion.getUpdateLink()) && StringUtil.isNotEmpty(WhawkApplication.userInfoSave.serviceUrl))
					strUrl = WhawkApplication.userInfoSave.serviceUrl + currentVersion.getUpdateLink();
				
				URL url = new URL(strUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(Constants.SDCARD_DOWNLOAD_PATH);
				if (!file.exists()) file.mkdirs();
				if (CommonUtil.hasSdcard()) {
					File apkFile = new File(Constants.SDCARD_DOWNLOAD_PATH_APK);
					// Any earlier file at the APK path is removed before writing.
					if (apkFile.exists()) apkFile.delete();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					while (true) {
						int numread = is.read(buf);
						count += numread;
						// Percentage of bytes read so far against Content-Length; for example,
						// 512000 of 1024000 bytes gives 50.
						progressNum = (int) (((float) count / length) * 100);
						// 更新下载进度
						downHandler.sendEmptyMessage(RESULT_DOWN_PROGRESS);
						// read returns -1 at end of stream, and success is sent only then. A
						// cancel exits the loop without sending it, so nothing is installed.
						if (numread < 0) {
							downHandler.sendEmptyMessage(RESULT_DOWN_SUCCESS);
							break;
						}
						fos.write(buf, 0, numread);
						if(!upgradeFlag) break;
					}
					fos.close();
					is.close();
				} else {
					Toasty.error("提示：手机存储卡存在异常，请检查。");
				}
			} catch (Exception e) {
				// Network, file and URL errors all end here and are reported as a failed download.
				downHandler.sendEmptyMessage(RESULT_DOWN_FAIL);
			}
		}
		
		@SuppressLint("HandlerLeak")
		private Handler downHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RESULT_DOWN_PROGRESS:
					// 进度框数据更新
					popDownloadProgressUtil.setProgress(progressNum);
					break;
				case RESULT_DOWN_SUCCESS:
					File file = new File(Constants.SDCARD_DOWNLOAD_PATH);
					if (CommonUtil.hasSdcard() && file.exists()) {
						// The APK is installed only if its package name and signatures match the
						// running app. Otherwise the file is deleted and the app terminates.
						if (!isSignedLikeInstalled(Constants.SDCARD_DOWNLOAD_PATH_APK)) {
							new File(Constants.SDCARD_DOWNLOAD_PATH_APK).delete();
							Toasty.error("升级出现异常，请重新下载");
							popDownloadProgressUtil.hideDialog();
							// 关闭应用
							((WhawkApplication) mContext.getApplicationContext()).onTerminate();
							break;
						}
						// Progress is forced to 100 before handing the file to the installer.
						popDownloadProgressUtil.setProgress(100);
						// 弹出安装包对话框
						CommonUtil.insertSoftWare(mContext, Constants.SDCARD_DOWNLOAD_PATH_APK);
						// 关闭应用
						((WhawkApplication) mContext.getApplicationContext()).onTerminate();
					} else {
						Toasty.error("提示：手机存储卡存在异常，请检查。");
					}
					break;
				case RESULT_DOWN_FAIL:
					// Any failure closes the popup and terminates the app.
					Toasty.error("升级出现异常，请重新下载");
					popDownloadProgressUtil.hideDialog();
					// 关闭应用
					((WhawkApplication) mContext.getApplicationContext()).onTerminate();
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * 判断安装包是否与当前应用同包名、同签名
	 */
	@SuppressWarnings("deprecation")
	private boolean isSignedLikeInstalled(String apkPath) {
		// Package names must match, and the two signature sets must be equal, which ignores order
		// and duplicates.
		PackageManager pm = mContext.getPackageManager();
		// Null when the file cannot be parsed as a package.
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && installed.signatures.length > 0
					&& new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 判断是否要更新软件版本
	 */
	private boolean isUpdateVersion(String currentVersion, String targetVersion) {
		// Components are compared as integers from left to right over the shorter length, and the
		// first difference decides. For installed "1.10" against server "1.9", 9 < 10 gives false,
		// and for "1.2" against "1.3" the result is true.
		boolean isOlder = false;
		boolean isUpdate = false;
		String[] currentArr = currentVersion.split("\\.");
		String[] targetArr = targetVersion.split("\\.");
		int count = currentArr.length;
		if (count > targetArr.length) {
			count = targetArr.length;
		}
		for (int i = 0; i < count; i++) {
			if (StringUtil.toInt(targetArr[i]) > StringUtil.toInt(currentArr[i])) {
				isUpdate = true;
				break;
			} else if (StringUtil.toInt(targetArr[i]) < StringUtil.toInt(currentArr[i])) {
				isOlder = true;
				isUpdate = false;
				break;
			} else {
				continue;
			}
		}
		// If all shared components are equal, only a longer server version counts as newer: "1.2"
		// against "1.2.1" is true, "1.2.1" against "1.2" is false.
		if (!isOlder && !isUpdate) {
			if (targetArr.length > currentArr.length) {
				isUpdate = true;
			}
		}
		return isUpdate;
	}
}
