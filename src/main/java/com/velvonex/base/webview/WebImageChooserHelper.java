/*
 * Bridges a web page's file-chooser request to a bound Activity. bind must be called before
 * onShowFileChooser. The host must forward onRequestPermissionsResult and onActivityResult here.
 * With camera permission the user gets one chooser offering the gallery plus a camera capture;
 * without it, gallery only. The stored callback receives one URI or an empty array, then it and
 * the photo URI are cleared.
 */
package com.velvonex.base.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.velvonex.base.callback.PermissionListener;
import com.velvonex.base.utils.AppManager;
import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.PermissionUtil;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.List;

public class WebImageChooserHelper {

	private Uri photoUri;

	private Activity mActivity;

	private ValueCallback<Uri[]> mFilePathCallback;

	private int mRequestCode;
	private PermissionUtil mPermissionUtil;

	private static WebImageChooserHelper mWebImageChooserHelper;

	private WebImageChooserHelper() {
	}

	public static WebImageChooserHelper getInstance() {
		if (mWebImageChooserHelper == null) {
			synchronized(WebImageChooserHelper.class) {
				if (mWebImageChooserHelper == null) {
					mWebImageChooserHelper = new WebImageChooserHelper();
				}
			}
		}
		return mWebImageChooserHelper;
	}

	private Uri createImageUri() {
		Context context = AppManager.getInstance().getContext();
		File dir = context.getExternalFilesDir(null);
		// A timestamp keeps capture file names distinct, e.g. "img_1700000000000.jpg" in the app's
		// external files directory.
		String imgName = "img_" + System.currentTimeMillis() + ".jpg";
		File imgFile = new File(dir, imgName);
		return CommonUtils.uriFromFile(imgFile);
	}

	private void showCameraAndPhoto() {
		try {
			Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoUri = createImageUri();
			imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			Intent imageChooser = new Intent(Intent.ACTION_GET_CONTENT);
			imageChooser.setType("image/*");
			Intent result = Intent.createChooser(imageChooser, "选择图片");
			// The camera intent is added as an extra initial choice beside the gallery picker; any
			// failure while building or launching falls back to showPhoto.
			result.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{imageCapture});
			mActivity.startActivityForResult(result, mRequestCode);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("showCameraAndPhoto error: " + e.getMessage());
			showPhoto();
		}
	}

	private void showPhoto() {
		Intent imageChooser = new Intent(Intent.ACTION_GET_CONTENT);
		imageChooser.addCategory(Intent.CATEGORY_OPENABLE);
		imageChooser.setType("image/*");
		mActivity.startActivityForResult(Intent.createChooser(imageChooser, "Image Chooser"), mRequestCode);
	}

	public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) {
		// The request code accumulates: starting from 0, a call at a millisecond count ending in
		// 4321 gives 4321, and the next call adds another 0–9999. onActivityResult accepts only
		// the latest value.
		mRequestCode += System.currentTimeMillis() % 10000;
		mFilePathCallback = filePathCallback;
		if (PermissionUtil.checkPermission(mActivity, Manifest.permission.CAMERA)) {
			showCameraAndPhoto();
		} else {
			// The PermissionUtil is kept in a field so onRequestPermissionsResult can forward the
			// system's reply to it; 11011 is the permission request code passed to it.
			mPermissionUtil = new PermissionUtil();
			mPermissionUtil.requestPermission(mActivity, Manifest.permission.CAMERA, 11011, new PermissionListener() {
				@Override
				public void onGranted() {
					showCameraAndPhoto();
				}

				@Override
				public void onDenied(List<String> deniedPermission) {
					showPhoto();
				}
			});
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (mPermissionUtil != null) {
			mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (mRequestCode == requestCode && mFilePathCallback != null) {
			if (resultCode == Activity.RESULT_OK) {
				// A gallery pick returns its URI in the result data. When the result carries no
				// data URI, as with a camera capture written to EXTRA_OUTPUT, the prepared
				// photoUri is returned instead.
				if (intent != null && intent.getData() != null) {
					mFilePathCallback.onReceiveValue(new Uri[]{intent.getData()});
				} else {
					mFilePathCallback.onReceiveValue(new Uri[]{photoUri});
				}
			} else {
				// Cancelling still answers with an empty array, so the page's chooser call
				// completes.
				mFilePathCallback.onReceiveValue(new Uri[]{});
			}
			// Clearing both fields makes a later result with the same code do nothing.
			photoUri = null;
			mFilePathCallback = null;
		}
	}

	public void unBind() {
		mActivity = null;
	}

	public void bind(Activity activity) {
		mActivity = activity;
	}

}
