/*
 * Fetches a first page of items on a background task with get_sx_xfq, then swaps the progress
 * layout for a pull-to-refresh list that shows two items per row, each with an image and a title.
 * The footer button loads further pages and appends them to the shared arrayList. Pull-to-refresh
 * reloads page 1 and replaces that list. Tapping an image opens a full-size overlay on rl, closed
 * by a tap or by Back. The more and refresh paths use listView, moreBtn and the adapter, so they
 * depend on the first load having succeeded.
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
import android.wuqi.jianghannews.news.News_MoreActivity;
import android.wuqi.jianghannews.util.async.AsyncImageLoader;
import android.wuqi.jianghannews.util.async.CallbackImpl;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Information_Youhuijuan extends AllActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private ArrayList<HashMap<String, Object>> arrayList=null;
	private ListView listView=null;
	private MySimpleSadapter mySimpleSadapter;
	private AsyncImageLoader loader=new AsyncImageLoader();
	private RelativeLayout rl=null;
	private LinearLayout ll;
	private ImageView iv=null;
	private ProgressBar pb=null;
	private TextView tv=null;
	private PullToRefreshListView mPullRefreshListView;
	private View viewFooter; // item Footer视图
	private Button moreBtn; // 更多
	/**
	 * Page counter: set to 1 by the first load and by a successful refresh, and incremented in
	 * onClick before each load-more task reads it.
	 */
	private int pageIndex=1;//数据页数
	/**
	 * Makes sure the list is added to rl, and rl becomes the content view, only on the first
	 * successful load.
	 */
	private boolean isFirst=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// progress_view stays on screen until the first load succeeds; on failure only its ll
		// child is hidden.
		setContentView(R.layout.progress_view);
		ll = (LinearLayout) findViewById(R.id.ll);
		// rl, iv, pb and tv are created once and reused: rl hosts the list, and the other three
		// are added and removed as the image overlay.
		rl=new RelativeLayout(this);
		iv=new ImageView(this);
		pb=new ProgressBar(this);
		tv=new TextView(this);
		// 调用MyAsyncTask
		new MyAsyncTask().execute();
		
	}
	//实现ListView的Item监听
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
		// The header count is subtracted so the index starts at the first data row; each row holds
		// two items, so this is a row index, not an item index.
		System.out.println(i-listView.getHeaderViewsCount());
		
	}
	//按钮回退重写  如果rl子控件大于1就关闭大图 否则返回false
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   boolean flag=true;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// rl's first child is the list, so more than one child means the image overlay is
	    	// showing.
	    	if(rl.getChildCount()>1){
	    		rl.removeView(pb);
		    	rl.removeView(iv);
		    	rl.removeView(tv);
		    	// Clears the drawable so the next overlay does not start with the old image.
		    	iv.setImageDrawable(null);
	    	}else{
	    		flag=false;
	    	}
	    }else{
	    	flag=super.onKeyDown(keyCode, event);
	    }
	    return flag;
	    }
	
	// 实现点击监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取更多数据的点击事件
		case R.id.moreBtn:
			moreBtn.setText("正在载入...");
			// Incremented before the task starts, so doInBackground requests the next page.
			pageIndex++;
			new MyAsyncTaskMore().execute();
			break;
		default:
			break;
		}
	}

	private class MyAsyncTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			// Runs on the background thread and stores the page in arrayList, the list that
			// load-more appends to and the image click handlers read.
			pageIndex=1;
			arrayList = httpCon.get_sx_xfq(pageIndex);
			return arrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// A null and an empty result are both reported as a network problem.
			if (result != null && !result.isEmpty()) {
				// ListView拥有下拉刷新机制
				mPullRefreshListView = new PullToRefreshListView(Information_Youhuijuan.this);
				listView = mPullRefreshListView.getRefreshableView();
				registerForContextMenu(listView);// 注册长按菜单
				// A fully transparent cache color hint.
				listView.setCacheColorHint(Color.parseColor("#00000000"));
				listView.setDivider(getResources().getDrawable(R.drawable.line));
				listView.setOnItemClickListener(Information_Youhuijuan.this);// item的点击监听
				// 注册刷新监听
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						new MyAsyncTaskRefresh().execute();
					}
				});
				// 添加item_footer,必须在setListAdapter方法先执行，否则会出现崩溃
				viewFooter = View.inflate(Information_Youhuijuan.this, R.layout.more_btn_view,
						null);
				moreBtn = (Button) viewFooter.findViewById(R.id.moreBtn);
				moreBtn.setOnClickListener(Information_Youhuijuan.this);
				listView.addFooterView(viewFooter);
				
				mySimpleSadapter=new MySimpleSadapter(Information_Youhuijuan.this,
						result);
				listView.setAdapter(mySimpleSadapter);
				// Swaps the progress layout for rl only once.
				if(isFirst==true){
					rl.addView(mPullRefreshListView);
					setContentView(rl);
					isFirst=false;
				}
			} else {
				Toast.makeText(Information_Youhuijuan.this, "请检查网络连接...",
						Toast.LENGTH_SHORT).show();
				ll.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	//加载更多
		private class MyAsyncTaskMore extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				ArrayList<HashMap<String, Object>> arrayListMore=httpCon.get_sx_xfq(pageIndex);
				return arrayListMore;
			}
			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				moreBtn.setText("加载更多");
				if(result!=null&&!result.isEmpty()){
					// The adapter was built on this same list object, so appending here extends
					// what it shows; setListViewData then re-points it at that list.
					for(int i=0;i<result.size();i++){
						arrayList.add(result.get(i));
					}
					mySimpleSadapter.setListViewData(arrayList);
					mySimpleSadapter.notifyDataSetChanged();
					
				}else{
					// An empty or failed page removes the footer, so no more loads can be
					// triggered until a refresh.
					listView.removeFooterView(viewFooter);
				}
			}
				
		}
		
		//刷新
		private class MyAsyncTaskRefresh extends AsyncTask<Void, Void, ArrayList<HashMap<String,Object>>>{
			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				// Refresh resets paging once page 1 arrives, so a following "load more" asks for page 2.
				return httpCon.get_sx_xfq(1);
			}
			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				  // mPullRefreshListView is set only by a successful first load. onRefreshComplete
				  // ends the refresh indicator whether or not data arrived.
				  if(mPullRefreshListView!=null){  
					  mPullRefreshListView.onRefreshComplete();  
					  if(result!=null&&!result.isEmpty()){
							pageIndex=1;
							// Replaces the shared list, so later appends and image clicks use the
							// refreshed items.
							arrayList=result;
							// 空页去掉了加载更多，刷新后重新加上
							listView.removeFooterView(viewFooter);
							listView.addFooterView(viewFooter);
							mySimpleSadapter.setListViewData(result);
							mySimpleSadapter.notifyDataSetChanged();
						}else{
							Toast.makeText(Information_Youhuijuan.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
						}
				  }
					
			}
		}
		
		
		/**
		 * 自定义适配器MySimpleSadapter,实现Images和Text的双排显示 和显示大图
		 * */
		public class MySimpleSadapter extends BaseAdapter{
			private Context context;
			private ArrayList<HashMap<String, Object>> listViewData;
			
			public ArrayList<HashMap<String, Object>> getListViewData() {
				return listViewData;
			}

			public void setListViewData(
					ArrayList<HashMap<String, Object>> listViewData) {
				this.listViewData = listViewData;
			}
			
			public MySimpleSadapter(Context context, ArrayList<HashMap<String, Object>> listViewData) {
				super();
				this.context=context;
					this.listViewData = listViewData;
			}
			@Override
			public int getCount() {
				// Two items per row, rounded up: 5 items give 5/2+1 = 3 rows, and 4 items give 2
				// rows.
				return (listViewData.size()%2!=0)?listViewData.size()/2+1:listViewData.size()/2;
			}
			@Override
			public Object getItem(int position) {
				// Returns the row position, not the item data.
				return position;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
				// A new row view is inflated on every call; convertView is not reused.
				View view=View.inflate(context, R.layout.itemsview_information_youhuijuan,null);
				ImageView iv1=(ImageView) view.findViewById(R.id.imageView1);
				TextView textView1=(TextView) view.findViewById(R.id.text1);
				ImageView iv2=(ImageView) view.findViewById(R.id.imageView2);
				TextView textView2=(TextView) view.findViewById(R.id.text2);
				
				// Row position maps to items 2*position and 2*position+1, so row 2 shows items 4
				// and 5. No image is loaded and no click handler is set when chrimage equals this
				// fixed address.
				if(!listViewData.get(2*position).get("chrimage").toString().equals("http://www.newsportal.example")){
					//加载图像
					CallbackImpl callbackImpl=new CallbackImpl(iv1);
					// A non-null drawable returned by loadDrawable is shown at once; otherwise iv1
					// has been handed to CallbackImpl.
					Drawable cacheImage=loader.loadDrawable(listViewData.get(2*position).get("chrimage").toString(), callbackImpl, Information_Youhuijuan.this);
					if(cacheImage!=null){
						iv1.setImageDrawable(cacheImage);
					}
					iv1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads filepath from the activity's arrayList, which is the same list
							// the adapter holds after every load path.
							VisibleImageView(arrayList.get(2*position).get("filepath").toString());
						}
					});
				}
				// The right slot exists only if index 2*position+1 is in range. With 5 items, row
				// 2 would need index 5 > 4, so it takes the else branch.
				if(2*position+1<=listViewData.size()-1){
					if(!listViewData.get(2*position+1).get("chrimage").toString().equals("http://www.newsportal.example")){
					//加载图像
					CallbackImpl callbackImpl=new CallbackImpl(iv2);
					Drawable cacheImage=loader.loadDrawable(listViewData.get(2*position+1).get("chrimage").toString(), callbackImpl, Information_Youhuijuan.this);
					if(cacheImage!=null){
						iv2.setImageDrawable(cacheImage);
						}
					iv2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VisibleImageView(arrayList.get(2*position+1).get("filepath").toString());
						}
					});
					}
				}else{
					//数据为奇数时，第二个位置留空
					iv2.setBackgroundColor(Color.parseColor("#00000000"));
					}
				// Every row shows its left item's title. The right title is set only if that item
				// exists; otherwise it is made transparent.
				textView1.setText(listViewData.get(2*position).get("chrtitle").toString());
				if(2*position+1<=listViewData.size()-1){
					textView2.setText(listViewData.get(2*position+1).get("chrtitle").toString());
				}else{
					textView2.setBackgroundColor(Color.parseColor("#00000000"));
				}
				
				return view;
			}
		}
		
		/**
		 * Builds the full-size overlay on rl: iv fills the parent, tv sits at the top right, and
		 * pb is centered. The extra children are what onKeyDown checks.
		 */
		private void VisibleImageView(String filePath){
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	// -1 is RelativeLayout.TRUE, which turns the rule on.
	    	lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
	    	RelativeLayout.LayoutParams clp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    	RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
	    	tv.setText("点击关闭");
	    	tv.setTextColor(Color.parseColor("#000000"));
	    	tv.setTextSize(12);
	    	// Adds 10dp of padding above and to the right of the close label, converted to pixels.
	    	tv.setPadding(0, News_MoreActivity.dip2px(Information_Youhuijuan.this, 10), News_MoreActivity.dip2px(Information_Youhuijuan.this, 10), 0);
	    	tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rl.removeView(pb);
					rl.removeView(iv);
					rl.removeView(tv);
					
				}
			});
	    	//load图片
	    	iv.setVisibility(View.VISIBLE);
	    	// Cleared so a previous image does not show while the new one loads.
	    	iv.setImageDrawable(null);
	    	pb.setVisibility(View.VISIBLE);
	    	
	    	// Added in this order, iv first, so tv and pb draw on top of the image.
	    	rl.addView(iv,clp);
	    	iv.setBackgroundColor(Color.parseColor("#dadada"));
	    	rl.addView(tv,rlp);
	    	rl.addView(pb,lp);
	    	CallbackImpl callbackImpl=new CallbackImpl(iv, pb);
	    	Drawable cacheImage=loader.loadDrawable(filePath, callbackImpl, Information_Youhuijuan.this);
	    	// A cached drawable is shown at once and the spinner is hidden. Otherwise the image is
	    	// left to the callback, which was given both iv and pb.
	    	if(cacheImage!=null){
	    		iv.setImageDrawable(cacheImage);
	    		pb.setVisibility(View.INVISIBLE);
    	}
	    	// Tapping the image, like tapping the label, removes all three overlay views.
	    	iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rl.removeView(pb);
					rl.removeView(iv);
					rl.removeView(tv);
				}
			});	
}

}
