/*
 * Shows a paged list of listings loaded in the background, with a detail panel that opens over it.
 * onCreate shows a progress layout and starts loading page 1. The first non-empty result builds a
 * pull-to-refresh list with a "more" footer and replaces the content with the container rl.
 * Tapping a row stacks a detail view into rl, hides the list and loads that row's detail. Back, or
 * a failed detail load, removes the detail view and shows the list again. The tasks share
 * arrayList, the page counter s and detailView. listView exists only after the first successful
 * load, so every handler that touches it depends on that.
 */
package android.wuqi.jianghannews.classified;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.wuqi.jianghannews.AllActivity;
import android.wuqi.jianghannews.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Classified_Ershoufang extends AllActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Holds every row on screen. Item clicks index into it, "more" appends to it and refresh
	 * replaces it; the adapter holds this same list object.
	 */
	private ArrayList<HashMap<String, Object>> arrayList = null;
	private PullToRefreshListView mPullRefreshListView = null;
	private ListView listView = null;
	private RelativeLayout rl = null;
	private LinearLayout ll;
	private View detailView = null, viewFooter;
	private Button moreBtn;
	private ProgressBar pb = null;
	/**
	 * Number of the last page requested. The first load and a successful refresh set it to 1, and
	 * each "more" click raises it before the request is sent.
	 */
	private int s = 1;
	private MySimpleSadapter mySimpleSadapter;
	/**
	 * Makes sure the list is added to rl, and the content view swapped, only once.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_view);
		ll = (LinearLayout) this.findViewById(R.id.ll);
		// Container for the list and any detail view; a view added later is drawn on top of the
		// ones before it.
		rl = new RelativeLayout(Classified_Ershoufang.this);
		new MyAsyncTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// The list position counts header rows, so subtracting the header count gives the
		// arrayList index; with one header, position 3 maps to index 2.
		System.out.println(arg2-listView.getHeaderViewsCount());
		String id = arrayList.get(arg2-listView.getHeaderViewsCount()).get("id").toString();

		detailView = View.inflate(Classified_Ershoufang.this,
				R.layout.activity_classified_ershoufang, null);

		// Added after the list, so it is drawn above it. The list is then made INVISIBLE, and
		// onKeyDown uses that state to tell that a detail is open.
		rl.addView(detailView);

		listView.setVisibility(View.INVISIBLE);

		// Replaced on every click; the detail task hides this progress bar when its result
		// arrives.
		pb = (ProgressBar) detailView.findViewById(R.id.pb);

		new MyAsyncTaskDetail().execute(id);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// Back is consumed only while a detail is open. With the list visible, bool stays false
		// and the event is not handled here. Every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listView != null) {
				if (listView.getVisibility() == View.INVISIBLE) {
					if (detailView != null) {
						rl.removeView(detailView);
						listView.setVisibility(View.VISIBLE);
					}
					bool = true;
				}
			}
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;

	}

	private class MyAsyncTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			// The first load always starts from page 1.
			s = 1;
			// Stored in the field as well as returned, so the adapter created in onPostExecute and
			// the "more" appends share one list.
			arrayList = httpCon.get_fl_2sf(s);
			return arrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {

			// An empty list is treated the same as a failed request: a toast is shown and the
			// progress layout is hidden.
			if (result != null && !result.isEmpty()) {
				mPullRefreshListView = new PullToRefreshListView(
						Classified_Ershoufang.this);

				listView = mPullRefreshListView.getRefreshableView();
				registerForContextMenu(listView);

				// A fully transparent cache color hint, so the list background is not painted over
				// while scrolling.
				listView.setCacheColorHint(Color.parseColor("#00000000"));
				listView.setDivider(getResources().getDrawable(R.drawable.line));
				listView.setOnItemClickListener(Classified_Ershoufang.this);
				mPullRefreshListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {
								new MyAsyncTaskRefresh().execute();
							}
						});

				viewFooter = View.inflate(Classified_Ershoufang.this,
						R.layout.more_btn_view, null);

				moreBtn = (Button) viewFooter.findViewById(R.id.moreBtn);

				moreBtn.setOnClickListener(Classified_Ershoufang.this);

				listView.addFooterView(viewFooter);

				mySimpleSadapter = new MySimpleSadapter(
						Classified_Ershoufang.this, result);

				listView.setAdapter(mySimpleSadapter);

				// In the shown code this task runs once, from onCreate, so this guard adds the
				// list to rl and switches content only on that first success.
				if (isFirst) {
					rl.addView(mPullRefreshListView);
					setContentView(rl);
					isFirst = false;
				}

			} else {
				Toast.makeText(Classified_Ershoufang.this, "请检查网络连接...",
						Toast.LENGTH_SHORT).show();
				ll.setVisibility(View.INVISIBLE);
			}
		}

	}

	private class MyAsyncTaskDetail extends
			AsyncTask<String, Void, HashMap<String, Object>> {
		// 结果只填进发起它的那个详情视图；之后又点开了别的一项时不再理会
		private View shown = detailView;

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			HashMap<String, Object> hashMap = httpCon
					.get_fl_2sf_Detail(params[0]);
			return hashMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			if (shown != detailView)
				return;
			// Since shown equals detailView here, pb belongs to the same detail view the results
			// are written into.
			pb.setVisibility(View.INVISIBLE);
			if (result != null && !result.isEmpty()) {

				TextView text1 = (TextView) detailView.findViewById(R.id.text1);
				TextView text2 = (TextView) detailView.findViewById(R.id.text2);
				TextView text3 = (TextView) detailView.findViewById(R.id.text3);
				TextView text4 = (TextView) detailView.findViewById(R.id.text4);
				TextView text5 = (TextView) detailView.findViewById(R.id.text5);
				TextView text6 = (TextView) detailView.findViewById(R.id.text6);
				TextView text7 = (TextView) detailView.findViewById(R.id.text7);
				TextView text8 = (TextView) detailView.findViewById(R.id.text8);
				TextView text9 = (TextView) detailView.findViewById(R.id.text9);
				TextView text10 = (TextView) detailView
						.findViewById(R.id.text10);
				TextView text11 = (TextView) detailView
						.findViewById(R.id.text11);
				TextView text12 = (TextView) detailView
						.findViewById(R.id.text12);
				TextView text13 = (TextView) detailView
						.findViewById(R.id.text13);
				TextView text14 = (TextView) detailView
						.findViewById(R.id.text14);
				TextView text15 = (TextView) detailView
						.findViewById(R.id.text15);

				text1.setText(result.get("biaoti").toString());
				text2.setText("发布时间：" + result.get("riqi").toString());
				text3.setText(Html
						.fromHtml("<font color=\"#000000\">出售总价：</font>"
								+ result.get("zongjia").toString() + "万元"));
				// Total price is in units of 10000 yuan, so it is multiplied by 10000 and divided
				// by the area. For example, zongjia "85" and mianji "100" give 850000 / 100 =
				// 8500. Non-numeric text throws NumberFormatException, and an area of "0" gives
				// Infinity, which Math.round turns into Integer.MAX_VALUE.
				text4.setText(Html.fromHtml("<font color=\"#000000\">出售单价："
						+ "</font>"
						+ Math.round((10000 * Float.parseFloat(result.get(
								"zongjia").toString()))
								/ Float.parseFloat(result.get("mianji")
										.toString())) + "元/平米"));
				text5.setText(Html.fromHtml("<font color=\"#000000\">区域：</font>"
						+ result.get("quyu").toString()));
				text6.setText(Html
						.fromHtml("<font color=\"#000000\">楼型用途：</font>"
								+ result.get("louxing").toString()));
				text7.setText(Html
						.fromHtml("<font color=\"#000000\">具体地址："
								+ "</font>" + result.get("weizhi").toString()));
				text8.setText(Html
						.fromHtml("<font color=\"#000000\">房屋朝向：</font>"
								+ result.get("chaoxiang").toString()));
				text9.setText(Html
						.fromHtml("<font color=\"#000000\">联系电话：</font>"
								+ result.get("tel").toString()));
				text10.setText(Html
						.fromHtml("<font color=\"#000000\">建筑面积：</font>"
								+ result.get("mianji").toString() + "平米"));
				text11.setText(Html.fromHtml("<font color=\"#000000\">房型：</font>"
						+ result.get("shi").toString() + "室"
						+ result.get("ting").toString() + "厅"
						+ result.get("wei").toString() + "卫"));
				text12.setText(Html
						.fromHtml("<font color=\"#000000\">小区所属：</font>"
								+ result.get("xiaoqu").toString()));
				text13.setText(Html
						.fromHtml("<font color=\"#000000\">所在楼层："
								+ "</font>"

								+ result.get("zuozailouceng").toString()
								+ "层（共" + result.get("zonglouceng").toString()
								+ "层）"));
				text14.setText(Html
						.fromHtml("<font color=\"#000000\">房龄：</font>"
								+ result.get("fangling").toString()));
				text15.setText(Html
						.fromHtml("<font color=\"#000000\">装修情况："
								+ "</font>" + result.get("zhuangxiu").toString()));

			} else {
				// A missing or empty detail undoes the click just as back does.
				rl.removeView(detailView);
				listView.setVisibility(View.VISIBLE);
			}
		}

	}

	private class MyAsyncTaskMore extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			// Uses s, which onClick has already raised, so each click asks for the next page.
			ArrayList<HashMap<String, Object>> arrayListMore = httpCon
					.get_fl_2sf(s);
			return arrayListMore;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {

			// The button label is restored whether the page loaded or not.
			moreBtn.setText("加载更多");
			if (result != null && !result.isEmpty()) {

				for (int i = 0; i < result.size(); i++) {
					// Appends into arrayList, the same object the adapter holds, so
					// setListViewData passes back the list it already has.
					arrayList.add(result.get(i));
				}
				mySimpleSadapter.setListViewData(arrayList);
				mySimpleSadapter.notifyDataSetChanged();

			} else {
				// An empty or failed page removes the footer, and no more pages can be requested
				// until a successful refresh adds it back.
				listView.removeFooterView(viewFooter);
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreBtn:
			moreBtn.setText("正在载入...");
			// The counter is raised before the request and is not lowered if that page comes back
			// empty.
			s++;
			new MyAsyncTaskMore().execute();
			break;

		default:
			break;
		}
	}

	private class MyAsyncTaskRefresh extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			// arrayList and s change in onPostExecute, and only when page 1 arrives.
			return httpCon.get_fl_2sf(1);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {

			// A pull can only start after the first load built the list, but the check keeps this
			// code from running without one.
			if (mPullRefreshListView != null) {
				mPullRefreshListView.onRefreshComplete();

				if (result != null && !result.isEmpty()) {

					// Restarts paging from page 1, and the adapter now shares the fresh list with
					// arrayList.
					s = 1;
					arrayList = result;
					// 空页去掉了加载更多，刷新后重新加上
					listView.removeFooterView(viewFooter);
					// The footer is removed first so that it is never attached twice when it was
					// still on the list.
					listView.addFooterView(viewFooter);
					mySimpleSadapter.setListViewData(result);
					mySimpleSadapter.notifyDataSetChanged();

				} else {
					Toast.makeText(Classified_Ershoufang.this, "请检查网络连接...",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	/**
	 * Backs the list with one row map per position. getItem and getItemId both return the position
	 * rather than the row data.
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
			// Relies on a non-null list; every caller shown passes in a non-empty result.
			return listViewData.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is never reused.
			View view = View.inflate(context,
					R.layout.itemsview_classified_ershoufang, null);

			TextView textView1 = (TextView) view.findViewById(R.id.text1);
			TextView textView2 = (TextView) view.findViewById(R.id.text2);
			TextView textView3 = (TextView) view.findViewById(R.id.text3);

			textView1.setText(listViewData.get(position).get("biaoti")
					.toString());
			textView2.setText("发布时间："
					+ listViewData.get(position).get("riqi").toString());

			// The row layout combines room counts (shi, ting, wei) and the weizhi address into one
			// line, and each of these keys must be present in the map.
			textView3.setText("房型："
					+ listViewData.get(position).get("shi").toString() + "室"
					+ listViewData.get(position).get("ting").toString() + "厅"
					+ listViewData.get(position).get("wei").toString()
					+ "卫      地址："
					+ listViewData.get(position).get("weizhi").toString());

			return view;
		}

	}

}
