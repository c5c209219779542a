/*
 * Tests the news section through Robolectric: the tabs of NewsActivity, paging and pull-to-refresh
 * of the category lists, and the top picture gallery of the important-news screen. It also covers
 * article pages, favourites and the pushed-message service. A screen that is not built yet is
 * pointed at NOWHERE through the "jianghannews.server" system property, which is put back to
 * server right after setup. A screen already built is switched with serve. Each article link is
 * checked through next, and start then opens that Intent, so a test can follow a row into
 * NewsDetail_Jsoup or NewsDetail_FcOrQc_Jsoup.
 */
package android.wuqi.jianghannews.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.wuqi.jianghannews.AppTest;
import android.wuqi.jianghannews.MessageService;
import android.wuqi.jianghannews.R;

import android.wuqi.jianghannews.util.http.HTTPCon;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTest {
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/**
	 * Explicit Intent for the article screen carrying the id, an empty litpic and a fixed des, the
	 * extras a list row would hand on.
	 */
	private static Intent article(String id) {
		return new Intent().setClassName("android.wuqi.jianghannews", NewsDetail_Jsoup.class.getName())
				.putExtra("id", id).putExtra("litpic", "").putExtra("des", "摘要");
	}

	@Test
	public void newsTabsStartOnTheHandedOnTabAndListTheirCategories() {
		// "two" = 3 opens tab index 3; the loop then starts tabs b, c and d and matches each first
		// row to its category's first story.
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("two", 3)).setup().get();
		assertEquals(3, news.getTabHost().getCurrentTab());
		String[] titles = { "民生：第一条新闻", "国内：第一条新闻", "国际：第一条新闻" };
		String[] tags = { "b", "c", "d" };
		for (int i = 0; i < tags.length; i++) {
			ListView list = list(start(tab(news, tags[i])));
			assertEquals(titles[i], text(list, list.getHeaderViewsCount(), R.id.text1));
		}
		// Tab "e" is only checked for its target class; News_MoreActivity is tested on its own
		// below.
		assertEquals(News_MoreActivity.class.getName(), tab(news, "e").getComponent().getClassName());
	}

	@Test
	public void livelihoodLoadsMoreRefreshesAndOpensTheArticle() {
		News_MinshengActivity activity = start(tab(Robolectric.buildActivity(NewsActivity.class,
				new Intent().putExtra("two", 1)).setup().get(), "b"));
		ListView list = list(activity);
		int rows = list.getAdapter().getCount();
		activity.findViewById(R.id.moreBtn).performClick();
		waitForToast("加载更多失败...");
		// A failed load more leaves the row count unchanged, and so does the pull after it.
		assertEquals(rows, list.getAdapter().getCount());

		pull(list);
		assertEquals(rows, list.getAdapter().getCount());

		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent intent = next(activity, NewsDetail_Jsoup.class);
		// The row's summary goes to the article as the des extra.
		assertEquals("民生：第二条新闻的摘要", intent.getStringExtra("des"));
	}

	@Test
	public void listWithoutServerSaysSo() {
		// Switched back right after setup, so only the loads started while the screen is built see
		// NOWHERE.
		System.setProperty("jianghannews.server", NOWHERE);
		News_MinshengActivity activity = Robolectric.buildActivity(News_MinshengActivity.class).setup().get();
		System.setProperty("jianghannews.server", server);
		waitForToast("请检查网络连接...");
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll).getVisibility());
	}

	@Test
	public void importantNewsPagesItsListAndItsTopGallery() {
		News_ImportantActivity activity = Robolectric.buildActivity(News_ImportantActivity.class).setup().get();
		ListView list = list(activity);
		int headers = list.getHeaderViewsCount();
		assertEquals(10, list.getAdapter().getCount() - headers - list.getFooterViewsCount());
		activity.findViewById(R.id.moreBtn).performClick();
		// Ten rows, then one more page gives twelve, so that page adds two rows; index headers +
		// 11 is the twelfth. The third page fails with a toast.
		waitFor(() -> list.getAdapter().getCount() - headers - list.getFooterViewsCount() == 12);
		assertEquals("要闻：第十二条新闻", text(list, headers + 11, R.id.text1));
		activity.findViewById(R.id.moreBtn).performClick();
		waitForToast("加载更多失败...");

		waitFor(() -> text(activity, R.id.top_textView).equals("要闻：第一条新闻"));
		// a swipe across the top picture turns it and opens nothing; a tap opens the shown item
		touch(activity, activity.findViewById(111), .9f, .5f, .7f, .5f, .5f, .5f, .3f, .5f, .1f, .5f);
		// After the swipe the second item shows and no activity was started.
		assertEquals("要闻：第二条新闻", text(activity, R.id.top_textView));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The gallery holds three items and wraps: from item 2, next twice gives 3 then 1, and pre
		// from 1 gives 3.
		activity.findViewById(R.id.next_btn).performClick();
		activity.findViewById(R.id.next_btn).performClick();
		assertEquals("要闻：第一条新闻", text(activity, R.id.top_textView));
		activity.findViewById(R.id.pre_btn).performClick();
		assertEquals("要闻：第三条新闻", text(activity, R.id.top_textView));
		// Down and up at the same point is a tap, which opens the shown third item with id "3".
		touch(activity, activity.findViewById(111), .5f, .5f, .5f, .5f);
		assertEquals("3", next(activity, NewsDetail_Jsoup.class).getStringExtra("id"));

		// pulled down from the picture, the list refreshes; picture and title stay on the third item
		View picture = activity.findViewById(111);
		// The last points lie at y 5, far below the picture's own .2 to .5 range, so the drag runs
		// past the picture. The refresh then replaces the view with id 111, which the wait
		// detects.
		touch(activity, picture, .5f, .2f, .5f, .4f, .5f, .5f, .5f, 5, .5f, 5);
		waitFor(() -> activity.findViewById(111) != picture);
		assertEquals("要闻：第三条新闻", text(activity, R.id.top_textView));
		activity.findViewById(R.id.next_btn).performClick();
		assertEquals("要闻：第一条新闻", text(activity, R.id.top_textView));

		// Row headers + 4 is the fifth story, id "5".
		list.performItemClick(null, headers + 4, 0);
		assertEquals("5", next(activity, NewsDetail_Jsoup.class).getStringExtra("id"));
	}

	@Test
	public void moreNewsOpensACategoryInPlaceAndBackReturns() {
		News_MoreActivity activity = Robolectric.buildActivity(News_MoreActivity.class).setup().get();
		// The content root's first child holds the category list at index 0; an opened category is
		// added as a third child.
		ViewGroup rl = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ListView categories = (ListView) rl.getChildAt(0);
		assertEquals("房产", ((TextView) categories.getAdapter().getView(3, null, categories)).getText().toString());
		categories.performItemClick(null, 3, 0);
		waitFor(() -> rl.getChildCount() == 3);
		ListView houses = (ListView) rl.getChildAt(2);
		assertEquals("房产：第一条新闻", text(houses, 0, R.id.text1));
		houses.performItemClick(null, 0, 0);
		NewsDetail_FcOrQc_Jsoup detail = start(next(activity, NewsDetail_FcOrQc_Jsoup.class));
		waitFor(() -> text(detail, R.id.title).equals("房产：第一条新闻"));
		// The body has three children, like the article in the body test.
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.content)).getChildCount());

		// Back removes the added list (three children down to two) and shows the categories again;
		// a second back is not consumed.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(2, rl.getChildCount());
		assertEquals(View.VISIBLE, categories.getVisibility());
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));

		// without the server a tapped category says so and the categories stay to be tapped again
		System.setProperty("jianghannews.server", NOWHERE);
		News_MoreActivity offline = Robolectric.buildActivity(News_MoreActivity.class).setup().get();
		System.setProperty("jianghannews.server", server);
		ListView offlineCategories = (ListView) ((ViewGroup) ((ViewGroup) offline.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < 2; i++) {
			// Reset so waitForToast sees only this tap's toast; the second round shows that a
			// failed category can be tapped again.
			ShadowToast.reset();
			offlineCategories.performItemClick(null, 3, 0);
			waitForToast("请检查网络连接...");
			assertEquals(View.VISIBLE, offlineCategories.getVisibility());
		}
	}

	@Test
	public void weeklyButtonListsItsCategoryAndOpensTheArticle() {
		News_ZhoukanActivity weekly = Robolectric.buildActivity(News_ZhoukanActivity.class).setup().get();
		// middle2 opens News_Other for category "101".
		weekly.findViewById(R.id.middle2).performClick();
		Intent intent = next(weekly, News_Other.class);
		assertEquals("101", intent.getStringExtra("id"));
		News_Other other = start(intent);
		ListView list = list(other);
		assertEquals("周刊101：第一条新闻", text(list, list.getHeaderViewsCount(), R.id.text1));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		NewsDetail_Jsoup detail = start(next(other, NewsDetail_Jsoup.class));
		waitFor(() -> text(detail, R.id.title).equals("周刊101：第一条新闻"));
	}

	@Test
	public void articleShowsItsBodyInOrderAndSetsFavouriteAndTextSize() {
		NewsDetail_Jsoup detail = Robolectric.buildActivity(NewsDetail_Jsoup.class, article("1")).setup().get();
		waitFor(() -> text(detail, R.id.title).equals("要闻：第一条新闻"));
		assertEquals("来源：江汉商报", text(detail, R.id.laiyuan));
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.content);
		assertEquals(3, content.getChildCount());
		TextView first = (TextView) content.getChildAt(0);
		assertEquals("          要闻:第一条新闻正文第一段,全角ABC123。", first.getText().toString());
		assertTrue(content.getChildAt(1) instanceof ImageView);
		assertTrue(((TextView) content.getChildAt(2)).getText().toString().contains("第二段:记者"));

		// zitida raises every paragraph by one unit. Two zitixiao presses from size + 1 give size
		// - 1, so each press moves one unit.
		float size = first.getTextSize();
		detail.findViewById(R.id.zitida).performClick();
		assertEquals(size + 1, first.getTextSize(), 0.01);
		assertEquals(size + 1, ((TextView) content.getChildAt(2)).getTextSize(), 0.01);
		detail.findViewById(R.id.zitixiao).performClick();
		detail.findViewById(R.id.zitixiao).performClick();
		assertEquals(size - 1, first.getTextSize(), 0.01);

		// The image child opens ShowWebImageActivity with the picture's absolute URL under server.
		content.getChildAt(1).performClick();
		Intent image = next(detail, ShowWebImageActivity.class);
		assertEquals(server + "/img/news2.png", image.getStringExtra("image"));
		ShowWebImageActivity shown = start(image);
		ImageView picture = (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> picture.getDrawable() != null);
	}

	@Test
	public void aFailedRefreshKeepsEachListsRowsAndTheirArticles() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("two", 0)).setup().get();
		// The four tabs plus News_Other for category 101 each get the same failing pull.
		Activity[] screens = { start(tab(news, "a")), start(tab(news, "b")), start(tab(news, "c")), start(tab(news, "d")),
				start(new Intent().setClassName("android.wuqi.jianghannews", News_Other.class.getName()).putExtra("id", "101")) };
		for (Activity screen : screens) {
			ListView list = list(screen);
			int rows = list.getAdapter().getCount();
			serve(screen, NOWHERE);
			// Cleared so the assertion sees this pull's toast, not one left from an earlier
			// screen.
			ShadowToast.reset();
			pull(list);
			assertEquals("请检查网络连接...", ShadowToast.getTextOfLatestToast());
			assertEquals(rows, list.getAdapter().getCount());
			// Rows kept after the failure still open an article with an id.
			list.performItemClick(null, list.getHeaderViewsCount(), 0);
			assertNotNull(next(screen, NewsDetail_Jsoup.class).getStringExtra("id"));
		}
	}

	@Test
	public void topPicturesKeepTheirTitlesWhenTheirReloadFailsOrShrinks() {
		News_ImportantActivity activity = Robolectric.buildActivity(News_ImportantActivity.class).setup().get();
		ListView list = list(activity);
		waitFor(() -> text(activity, R.id.top_textView).equals("要闻：第一条新闻"));
		activity.findViewById(R.id.pre_btn).performClick();
		// The top-picture getter returns null, which the screen handles as a failed download.
		serve(activity, new HTTPCon() {
			@Override
			public ArrayList<HashMap<String, Object>> getNewsImportantTopMessage() {
				return null;
			}
		});
		pull(list);
		waitForToast("请检查网络连接...");
		// The pull started on item 3; next wraps to item 1 and shows its old title, so the titles
		// outlived the failed reload.
		activity.findViewById(R.id.next_btn).performClick();
		assertEquals("要闻：第一条新闻", text(activity, R.id.top_textView));

		activity.findViewById(R.id.pre_btn).performClick();
		assertEquals("要闻：第三条新闻", text(activity, R.id.top_textView));
		// The reload now keeps only the first top item.
		serve(activity, new HTTPCon() {
			@Override
			public ArrayList<HashMap<String, Object>> getNewsImportantTopMessage() {
				return new ArrayList<HashMap<String, Object>>(super.getNewsImportantTopMessage().subList(0, 1));
			}
		});
		pull(list);
		// The gallery falls back to item 1, since item 3 no longer exists, and a tap opens id "1".
		waitFor(() -> text(activity, R.id.top_textView).equals("要闻：第一条新闻"));
		touch(activity, activity.findViewById(111), .5f, .5f, .5f, .5f);
		assertEquals("1", next(activity, NewsDetail_Jsoup.class).getStringExtra("id"));
	}

	@Test
	public void domesticNewsAsksAgainForThePageThatFailed() {
		News_GuoNeiActivity activity = start(tab(Robolectric.buildActivity(NewsActivity.class,
				new Intent().putExtra("two", 2)).setup().get(), "c"));
		ListView list = list(activity);
		int rows = list.getAdapter().getCount();
		serve(activity, NOWHERE);
		activity.findViewById(R.id.moreBtn).performClick();
		waitForToast("加载更多失败...");
		serve(activity, server);
		// After a failed more, the next click asks again for the same page: one row is added, the
		// eleventh story at headers + 10.
		activity.findViewById(R.id.moreBtn).performClick();
		waitFor(() -> list.getAdapter().getCount() == rows + 1);
		assertEquals("国内：第十一条新闻", text(list, list.getHeaderViewsCount() + 10, R.id.text1));
	}

	@Test
	public void favouriteOfAnArticleThatDidNotLoadStoresNothing() {
		// Both article types, the FcOrQc one with what = "fc", are built while the server is
		// unreachable.
		System.setProperty("jianghannews.server", NOWHERE);
		Activity[] articles = { Robolectric.buildActivity(NewsDetail_Jsoup.class, article("5")).setup().get(),
				Robolectric.buildActivity(NewsDetail_FcOrQc_Jsoup.class, article("5").putExtra("what", "fc")).setup().get() };
		System.setProperty("jianghannews.server", server);
		for (Activity article : articles) {
			waitForToast("请检查网络连接...");
			ShadowToast.reset();
			// Favouriting an article that never loaded repeats the network toast, and the
			// favourites list afterwards has no rows.
			article.findViewById(R.id.shouchang).performClick();
			assertEquals("请检查网络连接...", ShadowToast.getTextOfLatestToast());
		}
		ListView list = (ListView) Robolectric.buildActivity(News_Shoucang.class).setup().get().findViewById(R.id.sllv);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void favouriteShowsInTheListOpensAndLeavesWhenTakenOut() {
		NewsDetail_Jsoup detail = Robolectric.buildActivity(NewsDetail_Jsoup.class, article("5")).setup().get();
		waitFor(() -> text(detail, R.id.title).equals("要闻：第五条新闻"));
		detail.findViewById(R.id.shouchang).performClick();
		waitForToast("收藏成功");

		// Built after the save, so the list shows that one favourite.
		ActivityController<News_Shoucang> favourites = Robolectric.buildActivity(News_Shoucang.class).setup();
		ListView list = (ListView) favourites.get().findViewById(R.id.sllv);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("要闻：第五条新闻", text(list, 0, R.id.text1));
		list.performItemClick(null, 0, 0);
		NewsDetail_Jsoup again = start(next(favourites.get(), NewsDetail_Jsoup.class));
		waitFor(() -> text(again, R.id.title).equals("要闻：第五条新闻"));
		// A second favourite click on an article already saved removes it.
		again.findViewById(R.id.shouchang).performClick();
		waitForToast("取消收藏");

		// After pause and resume the list holds no rows and shows the no-content toast.
		favourites.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
		waitForToast("当前无内容...");
	}

	@Test
	public void pushedMessagePostsANotificationThatOpensItsArticle() throws Exception {
		// The nested MyAsyncTask is reached by reflection through its constructor taking the
		// service, made accessible, and run once by hand.
		MessageService service = Robolectric.buildService(MessageService.class).create().get();
		Constructor<?> task = Class.forName(MessageService.class.getName() + "$MyAsyncTask")
				.getDeclaredConstructor(MessageService.class);
		task.setAccessible(true);
		((AsyncTask<Void, ?, ?>) task.newInstance(service)).execute();
		NotificationManager manager = service.getSystemService(NotificationManager.class);
		// between 21:00 and 22:00 (likewise at 9 and 15) the service's own first tick may come too
		waitFor(() -> shadowOf(manager).size() >= 1);
		// The message posts under notification id 1000. Its content Intent opens NewsDetail_Jsoup
		// for story "4".
		Notification notification = shadowOf(manager).getNotification(1000);
		assertEquals("要闻：第四条新闻", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NewsDetail_Jsoup.class.getName(), intent.getComponent().getClassName());
		assertEquals("4", intent.getStringExtra("id"));
		// Ends the service after the assertions, once the notification has been checked.
		service.onDestroy();
	}
}
