/*
 * Builds a screen of four tabs. Each tab starts its own activity through an Intent and shows its
 * own copy of one shared indicator layout. An icon in each indicator switches between a pressed
 * and a normal drawable. onCreate adds the tabs in a fixed order, which gives their indices 0 to
 * 3, and paints the icons once. It then registers a listener that repaints all icons on every tab
 * change, and finally selects the tab index passed in by the launching intent.
 */
package android.wuqi.jianghannews.classified;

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

@SuppressWarnings("deprecation")
public class ClassifiedActivity extends TabActivity {

	/**
	 * Set from the host near the end of onCreate and read by the change listener, so it must be
	 * assigned before that listener is registered.
	 */
	private TabWidget mTabWidget;
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classified);

		mTabHost = getTabHost();

		LayoutInflater li = getLayoutInflater();
		// Each tab inflates its own copy because one View can only have a single parent, so one
		// inflated view cannot serve as four indicators.
		View view1 = li.inflate(R.layout.activity_classified_barview, null);
		View view2 = li.inflate(R.layout.activity_classified_barview, null);
		View view3 = li.inflate(R.layout.activity_classified_barview, null);
		View view4 = li.inflate(R.layout.activity_classified_barview, null);

		Intent intent1 = new Intent();
		intent1.setClass(ClassifiedActivity.this, Classified_Ershoufang.class);

		Intent intent2 = new Intent();
		intent2.setClass(ClassifiedActivity.this, Classified_Zhaopin.class);

		Intent intent3 = new Intent();
		intent3.setClass(ClassifiedActivity.this, Classified_HuoChe.class);

		Intent intent4 = new Intent();
		intent4.setClass(ClassifiedActivity.this, Classified_KeYun.class);

		// 创建二手房
		TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec("a");
		tabSpec1.setIndicator(view1);	
		tabSpec1.setContent(intent1);
		
		// The order of addTab calls fixes each tab's index, and the icon switches below rely on
		// that index: Ershoufang is 0, Zhaopin 1, HuoChe 2 and KeYun 3.
		mTabHost.addTab(tabSpec1);

		// 创建招聘
		TabHost.TabSpec tabSpec2 = mTabHost.newTabSpec("b");
		tabSpec2.setIndicator(view2);
		tabSpec2.setContent(intent2);
		mTabHost.addTab(tabSpec2);

		// 创建货车
		TabHost.TabSpec tabSpec3 = mTabHost.newTabSpec("c");
		tabSpec3.setIndicator(view3);
		tabSpec3.setContent(intent3);
		mTabHost.addTab(tabSpec3);

		// 创建客运
		TabHost.TabSpec tabSpec4 = mTabHost.newTabSpec("d");
		tabSpec4.setIndicator(view4);
		tabSpec4.setContent(intent4);
		mTabHost.addTab(tabSpec4);

		// 获取TabWidget对象
		mTabWidget = mTabHost.getTabWidget();
		
		

		// Paints the pressed icon on whichever tab the host reports as current and the normal icon
		// on the rest, so the bar looks right before any change event has fired.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {

			View mview = mTabWidget.getChildAt(i);

			if (mTabHost.getCurrentTab() == i) {

				// Index 0 uses the classified_bar_2 drawables and index 1 uses classified_bar_1,
				// while 2 and 3 use their matching numbers; with four tabs the default branch is
				// never reached.
				switch (i) {
				case 0:
					ImageView iv1 = (ImageView) mview.findViewById(R.id.tabView);
					iv1.setImageResource(R.drawable.classified_bar_2_pressed);
					break;
				case 1:
					ImageView iv2 = (ImageView) mview.findViewById(R.id.tabView);
					iv2.setImageResource(R.drawable.classified_bar_1_pressed);
					break;
				case 2:
					ImageView iv3 = (ImageView) mview.findViewById(R.id.tabView);
					iv3.setImageResource(R.drawable.classified_bar_3_pressed);
					break;
				case 3:
					ImageView iv4 = (ImageView) mview.findViewById(R.id.tabView);
					iv4.setImageResource(R.drawable.classified_bar_4_pressed);
					break;
				default:
					break;
				}
			} else {
				switch (i) {
				case 0:
					ImageView iv1 = (ImageView) mview.findViewById(R.id.tabView);
					iv1.setImageResource(R.drawable.classified_bar_2_normal);
					break;
				case 1:
					ImageView iv2 = (ImageView) mview.findViewById(R.id.tabView);
					iv2.setImageResource(R.drawable.classified_bar_1_normal);
					break;
				case 2:
					ImageView iv3 = (ImageView) mview.findViewById(R.id.tabView);
					iv3.setImageResource(R.drawable.classified_bar_3_normal);
					break;
				case 3:
					ImageView iv4 = (ImageView) mview.findViewById(R.id.tabView);
					iv4.setImageResource(R.drawable.classified_bar_4_normal);
					break;
				default:
					break;
				}
			}

		}
		// The listener is registered before the requested tab is selected, so moving away from the
		// tab painted above repaints the icons.
		mTabHost.setOnTabChangedListener(new listenerOnTabChangeListener());
		// The launching intent must carry extras, or getExtras() returns null; if the "two" key is
		// absent, Bundle.getInt gives 0 and selects the first tab.
		mTabHost.setCurrentTab(this.getIntent().getExtras().getInt("two"));
		

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}
	// 改变tab标签的监听器
	private class listenerOnTabChangeListener implements TabHost.OnTabChangeListener {

		/**
		 * tabId is ignored: the current tab is read back from the host by index and all four
		 * indicators are repainted, so exactly one shows its pressed drawable.
		 */
		@Override
		public void onTabChanged(String tabId) {

			for (int i = 0; i < mTabWidget.getChildCount(); i++) {

				View mview = mTabWidget.getChildAt(i);

				if (mTabHost.getCurrentTab() == i) {

					switch (i) {
					case 0:
						ImageView iv1 = (ImageView) mview.findViewById(R.id.tabView);
						iv1.setImageResource(R.drawable.classified_bar_2_pressed);
						break;
					case 1:
						ImageView iv2 = (ImageView) mview.findViewById(R.id.tabView);
						iv2.setImageResource(R.drawable.classified_bar_1_pressed);
						break;
					case 2:
						ImageView iv3 = (ImageView) mview.findViewById(R.id.tabView);
						iv3.setImageResource(R.drawable.classified_bar_3_pressed);
						break;
					case 3:
						ImageView iv4 = (ImageView) mview.findViewById(R.id.tabView);
						iv4.setImageResource(R.drawable.classified_bar_4_pressed);
						break;
					default:
						break;
					}
				} else {
					switch (i) {
					case 0:
						ImageView iv1 = (ImageView) mview.findViewById(R.id.tabView);
						iv1.setImageResource(R.drawable.classified_bar_2_normal);
						break;
					case 1:
						ImageView iv2 = (ImageView) mview.findViewById(R.id.tabView);
						iv2.setImageResource(R.drawable.classified_bar_1_normal);
						break;
					case 2:
						ImageView iv3 = (ImageView) mview.findViewById(R.id.tabView);
						iv3.setImageResource(R.drawable.classified_bar_3_normal);
						break;
					case 3:
						ImageView iv4 = (ImageView) mview.findViewById(R.id.tabView);
						iv4.setImageResource(R.drawable.classified_bar_4_normal);
						break;
					default:
						break;
					}
				}

			}
		}

	}

	
}
