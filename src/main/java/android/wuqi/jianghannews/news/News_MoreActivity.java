/*
 * Shows a fixed list of seven column titles; tapping one fetches that column's first page of news
 * in the background and shows it in a second list stacked over the first. The tapped column id,
 * the page counter p and arrayList are shared by the fetch tasks, the footer button and the news
 * list's item listener. The first-page task must finish before the footer button or the news list
 * exists, and each "more" task appends to arrayList. Back removes the news list and reveals the
 * column list again, and a news row opens a detail screen chosen by the column id.
 */
package android.wuqi.jianghannews.news;

import android.app.Activity;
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.wuqi.jianghannews.R;
import android.wuqi.jianghannews.util.async.AsyncImageLoader;
import android.wuqi.jianghannews.util.async.CallbackImpl;
import android.wuqi.jianghannews.util.http.HTTPCon;

import java.util.ArrayList;
import java.util.HashMap;

public class News_MoreActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	/**
	 * Titles shown by the column list. Each index pairs with the same index in stringArrId, so
	 * both arrays must keep the same length and order.
	 */
	private String[] stringArr={"突发","高端访谈","一品荆州","房产","汽车","体育","娱乐"};
	/**
	 * Ids passed to the fetch calls. "fc" and "qc" use getNewsMessage_FangchanOrQiche and a
	 * separate detail screen, and every other id goes through getNewsMessage.
	 */
	private String[] stringArrId={"25","127","128","fc","qc","66","40"};
	
	//爬取数据
	public HTTPCon httpCon=null;
	/**
	 * Rows of the current column: replaced by each first-page fetch and grown in place by each
	 * "more" fetch. The news list's item listener reads rows from it by position.
	 */
	private ArrayList<HashMap<String, Object>> arrayList=null;
	
	//异步图片加载
	private AsyncImageLoader loader=new AsyncImageLoader();
	private ListView listView=null;
	
	//当前选中栏目的id
	private String id=null;
	
	private RelativeLayout rl=null;
	/**
	 * Non-null only while a column's news list is attached, and onKeyDown relies on that to decide
	 * whether Back closes it.
	 */
	private ListView listViewpull;
	private MySimpleSadapter mySimpleSadapter;
	private View viewFooter;
	private Button moreBtn;
	/**
	 * Number of the last page requested for the current column. It starts at 1 and rises by one
	 * per footer tap.
	 */
	private int p=1;
	private ProgressBar dialog=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		httpCon=new HTTPCon();
		
		rl=new RelativeLayout(this);
		
		//加载进度条
		dialog=new ProgressBar(this);
		RelativeLayout.LayoutParams lp_=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		listView=new ListView(this);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(lp);
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setAdapter(new ArrayAdapter<String>(News_MoreActivity.this,R.layout.itemsview_news_more,R.id.text1,stringArr));
		listView.setOnItemClickListener(this);
		
		
		// The spinner is added after the list so it draws on top, then stays hidden until a column
		// is tapped.
		rl.addView(listView);
		rl.addView(dialog,lp_);
		dialog.setVisibility(View.INVISIBLE);
		
		setContentView(rl);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// position indexes the adapter over stringArr, so position 3, for example, selects "fc".
		id=stringArrId[position];
		dialog.setVisibility(View.VISIBLE);
		new MyAsyncTask().execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the news list open, Back removes it, shows the column list and consumes the key.
		// With no news list it returns false without calling super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(listViewpull!=null){
				rl.removeView(listViewpull);
				listView.setVisibility(View.VISIBLE);
				listViewpull=null;
				return true;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//AsyncTask第一个尖括号传的是参数
	private class MyAsyncTask extends AsyncTask<Void,Void,ArrayList<HashMap<String, Object>>>{
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// Reset to page 1 because a newly chosen column starts paging over. The reset runs on
			// the background thread before the fetch.
			p=1;
			if(id.equals("fc")){
				arrayList=httpCon.getNewsMessage_FangchanOrQiche("fc",p);
			}else if(id.equals("qc")){
				arrayList=httpCon.getNewsMessage_FangchanOrQiche("qc",p);
			}else{
				arrayList=httpCon.getNewsMessage(id,p);
			}
			// arrayList is assigned as well as returned, so later "more" appends and item clicks
			// work on this same list object.
			return arrayList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			dialog.setVisibility(View.INVISIBLE);
			// Empty and null results are told apart so that each gets its own toast, and the
			// column list stays visible in both cases.
			if(result!=null&&(!result.isEmpty())){
				listView.setVisibility(View.INVISIBLE);
				listViewpull=new ListView(News_MoreActivity.this);
				// The root has only two children when no news list is attached, either on the
				// first load or after Back removed one, so this check stops a second news list
				// from being stacked in.
				if(rl.getChildCount()==2){
					rl.addView(listViewpull);
				}
				listViewpull.setCacheColorHint(Color.parseColor("#00000000"));
				listViewpull.setDivider(getResources().getDrawable(R.drawable.line));
				
				// Each new news list gets a fresh footer, and moreBtn is repointed at that
				// footer's button.
				viewFooter=View.inflate(News_MoreActivity.this, R.layout.more_btn_view, null);
				moreBtn=(Button)viewFooter.findViewById(R.id.moreBtn);
				moreBtn.setOnClickListener(News_MoreActivity.this);
				listViewpull.addFooterView(viewFooter);
				mySimpleSadapter=new MySimpleSadapter(News_MoreActivity.this,result);
				listViewpull.setAdapter(mySimpleSadapter);
				
				listViewpull.setOnItemClickListener(listViewpullItemClickListener);
			}else{
				if(result!=null&&result.isEmpty()){
					Toast.makeText(News_MoreActivity.this, "当前无信息...", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(News_MoreActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	private AdapterView.OnItemClickListener listViewpullItemClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			Intent intent=new Intent();
			if(!News_MoreActivity.this.id.equals("fc")&&!News_MoreActivity.this.id.equals("qc")){
				intent.setClass(News_MoreActivity.this, NewsDetail_Jsoup.class);
			}else{
				intent.setClass(News_MoreActivity.this, NewsDetail_FcOrQc_Jsoup.class);
				intent.putExtra("what",News_MoreActivity.this.id);
			}
			// position counts header rows, so the header count is subtracted. With one header,
			// position 1 reads arrayList index 0.
			intent.putExtra("id",arrayList.get(position-listViewpull.getHeaderViewsCount()).get("id").toString());
			intent.putExtra("litpic",arrayList.get(position-listViewpull.getHeaderViewsCount()).get("litpic").toString());
			intent.putExtra("des",arrayList.get(position-listViewpull.getHeaderViewsCount()).get("des").toString());
			startActivity(intent);
		}
	};
	
	/**
	 * Rounds to the nearest pixel: at density 1.5, 10 dip gives 15.5, which truncates to 15.
	 */
	public static int dip2px(Context context, float dipValue){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

	/**
	 * Inverse of dip2px: at density 1.5, 15 px gives 10 + 0.5, which truncates to 10.
	 */
	public static int px2dip(Context context, float pxValue){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreBtn:
			moreBtn.setText("正在载入...");
			// p is raised before the task starts so the background fetch reads the next page, for
			// example going from 1 to 2.
			p++;
			new MyAsyncTaskMore().execute();
			break;

		default:
			break;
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
					// result is appended into arrayList, which is the same object the adapter was
					// built with. setListViewData therefore only reassigns the list before the
					// redraw.
					arrayList.add(result.get(i));
				}
				mySimpleSadapter.setListViewData(arrayList);
				mySimpleSadapter.notifyDataSetChanged();
			}else{
				// 这一页没取到，下次再取同一页
				p--;
				Toast.makeText(News_MoreActivity.this, "加载更多失败...", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Row adapter over the fetched maps. Each row needs "title", "des" and "litpic" values, and
	 * the item listener also reads "id".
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
			// Returns the position itself rather than the row map, and callers read the rows from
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
			if(!News_MoreActivity.this.id.equals("qc")&&(!listViewData.get(position).get("litpic").toString().equals("http://www.jhtong.net"))&&(!listViewData.get(position).get("litpic").toString().equals("http://www.jz6.cc/"))){
				CallbackImpl callbackImpl = new CallbackImpl(iv);
				// A non-null return is set at once. The CallbackImpl wrapping iv is passed to the
				// loader along with the image address.
				Drawable cacheImage = loader.loadDrawable(listViewData.get(position).get("litpic").toString(), callbackImpl , News_MoreActivity.this);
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
