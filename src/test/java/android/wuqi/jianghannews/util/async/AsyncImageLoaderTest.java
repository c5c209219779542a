package android.wuqi.jianghannews.util.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.wuqi.jianghannews.AppTest;
import android.wuqi.jianghannews.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class AsyncImageLoaderTest extends AppTest {
	private final Drawable[] loaded = new Drawable[1];
	private final ImageCallback callback = drawable -> loaded[0] = drawable;

	@Test
	public void aPictureIsFetchedOnceThenKeptOnExternalStorageAndInMemory() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		AsyncImageLoader loader = new AsyncImageLoader();
		String url = server + "/img/news1.png";
		assertNull(loader.loadDrawable(url, callback, context));
		waitFor(() -> loaded[0] != null);
		assertEquals(64, loaded[0].getIntrinsicWidth());
		File saved = new File(Environment.getExternalStorageDirectory(), "myImage/" + url.hashCode() + "_news1.png");
		assertTrue(saved.length() > 0);
		assertNotNull(loader.loadDrawable(url, callback, context));

		saved.delete();
		assertSame(loaded[0], loader.loadDrawable(url, callback, context));
	}

	@Test
	public void aPictureThatCannotBeStoredIsShownAllTheSame() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "myImage").createNewFile();
		new AsyncImageLoader().loadDrawable(server + "/img/news3.png", callback, RuntimeEnvironment.getApplication());
		waitFor(() -> loaded[0] != null);
		assertEquals(64, loaded[0].getIntrinsicWidth());
	}

	@Test
	public void aFailedFetchGivesThePlaceholder() {
		new AsyncImageLoader().loadDrawable(server + "/img/missing.png", callback, RuntimeEnvironment.getApplication());
		waitFor(() -> loaded[0] != null);
		assertEquals(R.drawable.news_default_bg, shadowOf(loaded[0]).getCreatedFromResId());
	}
}
