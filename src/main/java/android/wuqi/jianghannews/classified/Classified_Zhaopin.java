/*
 * Shows job listings fetched page by page through httpCon.get_fl_job(page) in AsyncTasks, so the
 * network call runs off the UI thread and the views are built in onPostExecute. The first load
 * swaps the progress layout for a pull-to-refresh list with an image header and a "more" footer
 * button. Each button press raises the page counter s and appends the next page. A pull reloads
 * page 1 and resets s and arrayList. The tasks share s, arrayList and the adapter, whose data list
 * is the same object as arrayList after each successful load.
 */
package android.wuqi.jianghannews.classified;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.wuqi.jianghannews.AllActivity;
import android.wuqi.jianghannews.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Classified_Zhaopin extends AllActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ArrayList<HashMap<String, Object>> arrayList = null;
	private MySimpleSadapter mySimpleSadapter;
	private PullToRefreshListView mPullRefreshListView = null;
	private ListView listView = null;

	private Button moreBtn;
	/* 添加池尾ListView的 */
	private View viewFooter;
	/**
	 * Page number passed to get_fl_job, starting at 1; onClick raises it before MyAsyncTaskMore
	 * reads it, so after the first page a press fetches page 2, the next page 3, and so on.
	 */
	private int s = 1;
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress layout stays up until the first page arrives; ll belongs to it and is
		// hidden only when that load fails.
		setContentView(R.layout.progress_view);
		ll = (LinearLayout) findViewById(R.id.ll);
		new MyAsyncTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracting getHeaderViewsCount() leaves header rows such as the top image out of the
		// count, so the first job row prints 0.
		System.out.println(position - listView.getHeaderViewsCount());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled and never reaches super, so this activity skips the
		// default back handling in onKeyDown; every other key goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreBtn:
			moreBtn.setText("正在载入...");
			s++;
			new MyAsyncTaskMore().execute();
			break;
		}
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// s is reset here, and the fetched list becomes arrayList itself; onPostExecute hands
			// the same object to the adapter, so later appends to arrayList change the adapter's
			// data.
			s = 1;
			arrayList = httpCon.get_fl_job(s);
			return arrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if (result != null && !result.isEmpty()) {
				ImageView imageView = new ImageView(Classified_Zhaopin.this);
				imageView.setImageResource(R.drawable.classified_zhaopin_top);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				// The list, footer, button and adapter are all created only here, after data has
				// arrived, so they stay null until the first successful load; onClick and the
				// refresh task can only run once they exist.
				mPullRefreshListView = new PullToRefreshListView(Classified_Zhaopin.this);
				listView = mPullRefreshListView.getRefreshableView();
				registerForContextMenu(listView);
				// A transparent cache color hint keeps the list from painting a solid background
				// while it scrolls.
				listView.setCacheColorHint(Color.parseColor("#00000000"));
				listView.setDivider(getResources().getDrawable(R.drawable.line));
				listView.setOnItemClickListener(Classified_Zhaopin.this);
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						new MyAsyncTaskRefresh().execute();
					}
				});
				// Header and footer are added before setAdapter, which older platform versions
				// require.
				listView.addHeaderView(imageView);
				viewFooter = View.inflate(Classified_Zhaopin.this, R.layout.more_btn_view, null);
				moreBtn = (Button) viewFooter.findViewById(R.id.moreBtn);
				moreBtn.setOnClickListener(Classified_Zhaopin.this);
				listView.addFooterView(viewFooter);
				mySimpleSadapter = new MySimpleSadapter(Classified_Zhaopin.this, result);
				listView.setAdapter(mySimpleSadapter);
				// Replacing the content view removes the progress layout for good.
				setContentView(mPullRefreshListView);
			} else {
				// On failure no list is built, so neither pull-to-refresh nor the more button ever
				// appears for this activity instance.
				Toast.makeText(Classified_Zhaopin.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				ll.setVisibility(View.INVISIBLE);
			}
		}
	}

	private class MyAsyncTaskMore extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			ArrayList<HashMap<String, Object>> arrayListMore = httpCon.get_fl_job(s);
			return arrayListMore;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// The button label is restored before the result check, so it resets whether or not a
			// page arrived.
			moreBtn.setText("加载更多");
			if (result != null && !result.isEmpty()) {
				// New rows are appended in the order received, after the rows already shown.
				for (int i = 0; i < result.size(); i++) {
					arrayList.add(result.get(i));
				}
				mySimpleSadapter.setListViewData(arrayList);
				mySimpleSadapter.notifyDataSetChanged();
			} else {
				// A null or empty page counts as the end, so the footer is removed until a refresh.
				// s stays at the page that returned nothing.
				listView.removeFooterView(viewFooter);
			}
		}
	}

	private class MyAsyncTaskRefresh extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// Only a first page that arrives replaces arrayList and s, in onPostExecute, so later
			// "more" loads append to this list and start again at page 2.
			return httpCon.get_fl_job(1);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if (mPullRefreshListView != null) {
				mPullRefreshListView.onRefreshComplete();
				if (result != null && !result.isEmpty()) {
					s = 1;
					arrayList = result;
					// A page that came back empty removed the footer; the fresh list gets it back.
					listView.removeFooterView(viewFooter);
					listView.addFooterView(viewFooter);
					mySimpleSadapter.setListViewData(result);
					mySimpleSadapter.notifyDataSetChanged();
				} else {
					Toast.makeText(Classified_Zhaopin.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public class MySimpleSadapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, Object>> listViewData;

		public ArrayList<HashMap<String, Object>> getListViewData() {
			return listViewData;
		}

		public void setListViewData(ArrayList<HashMap<String, Object>> listViewData) {
			this.listViewData = listViewData;
		}

		public MySimpleSadapter(Context context, ArrayList<HashMap<String, Object>> listViewData) {
			this.context = context;
			this.listViewData = listViewData;
		}

		@Override
		public int getCount() {
			// Only data rows are counted; ListView adds the header and footer positions on top of
			// this count.
			return listViewData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call, and convertView is not reused.
			View view = View.inflate(context, R.layout.itemsview_classified_zhaopin, null);

			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);
			TextView text3 = (TextView) view.findViewById(R.id.text3);
			TextView text4 = (TextView) view.findViewById(R.id.text4);
			// Each map must hold all four keys, because a missing key yields null and toString
			// then fails.
			text1.setText(listViewData.get(position).get("zhiweiname").toString());
			text2.setText(listViewData.get(position).get("jobc").toString());
			text3.setText(listViewData.get(position).get("xueli").toString());
			text4.setText(listViewData.get(position).get("chrtel").toString());
			return view;
		}
	}
}
