/*
 * Shows a loaded image in the given ImageView and, when a ProgressBar was passed, hides it
 * afterwards; INVISIBLE keeps the bar's layout space.
 */
package android.wuqi.jianghannews.util.async;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class CallbackImpl implements ImageCallback {

	private ImageView imageView = null;
	private ProgressBar pb = null;

	public CallbackImpl(ImageView imageView) {
		this.imageView = imageView;
	}
	
	public CallbackImpl(ImageView imageView, ProgressBar pb) {
		this.imageView = imageView;
		this.pb = pb;
	}

	public void imageLoaded(Drawable imageDrawable) {
		imageView.setImageDrawable(imageDrawable);
		if(pb != null){
			pb.setVisibility(View.INVISIBLE);
		}
	}
}
