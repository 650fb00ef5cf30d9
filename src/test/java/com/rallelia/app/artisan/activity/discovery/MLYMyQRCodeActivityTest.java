/*
 * Signs in, sets an invite code, opens the QR screen and reads back what it draws. The label must
 * carry the code. The bitmap in the QR image view is copied into ARGB pixels, binarized with
 * ZXing's HybridBinarizer and decoded with QRCodeReader, and it must yield the share link ending
 * in that code. Decoding the picture checks the content actually encoded, not only that some image
 * is shown.
 */
package com.rallelia.app.artisan.activity.discovery;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;

import org.junit.Test;

public class MLYMyQRCodeActivityTest extends AppTestCase {

	@Test
	public void drawsTheInviteCodeAsAQRCode() throws Exception {
		signIn();
		Common.gUser.invite_code = "RL8K2Q";
		// nothing in the app opens it but a sign-in asked for by "from": as it opens it once signed in
		MLYMyQRCodeActivity qr = start(MLYMyQRCodeActivity.class, null);
		assertEquals("优惠码：RL8K2Q", ((TextView) qr.findViewById(R.id.user_name)).getText().toString());

		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageview_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
		assertEquals("http://jump.share-host.example?scene_id=105&code=RL8K2Q", new QRCodeReader().decode(scanned).getText());
	}
}
