/*
 * Receives an image AsyncImageLoader finished downloading, on the requesting thread.
 */
package android.wuqi.jianghannews.util.async;

import android.graphics.drawable.Drawable;

public interface ImageCallback {
	public void imageLoaded(Drawable imageDrawable);
}
