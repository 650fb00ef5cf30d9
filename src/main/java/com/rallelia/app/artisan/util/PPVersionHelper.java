/*
 * The apk is copied on a new background thread while a horizontal progress dialog on the UI thread
 * shows the percentage. mCanceled, set by the dialog's cancel listener, is the only signal between
 * the two threads and stops the copy loop. When the thread finishes, it hops back to the UI
 * thread, closes the dialog, and either starts the installer or shows a failure toast, unless the
 * user cancelled.
 */
package com.rallelia.app.artisan.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's apk with a progress dialog, then opens the system installer. With
 * cancelable false (forced update) the dialog cannot be closed.
 */
public class PPVersionHelper {

	private Activity mActivity;
	private String mApkUrl;
	private boolean mCancelable;
	private ProgressDialog mProgressDialog;
	/**
	 * Declared volatile because the UI thread writes it and the download thread reads it on each
	 * pass of its loop.
	 */
	private volatile boolean mCanceled = false;

	public PPVersionHelper(Activity activity, String apkUrl, boolean cancelable) {
		mActivity = activity;
		mApkUrl = apkUrl;
		mCancelable = cancelable;
	}

	public void downloadApk() {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setTitle("正在下载新版本");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(mCancelable);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mCanceled = true;
			}
		});
		mProgressDialog.show();

		// The file name is always the same, so each download overwrites the previous apk.
		final File apkFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean success = download(apkFile);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						if (success) {
							install(apkFile);
						} else if (!mCanceled) {
							Toast.makeText(mActivity, "新版本下载失败，请稍后再试", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}

	private boolean download(File apkFile) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			apkFile.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(mApkUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength returns -1 when the server sends no length. In that case progress
			// is never updated and the bar stays at zero.
			final int total = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			int loaded = 0;
			int n;
			while (!mCanceled && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				loaded += n;
				if (total > 0) {
					// The long multiply avoids int overflow on large files. For example,
					// 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50.
					final int percent = (int) (loaded * 100L / total);
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.setProgress(percent);
						}
					});
				}
			}
			out.close();
			in.close();
			// When a cancel stops the loop early, this returns false even though no error
			// occurred, and the partial file is left on disk.
			return !mCanceled;
		} catch (Exception e) {
			Util.log("下载新版本失败: " + e);
			return false;
		} finally {
			// The early return and any exception skip the explicit closes above, so the streams
			// are closed again here.
			closeQuietly(out);
			closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			// ignore
		}
	}

	private void install(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
}
