/*
 * Builds a four-tab screen in which each tab hosts its own activity, started from an Intent, under
 * an indicator inflated from one shared bar layout. Each tab's icon is switched between a pressed
 * and a normal image according to which tab is current. This happens once during setup and again
 * in a change listener. The starting tab comes from the int extra "two" on the launching intent,
 * so that intent must carry extras.
 */
package android.wuqi.jianghannews.information;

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

public class InformationActivity extends TabActivity {
	private TabHost mTabHost;
	private TabWidget mTabWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		mTabHost = getTabHost();
		LayoutInflater li = getLayoutInflater();
		View view_1 = li.inflate(R.layout.activity_information_barview, null);
		View view_2 = li.inflate(R.layout.activity_information_barview, null);
		View view_3 = li.inflate(R.layout.activity_information_barview, null);
		View view_4 = li.inflate(R.layout.activity_information_barview, null);

		Intent intent_1 = new Intent();
		intent_1.setClass(InformationActivity.this, Information_Youhuijuan.class);
		Intent intent_2 = new Intent();
		intent_2.setClass(InformationActivity.this, Information_Tuangou.class);
		Intent intent_3 = new Intent();
		intent_3.setClass(InformationActivity.this, Information_Yingyuan.class);
		Intent intent_4 = new Intent();
		intent_4.setClass(InformationActivity.this, Information_CheFang.class);

		// The tags "a" to "d" name the tabs in the order they are added, which fixes their indexes
		// at 0 to 3.
		TabHost.TabSpec spec_1 = mTabHost.newTabSpec("a");
		spec_1.setIndicator(view_1);
		spec_1.setContent(intent_1);
		mTabHost.addTab(spec_1);
		TabHost.TabSpec spec_2 = mTabHost.newTabSpec("b");
		spec_2.setIndicator(view_2);
		spec_2.setContent(intent_2);
		mTabHost.addTab(spec_2);
		TabHost.TabSpec spec_3 = mTabHost.newTabSpec("c");
		spec_3.setIndicator(view_3);
		spec_3.setContent(intent_3);
		mTabHost.addTab(spec_3);
		TabHost.TabSpec spec_4 = mTabHost.newTabSpec("d");
		spec_4.setIndicator(view_4);
		spec_4.setContent(intent_4);
		mTabHost.addTab(spec_4);

		mTabWidget = mTabHost.getTabWidget();

		// After the first addTab the current tab is 0, so this pass marks the first icon pressed
		// and the other three normal; the switch covers exactly the four indexes added above.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			View mview = mTabWidget.getChildAt(i);
			if (mTabHost.getCurrentTab() == i) {
				switch (i) {
				case 0:
					ImageView iv1 = (ImageView) mview.findViewById(R.id.tabView);
					iv1.setImageResource(R.drawable.information_bar_1_pressed);
					break;
				case 1:
					ImageView iv2 = (ImageView) mview.findViewById(R.id.tabView);
					iv2.setImageResource(R.drawable.information_bar_2_pressed);
					break;
				case 2:
					ImageView iv3 = (ImageView) mview.findViewById(R.id.tabView);
					iv3.setImageResource(R.drawable.information_bar_3_pressed);
					break;
				case 3:
					ImageView iv4 = (ImageView) mview.findViewById(R.id.tabView);
					iv4.setImageResource(R.drawable.information_bar_4_pressed);
					break;
				}
			} else {
				switch (i) {
				case 0:
					ImageView iv1 = (ImageView) mview.findViewById(R.id.tabView);
					iv1.setImageResource(R.drawable.information_bar_1_normal);
					break;
				case 1:
					ImageView iv2 = (ImageView) mview.findViewById(R.id.tabView);
					iv2.setImageResource(R.drawable.information_bar_2_normal);
					break;
				case 2:
					ImageView iv3 = (ImageView) mview.findViewById(R.id.tabView);
					iv3.setImageResource(R.drawable.information_bar_3_normal);
					break;
				case 3:
					ImageView iv4 = (ImageView) mview.findViewById(R.id.tabView);
					iv4.setImageResource(R.drawable.information_bar_4_normal);
					break;
				}
			}
		}

		// The listener is attached before setCurrentTab, so moving to the requested tab repaints
		// the icons; when "two" is 0 nothing changes and the pass above already holds.
		mTabHost.setOnTabChangedListener(new listenerOnTabChangeListener());
		// Bundle.getInt gives 0 when "two" is absent, and TabHost ignores an index outside 0 to 3,
		// so either case leaves the first tab shown.
		mTabHost.setCurrentTab(getIntent().getExtras().getInt("two"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, including back, goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private class listenerOnTabChangeListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			// All four icons are recomputed from getCurrentTab rather than from tabId, so the
			// previously pressed icon returns to normal without being tracked.
			for (int i = 0; i < mTabWidget.getChildCount(); i++) {
				View mview = mTabWidget.getChildAt(i);
				if (mTabHost.getCurrentTab() == i) {
					switch (i) {
					case 0:
						((ImageView) mview.findViewById(R.id.tabView)).setImageResource(R.drawable.information_bar_1_pressed);
						break;
					case 1:
						((ImageView) mview.findViewById(R.id.tabView)).setImageResource(R.drawable.information_bar_2_pressed);
						break;
					case 2:
						((ImageView) mview.findViewById(R.id.tabView)).setImageResource(R.drawable.information_bar_3_pressed);
						break;
					case 3:
						((ImageView) mview.findViewById(R.id.tabView)).setImageResource(R.drawable.information_bar_4_pressed);
						break;
					}
				} else {
					switch (i) {
					case 0:
						((ImageView) mview.findViewById(R.id.tabView)).setImageResource(R.drawable.information_bar_1_normal);
						break;
					case 1:
						((ImageView) mview.findViewById(R.id.tabView)).setImageResource(R.drawable.information_bar_2_normal);
						break;
					case 2:
						((ImageView) mview.findViewById(R.id.tabView)).setImageResource(R.drawable.information_bar_3_normal);
						break;
					case 3:
						((ImageView) mview.findViewById(R.id.tabView)).setImageResource(R.drawable.information_bar_4_normal);
						break;
					}
				}
			}
		}
	}
}
