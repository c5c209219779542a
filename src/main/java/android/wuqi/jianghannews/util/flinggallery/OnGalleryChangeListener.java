/*
 * Declares a single-method callback that receives an int gallery position.
 */
package android.wuqi.jianghannews.util.flinggallery;

public interface OnGalleryChangeListener{
	public abstract void onGalleryChange(int galleryPosition);
}
