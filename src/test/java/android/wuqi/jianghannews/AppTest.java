package android.wuqi.jianghannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.wuqi.jianghannews.util.http.HTTPCon;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in news server once for the whole run and points HTTPCon at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static String server;
	/** An address where no server answers. */
	protected static final String NOWHERE = "http://localhost:1";

	@BeforeClass
	public static void startServer() throws Exception {
		server = System.getProperty("jianghannews.stub");
		if (server == null) {
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/NewsServer.java", "0", "stubs/data").redirectError(ProcessBuilder.Redirect.INHERIT).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			String port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			server = "http://localhost:" + port;
			System.setProperty("jianghannews.stub", server);
		}
		System.setProperty("jianghannews.server", server);
	}

	/** Runs the main looper, with short sleeps for the AsyncTasks' threads, until done holds. */
	protected static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Starts the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Robolectric's TabHost starts no child: the intent of the tab with this tag. */
	protected static Intent tab(Activity host, String tag) {
		return shadowOf(shadowOf(((TabActivity) host).getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	protected static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits for the screen's list (the pull-to-refresh one included) to hold more than its headers. */
	protected static ListView list(Activity activity) {
		waitFor(() -> {
			ListView list = (ListView) activity.findViewById(android.R.id.list);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
		});
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The text of view id in the list's row at position (headers counted). */
	protected static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * A finger through the activity's window over view: down at the first of the x, y pairs
	 * (fractions of the view's width and height), moves through the middle ones, up at the last.
	 */
	protected static void touch(Activity activity, View on, float... xy) {
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // a frame, so that new views are laid out
		int[] origin = new int[2];
		on.getLocationInWindow(origin);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action,
					origin[0] + xy[i] * on.getWidth(), origin[1] + xy[i + 1] * on.getHeight(), 0));
		}
		ShadowLooper.idleMainLooper();
	}

	/** From now on the screen asks the server at address. */
	protected static void serve(Activity screen, String address) {
		System.setProperty("jianghannews.server", address);
		serve(screen, new HTTPCon());
		System.setProperty("jianghannews.server", server);
	}

	protected static void serve(Activity screen, HTTPCon con) {
		((AllActivity) screen).httpCon = con;
	}

	/** Pulls the list down by its pull-to-refresh view and waits until the refresh is over. */
	protected static void pull(ListView list) {
		PullToRefreshListView refresh = (PullToRefreshListView) list.getParent().getParent();
		long t = SystemClock.uptimeMillis();
		float[] ys = { 100, 130, 200, 900, 900 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 100, ys[i], 0));
		}
		assertTrue(refresh.isRefreshing());
		waitFor(() -> !refresh.isRefreshing());
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
