package com.zalvovel.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zalvovel.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The feedback form, opened from the more tab. */
@RunWith(RobolectricTestRunner.class)
public class FadebackActivityTest {

	@Test
	public void emptyFieldsToastAndAFilledFormIsPostedAndStored() throws Exception {
		StandInServer server = Device.setUp();
		FadebackActivity feedback = openFromMoreTab(R.id.btnFeedback, FadebackActivity.class);
		EditText opinion = (EditText) feedback.findViewById(R.id.fadebackEt);
		EditText contact = (EditText) feedback.findViewById(R.id.phoneEt);
		// The opinion field is checked first, so with both fields empty its toast is the one that
		// shows.
		feedback.findViewById(R.id.fadebackBtn).performClick();
		assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
		opinion.setText("地图很好用");
		feedback.findViewById(R.id.fadebackBtn).performClick();
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());

		// The count taken before sending makes get(stored) the entry this post adds.
		int stored = server.getFeedback().size();
		contact.setText("13900001111");
		feedback.findViewById(R.id.fadebackBtn).performClick();
		// The post completes off the main thread, so settling goes on until the toast is no longer
		// the missing-contact one.
		Device.settleUntil(() -> !"联系方式不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = server.getFeedback().get(stored);
		// The opinion arrives as Content and the contact as Email.
		assertEquals("地图很好用 13900001111", sent.get("Content") + " " + sent.get("Email"));
	}

	/** The screen that the more tab's button opens. */
	static <T extends Activity> T openFromMoreTab(int button, Class<T> screen) throws Exception {
		// Builds a fresh MainActivity on each call and lets its start-up requests finish within 30
		// s before pressing the tabs.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle(30000);
		((RadioButton) main.findViewById(R.id.r_user)).performClick();
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The started intent must name the expected screen class before that screen is built from
		// it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
