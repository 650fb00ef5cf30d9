// Stand-in for the zbar camera scanner (no camera here): reads the QR code in the image file named by System
// property stub.scan.image with zxing and returns its text as the "result" extra, or RESULT_CANCELED. Started
// without a caller waiting for a result (the "my" page), it opens the scene that the code's scene_id names through
// PPActivityManager.redirectTo, which tells of a code naming none ("无法解码此图片", then MLYScanFailEvent).
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rallelia.app.artisan.PPActivityManager;

import java.io.FileInputStream;
import java.io.IOException;

public class PPScanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = scan(System.getProperty("stub.scan.image"));
		if (getCallingActivity() == null) {
			redirect(text);
			return;
		}
		if (text != null) {
			Intent data = new Intent();
			data.putExtra("result", text);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** Opens the scene of the scanned link; an unreadable code or one without a scene_id counts as scene 0. */
	private void redirect(String text) {
		Uri uri = Uri.parse(text == null ? "" : text);
		int sceneId = 0;
		try {
			sceneId = Integer.parseInt(uri.getQueryParameter("scene_id"));
		} catch (RuntimeException e) {
			// no scene: redirectTo shows that the code can't be read
		}
		PPActivityManager.redirectTo(this, sceneId, uri, true);
	}

	/** The text of the QR code in the image at path; null when there is no image or no readable code. */
	private String scan(String path) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap;
		try (FileInputStream in = new FileInputStream(path)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
