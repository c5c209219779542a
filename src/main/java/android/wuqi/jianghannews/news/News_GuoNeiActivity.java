/*
 * Shows a paged, pull-to-refresh news list for category "125", fetching pages through the
 * inherited httpCon on background tasks. onCreate shows a progress layout and starts MyAsyncTask,
 * which loads page 1 and, only if rows arrive, builds the list, its "more" footer and the adapter,
 * then swaps the content view. The footer button bumps p and runs MyAsyncTaskMore to append the
 * next page, while a pull gesture runs MyAsyncTaskRefresh to replace everything with page 1. The
 * field arrayList is shared by all three tasks, the adapter and the item click handler, which
 * reads id, litpic and des from it.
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

public class News_GuoNeiActivity extends AllActivity implements AdapterView.OnItemClickListener , View.OnClickListener{
	/**
	 * Rows keyed "id", "litpic", "title" and "des"; after the first load it is the same list
	 * object the adapter holds, so appends here show up in the adapter.
	 */
	private ArrayList<HashMap<String,Object>> arrayList = null;
	private AsyncImageLoader loader = new AsyncImageLoader();
	private PullToRefreshListView mPullRefreshListView = null;
	private ListView listViewpull = null;
	private LinearLayout ll;
	private View viewFooter;
	private Button moreBtn;
	/**
	 * Number of the last page asked for; raised before a "more" fetch and lowered again if that
	 * fetch brings nothing back.
	 */
	private int p = 1;
	private MySimpleSadapter mySimpleSadapter; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_view);
		ll = (LinearLayout)findViewById(R.id.ll);
		new MyAsyncTask().execute();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Subtracting the header count maps the list position to a data index, e.g. with one
		// header a tap on position 3 reads arrayList entry 2.
		System.out.println(arg2-listViewpull.getHeaderViewsCount());
		Intent intent = new Intent();
		intent.setClass(this, NewsDetail_Jsoup.class);
		intent.putExtra("id", arrayList.get(arg2-listViewpull.getHeaderViewsCount()).get("id").toString());
		intent.putExtra("litpic", arrayList.get(arg2-listViewpull.getHeaderViewsCount()).get("litpic").toString());
		intent.putExtra("des", arrayList.get(arg2-listViewpull.getHeaderViewsCount()).get("des").toString());
		startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false reports the key as unhandled, so super.onKeyDown is never reached for
		// it.
		if(keyCode == KeyEvent.KEYCODE_BACK){//返回键不在此处理
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class MySimpleSadapter extends BaseAdapter{
		private Context context;
		private ArrayList<HashMap<String, Object>> listViewData;
		public MySimpleSadapter(Context context,
				ArrayList<HashMap<String, Object>> listViewData) {
			super();
			this.context = context;
			this.listViewData = listViewData;
		}
		public ArrayList<HashMap<String, Object>> getListViewData() {
			return listViewData;
		}
		public void setListViewData(ArrayList<HashMap<String, Object>> listViewData) {
			this.listViewData = listViewData;
		}
		@Override
		public int getCount() {
			return listViewData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; callers read rows from
			// listViewData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = View.inflate(context, R.layout.itemsview_news_important, null);
			ImageView iv = (ImageView)view.findViewById(R.id.imageView);
			TextView textView1 = (TextView)view.findViewById(R.id.text1);
			TextView textView2 = (TextView)view.findViewById(R.id.text2);
			// Rows whose litpic equals this site address get no image load, leaving the layout's
			// default image in place.
			if(!listViewData.get(position).get("litpic").toString().equals("http://www.news-portal.example")){
				CallbackImpl callbackImpl = new CallbackImpl(iv);
				// A non-null result is a drawable already in the loader's cache and is shown at
				// once; otherwise the image is left to callbackImpl, which holds iv.
				Drawable cacheImage = loader.loadDrawable(listViewData.get(position).get("litpic").toString(), callbackImpl,News_GuoNeiActivity.this);
				if(cacheImage != null){
					iv.setImageDrawable(cacheImage);
				}
			}
			textView1.setText(listViewData.get(position).get("title").toString());
			textView2.setText(listViewData.get(position).get("des").toString());
			return view;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.moreBtn: moreBtn.setText("正在载入...");
						   // p is raised before the fetch so MyAsyncTaskMore asks for the next
						   // page, e.g. from 1 to 2.
						   p++;
						   new MyAsyncTaskMore().execute();
		}
	}
	private class MyAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// Each full load starts again from page 1, so a later "more" asks for page 2.
			p = 1;//置为默认
			// Assigns the shared list from the background thread; onPostExecute then hands that
			// same object to the adapter.
			arrayList = httpCon.getNewsMessage("125",p);
			return arrayList;
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if(result != null && !result.isEmpty()){
				mPullRefreshListView = new PullToRefreshListView(News_GuoNeiActivity.this);
				listViewpull = mPullRefreshListView.getRefreshableView();
				// The list and footer are built only once rows arrive; before that ll (the
				// progress layout) is what is on screen.
				registerForContextMenu(listViewpull);
				listViewpull.setCacheColorHint(Color.parseColor("#00000000"));
				listViewpull.setDivider(getResources().getDrawable(R.drawable.line));
				listViewpull.setOnItemClickListener(News_GuoNeiActivity.this);
				//下拉刷新
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						new MyAsyncTaskRefresh().execute();
					}
				});
				//添加listview底部
				viewFooter = View.inflate(News_GuoNeiActivity.this, R.layout.more_btn_view, null);
				moreBtn = (Button)viewFooter.findViewById(R.id.moreBtn);
				moreBtn.setOnClickListener(News_GuoNeiActivity.this);
				listViewpull.addFooterView(viewFooter);
				mySimpleSadapter = new MySimpleSadapter(News_GuoNeiActivity.this, result);
				listViewpull.setAdapter(mySimpleSadapter);
				setContentView(mPullRefreshListView);
			}else{
				// A null result is taken as a network failure and an empty one as no content;
				// either way the progress view is hidden and no list is built.
				if(result != null && result.isEmpty()) Toast.makeText(News_GuoNeiActivity.this, "当前无内容...", Toast.LENGTH_SHORT).show();
				else Toast.makeText(News_GuoNeiActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				ll.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private class MyAsyncTaskMore extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			ArrayList<HashMap<String, Object>> arrayListMore = httpCon.getNewsMessage("125",p);
			return arrayListMore;
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// The button label is restored before the result is checked, so it resets on failure
			// too.
			moreBtn.setText("加载更多");
			if(result != null && !result.isEmpty()){
				for(int i=0;i<result.size();i++){
					arrayList.add(result.get(i));
				}
				// arrayList is already the adapter's list after the first load, so this mainly
				// triggers the redraw through notifyDataSetChanged.
				mySimpleSadapter.setListViewData(arrayList);
				mySimpleSadapter.notifyDataSetChanged();
				return ;
			}
			// 这一页没取到，下次再取同一页
			p--;
			Toast.makeText(News_GuoNeiActivity.this, "加载更多失败...", Toast.LENGTH_SHORT).show();
		}
	}
	private class MyAsyncTaskRefresh extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// Always asks for page 1, whatever p currently is.
			ArrayList<HashMap<String, Object>> refreshed = httpCon.getNewsMessage("125",1);
			return refreshed;
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if(mPullRefreshListView != null){
				// Stops the pull indicator before the result is checked, so it ends whether the
				// fetch succeeded or not.
				mPullRefreshListView.onRefreshComplete();
				if(result != null && !result.isEmpty()){
					// 刷新失败时保留当前列表数据；成功时列表、页数和适配器在界面线程上一起换
					p=1;
					arrayList = result;
					mySimpleSadapter.setListViewData(result);
					mySimpleSadapter.notifyDataSetChanged();
				}else {
					if(result != null && result.isEmpty()) Toast.makeText(News_GuoNeiActivity.this, "当前无内容...", Toast.LENGTH_SHORT).show();
					else Toast.makeText(News_GuoNeiActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
