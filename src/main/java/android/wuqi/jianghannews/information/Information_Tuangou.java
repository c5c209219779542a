/*
 * Shows a paged list fetched with httpCon.get_sx_tg, with pull-to-refresh, a load-more footer and
 * a detail panel opened in place. MyAsyncTask loads page 1 and puts a PullToRefreshListView inside
 * the RelativeLayout rl, which becomes the content, and refresh and load-more then work on
 * arrayList and the page counter s. Tapping a row inflates a detail layout into rl over the hidden
 * list, and MyAsyncTaskDetail fills it from get_sx_tg_Detail. The list's visibility marks whether
 * a detail is open: onKeyDown reads it to close the panel on back, and a null or empty detail
 * result closes the panel by the same steps.
 */
package android.wuqi.jianghannews.information;

import android.content.Context;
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

/**
 * 资讯(团购)
 */
public class Information_Tuangou extends AllActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	// 数据存储
	private ArrayList<HashMap<String, Object>> arrayList = null;
	// 上拉下拉刷新列表视图
	private PullToRefreshListView mPullRefreshListView = null;
	/**
	 * Null until the first page loads; onKeyDown checks it before reading its visibility.
	 */
	private ListView listView = null;
	// 异步图片加载
	private AsyncImageLoader loader = new AsyncImageLoader();
	// 自定义数据适配器
	private MySimpleSadapter mySimpleSadapter;
	/**
	 * Page number of the last page requested; onClick increments it before load-more fetches.
	 */
	private int s = 1;
	private LinearLayout ll;
	/**
	 * Root layout once the list is shown, holding the list and, while open, the detail view
	 * stacked over it.
	 */
	private RelativeLayout rl = null;
	/**
	 * Progress bar inside the newest detail view, hidden when that view's data arrives.
	 */
	private ProgressBar pb = null;
	/**
	 * The detail view most recently opened, which MyAsyncTaskDetail compares against to drop
	 * results meant for an earlier one.
	 */
	private View detailView = null;
	private View viewFooter;
	// 加载更多按钮
	private Button moreBtn;
	// 第一次访问的时候的界面
	private boolean isFirst = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进度条界面
		setContentView(R.layout.progress_view);
		// ll is hidden if the first load fails, and rl, created next, becomes the content only
		// after that load succeeds.
		ll = (LinearLayout) findViewById(R.id.ll);
		// 添加相对布局
		rl = new RelativeLayout(this);
		// 启动异步加载
		new MyAsyncTask().execute();
	}

	/**
	 * 异步加载类
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// The page counter restarts at 1, and arrayList is set here and returned, so the
			// adapter wraps the same list that onItemClick and load-more use.
			s = 1;
			// 访问网络
			arrayList = httpCon.get_sx_tg(s);
			return arrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// 视图初始化
			if (result != null && !result.isEmpty()) {
				// Built only for a non-empty first page, so refresh and item taps cannot happen
				// before this point.
				mPullRefreshListView = new PullToRefreshListView(Information_Tuangou.this);
				listView = mPullRefreshListView.getRefreshableView();
				registerForContextMenu(listView);
				listView.setCacheColorHint(Color.parseColor("#00000000"));
				listView.setDivider(getResources().getDrawable(R.drawable.line));
				listView.setOnItemClickListener(Information_Tuangou.this);
				// 设置上拉下拉监听事件
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 启动刷新异步请求
						new MyAsyncTaskRefresh().execute();
					}
				});
				// 添加底部组件
				viewFooter = View.inflate(Information_Tuangou.this, R.layout.more_btn_view, null);
				moreBtn = (Button) viewFooter.findViewById(R.id.moreBtn);
				moreBtn.setOnClickListener(Information_Tuangou.this);
				listView.addFooterView(viewFooter);
				// 返回ListView数据
				mySimpleSadapter = new MySimpleSadapter(Information_Tuangou.this, result);
				// 设置适配器
				listView.setAdapter(mySimpleSadapter);
				// MyAsyncTask is started only from onCreate, so this is its first pass; the flag
				// keeps the list from being added to rl a second time.
				if (isFirst) {
					rl.addView(mPullRefreshListView);
					setContentView(rl);
					isFirst = false;
				}
			} else {
				// Null and empty first pages are treated alike: the message shows, ll is hidden
				// and no list is built.
				Toast.makeText(Information_Tuangou.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				ll.setVisibility(android.view.View.INVISIBLE);
			}
		}
	}

	/**
	 * 上拉刷新异步类
	 */
	private class MyAsyncTaskRefresh extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// Refresh restarts at page 1; arrayList and s change in onPostExecute, together with
			// the adapter, and only when the page arrives, so indexes used in onItemClick stay in line.
			// 获取新的更新数据
			return httpCon.get_sx_tg(1);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// Skips all work when the list view was never built.
			if (mPullRefreshListView != null) {
				// 停止刷新
				mPullRefreshListView.onRefreshComplete();
				if (result != null && !result.isEmpty()) {
					// s goes back to 1, so the next load-more requests page 2.
					s = 1;
					arrayList = result;
					// A page that came back empty removed the footer; the fresh list gets it back.
					listView.removeFooterView(viewFooter);
					listView.addFooterView(viewFooter);
					mySimpleSadapter.setListViewData(result);
					mySimpleSadapter.notifyDataSetChanged();
				} else {
					// A null or empty refresh keeps the shown rows, arrayList and s unchanged.
					Toast.makeText(Information_Tuangou.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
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

		public int getCount() {
			// Only data rows are counted; ListView adds the footer row itself.
			return listViewData.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the row map; onItemClick reads arrayList directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call without reusing convertView; this layout shows a
			// picture and a title only.
			View view = View.inflate(context, R.layout.itemsview_information_huodong, null);
			ImageView iv = (ImageView) view.findViewById(R.id.imageView);
			TextView textView1 = (TextView) view.findViewById(R.id.text1);
			// A pic equal to the site's bare address marks a row with no picture, so loading is
			// skipped.
			if (!listViewData.get(position).get("pic").toString().equals("http://www.newsportal.example")) {
				CallbackImpl callbackImpl = new CallbackImpl(iv);
				Drawable cacheImage = loader.loadDrawable(listViewData.get(position).get("pic").toString(),
						callbackImpl, Information_Tuangou.this);
				// A drawable handed back at once is shown now; otherwise filling iv is left to
				// callbackImpl.
				if (cacheImage != null) {
					iv.setImageDrawable(cacheImage);
				}
			}
			textView1.setText(listViewData.get(position).get("title").toString());
			return view;
		}

	}

	/**
	 * 获得Activity内容详情（点击内容列表）
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		System.out.println(arg2 - listView.getHeaderViewsCount());
		// Header rows are subtracted so arg2 maps to an arrayList index; position 0 with no header
		// reads arrayList.get(0).
		final String id = arrayList.get(arg2 - listView.getHeaderViewsCount()).get("id").toString();
		// A new detail view is made on each tap and assigned to detailView before the task is
		// built, so the view the task captures is this one.
		detailView = android.view.View.inflate(this, R.layout.activity_information_huodong, null);
		rl.addView(detailView);
		// The hidden list is what onKeyDown reads as an open detail, and it also blocks further
		// row taps until the panel closes.
		listView.setVisibility(android.view.View.INVISIBLE);
		// 进度条
		pb = (ProgressBar) detailView.findViewById(R.id.pb);
		// 异步下载内容详情
		new MyAsyncTaskDetail().execute(id);
	}

	/**
	 * 加载Activity内容详情的异步任务类
	 */
	private class MyAsyncTaskDetail extends AsyncTask<String, Void, HashMap<String, Object>> {
		// 结果只填进发起它的那个详情视图；之后又点开了别的一项时不再理会
		private View shown = detailView;

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			// params[0] is the id string passed from onItemClick.
			HashMap<String, Object> hashMap = httpCon.get_sx_tg_Detail(params[0]);
			return hashMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			if (shown != detailView)
				return;
			if (result != null && !result.isEmpty()) {
				// pb was found in the newest detail view, which the check above makes the same as
				// the view this task belongs to.
				pb.setVisibility(android.view.View.INVISIBLE);
				ImageView iv = (ImageView) detailView.findViewById(R.id.imageView);
				TextView textView1 = (TextView) detailView.findViewById(R.id.text1);
				TextView textView2 = (TextView) detailView.findViewById(R.id.text2);
				TextView textView3 = (TextView) detailView.findViewById(R.id.text3);
				TextView textView4 = (TextView) detailView.findViewById(R.id.text4);
				// 如果不为默认图片，则加载网络图片
				if (!result.get("pic").toString().equals("http://www.newsportal.example")) {
					CallbackImpl callbackImpl = new CallbackImpl(iv);
					Drawable cacheImage = loader.loadDrawable(result.get("pic").toString(), callbackImpl,
							Information_Tuangou.this);
					if (cacheImage != null) {
						iv.setImageDrawable(cacheImage);
					}
				}
				// Each field gets a fixed label, and title, stitle, actjs and tels must all be
				// present or toString throws.
				textView1.setText("活动主题：" + result.get("title").toString());
				textView2.setText("活动时间：" + result.get("stitle").toString());
				textView3.setText("活动介绍：" + result.get("actjs").toString());
				textView4.setText("报名电话：" + result.get("tels").toString());
			} else {
				// A null or empty detail removes the panel and shows the list again, the same
				// steps onKeyDown takes on back.
				rl.removeView(detailView);
				listView.setVisibility(android.view.View.VISIBLE);
				return;
			}
		}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts false, so back with no detail open returns false without calling super.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An invisible list means a detail panel is open; back closes it and the event is
			// consumed.
			if (listView != null && listView.getVisibility() == android.view.View.INVISIBLE) {
				if (detailView != null) {
					rl.removeView(detailView);
					listView.setVisibility(android.view.View.VISIBLE);
				}
				flag = true;
			}
		} else {
			// Keys other than back get the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * 加载更多异步加载类
	 */
	private class MyAsyncTaskMore extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			ArrayList<HashMap<String, Object>> arrayListMore = httpCon.get_sx_tg(s);
			return arrayListMore;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// The label resets whatever the result is.
			moreBtn.setText("加载更多");
			if (result != null && !result.isEmpty()) {
				for (int i = 0; i < result.size(); i++) {
					// Appends to arrayList in place; the adapter already holds this object, so
					// notifyDataSetChanged shows the new rows.
					arrayList.add(result.get(i));
				}
				mySimpleSadapter.setListViewData(arrayList);
				mySimpleSadapter.notifyDataSetChanged();
			} else {
				// A null or empty page ends paging by removing the load-more footer until a refresh.
				listView.removeFooterView(viewFooter);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreBtn:
			// s is incremented before the task reads it, so the first tap after page 1 fetches
			// page 2.
			moreBtn.setText("正在载入...");
			// 点击加载更多，页数加1
			s++;
			new MyAsyncTaskMore().execute();
			break;
		}
	}

}
