/*
 * Shows a scrollable news list for category "23", fetched through httpCon, with a swipeable
 * gallery of top items as the list header. onCreate shows a progress layout and starts
 * MyAsyncTask, which loads page 1, builds the pull-to-refresh list with gallery header and "more"
 * footer, swaps the content view and then starts MyAsyncTask2 to fill the gallery. Pulling down
 * runs MyAsyncTaskRefresh, which reloads page 1 and then the top items, while the footer button
 * runs MyAsyncTaskMore to append page p. arrayList backs both the adapter and item clicks, and
 * currentTopNum ties the gallery position to the title in tv and to the id opened on an image tap.
 */
package android.wuqi.jianghannews.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.wuqi.jianghannews.AllActivity;
import android.wuqi.jianghannews.R;
import android.wuqi.jianghannews.util.async.AsyncImageLoader;
import android.wuqi.jianghannews.util.async.CallbackImpl;
import android.wuqi.jianghannews.util.flinggallery.FlingGallery;
import android.wuqi.jianghannews.util.flinggallery.OnGalleryChangeListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class News_ImportantActivity extends AllActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ArrayList<HashMap<String, Object>> arrayList = null;//listview数据
	private ArrayList<HashMap<String, Object>> arrayListTop = null;//头部数据
	/**
	 * Shared by list rows and gallery images; loadDrawable returns a drawable to show at once when
	 * it gives one, and otherwise null, and each call is handed a CallbackImpl built around the
	 * target view.
	 */
	private AsyncImageLoader loader = new AsyncImageLoader();
	//适配器
	private MySimpleSadapter mySimpleSadapter;
	//pulllistview
	private PullToRefreshListView mPullRefreshListView;
	private ListView listViewpull = null;
	
	private FlingGallery mGallery;
	private TextView tv;
	/**
	 * Index into arrayListTop of the gallery item on screen, set by the gallery change listener;
	 * for example, if item 4 was shown and a reload brings 3 items, MyAsyncTask2 resets it to 0.
	 */
	private int currentTopNum = 0;
	
	private LinearLayout ll ;
	/*
	 * footerview
	 */
	private Button moreBtn;
	private View viewFooter;
	/**
	 * Last page number requested; 1 after the first load or a refresh, and after two successful
	 * more presses it is 3.
	 */
	private int p = 1;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress layout stays until the first page arrives; on failure its ll is hidden, on
		// success setContentView replaces it with the list.
		setContentView(R.layout.progress_view);
		ll = (LinearLayout)findViewById(R.id.ll);
		
		new MyAsyncTask().execute();
		
		

	}
	
	/**
	 * Loads the top items and binds them to mGallery and tv, so it must run only after MyAsyncTask
	 * has created both; it is started after the first load and after each successful refresh.
	 */
	private class MyAsyncTask2 extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			// arrayListTop is replaced in onPostExecute, only when the top items arrive, so a
			// failed reload leaves the gallery shown with the items it was built from.
			return httpCon.getNewsImportantTopMessage();
		}

		@Override
		protected void onPostExecute(final ArrayList<HashMap<String, Object>> result) {
			if(result == null || result.isEmpty()){
				Toast.makeText(News_ImportantActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			}else{
				// The change listener is added with the first top list only.
				boolean first = arrayListTop == null;
				arrayListTop = result;
				// setAdapter goes back to the first item when the new list is shorter.
				if(currentTopNum >= result.size()) currentTopNum = 0;
				String[] tempArr ;
				// The array only holds nulls; it gives the ArrayAdapter its item count, and
				// getView reads each item from result by position.
				tempArr = new String[result.size()];
				mGallery.setPaddingWidth(result.size());
				mGallery.setAdapter(new ArrayAdapter<String>(
		                   News_ImportantActivity.this,
		                   android.R.layout.simple_list_item_1,
		                   tempArr) {
		               public View getView(int position, View convertView,
							ViewGroup parent) {
		               
		               // A new ImageView per call, with no reuse of convertView; id 111 is what
		               // onClick matches to open the current top item.
		               ImageView imageView = new ImageView(News_ImportantActivity.this);
		               imageView.setImageResource(R.drawable.news_default_bg2);
		               imageView.setId(111);
		               imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		               imageView.setOnClickListener(News_ImportantActivity.this);
		           	// An item whose litpic is exactly this bare site address starts no load and
		           	// keeps the default background.
		           	if(!result.get(position).get("litpic").toString().equals("http://www.news.example")){
		           		CallbackImpl callbackImpl = new CallbackImpl(imageView);
		           		Drawable  cacheImage=loader.loadDrawable(result.get(position).get("litpic").toString() ,callbackImpl,News_ImportantActivity.this);
		           		if(cacheImage!=null){
		               			imageView.setImageDrawable(cacheImage);
		           		}
		           	}
		               
		          
					return imageView;
		           }

				});
						// Safe index because currentTopNum was clamped to the new list size above.
						tv.setText(arrayListTop.get(currentTopNum).get("title").toString());
						// Touches are handed to the gallery's own handler so it can follow swipes.
						mGallery.setOnTouchListener(new ImageView.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								
								return mGallery.onGalleryTouchEvent(event);
							}
						});
						mGallery.setIsGalleryCircular(true);
						// The listener reads the arrayListTop field rather than result, so after a
						// reload it shows titles from the newest list; adding it once keeps
						// refreshes from stacking listeners.
						if(first) mGallery.addGalleryChangeListener(new OnGalleryChangeListener() {
							public void onGalleryChange(int currentItem) {
								currentTopNum = currentItem;
								tv.setText(arrayListTop.get(currentTopNum).get("title").toString());
							}
						});
						mGallery.setOnClickListener(new View.OnClickListener() {
					        public void onClick(View v) {
					        	System.out.println("123");
					        }
					    });
				
			}
			
		}

		
		
	}
	

	/**
	 * Fetches page p, which onClick has already raised, and appends it to the rows on screen.
	 */
	private class MyAsyncTaskMore extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			ArrayList<HashMap<String, Object>> arrayListMore = httpCon.getNewsMessage("23",p);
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
				Toast.makeText(News_ImportantActivity.this, "加载更多失败...", Toast.LENGTH_SHORT).show();
				
			}else{
				// New rows go after the existing ones, so earlier rows keep their positions and
				// onItemClick indexes stay valid.
				for(int i=0;i<result.size();i++){
					arrayList.add(result.get(i));
				}
				mySimpleSadapter.setListViewData(arrayList);
				mySimpleSadapter.notifyDataSetChanged();  		
				
			}
		}

		
		
	}
	
	/**
	 * Reloads page 1 on a pull-down and, when it arrives, replaces the list and reloads the
	 * gallery.
	 */
	private class MyAsyncTaskRefresh extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			// Back to the first page once it arrives; the next more press asks for page 2.
			return httpCon.getNewsMessage("23",1);
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, Object>> result) {
			// mPullRefreshListView is null until the first load succeeds; onRefreshComplete runs
			// before the result check so the refresh indicator stops on failure too.
			if(mPullRefreshListView != null){
		    	  mPullRefreshListView.onRefreshComplete();
		    	  if(result == null || result.isEmpty()){
		    		  Toast.makeText(News_ImportantActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
						
		    	  }else{
		    		p = 1;
		    		// The field is replaced too, so onItemClick and later appends use the
		    		// refreshed list.
		    		arrayList = result;
		    		mySimpleSadapter.setListViewData(result);
					mySimpleSadapter.notifyDataSetChanged();  	
	            	new MyAsyncTask2().execute();
		    	  }
			}
			
		}

		
		
	}
	
	
	/**
	 * First load: fetches page 1 and, only if it has rows, builds the whole list screen.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			p = 1;
			// The field is set on the background thread and the same list is passed to the
			// adapter, so both refer to one object that MyAsyncTaskMore later appends to.
			arrayList = httpCon.getNewsMessage("23",p);
			return arrayList;
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, Object>> result) {
			if(result == null || result.isEmpty()){
				
				Toast.makeText(News_ImportantActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				ll.setVisibility(View.INVISIBLE);
				  
			}else{
				
				mPullRefreshListView = new PullToRefreshListView(News_ImportantActivity.this);
				listViewpull = mPullRefreshListView.getRefreshableView();
		    	registerForContextMenu(listViewpull);
		    	listViewpull.setCacheColorHint(Color.parseColor("#00000000"));
		    	listViewpull.setDivider(getResources().getDrawable(R.drawable.line));
		    	listViewpull.setOnItemClickListener(News_ImportantActivity.this);
		    	
		    	 //Set a listener to be invoked when the list should be refreshed.
		    	 
		         mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
		             @Override
		             public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		            	new MyAsyncTaskRefresh().execute();
		             }
		         });
		    	
		    	
		        // Fill-parent size for the gallery inside the header's RelativeLayout.
		        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
		                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		        // 加载布局(包括了Galley)
		        View view = View.inflate(News_ImportantActivity.this, R.layout.flinggallery, null);
		        
		        RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.rl);

		        tv= (TextView)view.findViewById(R.id.top_textView);
	            //调用setOnClickListener
		        Button preBtn = (Button) view.findViewById(R.id.pre_btn);
		        Button nextBtn = (Button) view.findViewById(R.id.next_btn);
		        preBtn.setOnClickListener(News_ImportantActivity.this);
		        nextBtn.setOnClickListener(News_ImportantActivity.this);
		        mGallery = new FlingGallery(News_ImportantActivity.this);
		        rl.addView(mGallery, layoutParams);

		        // The header shifts row positions, which is why onItemClick subtracts
		        // getHeaderViewsCount.
		        listViewpull.addHeaderView(view);
		        
		        /*
		         * 加载更多
		         */
			    viewFooter = View.inflate(News_ImportantActivity.this, R.layout.more_btn_view, null);

			    moreBtn = (Button)viewFooter.findViewById(R.id.moreBtn);
		        moreBtn.setOnClickListener(News_ImportantActivity.this);
			    // Header and footer are added before setAdapter, which older Android versions
			    // require.
			    listViewpull.addFooterView(viewFooter);
		        
		        mySimpleSadapter = new MySimpleSadapter(News_ImportantActivity.this,result);
		    	
		    	listViewpull.setAdapter(mySimpleSadapter);
		    	
		    	// Replaces the progress layout with the list.
		    	setContentView(mPullRefreshListView);
		    	
		    	// Top items are requested only now, because MyAsyncTask2 needs mGallery and tv to
		    	// exist.
		    	new MyAsyncTask2().execute();
		    	
		    	
			}
			
		}
		
	}


	/**
	 * Adapter over maps that must each hold "litpic", "title" and "des"; the list is swapped
	 * through setListViewData and shown after notifyDataSetChanged.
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
	// Returns the position, not the row's map; callers read rows from arrayList instead.
	return position;
	}

	@Override
	public long getItemId(int position) {
	return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
	// Inflates a new row on every call, ignoring convertView.
	View view = View.inflate(context, R.layout.itemsview_news_important, null);
	ImageView iv = (ImageView) view.findViewById(R.id.imageView);
	TextView  tc = (TextView) view.findViewById(R.id.text1);
	TextView  tc2 = (TextView) view.findViewById(R.id.text2);
	if(!listViewData.get(position).get("litpic").toString().equals("http://www.news.example")){
		CallbackImpl callbackImpl = new CallbackImpl(iv);
		Drawable  cacheImage=loader.loadDrawable(listViewData.get(position).get("litpic").toString() ,callbackImpl,News_ImportantActivity.this);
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
	 * Opens the detail screen for a row; position 0 is ignored, and other positions map to
	 * arrayList by subtracting the header count, so with one header position 3 opens index 2.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		System.out.println(position);
		if(position != 0){
			Intent intent = new Intent();
	         intent.setClass(News_ImportantActivity.this, NewsDetail_Jsoup.class);
	         intent.putExtra("id",arrayList.get(position-listViewpull.getHeaderViewsCount()).get("id").toString());
	         intent.putExtra("litpic",arrayList.get(position-listViewpull.getHeaderViewsCount()).get("litpic").toString());
	         intent.putExtra("des",arrayList.get(position-listViewpull.getHeaderViewsCount()).get("des").toString());
	         startActivity(intent);
	         
		}
		
		
	}

	/**
	 * Dispatches by view id: the arrows move the gallery, id 111 is a gallery image, and the
	 * footer button loads the next page.
	 */
	@Override
	public void onClick(View view) {
		 switch (view.getId()) { 
         case R.id.pre_btn: 
        	 mGallery.movePrevious(); 
             break; 
         case R.id.next_btn: 
        	 mGallery.moveNext(); 
             break; 
         case 111: 
         	Intent intent = new Intent();
	         intent.setClass(News_ImportantActivity.this, NewsDetail_Jsoup.class);
	         // Only the id is passed here, while list rows also pass litpic and des.
	         intent.putExtra("id",arrayListTop.get(currentTopNum).get("id").toString());
	         startActivity(intent);
             break;
         case R.id.moreBtn: 
 			// This label stays until MyAsyncTaskMore finishes and restores it.
 			moreBtn.setText("正在载入...");

 			System.out.println("moreBtn");
 			// Incremented before the task starts, and undone if that page fails to load.
 			p++;
 			new MyAsyncTaskMore().execute();
         
             break; 
         default: 
             break; 
         } 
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

	    // Back returns false here without calling super; every other key goes through super.
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 

	     return false; 

	    } 


	    return super.onKeyDown(keyCode, event); 

	   } 



}
