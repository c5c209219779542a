/*
 * Tests the classified section. ClassifiedActivity takes an int extra "two" that picks the opening
 * tab, and each tab's screen is started from its tag through tab and start: "a" houses, "b" jobs,
 * "c" freight, "d" coach. Rows are read from getHeaderViewsCount() onward, and a house detail is
 * found as child 1 of the layout three levels above the list. Every asynchronous load is awaited
 * with waitFor or waitForToast before asserting. The paging test switches a screen between NOWHERE
 * and server with serve to make a refresh fail and then succeed.
 */
package android.wuqi.jianghannews.classified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.wuqi.jianghannews.AppTest;
import android.wuqi.jianghannews.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ClassifiedTest extends AppTest {

	/**
	 * The extra "two" carries the tab index; 0 opens the first tab, as the first test checks.
	 */
	private static ClassifiedActivity host(int two) {
		return Robolectric.buildActivity(ClassifiedActivity.class, new Intent().putExtra("two", two)).setup().get();
	}

	@Test
	public void secondHandHouseDetailShowsTheUnitPrice() {
		ClassifiedActivity host = host(0);
		assertEquals(0, host.getTabHost().getCurrentTab());
		Classified_Ershoufang houses = start(tab(host, "a"));
		ListView list = list(houses);
		assertEquals("房型：3室2厅1卫      地址：北京路88号", text(list, list.getHeaderViewsCount(), R.id.text3));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		View detail = ((ViewGroup) list.getParent().getParent().getParent()).getChildAt(1);
		waitFor(() -> detail.findViewById(R.id.pb).getVisibility() == View.INVISIBLE);
		// The detail is filled once its progress bar goes INVISIBLE. The unit price below is
		// 680000 / 89 = 7640.4 yuan, shown as the whole number 7640.
		assertEquals("江汉小区三室两厅出售", ((TextView) detail.findViewById(R.id.text1)).getText().toString());
		// 68 万元 / 89 平米
		assertEquals("出售单价：7640元/平米", text(houses, R.id.text4));
		assertEquals("所在楼层：5层（共7层）", text(houses, R.id.text13));
		// Back while the detail is open is consumed (true) and brings the list back to VISIBLE.
		assertTrue(houses.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void jobsListUnderItsHeaderPicture() {
		Classified_Zhaopin jobs = start(tab(host(1), "b"));
		ListView list = list(jobs);
		// Ten data rows remain once header and footer rows are subtracted from the adapter count.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("记者", text(list, list.getHeaderViewsCount(), R.id.text1));
		assertEquals("0716-8000002", text(list, list.getHeaderViewsCount() + 1, R.id.text4));
	}

	@Test
	public void jobsPageOnAfterAFailedRefreshAndARefreshBringsBackTheMoreButton() {
		Classified_Zhaopin jobs = start(tab(host(1), "b"));
		ListView list = list(jobs);
		// rows counts headers and footers too, so the first row a new page adds sits at rows -
		// footers, where the footers used to begin.
		int rows = list.getAdapter().getCount();
		int footers = list.getFooterViewsCount();
		// With NOWHERE served, the pull fails with the network toast; the next page is then asked
		// for from the real server.
		serve(jobs, NOWHERE);
		pull(list);
		assertEquals("请检查网络连接...", ShadowToast.getTextOfLatestToast());
		serve(jobs, server);
		jobs.findViewById(R.id.moreBtn).performClick();
		waitFor(() -> list.getAdapter().getCount() == rows + 1);
		assertEquals("出纳", text(list, rows - footers, R.id.text1));
		// A second click removes one footer, the more button, because the page that follows adds
		// no rows.
		jobs.findViewById(R.id.moreBtn).performClick();
		waitFor(() -> list.getFooterViewsCount() == footers - 1);

		// A successful pull restores the footer count, and more again adds exactly one row, so
		// paging restarts after the refresh.
		pull(list);
		assertEquals(footers, list.getFooterViewsCount());
		jobs.findViewById(R.id.moreBtn).performClick();
		waitFor(() -> list.getAdapter().getCount() == rows + 1);
	}

	/**
	 * Fills origin and destination and clicks search, returning the result list so callers can
	 * wait for its adapter to be set.
	 */
	private static ListView search(Classified_HuoChe screen, String from, String to) {
		((EditText) screen.findViewById(R.id.huoche1)).setText(from);
		((EditText) screen.findViewById(R.id.huoche2)).setText(to);
		screen.findViewById(R.id.huocheBtn).performClick();
		return (ListView) screen.findViewById(R.id.listView);
	}

	@Test
	public void freightAndCoachSearchListOnlyTheirRoute() {
		ClassifiedActivity host = host(2);
		Classified_HuoChe freight = start(tab(host, "c"));
		ListView lines = search(freight, "荆州", "武汉");
		// The progress bar shows right after the click, before any adapter is set.
		assertEquals(View.VISIBLE, freight.findViewById(R.id.huochePB).getVisibility());
		waitFor(() -> lines.getAdapter() != null);
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("荆州—武汉 零担快运", text(lines, 1, R.id.text1));
		assertEquals("联系电话：13900000002", text(lines, 1, R.id.text3));

		// Classified_KeYun is passed to search, which takes a Classified_HuoChe, so the coach
		// screen is that class's subclass and uses the same field ids.
		Classified_KeYun coach = start(tab(host, "d"));
		ListView coaches = search(coach, "荆州", "宜昌");
		waitFor(() -> coaches.getAdapter() != null);
		assertEquals(1, coaches.getAdapter().getCount());
		assertEquals("荆州—宜昌 直达客车", text(coaches, 0, R.id.text1));
	}

	@Test
	public void searchNamesTheEmptyPlaceAndAsksNothing() {
		// Built on its own without the tab host.
		Classified_HuoChe freight = Robolectric.buildActivity(Classified_HuoChe.class).setup().get();
		ListView lines = search(freight, "荆州", "");
		assertEquals("请填写目的地", ShadowToast.getTextOfLatestToast());
		search(freight, "", "武汉");
		assertEquals("请填写出发地", ShadowToast.getTextOfLatestToast());
		// Neither search with an empty place shows the progress bar or sets an adapter, so no
		// request was started.
		assertEquals(View.GONE, freight.findViewById(R.id.huochePB).getVisibility());
		assertNull(lines.getAdapter());
		// A route with no lines ends in the no-content toast instead of an empty list.
		search(freight, "荆州", "北京");
		waitForToast("当前无内容...");
	}
}
