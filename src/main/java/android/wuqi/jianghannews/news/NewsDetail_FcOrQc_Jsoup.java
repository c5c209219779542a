/*
 * Shows one news article and lets the user save or unsave it as a favourite. A background task
 * fetches the detail map, splits its HTML body into an ordered list of image URLs and text blocks,
 * and the UI thread then adds an ImageView or TextView for each entry. A favourite is a row keyed
 * by news id in a local table, and isShoucang mirrors whether such a row exists. Saving reads the
 * title from the fetched map in the hashMap field, so it is refused until a fetch has succeeded.
 * The extras "what" and "id" select the article, while "litpic" and "des" are only stored with the
 * favourite.
 */
package android.wuqi.jianghannews.news;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.wuqi.jianghannews.AllActivity;
import android.wuqi.jianghannews.R;
import android.wuqi.jianghannews.util.async.AsyncImageLoader;
import android.wuqi.jianghannews.util.async.CallbackImpl2;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsDetail_FcOrQc_Jsoup extends AllActivity implements View.OnClickListener {
	private String What = null,id = null,litpic = null,des = null;
	private Button backBtn, shouchang;
	private ProgressDialog dialog = null;
	/**
	 * Null until the background fetch assigns it. After a successful fetch it holds "title",
	 * "data", "source" and "body", and onClick reads it from the UI thread.
	 */
	private HashMap<String, Object> hashMap = null;
	private ArrayList<String> arrayList = null;
	
	private TextView title, riqi, laiyuan;
	private LinearLayout content;
	
	private AsyncImageLoader loader = new AsyncImageLoader();
	/**
	 * Set from the database query in onCreate and flipped on each save or delete, so the button
	 * background tracks it.
	 */
	private boolean isShoucang = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail_jsoup);

		What = getIntent().getExtras().getString("what");
		id = getIntent().getExtras().getString("id");
		litpic = getIntent().getExtras().getString("litpic");
		des = getIntent().getExtras().getString("des");
		
		title = (TextView) findViewById(R.id.title);
		riqi = (TextView) findViewById(R.id.riqi);
		laiyuan = (TextView) findViewById(R.id.laiyuan);
		backBtn = (Button) findViewById(R.id.back_btn);
		shouchang = (Button) findViewById(R.id.shouchang);
		content = (LinearLayout) findViewById(R.id.content);

		backBtn.setOnClickListener(this);
		shouchang.setOnClickListener(this);

		dialog = new ProgressDialog(this);
		dialog.setMessage("请等候...");
		// Shown before the task starts and dismissed in onPostExecute whatever the result.
		dialog.show();
		
		
		new MyAsyncTask().execute();
		
		// Runs right after the task is started and does not depend on it. A non-zero count means
		// this id is already saved, so the button starts in its pressed state.
		mCursor = mDB.query("table_data_mytable", null, "news_id=?", new String[]{id}, null, null, null);
		mCursor.moveToFirst();
		if(mCursor.getCount() != 0){
			shouchang.setBackgroundResource(R.drawable.newsdetail_shouchang_btn_bg_pressed);
			isShoucang = true;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		case R.id.shouchang:
			if(isShoucang){
				// Removes every row with this news id, including duplicates.
				mDB.delete("table_data_mytable", "news_id=?", new String[]{id});
				shouchang.setBackgroundResource(R.drawable.newsdetail_shouchang_btn_bg);
				isShoucang = false;
				Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
			}else if(hashMap == null || hashMap.isEmpty()){
				// 详情没取到，没有标题可存
				Toast.makeText(this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			}else{
				// Reads the title from the fetched detail.
				ContentValues content = new ContentValues();
				// The row pairs the extras with the fetched title, which is why this branch needs
				// a non-empty hashMap.
				content.put("news_id", id);
				content.put("news_title", hashMap.get("title").toString());
				content.put("news_litpic", litpic);
				content.put("news_des", des);
				mDB.insert("table_data_mytable", null, content);
				shouchang.setBackgroundResource(R.drawable.newsdetail_shouchang_btn_bg_pressed);
				isShoucang = true;
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
			break;

		}

	}


    private class MyAsyncTask extends AsyncTask<Void, Void, HashMap<String, Object>>{

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			// The map is stored in the field as well as returned, so onPostExecute and onClick see
			// the same object.
			hashMap = httpCon.get_NewsDetail_FcOrQc(What, id);
			if(hashMap != null && !hashMap.isEmpty()){
				arrayList = new ArrayList<String>();
				Document doc = Jsoup.parseBodyFragment(hashMap.get("body").toString());
				// Selects only the direct children of the body, and nested images are found below.
				// For example, "<img src=A><p>Hi</p>" yields [A, "Hi"].
				Elements eles = doc.select("body > *");
				for(Element p : eles){
					if(p.tagName().equals("img")){
						String imageURL = p.attr("src");
						arrayList.add(imageURL);
						continue;
					}
					
					String innerHTML = p.html();
					// Elements with empty inner HTML, such as an empty paragraph or a bare break,
					// add nothing to the list.
					if (innerHTML != null && !innerHTML.equals("")) {
						// An element holding img tags contributes the src of each, then its text
						// if it has any.
						if (innerHTML.contains("<img")) {
							Document doc_ = Jsoup.parseBodyFragment(innerHTML);
							Elements eles_ = doc_.body().getElementsByTag("img");
							for(Element e : eles_){
								String imageURL = e.attr("src");
								arrayList.add(imageURL);
							}
							// Text is added after that element's images, so a caption written
							// before an image still ends up below it.
							if (!p.text().equals(""))
								arrayList.add(p.text());
						} else {
							String text = p.text();
							arrayList.add(text);
						}
					}
					
				}
			}
			return hashMap;
		}
    	
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			dialog.dismiss();
			// A null or empty map means the fetch failed, so no view is built and only the network
			// toast is shown.
			if(result != null && !result.isEmpty()){
				title.setText(result.get("title").toString());
				riqi.setText(result.get("data").toString());
				laiyuan.setText("来源：" + result.get("source").toString());
				
				// The list is built only on a successful fetch. It is empty when the body had no
				// usable child elements.
				if(arrayList != null && !arrayList.isEmpty()){
					for (String contentString : arrayList) {
						// Entries are told apart by a leading "http". Anything starting with it is
						// loaded as an image, and everything else is shown as text.
						if (contentString.startsWith("http")) {
							ImageView iv = new ImageView(NewsDetail_FcOrQc_Jsoup.this);
							iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
							iv.setPadding(10, 5, 10, 5);
							
							CallbackImpl2 callbackImpl = new CallbackImpl2(iv);
							// A non-null return is shown at once. The view is added either way, so
							// its position in the order is kept.
							Drawable cacheImage = loader.loadDrawable(contentString, callbackImpl, NewsDetail_FcOrQc_Jsoup.this);
							if(cacheImage != null){
								BitmapDrawable bd = (BitmapDrawable) cacheImage;
								Bitmap cacheImageBitmap = bd.getBitmap();
								if(cacheImageBitmap != null){
									iv.setImageBitmap(cacheImageBitmap);
								}
							}
							content.addView(iv);
						} else {
							TextView tv = new TextView(NewsDetail_FcOrQc_Jsoup.this);
							tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							tv.setTextColor(Color.BLACK);
							tv.setLineSpacing(3, 1.4f);
							
							System.out.println("----" + contentString);
							// Eight leading spaces act as a first-line indent. trim runs first so
							// that the indent is the same on every block, and ToDBC leaves ASCII
							// spaces unchanged.
							tv.setText(ToDBC("        " + contentString.trim()));
							tv.setPadding(5, 5, 5, 5);
							content.addView(tv);
						}
					}
				}else{
					Toast.makeText(NewsDetail_FcOrQc_Jsoup.this, "无法显示新闻内容...", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(NewsDetail_FcOrQc_Jsoup.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			}
			
		}

    }
    
    // Converts full-width characters to their half-width equivalents
    public String ToDBC(String input) {
        // Works on a char copy of the input, so surrogate pairs pass through unchanged.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is the ideographic space (U+3000), which is replaced with an ordinary space
            // (32).
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Covers 65281 to 65374 (U+FF01 to U+FF5E), shifting each into 33 to 126. For example,
            // 65313 (full-width A) becomes 65 ('A'). Every other character, ASCII included, is
            // left as it is.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }
	
	
}
