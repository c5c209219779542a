/*
 * Shows a paged list of news items for category "126", fetched through httpCon, and opens
 * NewsDetail_Jsoup for a tapped item. The first task replaces the progress layout with a
 * pull-to-refresh list that has a load-more footer. Pulling the list reloads page 1, and the
 * footer button fetches page p+1 and appends it. The page counter p, the arrayList of rows and the
 * adapter's data are shared by the three tasks and by onItemClick, which indexes arrayList by list
 * position.
 */
package android.wuqi.jianghannews.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.wuqi.jianghannews.util.async.AsyncImageLoader;
import android.wuqi.jianghannews.util.async.CallbackImpl;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class News_GuoJiActivity extends AllActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private LinearLayout ll;
	/**
	 * Rows shown in the list, each a map with id, litpic, des and title entries; later pages are
	 * appended to it and a refresh replaces it.
	 */
	private ArrayList<HashMap<String, Object>> arrayList = null;
	private AsyncImageLoader loader = new AsyncImageLoader();
	/**
	 * Created only after the first page arrives; until then the progress layout is the content
	 * view.
	 */
	private PullToRefreshListView mPullRefreshListView = null;

	private ListView listViewpull = null;
	private MySimpleSadapter mySimpleSadapter;

	private View viewFooter;
	private Button moreBtn;
	/**
	 * Last page number requested; the more button raises it before fetching and a failed fetch
	 * lowers it back, so after pages 1 and 2 load it holds 2.
	 */
	private int p = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_view);

		ll = (LinearLayout) findViewById(R.id.ll);

		new MyAsyncTask().execute();
	}

	/**
	 * List positions count header views, so the header count is subtracted to index arrayList;
	 * with one header, position 3 maps to row 2.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		System.out.println(arg2);
		Intent intent = new Intent();
		intent.setClass(this, NewsDetail_Jsoup.class);

		intent.putExtra("id",
				arrayList.get(arg2 - listViewpull.getHeaderViewsCount()).get(
						"id").toString());
		intent.putExtra("litpic",
				arrayList.get(arg2 - listViewpull.getHeaderViewsCount()).get(
						"litpic").toString());
		intent.putExtra("des",
				arrayList.get(arg2 - listViewpull.getHeaderViewsCount()).get(
						"des").toString());
		startActivity(intent);
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... arg0) {
			// Always page 1, so p restarts whatever its earlier value.
			p = 1;
			arrayList = httpCon.getNewsMessage("126", p);
			return arrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// On this first load the pull view does not exist yet, so there is no refresh to
			// complete.
			if (mPullRefreshListView != null)
				mPullRefreshListView.onRefreshComplete();

			if (result != null && !result.isEmpty()) {
				// The list, its refresh listener, footer and adapter are built only once data
				// exists, then swapped in for the progress layout.
				mPullRefreshListView = new PullToRefreshListView(
						News_GuoJiActivity.this);

				listViewpull = mPullRefreshListView.getRefreshableView();
				registerForContextMenu(listViewpull);
				// A transparent cache hint keeps a solid colour from showing behind the rows while
				// scrolling.
				listViewpull.setCacheColorHint(Color.parseColor("#00000000"));
				listViewpull.setDivider(getResources().getDrawable(R.drawable.line));
				listViewpull.setOnItemClickListener(News_GuoJiActivity.this);

				mPullRefreshListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
							public void onRefresh(PullToRefreshBase<ListView> refreshView) {
								new MyAsyncTaskRefresh().execute();
							}
						});

				viewFooter = View.inflate(News_GuoJiActivity.this, R.layout.more_btn_view, null);
				moreBtn = (Button) viewFooter.findViewById(R.id.moreBtn);
				moreBtn.setOnClickListener(News_GuoJiActivity.this);
				listViewpull.addFooterView(viewFooter);

				mySimpleSadapter = new MySimpleSadapter(News_GuoJiActivity.this, result);
				listViewpull.setAdapter(mySimpleSadapter);
				setContentView(mPullRefreshListView);
			} else {
				// Null means the fetch failed and an empty list means there are no items; in both
				// cases the progress layout is hidden.
				if (result != null && result.isEmpty())
					Toast.makeText(News_GuoJiActivity.this, "当前无内容...", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(News_GuoJiActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();

				ll.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is returned as unhandled without calling the superclass; every other key takes the
		// normal path.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adapter over a row list that the tasks swap through setListViewData before calling
	 * notifyDataSetChanged.
	 */
	public class MySimpleSadapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, Object>> listViewData;

		public MySimpleSadapter(Context context,
				ArrayList<HashMap<String, Object>> listViewData) {
			this.context = context;
			this.listViewData = listViewData;
		}

		public ArrayList<HashMap<String, Object>> getListViewData() {
			return listViewData;
		}

		public void setListViewData(
				ArrayList<HashMap<String, Object>> listViewData) {
			this.listViewData = listViewData;
		}

		public int getCount() {
			return listViewData.size();
		}

		/**
		 * Returns the position itself, not the row map.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call; convertView is not reused.
			View view = View.inflate(context, R.layout.itemsview_news_important, null);
			ImageView iv = (ImageView) view.findViewById(R.id.imageView);
			TextView textView1 = (TextView) view.findViewById(R.id.text1);
			TextView textView2 = (TextView) view.findViewById(R.id.text2);

			// An item whose litpic equals this fixed address gets no image load; otherwise a
			// cached drawable shows at once and CallbackImpl is given iv for a later load.
			if (!listViewData.get(position).get("litpic").toString()
					.equals("http://www.newsportal.example")) {
				CallbackImpl callbackImpl = new CallbackImpl(iv);
				Drawable cacheImage = loader.loadDrawable(listViewData.get(
						position).get("litpic").toString(), callbackImpl,
						News_GuoJiActivity.this);
				if (cacheImage != null)
					iv.setImageDrawable(cacheImage);
			}

			textView1.setText(listViewData.get(position).get("title")
					.toString());
			textView2
					.setText(listViewData.get(position).get("des").toString());
			return view;
		}

	}

	private class MyAsyncTaskMore extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... arg0) {
			// Reads p after onClick has raised it, so this fetches the next page.
			ArrayList<HashMap<String, Object>> arrayListMore = httpCon.getNewsMessage("126", p);
			return arrayListMore;
		}

		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			moreBtn.setText("加载更多");

			if (result != null && !result.isEmpty()) {
				// Appending to arrayList keeps onItemClick's indices aligned with the adapter
				// rows.
				for (int i = 0; i < result.size(); i++)
					arrayList.add(result.get(i));

				mySimpleSadapter.setListViewData(arrayList);
				mySimpleSadapter.notifyDataSetChanged();
			} else {
				// 这一页没取到，下次再取同一页
				p -= 1;
				Toast.makeText(News_GuoJiActivity.this, "加载更多失败...",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreBtn:
			moreBtn.setText("正在载入...");
			// p is raised before the task starts, so doInBackground fetches the new page; after
			// page 1, a tap fetches page 2.
			p += 1;
			new MyAsyncTaskMore().execute();
			break;
		}
	}

	// 刷新数据
	private class MyAsyncTaskRefresh extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... arg0) {
			// Page 1 replaces arrayList and p in onPostExecute, only when it arrives, so later
			// "more" pages append to the refreshed list and onItemClick indexes into it.
			return httpCon.getNewsMessage("126", 1);
		}

		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if (mPullRefreshListView != null) {
				mPullRefreshListView.onRefreshComplete();
				// Only a non-empty page resets p and arrayList; otherwise the old list and page
				// count stay.
				if (result != null && !result.isEmpty()) {
					p = 1;
					arrayList = result;
					mySimpleSadapter.setListViewData(result);
					mySimpleSadapter.notifyDataSetChanged();
				} else if (result != null && result.isEmpty()) {
					Toast.makeText(News_GuoJiActivity.this, "当前无内容...",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(News_GuoJiActivity.this, "请检查网络连接...",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}
}
