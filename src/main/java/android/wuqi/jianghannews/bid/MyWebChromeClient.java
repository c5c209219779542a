/*
 * Wraps another WebChromeClient and forwards openFileChooser to it; the wrapped client must itself
 * be a MyWebChromeClient, or the cast throws ClassCastException.
 */
package android.wuqi.jianghannews.bid;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient {
	private WebChromeClient mWrappedClient;//被包装的WebChromeClient

	protected MyWebChromeClient(WebChromeClient wrappedClient) {
		mWrappedClient = wrappedClient;
	}

	/**
	 * 弹出文件选择器
	 * @param uploadFile
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		((MyWebChromeClient)mWrappedClient).openFileChooser(uploadFile);
		
	}
}
