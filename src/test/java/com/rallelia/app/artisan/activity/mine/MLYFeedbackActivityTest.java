/*
 * Submits feedback twice. The first submit is empty and must show a toast and add nothing to the
 * feedback records. The second carries text and two picked photos, and must finish the screen and
 * record the user id, the text and two photo entries.
 */
package com.rallelia.app.artisan.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class MLYFeedbackActivityTest extends AppTestCase {


	@Test
	public void sendTextAndPhotos() throws Exception {
		// the clock starts again for each test, while Util.isFastDoubleClick keeps the last click's time
		ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
		signIn();
		MLYFeedbackActivity feedback = start(MLYFeedbackActivity.class, null);
		// Nothing is typed yet, so the submit must be refused before any record is made.
		feedback.findViewById(R.id.button_submit).performClick();
		runOn();
		assertEquals("亲，反馈内容不能为空喔～", ShadowToast.getTextOfLatestToast());
		assertTrue(Db.list("feedback").isEmpty());

		((TextView) feedback.findViewById(R.id.feedback_content)).setText("希望能增加晚上九点以后的预约时段");
		pickPhoto(feedback, 0);
		pickPhoto(feedback, 1);
		// Photos picked into slots 0 and 1 leave three children in the container, one more than
		// the photos.
		assertEquals(3, ((LinearLayout) feedback.findViewById(R.id.photo_container)).getChildCount());
		feedback.findViewById(R.id.button_submit).performClick();
		runOn();
		assertEquals("提交反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		Map<String, Object> sent = Db.list("feedback").get(0);
		assertEquals("1", Db.str(sent, "user_id"));
		assertEquals("希望能增加晚上九点以后的预约时段", Db.str(sent, "content"));
		assertEquals(2, Db.strings(sent, "photo").size());
	}
}
