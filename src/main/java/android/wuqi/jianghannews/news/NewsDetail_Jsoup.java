/*
 * Shows one news article. The id, thumbnail and summary arrive in the launching Intent. A
 * background task fetches the article through httpCon and uses Jsoup to flatten its HTML body into
 * an ordered list of image URLs and paragraph texts. onPostExecute turns that list into ImageViews
 * and TextViews inside the content layout, while a progress dialog covers the fetch. The favourite
 * button adds or removes a row keyed by news_id in table_data_mytable, and two buttons grow or
 * shrink the text of every paragraph view by one pixel.
 */
package android.wuqi.jianghannews.news;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.wuqi.jianghannews.AllActivity;
import android.wuqi.jianghannews.R;
import android.wuqi.jianghannews.util.async.AsyncImageLoader;
import android.wuqi.jianghannews.util.async.CallbackImpl2;
import android.wuqi.jianghannews.util.async.ImageCallback;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 新闻图文详情
 */
public class NewsDetail_Jsoup extends AllActivity implements
		android.view.View.OnClickListener {
	/**
	 * Header views filled from the fetched map's title, data and source entries.
	 */
	private TextView title, riqi, laiyuan;
	private Button backBtn, shouchang, zitida, zitixiao;
	private LinearLayout content;

	/**
	 * Intent extras: id selects the article to fetch and keys the favourite row, while litpic and
	 * des are only stored when the article is saved.
	 */
	private String id = null;
	private String litpic = null;
	private String des = null;
	private ProgressDialog dialog = null;

	/**
	 * Set by the background task; onClick reads its title when saving a favourite, so a save while
	 * it is still null or empty shows the network message instead.
	 */
	private HashMap<String, Object> hashMap = null;
	/**
	 * Ordered content blocks built off the UI thread and read in onPostExecute; an entry starting
	 * with http becomes an image, any other entry a paragraph.
	 */
	private ArrayList<String> arrayList = null;

	private AsyncImageLoader loader = new AsyncImageLoader();
	/**
	 * Mirrors whether a favourite row exists for id, and so decides whether the button inserts or
	 * deletes.
	 */
	private boolean isShoucang = false;
	/**
	 * Every paragraph TextView added, so the size buttons can restyle them together.
	 */
	private ArrayList<TextView> arrayListTextView = new ArrayList<TextView>();
	/**
	 * Pixel size shared by all paragraphs; it starts at 0 and takes a paragraph's getTextSize() as
	 * content is shown.
	 */
	private float currentTextSize = 0;

	/**
	 * Downloads source on the calling thread and sizes the drawable to its intrinsic dimensions;
	 * on a bad URL or an I/O error it logs and returns null.
	 */
	private Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			System.out.println("image_<>" + source);
			Drawable drawable = null;
			try {
				URL url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			} else {
				System.out.println("drawable is null!");
			}
			return drawable;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail_jsoup);

		// getExtras() must be non-null: the caller has to put id, litpic and des as String extras.
		id = getIntent().getExtras().getString("id");
		litpic = getIntent().getExtras().getString("litpic");
		des = getIntent().getExtras().getString("des");

		title = (TextView) findViewById(R.id.title);
		riqi = (TextView) findViewById(R.id.riqi);
		laiyuan = (TextView) findViewById(R.id.laiyuan);

		backBtn = (Button) findViewById(R.id.back_btn);
		shouchang = (Button) findViewById(R.id.shouchang);
		zitida = (Button) findViewById(R.id.zitida);
		zitixiao = (Button) findViewById(R.id.zitixiao);

		content = (LinearLayout) findViewById(R.id.content);

		backBtn.setOnClickListener(this);
		shouchang.setOnClickListener(this);
		zitida.setOnClickListener(this);
		zitixiao.setOnClickListener(this);

		// The dialog stays up until onPostExecute or onDestroy dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("请等候...");
		dialog.show();

		// The fetch runs in the background while the favourite lookup below runs on the UI thread.
		new MyAsyncTask().execute();

		// Any row with this news_id means the article is already saved, so the button starts in
		// its pressed look and isShoucang starts true.
		mCursor = mDB.query("table_data_mytable", null, "news_id=?",
				new String[] { id }, null, null, null);
		mCursor.moveToFirst();

		if (mCursor.getCount() != 0) {
			shouchang
					.setBackgroundResource(R.drawable.newsdetail_shouchang_btn_bg_pressed);
			isShoucang = true;
		}
	}

	// 全角转换为半角
	public String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space U+3000, mapped to an ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms U+FF01 to U+FF5E sit 65248 above their ASCII twins; for example the
			// full-width '!' at 65281 becomes 33, '!'. Other characters, including ASCII spaces,
			// pass unchanged.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	
	/**
	 * Downloads imageUrl on a new thread and posts the drawable, or null on failure, to handler as
	 * message 0; the method itself returns null.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {        
        Handler handler = new Handler() {            
            @Override            
            public void handleMessage(Message msg) {            
            }            
        }; 
        
        new Thread() {            
            @Override            
            public void run() {
	            Drawable drawable = null;
	    		try {
	    			drawable = Drawable.createFromStream(new URL(imageUrl)
	    					.openStream(), "src");
	    		} catch (MalformedURLException e) {
	    			e.printStackTrace();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		} 
	    		
	            Message message  = handler.obtainMessage(0, drawable);
	            handler.sendMessage(message);    
            }            
        }.start();        
        
        return null;
    }	

	/**
	 * Fetches the detail off the UI thread, stores it in hashMap and flattens its body into
	 * arrayList before onPostExecute reads both.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, HashMap<String, Object>> {
		@Override
		protected HashMap<String, Object> doInBackground(Void... arg0) {
			// A null or empty map leaves arrayList null, and onPostExecute reports that case as a
			// network failure.
			hashMap = httpCon.get_NewsDetail(id);
			if (hashMap != null && !hashMap.isEmpty()) {
				arrayList = new ArrayList<String>();
				// 解析文档
				Document doc = Jsoup.parseBodyFragment(hashMap.get("body")
						.toString());
				// Builds arrayList in document order from the body's direct children. A top-level
				// img gives its src. A child holding img tags gives the src of each nested img,
				// then its text if it has any. An empty child is skipped. Any other child gives
				// its plain text.
				Elements eles = doc.select("body > *");
				for (Element p : eles) {
					// 判断标签名
					if (p.tagName().equals("img")) {
						// 获取对应的属性值
						String imageURL = p.attr("src");
						arrayList.add(imageURL);
						continue;
					}
					// An element with no inner HTML, such as an empty p or a br, adds nothing.
					String innerHTML = p.html();
					if (innerHTML == null || innerHTML.equals(""))
						continue;
					
					// Checking the raw HTML catches images nested at any depth, and the text comes
					// after all of them; for example <p><img src=a>Caption</p> yields a, then
					// Caption.
					if (innerHTML.contains("<img")) {
						Document doc_ = Jsoup.parseBodyFragment(innerHTML);
						Elements eles_ = doc_.body().getElementsByTag("img");
						for (Element element : eles_) {
							String imageURL = element.attr("src");
							arrayList.add(imageURL);
						}
						if (!p.text().equals(""))
							arrayList.add(p.text());
						
						continue;
					}
					
					String text = p.text();
					arrayList.add(text);
				}
			}

			// Only the map is returned; the content list reaches onPostExecute through the
			// arrayList field.
			return hashMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			// Dismissed first, so the dialog goes away on every outcome, including failure.
			dialog.dismiss();
			
			if (result != null && !result.isEmpty()) {
				// The map is expected to hold title, data and source entries.
				title.setText(result.get("title").toString());
				riqi.setText(result.get("data").toString());
				laiyuan.setText("来源：" + result.get("source").toString());
				
				if (arrayList != null && !arrayList.isEmpty()) {
					CallbackImpl2 callbackImpl2 = null;
					BitmapDrawable bd = null;
					Bitmap cacheImageBitmap = null;
					ImageView iv = null;
					TextView tv = null;
					Drawable cacheImage = null;
					for (String contentString : arrayList) {
				
						//判断内容是否是图片路径（图片地址以 http 开头，正文里提到的网址不算）
						if (contentString.startsWith("http")) {
							iv = new ImageView(NewsDetail_Jsoup.this);
							iv.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));
							iv.setScaleType(ScaleType.FIT_CENTER);
							iv.setPadding(10, 5, 10, 5);
							
							// 点击图片查看大图
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(NewsDetail_Jsoup.this, ShowWebImageActivity.class);
									// contentString is this pass's loop variable, so each image
									// opens its own URL in ShowWebImageActivity.
									intent.putExtra("image", contentString);
									startActivity(intent);
								}
							});
							callbackImpl2 = new CallbackImpl2(iv);
							// A cached drawable is taken as a BitmapDrawable and its bitmap is
							// shown at once; otherwise the view is left to callbackImpl2, which
							// was built around iv.
							cacheImage = loader.loadDrawable(contentString,
									callbackImpl2, NewsDetail_Jsoup.this);
							
							if (cacheImage != null) {
								bd = (BitmapDrawable) cacheImage;
								cacheImageBitmap = bd.getBitmap();
								
								if (cacheImageBitmap != null)
									iv.setImageBitmap(cacheImageBitmap);
							}
							
							content.addView(iv);
						} else {
							tv = new TextView(NewsDetail_Jsoup.this);
							tv.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));
							tv.setTextColor(Color.BLACK);
							tv.setLineSpacing(3, 1.4f);
							System.out.println("----" + contentString.trim());
							// Trimming before adding the eight-space indent keeps every
							// paragraph's indent the same width, and ToDBC then turns full-width
							// characters into ASCII.
							tv.setText(ToDBC("        "+contentString.trim()));
							tv.setPadding(5, 5, 5, 5);
							content.addView(tv);
							
							// All paragraphs keep the default size, so the last one's pixel size
							// stands for them all when the size buttons step it.
							arrayListTextView.add(tv);
							currentTextSize = tv.getTextSize();
						}
					}
				} else
					Toast.makeText(NewsDetail_Jsoup.this, "无法显示新闻内容...",
							Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(NewsDetail_Jsoup.this, "请检查网络连接...",
						Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		// An existing favourite is removed even if the fetch failed, but adding one needs the
		// fetched title.
		case R.id.shouchang:
			if (isShoucang) {
				mDB.delete("table_data_mytable", "news_id=?",
						new String[] { id });
				shouchang
						.setBackgroundResource(R.drawable.newsdetail_shouchang_btn_bg);
				isShoucang = false;
				Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
			} else if (hashMap == null || hashMap.isEmpty()) {
				// 详情没取到，没有标题可存
				Toast.makeText(this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			} else {
				ContentValues content = new ContentValues();
				content.put("news_id", id);
				content.put("news_title", hashMap.get("title").toString());
				content.put("news_litpic", litpic);
				content.put("news_des", des);
				mDB.insert("table_data_mytable", null, content);
				shouchang
						.setBackgroundResource(R.drawable.newsdetail_shouchang_btn_bg_pressed);
				isShoucang = true;
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.zitida:
			// Each tap moves every paragraph one pixel from the shared size; for example 42 px
			// becomes 43 px.
			currentTextSize += 1;
			for (int i = 0; i < arrayListTextView.size(); i++) {
				TextView tv = arrayListTextView.get(i);
				// currentTextSize 来自 getTextSize()，单位为像素
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
			}
			break;
		case R.id.zitixiao:
			currentTextSize -= 1;
			for (int i = 0; i < arrayListTextView.size(); i++) {
				TextView tv = arrayListTextView.get(i);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Dismissing here keeps the dialog from outliving the activity if it closes before the fetch
	 * returns.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if (dialog != null)
			dialog.dismiss();
	}
}
