/*
 * Launch flow tests. The splash screen starts MessageService and posts an update notice that opens
 * the download link in any app. After three seconds it opens the home screen and finishes. The
 * home gallery swipes between two circular pages, and a tap opens MainActivity with tab extras.
 * Back on home asks before leaving.
 */
package android.wuqi.jianghannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class LaunchTest extends AppTest {

	@Test
	public void splashStartsPushPostsUpdateNoticeAndOpensHomeAfterThreeSeconds() {
		FirstScreenActivity activity = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(MessageService.class.getName(), service.getComponent().getClassName());

		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		// The notice is posted asynchronously, so the test waits for it rather than checking at
		// once.
		waitFor(() -> shadowOf(manager).size() == 1);
		Notification notice = shadowOf(manager).getNotification(1210);
		assertEquals("升级通知", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(server + "/download/jianghannews.apk",
				shadowOf(notice.contentIntent).getSavedIntent().getData().toString());
		// no stock browser here: any app that opens the link may take it
		assertNull(shadowOf(notice.contentIntent).getSavedIntent().getComponent());

		// Nothing is opened before the three-second delay has run on the main looper.
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(ActionBar_Activity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/**
	 * A drag across the middle from 90% to 10% of the view's width is a leftward swipe to the next
	 * page; RIGHT mirrors it.
	 */
	private static final float[] LEFT = { .9f, .5f, .7f, .5f, .5f, .5f, .3f, .5f, .1f, .5f };
	private static final float[] RIGHT = { .1f, .5f, .3f, .5f, .5f, .5f, .7f, .5f, .9f, .5f };

	@Test
	public void homeSwipesBetweenItsTwoPagesAndTappedButtonsOpenTheirTab() {
		ActionBar_Activity activity = Robolectric.buildActivity(ActionBar_Activity.class).setup().get();
		touch(activity, activity.findViewById(R.id.btn1), LEFT);
		// btn1 is gone once the first page is swapped out, and a swipe that starts on a button
		// must not click it.
		assertNull(activity.findViewById(R.id.btn1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		touch(activity, activity.findViewById(R.id.btn10), .5f, .5f, .5f, .5f);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// btn10 on the second page sends extras one 2 and two 0.
		assertEquals(2, intent.getIntExtra("one", -1));
		assertEquals(0, intent.getIntExtra("two", -1));
		// circular: past the second page comes the first again, either way; below the buttons too
		touch(activity, activity.findViewById(R.id.btn8), LEFT);
		assertNotNull(activity.findViewById(R.id.btn1));
		// y 2 is twice the view's height, below btn7, and a rightward drag there still turns the
		// page.
		touch(activity, activity.findViewById(R.id.btn7), .1f, 2, .5f, 2, .9f, 2);
		assertNotNull(activity.findViewById(R.id.btn8));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backOnHomeAsksBeforeLeaving() {
		ActionBar_Activity activity = Robolectric.buildActivity(ActionBar_Activity.class).setup().get();
		// A true return shows the key was consumed: a dialog appears and the activity stays open.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出系统吗？", shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
