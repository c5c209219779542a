/*
 * An ImageCallback whose imageLoaded ignores the image, so callers only get what loadDrawable
 * returns directly.
 */
package android.wuqi.jianghannews.util.async;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 啥也没做
 * 
 */
public class CallbackImpl_ implements ImageCallback {

	private ImageView imageView = null;

	public CallbackImpl_(ImageView imageView) {
		this.imageView = imageView;
	}

	public void imageLoaded(Drawable imageDrawable) {

	}
}
