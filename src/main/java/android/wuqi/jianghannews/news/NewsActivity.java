/*
 * Builds a five-tab news screen where each tab hosts a separate category activity, started by an
 * explicit intent, under an icon indicator inflated from one shared layout. After all tabs are
 * added, every indicator is painted: the current tab gets its "pressed" drawable and the rest
 * their "normal" one. A tab-change listener repeats this painting on every selection change.
 * Finally the tab index passed in the launching intent is selected. onCreate and the listener
 * share the mTabHost and mTabWidget fields.
 */
package android.wuqi.jianghannews.news;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.wuqi.jianghannews.R;

public class NewsActivity extends TabActivity {

	/**
	 * Filled in onCreate from TabActivity and read by the listener to learn which index is
	 * current.
	 */
	private TabHost mTabHost = null;
	/**
	 * Set only after all five tabs are added, so its children are the indicator views in add
	 * order. It must be set before the listener is registered, because the listener reads it.
	 */
	private TabWidget mTabWidget = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		mTabHost = this.getTabHost();
		
		LayoutInflater li = getLayoutInflater();
		// Each tab needs its own inflated view, because a view can have only one parent and cannot
		// be shared between indicators.
		View view1 = li.inflate(R.layout.activity_news_barview, null);
		View view2 = li.inflate(R.layout.activity_news_barview, null);
		View view3 = li.inflate(R.layout.activity_news_barview, null);
		View view4 = li.inflate(R.layout.activity_news_barview, null);
		View view5 = li.inflate(R.layout.activity_news_barview, null);
		
		Intent intent1 = new Intent();
		intent1.setClass(this, News_ImportantActivity.class);
		Intent intent2 = new Intent();
		intent2.setClass(this, News_MinshengActivity.class);
		Intent intent3 = new Intent();
		intent3.setClass(this, News_GuoNeiActivity.class);
		Intent intent4 = new Intent();
		intent4.setClass(this, News_GuoJiActivity.class);
		Intent intent5 = new Intent();
		intent5.setClass(this, News_MoreActivity.class);

		// The ids "a" to "e" reach onTabChanged as tabId, but the listener ignores them and works
		// by index. Index follows add order: 0 important, 1 minsheng, 2 guonei, 3 guoji, 4 more.
		TabHost.TabSpec spec1 = mTabHost.newTabSpec("a");
		spec1.setIndicator(view1);
		spec1.setContent(intent1);
		mTabHost.addTab(spec1);
		TabHost.TabSpec spec2 = mTabHost.newTabSpec("b");
		spec2.setIndicator(view2);
		spec2.setContent(intent2);
		mTabHost.addTab(spec2);
		TabHost.TabSpec spec3 = mTabHost.newTabSpec("c");
		spec3.setIndicator(view3);
		spec3.setContent(intent3);
		mTabHost.addTab(spec3);
		TabHost.TabSpec spec4 = mTabHost.newTabSpec("d");
		spec4.setIndicator(view4);
		spec4.setContent(intent4);
		mTabHost.addTab(spec4);
		TabHost.TabSpec spec5 = mTabHost.newTabSpec("e");
		spec5.setIndicator(view5);
		spec5.setContent(intent5);
		mTabHost.addTab(spec5);
		
		
		mTabWidget = mTabHost.getTabWidget();
		
		// Initial paint. Adding the first tab makes it current, so here index 0 gets the pressed
		// icon and 1 to 4 the normal one.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			View mview = mTabWidget.getChildAt(i);
			if (mTabHost.getCurrentTab() == i) {
				// Each case maps an index to its numbered drawable. An extra tab added later would
				// keep the layout's default image unless a case is added here and in the listener.
				switch (i) {
				case 0:
					ImageView iv1 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv1.setImageResource(R.drawable.news_bar_1_pressed);
					break;
				case 1:
					ImageView iv2 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv2.setImageResource(R.drawable.news_bar_2_pressed);
					break;
				case 2:
					ImageView iv3 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv3.setImageResource(R.drawable.news_bar_3_pressed);
					break;
				case 3:
					ImageView iv4 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv4.setImageResource(R.drawable.news_bar_4_pressed);
					break;
				case 4:
					ImageView iv5 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv5.setImageResource(R.drawable.news_bar_5_pressed);
					break;
				}
			} else {
				switch (i) {
				case 0:
					ImageView iv1 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv1.setImageResource(R.drawable.news_bar_1_normal);
					break;
				case 1:
					ImageView iv2 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv2.setImageResource(R.drawable.news_bar_2_normal);
					break;
				case 2:
					ImageView iv3 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv3.setImageResource(R.drawable.news_bar_3_normal);
					break;
				case 3:
					ImageView iv4 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv4.setImageResource(R.drawable.news_bar_4_normal);
					break;
				case 4:
					ImageView iv5 = (ImageView) mview
							.findViewById(R.id.tabView);
					iv5.setImageResource(R.drawable.news_bar_5_normal);
					break;
				}
			}
		}

		// Registered before setCurrentTab so that selecting the requested tab repaints the icons.
		// If the requested index is already current, no change fires, but the loop above has
		// already painted it.
		mTabHost.setOnTabChangedListener(new listenerOnTabChangeListener());
		
		
		// The launching intent must carry extras. getInt returns 0 when "two" is absent, and the
		// value is expected to lie in 0 to 4.
		mTabHost.setCurrentTab(getIntent().getExtras().getInt("two"));
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so key presses such as back get the default activity handling.
		return super.onKeyDown(keyCode, event);
	}

	private class listenerOnTabChangeListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			// Every indicator is repainted on each change, not just the old and new ones, so
			// exactly one shows its pressed icon afterwards.
			for (int i = 0; i < mTabWidget.getChildCount(); i++) {
				View mview = mTabWidget.getChildAt(i);
				if (mTabHost.getCurrentTab() == i) {
					switch (i) {
					case 0:
						ImageView iv1 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv1.setImageResource(R.drawable.news_bar_1_pressed);
						break;
					case 1:
						ImageView iv2 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv2.setImageResource(R.drawable.news_bar_2_pressed);
						break;
					case 2:
						ImageView iv3 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv3.setImageResource(R.drawable.news_bar_3_pressed);
						break;
					case 3:
						ImageView iv4 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv4.setImageResource(R.drawable.news_bar_4_pressed);
						break;
					case 4:
						ImageView iv5 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv5.setImageResource(R.drawable.news_bar_5_pressed);
						break;
					}
				} else {
					switch (i) {
					case 0:
						ImageView iv1 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv1.setImageResource(R.drawable.news_bar_1_normal);
						break;
					case 1:
						ImageView iv2 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv2.setImageResource(R.drawable.news_bar_2_normal);
						break;
					case 2:
						ImageView iv3 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv3.setImageResource(R.drawable.news_bar_3_normal);
						break;
					case 3:
						ImageView iv4 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv4.setImageResource(R.drawable.news_bar_4_normal);
						break;
					case 4:
						ImageView iv5 = (ImageView) mview
								.findViewById(R.id.tabView);
						iv5.setImageResource(R.drawable.news_bar_5_normal);
						break;
					}
				}
			}
		}
	}

	
}
