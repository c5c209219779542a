/*
 * Walks the launch path by hand: each next screen is built from the intent the previous one
 * started. The run waits for asynchronous content such as notifications, the weather and the
 * important-news list, then prints each decor view's non-empty texts.
 */
package android.wuqi.jianghannews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): the host's part of launching the app. It opens the launcher screen, lets its
 * 3 s pass, follows the screens it opens and prints what each shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		System.out.println("stand-in server: " + server);
		Activity splash = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		print("启动画面", splash);
		NotificationManager manager = splash.getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(manager).size() > 0);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			System.out.println("  通知: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		// Runs the splash screen's three-second delay so that it has started the home screen.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Activity home = Robolectric.buildActivity(ActionBar_Activity.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		print("首页", home);
		home.findViewById(R.id.btn1).performClick();
		// Robolectric does not start activities itself, so each screen is built from its
		// predecessor's next started intent.
		Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		TextView weather = (TextView) main.findViewById(R.id.weather1);
		waitFor(() -> weather.getText().toString().contains("℃"));
		print("主界面", main);
		// Tab hosts start no child here, so open builds the current tab's activity twice: first
		// the news tab, then its own current tab.
		Activity news = open(main);
		Activity important = open(news);
		// Waits for the news rows so the printout includes them.
		list(important);
		print("要闻", important);
	}

	/** The current tab's activity, started from its spec's intent. */
	private static Activity open(Activity host) {
		return start(shadowOf(shadowOf(((TabActivity) host).getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	private static void print(String name, Activity activity) {
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// Empty texts are skipped, and every nesting level uses the same indent.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			// Children are visited depth-first in layout order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
