/*
 * Shows a paged list of items from httpCon.get_sx_yingyuan, two per row, with a detail overlay for
 * a single item. onCreate shows a progress layout and starts MyAsyncTask, which on success builds
 * the pull-to-refresh list, its "more" footer and the adapter, then swaps the content view to rl.
 * A pull reloads page 1 through MyAsyncTaskRefresh, and the footer button raises the page counter
 * s and appends the next page through MyAsyncTaskMore. Tapping a picture lays a detail view over
 * the list, and MyAsyncTask_Detail fills it. After each successful load, arrayList and the
 * adapter's list are the same object.
 */
package android.wuqi.jianghannews.information;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.wuqi.jianghannews.AllActivity;
import android.wuqi.jianghannews.R;
import android.wuqi.jianghannews.util.async.AsyncImageLoader;
import android.wuqi.jianghannews.util.async.CallbackImpl;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Information_Yingyuan extends AllActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Items from every page loaded so far. After each successful load this is the same list object
	 * the adapter holds, which is why the picture click handlers can read ids from it.
	 */
	private ArrayList<HashMap<String, Object>> arrayList = null;
	private PullToRefreshListView mPullRefreshListView = null;
	private ListView listView = null;
	private MySimpleSadapter mySimpleSadapter;
	private AsyncImageLoader loader = new AsyncImageLoader();
	private Button moreBtn;
	private View viewFooter;
	/**
	 * Container that becomes the content view once the first page arrives. It holds the list and,
	 * while one is open, the detail overlay on top of it.
	 */
	private RelativeLayout rl = null;
	/**
	 * Current detail overlay. It is replaced on every picture tap and compared by
	 * MyAsyncTask_Detail to drop stale results.
	 */
	private View detailView = null;
	private ProgressBar pb = null;
	/**
	 * Page number passed to get_sx_yingyuan. It starts at 1, a successful refresh sets it back to
	 * 1, and onClick adds one before each footer load.
	 */
	private int s = 1;
	/**
	 * Guards the one-time swap from the progress layout to rl.
	 */
	private boolean isFirst = true;
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_view);
		ll=(LinearLayout) findViewById(R.id.ll);
		rl = new RelativeLayout(this);
		new MyAsyncTask().execute();
	}

	private class MyAsyncTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			// Starts from the first page and keeps the result in arrayList, so later footer loads
			// append to the list the adapter is given.
			s=1;
			arrayList = httpCon.get_sx_yingyuan(s);
			return arrayList;
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, Object>> result) {
			// A null or empty page counts as a failed load, so the list is built only when at
			// least one item arrived.
			if (result != null && !result.isEmpty()) {
				// 查找列表并设置listView的一些属性
				mPullRefreshListView = new PullToRefreshListView(
						Information_Yingyuan.this);
				listView = mPullRefreshListView.getRefreshableView();
				registerForContextMenu(listView);
				listView.setCacheColorHint(Color.parseColor("#00000000"));
				listView.setDivider(getResources().getDrawable(R.drawable.line));
				listView.setOnItemClickListener(Information_Yingyuan.this);
				// 下拉刷新
				mPullRefreshListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {
								new MyAsyncTaskRefresh().execute();
							}

						});
				// footer加载更多
				viewFooter = View
						.inflate(Information_Yingyuan.this,
								R.layout.more_btn_view, null);
				moreBtn = (Button) viewFooter.findViewById(R.id.moreBtn);
				moreBtn.setOnClickListener(Information_Yingyuan.this);
				// The footer is added before setAdapter, so the list wraps the adapter with footer
				// support.
				listView.addFooterView(viewFooter);
				// 设置适配器
				mySimpleSadapter = new MySimpleSadapter(
						Information_Yingyuan.this, result);
				listView.setAdapter(mySimpleSadapter);

				if (isFirst == true) {
					rl.addView(mPullRefreshListView);
					setContentView(rl);
					isFirst = false;
				}
			} else {
				Toast.makeText(Information_Yingyuan.this,
						"请检查网络连接...",
						Toast.LENGTH_SHORT).show();
				// On failure the progress layout stays as the content view, its ll group is
				// hidden, and the toast is the only feedback.
				ll.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 下拉刷新
	 */
	private class MyAsyncTaskRefresh extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			// arrayList and s change in onPostExecute, and only when page 1 arrives.
			return httpCon.get_sx_yingyuan(1);
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, Object>> result) {
			if (mPullRefreshListView != null) {
				// The pull indicator is ended whether or not the reload succeeded.
				mPullRefreshListView.onRefreshComplete();
				if (result != null && !result.isEmpty()) {
					s=1;
					arrayList = result;
					// 空页去掉了加载更多，刷新后重新加上
					listView.removeFooterView(viewFooter);
					listView.addFooterView(viewFooter);
					// From here on the adapter holds the same list as arrayList, so footer loads
					// append into what is displayed.
					mySimpleSadapter.setListViewData(result);
					mySimpleSadapter.notifyDataSetChanged();
				} else {
					Toast.makeText(Information_Yingyuan.this,
				"请检查网络连接...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * footer加载更多
	 */
	private class MyAsyncTaskMore extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			// Reads s, which onClick has already incremented before starting this task.
			ArrayList<HashMap<String, Object>> arrayListMore = httpCon
					.get_sx_yingyuan(s);
			return arrayListMore;
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, Object>> result) {
			// Restores the label that onClick set to the loading text, whether or not the page
			// loaded.
			moreBtn.setText("加载更多");
			if (result != null && !result.isEmpty()) {
				for (int i = 0; i < result.size(); i++) {
					// Appends into arrayList, which is the list the adapter holds. setListViewData
					// hands over the same list again before notifyDataSetChanged redraws the rows.
					arrayList.add(result.get(i));
				}
				mySimpleSadapter.setListViewData(arrayList);
				mySimpleSadapter.notifyDataSetChanged();
			} else
				listView.removeFooterView(viewFooter);
		}
	}

	/**
	 * Opens the overlay for one item: the detail layout is added above the list inside rl, the
	 * list is hidden, and the request starts. onKeyDown uses the list's INVISIBLE state to tell
	 * that an overlay is open.
	 */
	private void VisibleImageView(String id) {
		detailView = View.inflate(this,
				R.layout.activity_information_yingyuan, null);
		pb = (ProgressBar) detailView.findViewById(R.id.pb);
		rl.addView(detailView);
		listView.setVisibility(View.INVISIBLE);
		new MyAsyncTask_Detail().execute(new String[] { id });
	}

	private class MyAsyncTask_Detail extends
			AsyncTask<String, Void, HashMap<String, Object>> {
		// 结果只填进发起它的那个详情视图；之后又点开了别的一项时不再理会
		private View shown = detailView;
		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			HashMap<String, Object> hashMap = httpCon
					.get_sx_yingyuan_Detail(params[0]);
			return hashMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			if (shown != detailView)
				return;
			if (result != null && !result.isEmpty()) {
				pb.setVisibility(View.INVISIBLE);
				ImageView iv = (ImageView) detailView
						.findViewById(R.id.imageView);
				TextView textView1 = (TextView) detailView
						.findViewById(R.id.text1);
				TextView textView2 = (TextView) detailView
						.findViewById(R.id.text2);
				TextView textView3 = (TextView) detailView
						.findViewById(R.id.text3);
				TextView textView4 = (TextView) detailView
						.findViewById(R.id.text4);
				TextView textView5 = (TextView) detailView
						.findViewById(R.id.text5);
				TextView textView6 = (TextView) detailView
						.findViewById(R.id.text6);
				TextView textView7 = (TextView) detailView
						.findViewById(R.id.text7);
				// When pic equals this fixed site address, no image load is started; any other
				// value goes to the loader.
				if (!result.get("pic").toString().equals("http://www.news-portal.example")) {
					CallbackImpl callbackImpl = new CallbackImpl(iv);
					Drawable cacheImage = loader.loadDrawable(
							result.get("pic").toString(), callbackImpl,
							Information_Yingyuan.this);
					// A drawable returned at once is shown right away; a null return leaves iv to
					// the CallbackImpl handed to the loader.
					if (cacheImage != null)
						iv.setImageDrawable(cacheImage);
				}
				// Html.fromHtml renders each label in black, and the value follows in the view's
				// default colour.
				textView1.setText(Html.fromHtml("<font color=\"#000000\">片名："
						+ "</font>《" + result.get("pianming").toString() + "》"));
				textView2.setText(Html.fromHtml("<font color=\"#000000\">主演："
						+ "</font>" + result.get("zhuyan").toString()));
				textView3.setText(Html.fromHtml("<font color=\"#000000\">类型："
						+ "</font>" + result.get("leixing").toString()));
				textView4.setText(Html.fromHtml("<font color=\"#000000\">片长："
						+ "</font>" + result.get("pianchang").toString()));
				textView5.setText(Html.fromHtml("<font color=\"#000000\">场次："
						+ "</font>" + result.get("changci").toString()));
				textView6.setText(Html
						.fromHtml("<font color=\"#000000\">剧情简介："
								+ "</font>\n"
								+ result.get("jianjie").toString()));
				textView7.setText(Html.fromHtml("<font color=\"#000000\">影评："
						+ "</font>\n" + result.get("yingping").toString()));
			} else {
				// A failed detail load closes the overlay and shows the list again, with no toast.
				rl.removeView(detailView);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position includes the pull-to-refresh header views, so subtracting them gives the row
		// index. Each row holds items 2*row and 2*row+1.
		System.out.println(position - listView.getHeaderViewsCount());
	}

	/**
	 * Adapter that lays items out two per row: row p shows item 2p on the left and item 2p+1 on
	 * the right.
	 */
	public class MySimpleSadapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, Object>> listViewData;

		public ArrayList<HashMap<String, Object>> getListViewData() {
			return listViewData;
		}

		public void setListViewData(
				ArrayList<HashMap<String, Object>> listViewData) {
			this.listViewData = listViewData;
		}

		public MySimpleSadapter(Context context,
				ArrayList<HashMap<String, Object>> listViewData) {
			this.context = context;
			this.listViewData = listViewData;
		}

		@Override
		public int getCount() {
			// The row count is size/2 rounded up: 5 items give 5/2+1 = 3 rows, 4 items give 2
			// rows, and an empty list gives 0.
			return listViewData.size() % 2 != 0 ? listViewData.size() / 2 + 1
					: listViewData.size() / 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context,
					R.layout.itemsview_information_yingyuan, null);
			ImageView iv1 = (ImageView) view.findViewById(R.id.imageView1);
			TextView textView1 = (TextView) view.findViewById(R.id.text1);
			ImageView iv2 = (ImageView) view.findViewById(R.id.imageView2);
			TextView textView2 = (TextView) view.findViewById(R.id.text2);
			// This is the same fixed-address check used in the detail view. Such items get no
			// image load and no click handler, so tapping their picture does nothing.
			if (!listViewData.get(position * 2).get("pic").toString()
					.equals("http://www.news-portal.example")) {
				CallbackImpl callbackImpl = new CallbackImpl(iv1);
				Drawable cacheImage = loader.loadDrawable(listViewData
						.get(position * 2).get("pic").toString(), callbackImpl,
						Information_Yingyuan.this);
				if (cacheImage != null)
					iv1.setImageDrawable(cacheImage);
				iv1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id is read from arrayList, which after every successful load is the
						// same object as listViewData.
						VisibleImageView(arrayList.get(position * 2).get("id")
								.toString());
					}
				});
			}
			// The right cell exists only when 2p+1 is a valid index. With 5 items, row 2 has left
			// index 4 and right index 5; index 5 fails this test, so the right picture gets a
			// transparent background.
			if (position * 2 + 1 <= listViewData.size() - 1) {
				if (!listViewData.get(position * 2 + 1).get("pic").toString()
						.equals("http://www.news-portal.example")) {
					CallbackImpl callbackImpl = new CallbackImpl(iv2);
					Drawable cacheImage = loader.loadDrawable(listViewData
							.get(position * 2 + 1).get("pic").toString(),
							callbackImpl, Information_Yingyuan.this);
					if (cacheImage != null)
						iv2.setImageDrawable(cacheImage);
					iv2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VisibleImageView(arrayList.get(position * 2 + 1)
									.get("id").toString());
						}
					});
				}
			} else
				iv2.setBackgroundColor(Color.parseColor("#00000000"));
			// Each cell shows the title and the syshijian value on two lines.
			textView1.setText(listViewData.get(position * 2).get("title")
					.toString()
					+ "\n"
					+ listViewData.get(position * 2).get("syshijian")
							.toString());
			if (position * 2 + 1 <= listViewData.size() - 1) {
				textView2.setText(listViewData.get(position * 2 + 1)
						.get("title").toString()
						+ "\n"
						+ listViewData.get(position * 2 + 1).get("syshijian")
								.toString());
			} else
				textView2.setBackgroundColor(Color.parseColor("#00000000"));
			return view;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An invisible list means a detail overlay is open. Back removes the overlay, shows
			// the list again, and the event is consumed.
			if (listView != null && listView.getVisibility() == View.INVISIBLE) {
				if (detailView != null) {
					rl.removeView(detailView);
					listView.setVisibility(View.VISIBLE);
				}
				return true;
			}
		} else
			return super.onKeyDown(keyCode, event);
		// Back while the list is visible, or before it exists, returns false here without calling
		// super.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreBtn:
			// MyAsyncTaskMore.onPostExecute sets the label back. The counter is advanced before
			// the task starts, so the task requests the next page.
			moreBtn.setText("正在载入...");
			s++;
			new MyAsyncTaskMore().execute();
			break;
		}
	}
}
