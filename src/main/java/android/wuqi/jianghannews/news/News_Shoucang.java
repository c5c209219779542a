/*
 * Favourites list: every onResume reads all rows of table_data_mytable through the inherited
 * database into maps keyed id, title, litpic and des, then sets a fresh adapter on the list. Each
 * row shows the title and description, plus a picture from AsyncImageLoader when a picture address
 * was stored. Tapping a row starts NewsDetail_Jsoup with that row's id, litpic and des as extras.
 */
package android.wuqi.jianghannews.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.wuqi.jianghannews.AllActivity;
import android.wuqi.jianghannews.R;
import android.wuqi.jianghannews.util.async.AsyncImageLoader;
import android.wuqi.jianghannews.util.async.CallbackImpl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收藏夹：列出 table_data_mytable 中收藏的新闻
 */
public class News_Shoucang extends AllActivity implements AdapterView.OnItemClickListener {
	private ArrayList<HashMap<String, Object>> arrayList = null;
	/**
	 * One loader serves all rows and lasts across resumes.
	 */
	private AsyncImageLoader loader = new AsyncImageLoader();
	private ListView sllv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_shoucang);
		sllv = (ListView) findViewById(R.id.sllv);
		sllv.setOnItemClickListener(this);
	}

	/**
	 * 每次回到此界面都重新读取，取消收藏的新闻随之消失
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The cursor from the previous resume is closed before it is replaced; the last one is
		// closed by AllActivity.onDestroy.
		if (mCursor != null) {
			mCursor.close();
		}
		// No selection or ordering is given, so the rows come in whatever order SQLite returns
		// them.
		mCursor = mDB.query("table_data_mytable", null, null, null, null, null, null);
		arrayList = new ArrayList<HashMap<String, Object>>();
		while (mCursor.moveToNext()) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Columns are looked up by name and read as strings into the map.
			hashMap.put("id", mCursor.getString(mCursor.getColumnIndex("news_id")));
			hashMap.put("title", mCursor.getString(mCursor.getColumnIndex("news_title")));
			hashMap.put("litpic", mCursor.getString(mCursor.getColumnIndex("news_litpic")));
			hashMap.put("des", mCursor.getString(mCursor.getColumnIndex("news_des")));
			arrayList.add(hashMap);
		}
		if (arrayList.isEmpty()) {
			Toast.makeText(this, "当前无内容...", Toast.LENGTH_SHORT).show();
		}
		sllv.setAdapter(new MySimpleSadapter(this, arrayList));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		Intent intent = new Intent();
		intent.setClass(News_Shoucang.this, NewsDetail_Jsoup.class);
		// position indexes arrayList directly, which is the same list the adapter shows.
		intent.putExtra("id", (String) arrayList.get(position).get("id"));
		intent.putExtra("litpic", (String) arrayList.get(position).get("litpic"));
		intent.putExtra("des", (String) arrayList.get(position).get("des"));
		startActivity(intent);
	}

	public class MySimpleSadapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, Object>> listViewData;

		public MySimpleSadapter(Context context, ArrayList<HashMap<String, Object>> listViewData) {
			this.context = context;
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
			// Rows reuse the news list's item layout and are inflated fresh on every call.
			View view = View.inflate(context, R.layout.itemsview_news_important, null);
			ImageView iv = (ImageView) view.findViewById(R.id.imageView);
			TextView textView1 = (TextView) view.findViewById(R.id.text1);
			TextView textView2 = (TextView) view.findViewById(R.id.text2);
			// 收藏时存了图片地址才加载图片
			String litpic = (String) listViewData.get(position).get("litpic");
			if (litpic != null && !litpic.equals("")) {
				CallbackImpl callbackImpl = new CallbackImpl(iv);
				// A drawable returned here is shown at once; on a null return the picture is left
				// to callbackImpl, which holds iv.
				Drawable cacheImage = loader.loadDrawable(litpic, callbackImpl, News_Shoucang.this);
				if (cacheImage != null) {
					iv.setImageDrawable(cacheImage);
				}
			}
			textView1.setText((String) listViewData.get(position).get("title"));
			textView2.setText((String) listViewData.get(position).get("des"));
			return view;
		}
	}
}
