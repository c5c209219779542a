/*
 * Shows one news column whose id comes from the launching intent. A progress layout stays up while
 * page 1 is fetched in the background, then gives way on success to a pull-to-refresh list with a
 * "more" footer. The column id, the page counter p and arrayList are shared by three tasks: the
 * first load fills arrayList, each "more" fetch appends the next page, and a pull-down refetches
 * page 1 and, on success, makes it the new list and resets p. Tapping a row opens a detail screen
 * chosen by the column id.
 */
package android.wuqi.jianghannews.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class News_Other extends AllActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	//爬取数据
	private  ArrayList<HashMap<String, Object>> arrayList=null;
	
	//异步图片加载
	private AsyncImageLoader loader=new AsyncImageLoader();
	/**
	 * Null until the first page arrives successfully, since only then is the list layout set.
	 */
	private PullToRefreshListView mPullRefreshListView=null;
	private ListView listView=null;
	
	//启动Activity的id
	private String id=null;
	
	private int p=1;
	private MySimpleSadapter mySimpleSadapter;
	private View viewFooter;
	private Button moreBtn;
	
	private LinearLayout ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The intent must carry an "id" extra. It stays fixed for the activity's lifetime and
		// picks the fetch method and the detail screen.
		id=getIntent().getExtras().getString("id");
		
		// The progress layout stays up until the first fetch returns, and ll is hidden if that
		// fetch fails.
		setContentView(R.layout.progress_view);
		ll=(LinearLayout)findViewById(R.id.ll);
		new MyAsyncTask().execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		Intent intent=new Intent();
		// "fc" and "qc" rows open the other detail screen, which also receives the column id as
		// "what".
		if(!id.equals("fc")&&!id.equals("qc")){
			intent.setClass(News_Other.this, NewsDetail_Jsoup.class);
		}else{
			intent.setClass(News_Other.this, NewsDetail_FcOrQc_Jsoup.class);
			intent.putExtra("what",id);
		}
		// position counts header rows, so the header count is subtracted. With one header,
		// position 1 reads arrayList index 0.
		intent.putExtra("id",arrayList.get(position-listView.getHeaderViewsCount()).get("id").toString());
		intent.putExtra("litpic",arrayList.get(position-listView.getHeaderViewsCount()).get("litpic").toString());
		intent.putExtra("des",arrayList.get(position-listView.getHeaderViewsCount()).get("des").toString());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreBtn:
			moreBtn.setText("正在载入...");
			// p is raised before the task starts so the fetch reads the next page. On failure,
			// MyAsyncTaskMore lowers it again.
			p++;
			new MyAsyncTaskMore().execute();
			break;

		default:
			break;
		}
	}
	
	//AsyncTask第一个尖括号传的是参数
	private class MyAsyncTask extends AsyncTask<Void,Void,ArrayList<HashMap<String, Object>>>{
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// First load always starts at page 1.
			p=1;
			if(id.equals("fc")){
				arrayList=httpCon.getNewsMessage_FangchanOrQiche("fc",p);
			}else if(id.equals("qc")){
				arrayList=httpCon.getNewsMessage_FangchanOrQiche("qc",p);
			}else{
				arrayList=httpCon.getNewsMessage(id,p);
			}
			
			return arrayList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if(result!=null&&(!result.isEmpty())){
				// The content view is swapped only on success, so findViewById below finds the
				// pull-to-refresh list.
				setContentView(R.layout.activity_news_other);
				
				mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.listView);
				// The footer, adapter and row listener go on the inner ListView, not on the
				// pull-to-refresh wrapper.
				listView=mPullRefreshListView.getRefreshableView();
				registerForContextMenu(listView);
				
				viewFooter=View.inflate(News_Other.this, R.layout.more_btn_view, null);
				moreBtn=(Button)viewFooter.findViewById(R.id.moreBtn);
				moreBtn.setOnClickListener(News_Other.this);
				listView.addFooterView(viewFooter);
				mySimpleSadapter=new MySimpleSadapter(News_Other.this,result);
				listView.setAdapter(mySimpleSadapter);
				
				listView.setOnItemClickListener(News_Other.this);
				
				// Refresh is wired only after the list exists, so MyAsyncTaskRefresh always finds
				// an adapter to update.
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						new MyAsyncTaskRefresh().execute();
					}
				});
			}else{
				if(result!=null&&result.isEmpty()){
					Toast.makeText(News_Other.this, "当前无信息...", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(News_Other.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				}
				// After a failed first load, nothing retries. The toast is the only feedback, and
				// the spinner area is hidden.
				ll.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	//AsyncTask第一个尖括号传的是参数
	private class MyAsyncTaskMore extends AsyncTask<Void,Void,ArrayList<HashMap<String, Object>>>{
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			ArrayList<HashMap<String, Object>> arrayListMore;
			if(id.equals("fc")){
				arrayListMore=httpCon.getNewsMessage_FangchanOrQiche("fc",p);
			}else if(id.equals("qc")){
				arrayListMore=httpCon.getNewsMessage_FangchanOrQiche("qc",p);
			}else{
				arrayListMore=httpCon.getNewsMessage(id,p);
			}
			return arrayListMore;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			moreBtn.setText("加载更多");
			if(result!=null&&(!result.isEmpty())){
				for (int i = 0; i < result.size(); i++) {
					// result is appended into arrayList, which is the list the adapter currently
					// holds, whether it came from the first load or the last refresh.
					arrayList.add(result.get(i));
				}
				mySimpleSadapter.setListViewData(arrayList);
				mySimpleSadapter.notifyDataSetChanged();
			}else{
				// 这一页没取到，下次再取同一页
				p--;
				Toast.makeText(News_Other.this, "加载更多失败...", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//AsyncTask第一个尖括号传的是参数
	private class MyAsyncTaskRefresh extends AsyncTask<Void,Void,ArrayList<HashMap<String, Object>>>{
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// arrayList and p change in onPostExecute, and only when page 1 arrives.
			if(id.equals("fc")){
				return httpCon.getNewsMessage_FangchanOrQiche("fc",1);
			}else if(id.equals("qc")){
				return httpCon.getNewsMessage_FangchanOrQiche("qc",1);
			}else{
				return httpCon.getNewsMessage(id,1);
			}
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if(mPullRefreshListView!=null){
				// Called for every result, success or not, so the pull indicator always stops.
				mPullRefreshListView.onRefreshComplete();
				if(result!=null&&(!result.isEmpty())){
					// result becomes the new arrayList, so "more" pages appended afterwards land in
					// the list the adapter shows.
					p=1;
					arrayList=result;
					// The adapter and arrayList now share the same object again, keeping clicks
					// and appends consistent with what is shown.
					mySimpleSadapter.setListViewData(result);
					mySimpleSadapter.notifyDataSetChanged();
				}else{
					if(result!=null&&result.isEmpty()){
						Toast.makeText(News_Other.this, "当前无信息...", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(News_Other.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * Row adapter over the fetched maps. Each row needs "title", "des" and "litpic" values, and
	 * onItemClick also reads "id".
	 */
	public class MySimpleSadapter extends BaseAdapter{
		private Context context;
		private ArrayList<HashMap<String, Object>> listViewData;
		
		public MySimpleSadapter(Context context,ArrayList<HashMap<String, Object>> l){
			this.context=context;
			this.listViewData=l;
		}
		public ArrayList<HashMap<String, Object>> getListViewData() {
			return listViewData;
		}

		public void setListViewData(ArrayList<HashMap<String, Object>> listViewData) {
			this.listViewData = listViewData;
		}

		@Override
		public int getCount() {
			// Counts only data rows, because ListView adds the footer on its own.
			return listViewData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map, and onItemClick reads rows from
			// arrayList instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view=View.inflate(context, R.layout.itemsview_news_important, null);
			ImageView iv=(ImageView)view.findViewById(R.id.imageView);
			TextView textView1=(TextView)view.findViewById(R.id.text1);
			TextView textView2=(TextView)view.findViewById(R.id.text2);
			
			// Image loading is skipped for column "qc" and for rows whose litpic equals either of
			// two fixed addresses. In those cases iv is left as inflated.
			if(!News_Other.this.id.equals("qc")&&(!listViewData.get(position).get("litpic").toString().equals("http://www.jhtong.net"))&&(!listViewData.get(position).get("litpic").toString().equals("http://www.jz6.cc/"))){
				CallbackImpl callbackImpl = new CallbackImpl(iv);
				// A non-null return is set at once. The CallbackImpl wrapping iv is passed to the
				// loader along with the image address.
				Drawable cacheImage = loader.loadDrawable(listViewData.get(position).get("litpic").toString(), callbackImpl , News_Other.this);
				if(cacheImage!=null){
					iv.setImageDrawable(cacheImage);
				}
			}
			
			textView1.setText(listViewData.get(position).get("title").toString());
			textView2.setText(listViewData.get(position).get("des").toString());
			return view;
		}
	}
}
