package android.wuqi.jianghannews;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the stand-in news server once for the whole run and points HTTPCon at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static String server;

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
}
