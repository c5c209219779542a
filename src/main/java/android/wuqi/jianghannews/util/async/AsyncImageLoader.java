/*
 * Gets a Drawable for an image address from three places in order: a file saved earlier in the
 * external storage myImage folder, an in-memory map of soft references, and finally a download on
 * a new thread. Downloaded images are written to that folder and put in the map, so later calls
 * skip the network. Storage or memory hits are returned at once; a download returns null and hands
 * the image later to an ImageCallback through a Handler.
 */
package android.wuqi.jianghannews.util.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.wuqi.jianghannews.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {

	// 下载线程写、界面线程读，所以是同步的
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/**
	 * The Handler is created on the calling thread, which must have a Looper, so
	 * callback.imageLoaded runs on that thread. A soft reference can be cleared by the garbage
	 * collector under memory pressure, so a map hit still checks get() and downloads again if it
	 * is empty.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback, final Context context) {

		Drawable dra = null;
		dra = getPicFromSDCard(imageUrl);

		if (dra != null) {
			System.out.println("图片存在啊");
		} else {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache
						.get(imageUrl);
				if (softReference.get() != null) {
					return softReference.get();
				}
			}
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					callback.imageLoaded((Drawable) msg.obj);
				}
			};
			new Thread() {
				@Override
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl, context);
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
		}
		return dra;
	}

	/**
	 * Runs on the download thread. On any failure it returns the news_default_bg image instead of
	 * null, and loadDrawable caches that placeholder under the same address; only a successful
	 * download is saved to storage.
	 */
	protected Drawable loadImageFromUrl(String imageUrl, Context context) {
		Drawable drawable = null;
		try {
			InputStream in = new URL(imageUrl).openStream();
			drawable = Drawable.createFromStream(in, "src");
			in.close();
			savePicToSDCard(imageUrl, drawable);
		} catch (Exception e) {
			System.out.println("图片下载错误");
			drawable = context.getResources().getDrawable(
					R.drawable.news_default_bg);
		}
		return drawable;
	}

	/**
	 * 将网络图片存入SD卡
	 * 
	 * @param fileName
	 * @param dra
	 */
	public void savePicToSDCard(String fileName, Drawable dra) {
		
		if(dra == null){
			return ;
		}
		//取链接的最后一段作文件名，前面加上整个链接的散列，不同目录下的同名图片不会互相顶替
		String file = fileName.hashCode() + "_" + fileName.substring(fileName.lastIndexOf("/") + 1);
		System.out.println(fileName);
		System.out.println(file);

		// Requires the downloaded image to have decoded as a BitmapDrawable.
		BitmapDrawable bd = (BitmapDrawable) dra;
		Bitmap bitmap = bd.getBitmap();

		// 检查有没有存储位置
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ "/myImage");
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// 保存
		if (bitmap != null) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File outFile = new File(
						Environment.getExternalStorageDirectory() + "/myImage/"
								+ file);
				try {
					outFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				FileOutputStream fOut = null;
				try {
					fOut = new FileOutputStream(outFile);
				} catch (FileNotFoundException e) {
					// 写不进卡时不存，下载到的图片照样显示
					e.printStackTrace();
					return;
				}

				// The format is chosen by substring, so a name containing png anywhere is written
				// as PNG and everything else as JPEG at full quality.
				if (file.contains("png")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				} else if (file.contains("jpg")) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				}
				try {
					fOut.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		} else {
			System.out.println("Bitmap = null");
		}
	}

	/**
	 * 判断图片是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public Drawable getPicFromSDCard(String fileName) {

		// 文件名的取法与 savePicToSDCard 相同
		String file = fileName.hashCode() + "_" + fileName.substring(fileName.lastIndexOf("/") + 1);
		System.out.println(fileName);
		System.out.println(file);

		Drawable drawable = null;
		try {
			// createFromPath gives null when the file is missing or cannot be decoded, which makes
			// loadDrawable fall through to the map and the network.
			drawable = Drawable.createFromPath(Environment
					.getExternalStorageDirectory() + "/myImage/" + file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return drawable;

	}

}
