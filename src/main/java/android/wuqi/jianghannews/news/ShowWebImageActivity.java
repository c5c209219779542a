package android.wuqi.jianghannews.news;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 显示网络图片
 * 
 */
public class ShowWebImageActivity extends Activity {
	private String imagePath = null;
	private ImageView imageView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "image" extra holds the URL that loadImageFromUrl will fetch.
		imagePath = this.getIntent().getStringExtra("image");
		// 声明一个ImageView对象
		imageView = new ImageView(this);
		// 使用自定义函数获取网上的图片资源,并转换为Drawable对象；网络不能在界面线程上读
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				return loadImageFromUrl(imagePath);
			}

			@Override
			protected void onPostExecute(Drawable result) {
				imageView.setImageDrawable(result);
			}
		}.execute();
		setContentView(imageView);
	}

	/**
	 * Runs on the calling thread, a background one from onCreate. Any failure (bad URL, network,
	 * decode) is printed and gives null, so the view stays empty.
	 */
	public Drawable loadImageFromUrl(String url) {
		URL m;
		    Drawable drawable = null;
		    try {
		        m = new URL(url);
		        InputStream i = (InputStream) m.getContent();
		        drawable = Drawable.createFromStream(i, "src");
		        i.close();
		    } catch (Exception e) {
		        e.printStackTrace();
		    } 
		    return drawable;

	}
}
