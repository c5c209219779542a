/*
 * Tests the information section inside InformationActivity: coupons, group buys, cinema, and cars
 * and houses, started from tags "a" to "d". Each test reads rows past the header rows and opens a
 * detail or large picture by clicking a row or an image view in a row built straight from the
 * adapter. It then waits for the asynchronous load and checks that back closes the overlay and
 * then stops being consumed. A failed refresh comes from serving NOWHERE and pulling the list,
 * after which server is served again so later clicks load.
 */
package android.wuqi.jianghannews.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.wuqi.jianghannews.AppTest;
import android.wuqi.jianghannews.R;
import android.wuqi.jianghannews.news.NewsDetail_Jsoup;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InformationTest extends AppTest {
	/**
	 * One ACTION_DOWN back event is shared by every onKeyDown call in these tests.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private static InformationActivity host(int two) {
		return Robolectric.buildActivity(InformationActivity.class, new Intent().putExtra("two", two)).setup().get();
	}

	/** The detail laid over the list, in the same layout. */
	private static View detail(ListView list) {
		return ((ViewGroup) list.getParent().getParent().getParent()).getChildAt(1);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void couponsShowTwoARowAndTheLargePictureUntilBack() {
		InformationActivity host = host(0);
		assertEquals(0, host.getTabHost().getCurrentTab());
		Information_Youhuijuan coupons = start(tab(host, "a"));
		ListView list = list(coupons);
		int headers = list.getHeaderViewsCount();
		assertEquals(2, list.getAdapter().getCount() - headers - list.getFooterViewsCount());
		assertEquals("超市八折券", text(list, headers, R.id.text2));
		// The second row's text2 is empty, so that row's second slot holds no coupon.
		assertEquals("", text(list, headers + 1, R.id.text2));

		ViewGroup rl = (ViewGroup) list.getParent().getParent().getParent();
		// Tapping imageView2 on the first row's view lays the large picture over the list. The
		// shared layout grows to four children, with the image at index 1.
		list.getAdapter().getView(headers, null, list).findViewById(R.id.imageView2).performClick();
		assertEquals(4, rl.getChildCount());
		ImageView large = (ImageView) rl.getChildAt(1);
		waitFor(() -> large.getDrawable() != null);
		// The first back removes the overlay, leaving one child. The second back is not consumed
		// (false), so it falls through to the system.
		assertTrue(coupons.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(1, rl.getChildCount());
		assertFalse(coupons.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
	}

	@Test
	public void groupBuyAndCinemaShowTheTappedDetail() {
		InformationActivity host = host(1);
		assertEquals(1, host.getTabHost().getCurrentTab());
		Information_Tuangou groupBuy = start(tab(host, "b"));
		ListView list = list(groupBuy);
		// Opening the second row hides the list (INVISIBLE) behind its detail until back.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		View detail = detail(list);
		waitFor(() -> text(detail, R.id.text1).equals("活动主题：影城观影券"));
		assertEquals("报名电话：0716-8888002", text(detail, R.id.text4));
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertTrue(groupBuy.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(View.VISIBLE, list.getVisibility());

		Information_Yingyuan cinema = start(tab(host, "c"));
		ListView films = list(cinema);
		// The film row's text2 joins the title and the release line with a newline.
		assertEquals("古城谜案\n12月20日上映", text(films, films.getHeaderViewsCount(), R.id.text2));
		// In the cinema list the row's image view, not a row click, opens the film detail.
		films.getAdapter().getView(films.getHeaderViewsCount(), null, films).findViewById(R.id.imageView2).performClick();
		View film = detail(films);
		waitFor(() -> text(film, R.id.text1).equals("片名：《古城谜案》"));
		assertEquals("片长：105分钟", text(film, R.id.text4));
	}

	@Test
	public void aFailedRefreshKeepsTheRowsThatStillOpen() {
		InformationActivity host = host(0);
		Information_Youhuijuan coupons = start(tab(host, "a"));
		Information_Tuangou groupBuy = start(tab(host, "b"));
		Information_CheFang chefang = start(tab(host, "d"));
		// Each screen is served NOWHERE only for its own pull and switched back, so the clicks
		// after the loop load from the server again.
		for (android.app.Activity screen : new android.app.Activity[] { coupons, groupBuy, chefang }) {
			ListView list = list(screen);
			int rows = list.getAdapter().getCount();
			serve(screen, NOWHERE);
			pull(list);
			assertEquals(rows, list.getAdapter().getCount());
			serve(screen, server);
		}
		ListView couponList = list(coupons);
		// imageView1 on a coupon row opens the same four-child overlay as imageView2.
		couponList.getAdapter().getView(couponList.getHeaderViewsCount(), null, couponList).findViewById(R.id.imageView1).performClick();
		assertEquals(4, ((ViewGroup) couponList.getParent().getParent().getParent()).getChildCount());
		ListView groupBuys = list(groupBuy);
		groupBuys.performItemClick(null, groupBuys.getHeaderViewsCount(), 0);
		waitFor(() -> text(detail(groupBuys), R.id.text1).equals("活动主题：火锅双人套餐"));
		ListView houses = list(chefang);
		houses.performItemClick(null, houses.getHeaderViewsCount(), 0);
		// Car and house rows open the article in NewsDetail_Jsoup instead of a detail laid over
		// the list.
		next(chefang, NewsDetail_Jsoup.class);
	}

	@Test
	public void carsAndHousesOpenTheArticle() {
		Information_CheFang chefang = start(tab(host(3), "d"));
		ListView list = list(chefang);
		assertEquals("车房：第二条新闻", text(list, list.getHeaderViewsCount() + 1, R.id.text1));
		// The second row's title reappears as the article page's title once it loads.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		NewsDetail_Jsoup detail = start(next(chefang, NewsDetail_Jsoup.class));
		waitFor(() -> text(detail, R.id.title).equals("车房：第二条新闻"));
	}
}
