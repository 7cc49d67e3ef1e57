/*
 * Checks the app's two screens. MainActivity hosts QiblaFragment and an ad banner whose request
 * carries keywords and test devices, and it counts as active for the analytics tracker from start
 * to stop. QiblaActivity hosts the fragment and finishes on Up, whether the activity or the
 * fragment handles the item. The remaining tests check that the text views and RobotoLightTextView
 * get the Roboto-Light font, and that ErrorDialogFragment shows the dialog it is given.
 */
package com.zenvavio.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.zenvavio.qibla.lib.RobotoLightTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;

/** The two screens: layout, banner, analytics, Up, the font and the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithTheFragmentTheBannerAndTracking() {
		// The tracker's count is global, so the test compares against the count before start
		// rather than a fixed number.
		int active = EasyTracker.getInstance().getActivitiesActive();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.qibla_frame_layout) instanceof QiblaFragment);
		FrameLayout adFrame = (FrameLayout) activity.findViewById(R.id.adFrame);
		AdRequest request = ((AdView) adFrame.getChildAt(0)).getRequest();
		assertTrue(request.getKeywords().contains("muslim"));
		assertTrue(request.getTestDevices().contains(AdRequest.TEST_EMULATOR));
		// Seven test devices are expected, the emulator among them.
		assertEquals(7, request.getTestDevices().size());
		assertEquals(active + 1, EasyTracker.getInstance().getActivitiesActive());
		controller.pause().stop();
		assertEquals(active, EasyTracker.getInstance().getActivitiesActive());
	}

	@Test
	@Config(qualifiers = "small")
	public void smallScreenHasNoBanner() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Under the small qualifier the frame is left without a banner.
		assertEquals(0, ((FrameLayout) activity.findViewById(R.id.adFrame)).getChildCount());
	}

	@Test
	public void qiblaScreenShowsTheFragmentAndUpFinishes() {
		QiblaActivity activity = Robolectric.buildActivity(QiblaActivity.class).setup().get();
		QiblaFragment fragment = (QiblaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.qibla_fragment);
		assertTrue(fragment.isAdded());
		// An item that is not Up goes unhandled and leaves the activity running.
		assertFalse(activity.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(activity, 0, R.id.adFrame, 0, 0, "other")));
		assertFalse(activity.isFinishing());
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());

		QiblaActivity other = Robolectric.buildActivity(QiblaActivity.class).setup().get();
		QiblaFragment otherFragment = (QiblaFragment) other.getSupportFragmentManager().findFragmentById(R.id.qibla_fragment);
		// The fragment also handles Up and finishes its activity.
		assertTrue(otherFragment.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(other, 0, android.R.id.home, 0, 0, "up")));
		assertTrue(other.isFinishing());
	}

	@Test
	public void textsUseRobotoLight() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (TextView text : new TextView[] {(TextView) activity.findViewById(R.id.qibla_angle_textview), (TextView) activity.findViewById(R.id.qibla_place_textview),
				new RobotoLightTextView(activity), new RobotoLightTextView(activity, null, 0)}) {
			Typeface typeface = text.getTypeface();
			// The legacy typeface shadow records the asset the font was made from. Each view must
			// name Roboto-Light.ttf, including views made with either constructor of
			// RobotoLightTextView.
			assertEquals("Roboto-Light.ttf", ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName());
		}
	}

	@Test
	public void errorDialogShowsTheDialogGiven() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = new Dialog(activity);
		QiblaFragment.ErrorDialogFragment fragment = new QiblaFragment.ErrorDialogFragment();
		fragment.setDialog(dialog);
		fragment.show(activity.getSupportFragmentManager(), "error");
		// Runs the show transaction now, so the dialog is up before the asserts.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		// Without setDialog, onCreateDialog returns null.
		assertNull(new QiblaFragment.ErrorDialogFragment().onCreateDialog(null));
	}
}
