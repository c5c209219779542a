/*
 * Shows a scrollable news list for category "75", fetched through httpCon, with pull-to-refresh
 * and a "more" footer. onCreate shows a progress layout and starts MyAsyncTask, which loads page 1
 * and, only if rows arrive, builds the list and swaps the content view to it. A pull-down runs
 * MyAsyncTaskRefresh, which replaces the rows with page 1, and the footer button raises p and runs
 * MyAsyncTaskMore, which appends that page. arrayList is shared by the adapter and onItemClick, so
 * it must always match the rows on screen.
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

public class News_MinshengActivity extends AllActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ArrayList<HashMap<String, Object>> arrayList = null;
	private AsyncImageLoader loader = new AsyncImageLoader();
	//适配器
	private MySimpleSadapter mySimpleSadapter;
	private PullToRefreshListView mPullRefreshListView = null;
	private ListView listViewpull = null;
	
	private LinearLayout ll ;
	/*
	 * footerview
	 */
	private Button moreBtn;
	private View viewFooter;
	/**
	 * Last page requested; 1 after the first load or a refresh, then one higher per successful
	 * more press.
	 */
	private int p = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_view);
		ll = (LinearLayout)findViewById(R.id.ll);
		// Until this task succeeds, the progress layout stays on screen.
		new MyAsyncTask().execute();

	}
	private class MyAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			p = 1;
			// The field is set on the background thread and the same list goes to the adapter, so
			// appends to arrayList show in the list.
			arrayList = httpCon.getNewsMessage("75",p);
			return arrayList;
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, Object>> result) {
			if(result == null || result.isEmpty()){

				Toast.makeText(News_MinshengActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				// On failure only the progress layout is hidden; nothing retries the load.
				ll.setVisibility(View.INVISIBLE);
				

			}else{
				// The list screen is built only when page 1 has rows.
				mPullRefreshListView = new PullToRefreshListView(News_MinshengActivity.this);
				listViewpull = mPullRefreshListView.getRefreshableView();
				registerForContextMenu(listViewpull);
				listViewpull.setCacheColorHint(Color.parseColor("#00000000"));
				listViewpull.setDivider(getResources().getDrawable(R.drawable.line));
				listViewpull.setOnItemClickListener(News_MinshengActivity.this);
		    	
		    	 //Set a listener to be invoked when the list should be refreshed.
		         mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
		             @Override
		             public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		            	 new MyAsyncTaskRefresh().execute();
		             }
		         });
		         /*
		          * 加载更多
		          */
			    viewFooter = View.inflate(News_MinshengActivity.this, R.layout.more_btn_view, null);

			    moreBtn = (Button)viewFooter.findViewById(R.id.moreBtn);
		        moreBtn.setOnClickListener(News_MinshengActivity.this);
			    // The footer is added before setAdapter, as older Android versions require.
			    listViewpull.addFooterView(viewFooter);
		        
			    mySimpleSadapter = new MySimpleSadapter(News_MinshengActivity.this,result);
		    	
		    	listViewpull.setAdapter(mySimpleSadapter);
		    	setContentView(mPullRefreshListView);
		    	
		    	
			}
			
		}

		
		
	}
	
	private class MyAsyncTaskMore extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			// Reads p after onClick has already raised it.
			ArrayList<HashMap<String, Object>> arrayListMore = httpCon.getNewsMessage("75",p);
			return arrayListMore;
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, Object>> result) {
			// The label is restored whether the page arrived or not.
			moreBtn.setText("加载更多");
			if(result == null || result.isEmpty()){

				// 这一页没取到，下次再取同一页
				p--;
				Toast.makeText(News_MinshengActivity.this, "加载更多失败...", Toast.LENGTH_SHORT).show();
				
			}else{
				// Appended after existing rows so earlier positions stay valid for onItemClick.
				for(int i=0;i<result.size();i++){
					arrayList.add(result.get(i));
				}
				mySimpleSadapter.setListViewData(arrayList);
				mySimpleSadapter.notifyDataSetChanged();  		
				
			}
		}

		
		
	}
	
	private class MyAsyncTaskRefresh extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			// arrayList and p change in onPostExecute, and only when page 1 arrives.
			return httpCon.getNewsMessage("75",1);
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, Object>> result) {
			// Null until the first load succeeds; onRefreshComplete runs before the result check
			// so the indicator stops on failure too.
			if(mPullRefreshListView != null){
		    	  mPullRefreshListView.onRefreshComplete();
		    	  if(result == null || result.isEmpty()){
		    		  Toast.makeText(News_MinshengActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
						
		    	  }else{
		    		// With p back at 1, the next more press asks for page 2.
		    		p = 1;
		    		arrayList = result;
		    		mySimpleSadapter.setListViewData(result);
					mySimpleSadapter.notifyDataSetChanged();  	
		    	  }
			}
			
		}

		
		
	}


	/**
	 * Adapter over maps that must each hold "litpic", "title" and "des"; getItem returns the
	 * position, and rows are read from arrayList by callers.
	 */
	public class MySimpleSadapter extends BaseAdapter{

	private Context context;
	private ArrayList<HashMap<String, Object>> listViewData;

	public MySimpleSadapter(Context context,ArrayList<HashMap<String, Object>> listViewData){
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
	
	@Override
	public int getCount() {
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
	
	// Inflates a new row every call, ignoring convertView; an item whose litpic is exactly the
	// bare site address keeps the layout's default image.
	View view = View.inflate(context, R.layout.itemsview_news_important, null);
	ImageView iv = (ImageView) view.findViewById(R.id.imageView);
	TextView  tc = (TextView) view.findViewById(R.id.text1);
	TextView  tc2 = (TextView) view.findViewById(R.id.text2);
	if(!listViewData.get(position).get("litpic").toString().equals("http://www.news.example")){
		CallbackImpl callbackImpl = new CallbackImpl(iv);
		Drawable  cacheImage=loader.loadDrawable(listViewData.get(position).get("litpic").toString() ,callbackImpl,News_MinshengActivity.this);
		if(cacheImage!=null){
			iv.setImageDrawable(cacheImage);
		}
	}
	
	tc.setText(listViewData.get(position).get("title").toString());
	tc2.setText(listViewData.get(position).get("des").toString());

	
	return view;

	
	}
	
	
	}

	/**
	 * Maps the clicked position to an arrayList index by subtracting the header count; with no
	 * header views, position 2 opens index 2.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		System.out.println(position - listViewpull.getHeaderViewsCount());
		
		Intent intent = new Intent();
         intent.setClass(News_MinshengActivity.this, NewsDetail_Jsoup.class);
         intent.putExtra("id",arrayList.get(position - listViewpull.getHeaderViewsCount()).get("id").toString());
         intent.putExtra("litpic",arrayList.get(position - listViewpull.getHeaderViewsCount()).get("litpic").toString());
         intent.putExtra("des",arrayList.get(position - listViewpull.getHeaderViewsCount()).get("des").toString());
         // The detail screen gets the row's id, litpic and des.
         startActivity(intent);
		
	}
	
	 /** 
	    * Override key events; the back key is not handled here.

	    *  
	    * @param keyCode 

	    * @param event 

	    * @return 

	    */ 
	   @Override 

	   public boolean onKeyDown(int keyCode, KeyEvent event) { 

	    if (keyCode == KeyEvent.KEYCODE_BACK) { 

	     // Back returns false without calling super; every other key goes through super.
	     return false; 

	    } 


	    return super.onKeyDown(keyCode, event); 

	   } 

		/**
		 * Only the footer button is handled here; other ids fall through.
		 */
		@Override
		public void onClick(View view) {
			 switch (view.getId()) { 
	        case R.id.moreBtn: 
	 			moreBtn.setText("正在载入...");

	 			// Incremented before the task reads it; a page that fails is counted back.
	 			p++;
	 			// Each press starts its own task, reading p as it stands when doInBackground runs.
	 			new MyAsyncTaskMore().execute();
	         
	             break; 
	         default: 
	             break; 
	         } 
		}
		
		
		
	
}
