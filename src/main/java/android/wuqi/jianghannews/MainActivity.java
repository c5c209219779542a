/*
 * Builds a bottom tab bar that hosts four child activities (NewsActivity, InformationActivity,
 * ClassifiedActivity and BaoLiaoActivity) and shows a weather line above it. Each child intent
 * copies the launcher's "two" extra, and the "one" extra picks the tab that opens first. Every tab
 * indicator uses the same inflated layout, and its image is switched between pressed and normal
 * drawables once in onCreate and again on every tab change by the listener. A background task
 * fetches weather through HTTPCon and writes it into two text views. The options menu opens
 * News_Shoucang or starts a DeleteMapTempFile task.
 */
package android.wuqi.jianghannews;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.wuqi.jianghannews.bid.BaoLiaoActivity;
import android.wuqi.jianghannews.classified.ClassifiedActivity;
import android.wuqi.jianghannews.information.InformationActivity;
import android.wuqi.jianghannews.news.NewsActivity;
import android.wuqi.jianghannews.news.News_Shoucang;
import android.wuqi.jianghannews.util.http.HTTPCon;

import java.util.HashMap;

public class MainActivity extends TabActivity {

	// 底部自定义Bar样式的TabHost
	private TabHost mTabHost;
	/**
	 * Assigned only after all four tabs are added, so it holds four children when the listener
	 * reads it.
	 */
	private TabWidget mTabWidget;

	// TabHost标签项的值
	private int currentTab = 0;
	/**
	 * tv1 receives the temperature range and tv2 the weather text, and only the weather task
	 * writes to them.
	 */
	private TextView tv1, tv2;
	
	/**
	 * Read by MyAsyncTaskWeather on its worker thread.
	 */
	private HTTPCon httpCon = new HTTPCon();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		tv1=(TextView) findViewById(R.id.weather1);
		tv2=(TextView) findViewById(R.id.weather2);

		mTabHost = this.getTabHost();
		LayoutInflater la = this.getLayoutInflater();
		// 根据布局文件 获取布局View
		View view1 = la.inflate(R.layout.activity_main_barview, null);
		View view2 = la.inflate(R.layout.activity_main_barview, null);
		View view3 = la.inflate(R.layout.activity_main_barview, null);
		View view4 = la.inflate(R.layout.activity_main_barview, null);

		Intent one = new Intent();// 发送Intent。
		// getExtras() must return a bundle or this line throws, so the launching intent has to
		// carry extras; getInt gives 0 when "two" is absent, and the same value goes to every
		// child under the same key.
		one.putExtra("two", this.getIntent().getExtras().getInt("two"));
		one.setClass(this, NewsActivity.class);// 设置要发送的Intent的位置
		Intent two = new Intent();// 发送Intent。
		two.putExtra("two", this.getIntent().getExtras().getInt("two"));
		two.setClass(this, InformationActivity.class);// 设置要发送的Intent的位置
		Intent three = new Intent();// 发送Intent。
		three.putExtra("two", this.getIntent().getExtras().getInt("two"));
		three.setClass(this, ClassifiedActivity.class);// 设置要发送的Intent的位置
		Intent four = new Intent();// 发送Intent。
		four.putExtra("two", this.getIntent().getExtras().getInt("two"));
		four.setClass(this, BaoLiaoActivity.class);// 设置要发送的Intent的位置

		// The tags "a" to "d" are not used to pick images; the listener goes by the current tab
		// index instead.
		TabHost.TabSpec spec1 = mTabHost.newTabSpec("a");// 新建一个TabHost标签项
														// 标识为"a"
		spec1.setIndicator(view1);// 设置标签项显示的风格为view1
		spec1.setContent(one); // 设置标签页intent "one"
		mTabHost.addTab(spec1); // 新增一个标签 Tab

		TabHost.TabSpec spec2 = mTabHost.newTabSpec("b");
		spec2.setIndicator(view2);
		spec2.setContent(two);
		mTabHost.addTab(spec2); // 新增一个标签 Tab

		TabHost.TabSpec spec3 = mTabHost.newTabSpec("c");
		spec3.setIndicator(view3);
		spec3.setContent(three);
		mTabHost.addTab(spec3); // 新增一个标签 Tab

		TabHost.TabSpec spec4 = mTabHost.newTabSpec("d");
		spec4.setIndicator(view4);
		spec4.setContent(four);
		mTabHost.addTab(spec4); // 新增一个标签 Tab

		mTabWidget = mTabHost.getTabWidget();

