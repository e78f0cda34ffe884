/*
 * Opens the more tab of MainActivity and checks that each of its four buttons starts its own
 * screen. It also checks that the data update entry opens a fresh update dialog, or only a toast
 * when there is no network. The dialog shown at launch is first dismissed through its negative
 * button, before the tab is touched.
 */
package com.alsatra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RadioButton;

import com.zalvovel.offlinemap.AboutActivity;
import com.zalvovel.offlinemap.Device;
import com.zalvovel.offlinemap.FadebackActivity;
import com.zalvovel.offlinemap.MainActivity;
import com.zalvovel.offlinemap.R;
import com.zalvovel.offlinemap.UpdateDataActivity;
import com.zalvovel.offlinemap.UpdatedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The more tab: its four screens and the data update entry. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

	@Test
	public void moreTabStartsItsScreensAndTheDataUpdateCheck() throws Exception {
		Device.setUp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog startCheck = UpdatedApp.updateDialog();
		startCheck.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work posted by the dismissal before the tab button is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		((RadioButton) main.findViewById(R.id.r_user)).performClick();

		// buttons and screens are parallel arrays: the button at each index must start the
		// activity at the same index, so both need the same length and order.
		int[] buttons = { R.id.btn_about, R.id.btnFeedback, R.id.btn_update, R.id.btn_downmap };
		Class<?>[] screens = { AboutActivity.class, FadebackActivity.class, UpdateDataActivity.class,
				MapDownActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity started by its own click.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		main.findViewById(R.id.btn_dataUpdate).performClick();
		// A different dialog object shows that the entry opened a new update check rather than
		// reusing the launch dialog.
		assertNotSame(startCheck, UpdatedApp.updateDialog());

		// Without a network the entry only says so.
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		main.findViewById(R.id.btn_dataUpdate).performClick();
		assertEquals("当前没有网络，使用离线模式", ShadowToast.getTextOfLatestToast());
	}
}
