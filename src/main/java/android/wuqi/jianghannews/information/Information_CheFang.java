/*
 * Shows a paged list of items for category "122" fetched through httpCon.getNewsMessage, with
 * pull-to-refresh and a load-more footer. onCreate shows a progress layout and starts MyAsyncTask,
 * whose page 1 result replaces that layout with a PullToRefreshListView backed by
 * MySimpleSadapter. Refresh reloads page 1 and swaps the adapter data, while the footer button
 * advances the page counter s and MyAsyncTaskMore appends that page. arrayList is the list the
 * adapter also holds, and onItemClick reads it by row index to open NewsDetail_Jsoup with the
 * item's id, litpic and des.
 */
package android.wuqi.jianghannews.information;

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
import android.wuqi.jianghannews.news.NewsDetail_Jsoup;
import android.wuqi.jianghannews.util.async.AsyncImageLoader;
import android.wuqi.jianghannews.util.async.CallbackImpl;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资讯(车房子)
 */
public class Information_CheFang extends AllActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	// 数据存储列表
	private ArrayList<HashMap<String, Object>> arrayList = null;
	// 异步图片加载
	private AsyncImageLoader loader = new AsyncImageLoader();
	// 上拉下拉刷新列表视图
	private PullToRefreshListView mPullRefreshListView = null;
	/**
	 * Inner list of mPullRefreshListView; it stays null until a non-empty first page arrives, and
	 * only then do item clicks, refresh and load-more become reachable.
	 */
	private ListView listView = null;
	// 自定义适配器
	private MySimpleSadapter mySimpleSadapter;
	// 加载更多按钮
	private Button moreBtn;
	/**
	 * Layout from progress_view, hidden when the first load returns null or an empty list.
	 */
	private LinearLayout ll;
	// 当前页数
	private int s = 1;
	// 底部组件
	private View viewFooter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress layout stays as the content unless the first page comes back non-empty, in
		// which case onPostExecute replaces it.
		setContentView(R.layout.progress_view);
		ll = (LinearLayout) findViewById(R.id.ll);
		// 启动异步任务
		new MyAsyncTask().execute();
	}

	/**
	 * 异步任务
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// Reset to page 1 so later load-more requests count from here; arrayList is assigned
			// and returned, so the adapter built in onPostExecute wraps this same list object.
			s = 1;
			// 访问网络返回车房子列表
			arrayList = httpCon.getNewsMessage("122", s);
			return arrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// 视图初始化
			if (result != null && !result.isEmpty()) {
				// Built only for a non-empty first page; until then mPullRefreshListView is null,
				// which MyAsyncTaskRefresh checks before touching the list.
				mPullRefreshListView = new PullToRefreshListView(Information_CheFang.this);
				listView = mPullRefreshListView.getRefreshableView();

				registerForContextMenu(listView);
				// A fully transparent cache color hint, so the list background shows through while
				// scrolling.
				listView.setCacheColorHint(Color.parseColor("#00000000"));
				// 分割线设置
				listView.setDivider(getResources().getDrawable(R.drawable.line));
				listView.setOnItemClickListener(Information_CheFang.this);
				// 设置上拉下拉监听事件
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 启动刷新异步请求
						new MyAsyncTaskRefresh().execute();
					}

				});
				// 添加底部组件
				viewFooter = View.inflate(Information_CheFang.this, R.layout.more_btn_view, null);
				// The footer's button routes to onClick, which advances s and starts
				// MyAsyncTaskMore.
				moreBtn = (Button) viewFooter.findViewById(R.id.moreBtn);
				moreBtn.setOnClickListener(Information_CheFang.this);

				// The footer is added before setAdapter, an order older ListView versions require.
				listView.addFooterView(viewFooter);
				// 返回ListView数据
				mySimpleSadapter = new MySimpleSadapter(Information_CheFang.this, result);
				// 设置适配器
				listView.setAdapter(mySimpleSadapter);
				// Swaps the progress layout for the list in one step.
				setContentView(mPullRefreshListView);
			} else if (result != null && result.isEmpty()) {
				// An empty list shows the no-content message, while a null result falls through to
				// the network message below; in both cases the progress layout remains the
				// content.
				Toast.makeText(Information_CheFang.this, "当前无内容...", Toast.LENGTH_SHORT).show();
				ll.setVisibility(android.view.View.INVISIBLE);
			} else {
				Toast.makeText(Information_CheFang.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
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
			// Page 1 replaces arrayList and s only once it arrives: onPostExecute hands the
			// adapter this same list, so arrayList and the adapter data stay one object.
			return httpCon.getNewsMessage("122", 1);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// Does nothing at all when the list view was never built.
			if (mPullRefreshListView != null) {
				mPullRefreshListView.onRefreshComplete();
				if (result != null && !result.isEmpty()) {
					// s goes back to 1, so the next load-more asks for page 2.
					s = 1;
					arrayList = result;
					// A page that came back empty removed the footer; the fresh list gets it back.
					listView.removeFooterView(viewFooter);
					listView.addFooterView(viewFooter);
					mySimpleSadapter.setListViewData(result);
					mySimpleSadapter.notifyDataSetChanged();
				} else if (result != null && result.isEmpty()) {
					// An empty or null refresh leaves the shown rows, arrayList and s as they
					// were.
					Toast.makeText(Information_CheFang.this, "当前无内容...", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Information_CheFang.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 数据适配器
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
			// The row count is only the data size; ListView adds the footer row on top of it.
			return listViewData.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the row's map; onItemClick reads rows from
			// arrayList instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a fresh row and does not reuse convertView.
			View view = android.view.View.inflate(context, R.layout.itemsview_news_important, null);
			ImageView iv = (ImageView) view.findViewById(R.id.imageView);
			TextView textView1 = (TextView) view.findViewById(R.id.text1);
			TextView textView2 = (TextView) view.findViewById(R.id.text2);
			// A litpic equal to the site's bare address marks a row without its own picture, and
			// image loading is skipped for it.
			if (!listViewData.get(position).get("litpic").toString().equals("http://www.newsportal.example")) {
				CallbackImpl callbackImpl = new CallbackImpl(iv);
				Drawable cacheImage = loader.loadDrawable(listViewData.get(position).get("litpic").toString(),
						callbackImpl, Information_CheFang.this);
				// If the loader hands back a drawable it is shown now; otherwise filling iv is
				// left to callbackImpl.
				if (cacheImage != null) {
					iv.setImageDrawable(cacheImage);
				}
			}
			// Every row map must hold title and des, because a missing key makes toString throw
			// here.
			textView1.setText(listViewData.get(position).get("title").toString());
			textView2.setText(listViewData.get(position).get("des").toString());
			return view;
		}

	}

	/**
	 * arg2 counts header rows, so subtracting getHeaderViewsCount gives the arrayList index; with
	 * no headers, tapping the third row reads arrayList.get(2).
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		System.out.println(arg2 - listView.getHeaderViewsCount());
		Intent intent = new Intent();
		// Passes id, litpic and des as string extras to NewsDetail_Jsoup.
		intent.setClass(this, NewsDetail_Jsoup.class);
		intent.putExtra("id",
				arrayList.get(arg2 - listView.getHeaderViewsCount()).get("id").toString());
		intent.putExtra("litpic", arrayList.get(arg2 - listView.getHeaderViewsCount()).get("litpic").toString());
		intent.putExtra("des", arrayList.get(arg2 - listView.getHeaderViewsCount()).get("des").toString());
		startActivity(intent);
	}

  	@Override  
   public boolean onKeyDown(int keyCode, KeyEvent event) {  
      // Back returns false without reaching super, and every other key goes to super.
      if (keyCode == KeyEvent.KEYCODE_BACK) {  
       return false;
      }  
      return super.onKeyDown(keyCode, event);  
   } 

	/**
	 * 加载更多异步加载类
	 */
	private class MyAsyncTaskMore extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			ArrayList<HashMap<String, Object>> arrayListMore = httpCon.getNewsMessage("122", s);
			return arrayListMore;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// The label is restored before the result is checked, so it resets on success and
			// failure alike.
			moreBtn.setText("加载更多");
			if (result != null && !result.isEmpty()) {
				for (int i = 0; i < result.size(); i++) {
					// Appends into arrayList in place; the adapter already holds this object, and
					// setListViewData below hands it the same list again.
					arrayList.add(result.get(i));
				}
				mySimpleSadapter.setListViewData(arrayList);
				mySimpleSadapter.notifyDataSetChanged();
			} else {
				// A null or empty page ends paging: the footer is removed so no further page can
				// be requested until a refresh.
				listView.removeFooterView(viewFooter);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreBtn:
			// s is bumped before the task starts, so doInBackground reads the new page; after the
			// first page s is 1 and the first tap fetches page 2.
			moreBtn.setText("正在载入...");
			// 点击加载更多，页数加1
			s++;
			new MyAsyncTaskMore().execute();
			break;
		}
	}

}