		// 依次循环tabwidget中的view，默认选中第一项，给第一项加焦点图片，
		for (int currentTab = 0; currentTab < mTabWidget.getChildCount(); currentTab++) {
			// 获取当前需要设置的view
			final View mview = mTabWidget.getChildAt(currentTab);
			// 选中当前View
			if (mTabHost.getCurrentTab() == currentTab) {
				// Index i maps to the main_bar_(i+1) drawables, so a fifth tab would fall to
				// default and keep the layout's image; here the first added tab is current, so tab
				// 0 gets its pressed image.
				switch (currentTab) {// 给选中的View加 tab项选中的背景IMG
				case 0:
					ImageView iv1 = (ImageView)
					mview.findViewById(R.id.tabView);
					iv1.setImageResource(R.drawable.main_bar_1_pressed);
					break;
				case 1:
					ImageView iv2 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv2.setImageResource(R.drawable.main_bar_2_pressed);
					break;
				case 2:
					ImageView iv3 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv3.setImageResource(R.drawable.main_bar_3_pressed);
					break;
				case 3:
					ImageView iv4 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv4.setImageResource(R.drawable.main_bar_4_pressed);
					break;
				default:
					break;
				} // 给没有选中的View加 tab项未选中的背景IMG
			} else {
				switch (currentTab) {
				case 0:
					ImageView iv1 = (ImageView)
					mview.findViewById(R.id.tabView);
					iv1.setImageResource(R.drawable.main_bar_1_normal);
					break;
				case 1:
					ImageView iv2 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv2.setImageResource(R.drawable.main_bar_2_normal);
					break;
				case 2:
					ImageView iv3 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv3.setImageResource(R.drawable.main_bar_3_normal);
					break;
				case 3:
					ImageView iv4 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv4.setImageResource(R.drawable.main_bar_4_normal);
					break;
				default:
					break;
				}
			}
		}
		// The listener is registered before setCurrentTab so that switching to the tab named by
		// "one" repaints the images; when "one" is 0 or missing, the loop above has already
		// painted tab 0 as selected.
		mTabHost.setOnTabChangedListener(new listenerOnTabChangeListener());
		mTabHost.setCurrentTab(this.getIntent().getExtras().getInt("one"));

		// 启动时获取天气数据
		MyAsyncTaskWeather mWeatherTask = new MyAsyncTaskWeather();
		// doInBackground runs off the UI thread and onPostExecute runs on it, which is why the
		// text views are only touched there.
		mWeatherTask.execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 菜单：打开收藏夹或清空临时文件
		switch (item.getItemId()) {
		case R.id.menu_shoucang:
			System.out.println("menu_pressed");
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, News_Shoucang.class);
			startActivity(intent);
			break;
		case R.id.menu_qingkong:
			// The activity is passed in as the context for the delete task.
			DeleteMapTempFile delTempFile = new DeleteMapTempFile(MainActivity.this);
			delTempFile.execute();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Repaints every indicator on each change, so exactly one tab shows its pressed image
	 * afterwards.
	 */
	private class listenerOnTabChangeListener implements
			TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			// 依次循环tabwidget中的view，给当前选中项加焦点图片，
			for (int currentTab = 0; currentTab < mTabWidget.getChildCount(); currentTab++) {
				// 获取当前需要设置的view
				final View mview = mTabWidget.getChildAt(currentTab);
				// 选中当前View
				if (mTabHost.getCurrentTab() == currentTab) {
					// Same index-to-drawable mapping as in onCreate, so a change to one switch
					// must be copied to the other.
					switch (currentTab) {// 给选中的View加 tab项选中的背景IMG
					case 0:
						ImageView iv1 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv1.setImageResource(R.drawable.main_bar_1_pressed);
						break;
					case 1:
						ImageView iv2 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv2.setImageResource(R.drawable.main_bar_2_pressed);
						break;
					case 2:
						ImageView iv3 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv3.setImageResource(R.drawable.main_bar_3_pressed);
						break;
					case 3:
						ImageView iv4 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv4.setImageResource(R.drawable.main_bar_4_pressed);
						break;
					default:
						break;
					} // 给没有选中的View加 tab项未选中的背景IMG
				} else {
					switch (currentTab) {
					case 0:
						ImageView iv1 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv1.setImageResource(R.drawable.main_bar_1_normal);
						break;
					case 1:
						ImageView iv2 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv2.setImageResource(R.drawable.main_bar_2_normal);
						break;
					case 2:
						ImageView iv3 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv3.setImageResource(R.drawable.main_bar_3_normal);
						break;
					case 3:
						ImageView iv4 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv4.setImageResource(R.drawable.main_bar_4_normal);
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns the weather map from HTTPCon, which may be null or empty when nothing was fetched.
	 */
	private class MyAsyncTaskWeather extends AsyncTask<Void, Void, HashMap<String, Object>> {
		
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			HashMap<String, Object> hashMapWeather = httpCon.get_Weather();
			return hashMapWeather;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			// Null and empty results leave the views untouched, but a map missing "temp1", "temp2"
			// or "weather" throws on toString; with temp1 "20" and temp2 "28", tv1 shows
			// "20℃/28℃".
			if(result != null && !result.isEmpty()) {
				tv1.setText(result.get("temp1").toString() + "℃" + "/" + result.get("temp2").toString() + "℃");
				tv2.setText(result.get("weather").toString());
			}
		}
	}
}
