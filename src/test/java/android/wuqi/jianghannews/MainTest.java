/*
 * Main screen tests: the one extra picks the starting tab, two is passed on to the classified tab
 * and the weather comes from the server. The menu opens favourites and empties the myImage folder,
 * then reports how many files it removed or that there was nothing to clear.
 */
package android.wuqi.jianghannews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.wuqi.jianghannews.bid.BaoLiaoActivity;
import android.wuqi.jianghannews.classified.ClassifiedActivity;
import android.wuqi.jianghannews.news.NewsActivity;
import android.wuqi.jianghannews.news.News_Shoucang;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends AppTest {

	@Test
	public void mainStartsOnTabOneHandsTwoOnAndShowsTheWeather() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("one", 2).putExtra("two", 3)).setup().get();
		// Tab index 2 comes straight from the one extra.
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals(NewsActivity.class.getName(), tab(main, "a").getComponent().getClassName());
		assertEquals(BaoLiaoActivity.class.getName(), tab(main, "d").getComponent().getClassName());
		Intent classified = tab(main, "c");
		assertEquals(ClassifiedActivity.class.getName(), classified.getComponent().getClassName());
		assertEquals(3, classified.getIntExtra("two", -1));
		// The weather loads asynchronously, so the test waits for the server's values to appear.
		waitFor(() -> text(main, R.id.weather1).equals("5℃/12℃"));
		assertEquals("多云", text(main, R.id.weather2));
	}

	@Test
	public void menuOpensFavouritesAndEmptiesThePictureCache() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("one", 0)).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_shoucang);
		next(main, News_Shoucang.class);

		File dir = new File(Environment.getExternalStorageDirectory(), "myImage");
		dir.mkdirs();
		// Two empty files give a known count for the progress check below.
		new FileOutputStream(new File(dir, "a.png")).close();
		new FileOutputStream(new File(dir, "b.jpg")).close();
		shadowOf(main).clickMenuItem(R.id.menu_qingkong);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The positive button changing to 完成 marks the end of the clearing.
		waitFor(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("完成"));
		assertEquals(0, dir.list().length);
		assertEquals(2, dialog.getProgress());

		// With the folder already empty, the second run reports nothing to clear and its button
		// shows 确定.
		shadowOf(main).clickMenuItem(R.id.menu_qingkong);
		Dialog again = ShadowDialog.getLatestDialog();
		waitFor(() -> ((ProgressDialog) again).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("确定"));
		assertEquals("当前无需清空", shadowOf(again).getTitle().toString());
	}
}
