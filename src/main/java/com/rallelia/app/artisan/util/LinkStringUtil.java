/*
 * Builds a spannable copy of the text in which the first 《...》 pair, brackets included, becomes a
 * link in the theme colour without an underline. Tapping it opens the web view activity with the
 * agreement address and the text between the brackets as the title.
 */
package com.rallelia.app.artisan.util;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYWebviewActivity;

/**
 * Turns the 《...》 part of a text into a link that opens the agreement page (SERVER_URL +
 * "agreement") in the app's web view.
 */
public class LinkStringUtil {

	private static final String AGREEMENT_PATH = "agreement";

	public static CharSequence getString(final Context context, TextView textView, String text) {
		SpannableString spannable = new SpannableString(text);
		int start = text.indexOf('《');
		// Searching from start means a 》 that comes before the 《 is never matched. When 《 is
		// missing, start is -1 and indexOf searches from the beginning, but the start >= 0 check
		// below rejects that case.
		int end = text.indexOf('》', start);
		if (start >= 0 && end > start) {
			final String title = text.substring(start + 1, end);
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context, MLYWebviewActivity.class);
					intent.putExtra("url", HttpConnection.SERVER_URL + AGREEMENT_PATH);
					intent.putExtra("title", title);
					context.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(context.getResources().getColor(R.color.theme_color));
					ds.setUnderlineText(false);
				}
			}, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return spannable;
	}
}
