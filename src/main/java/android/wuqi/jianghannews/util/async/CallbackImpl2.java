/*
 * Shows a loaded image in an ImageView with no progress bar, doing nothing when the image is null.
 */
package android.wuqi.jianghannews.util.async;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 无进度条的图片加载
 *
 */
public class CallbackImpl2 implements ImageCallback {

	private ImageView imageView = null;
	
	public CallbackImpl2(ImageView imageView) {
		this.imageView = imageView;
	}
	
	public void imageLoaded(Drawable imageDrawable) {
		
		if(imageDrawable == null)
			return;
		// Expects a BitmapDrawable, as AsyncImageLoader produces; the view changes only when that
		// bitmap is present.
		BitmapDrawable bd=(BitmapDrawable)imageDrawable;
		Bitmap cacheImageBitmap = bd.getBitmap();
        if (cacheImageBitmap != null) {        
        	imageView.setImageBitmap(cacheImageBitmap);
        }
	}
}
