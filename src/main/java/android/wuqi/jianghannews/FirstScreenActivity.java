/*
 * Splash screen that starts MessageService, checks the server's version in the background and,
 * after a fixed delay, moves on to ActionBar_Activity and closes itself. The check runs in
 * getVersionAsyncTask: doInBackground fetches a map from httpCon. onPostExecute then compares it,
 * on the main thread, with the app's own version and may post an update notification. The delayed
 * switch is held in handler so onDestroy can cancel it.
 */
package android.wuqi.jianghannews;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashMap;

public class FirstScreenActivity extends AllActivity{
	/**
	 * Created on the main thread, so the runnables posted to it run there; used by onCreate's
	 * delayed switch and by onDestroy.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstscreen);
		startService(new Intent(this, MessageService.class));
		new getVersionAsyncTask(this).execute();
		
		// The splash always moves on after 3000 ms, whether or not the version check has finished.
		// The update notification does not depend on this activity staying open. Leaving the splash
		// earlier cancels it in onDestroy.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(FirstScreenActivity.this, ActionBar_Activity.class);
				startActivity(intent);
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback and message on this handler, not just one
		// runnable.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Variant of the version check that asks with a dialog instead of posting a notification. It
	 * compares against the fixed threshold 2.6 rather than R.string.version, and declining opens
	 * MainActivity and finishes the splash.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, HashMap<String, Object>>{

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			HashMap<String, Object> hashMap = httpCon.get_Version();
			return hashMap;
		}
		
		@Override
		protected void onPostExecute(final HashMap<String, Object> result) {
			try {
				if (result != null && !result.isEmpty()) {
					// The first four characters are dropped before parsing; a shorter value or a
					// non-numeric remainder throws and lands in the catch below.
					String versionString = result.get("Version").toString().substring(4);
					double versionStringDou = Double.parseDouble(versionString);
					if (!(versionStringDou <=2.6)) {
						AlertDialog.Builder b = new AlertDialog.Builder(FirstScreenActivity.this);  
						b.setTitle("提示");  
						b.setMessage("发现新版本，是否现在更新？");  
						b.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
							@Override  
						    public void onClick(DialogInterface dialog, int which) {
						    	Uri uri = Uri.parse(result.get("apkUrl").toString());  
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
								FirstScreenActivity.this.startActivity(intent); 
						    } 
						}); 
						b.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {  
							@Override  
						    public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(FirstScreenActivity.this, MainActivity.class);
								startActivity(intent);
								FirstScreenActivity.this.finish();
						    } 
						});  
						b.show();  
					}
				}
			} catch (Exception e) {	
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Compares the server version with R.string.version and, if the server's is higher, posts a
	 * notification that opens apkUrl in the stock browser, or in any browser when there is none.
	 */
	private class getVersionAsyncTask extends AsyncTask<Void, Void, HashMap<String, Object>>{

		private Context context;					//上下文
		private Intent messageIntent = null;		//通知栏用
		private PendingIntent messagePendingIntent = null;
		/**
		 * A fixed id, so a later notify with the same id replaces this notification instead of
		 * adding a second one.
		 */
		private int messageNotificationID = 1210;
		private Notification messageNotification = null;
		private NotificationManager messageNotificatioManager = null;
		
		public getVersionAsyncTask(Context context) {
			this.context = context;
			//初始化通知栏
			messageNotificatioManager = (NotificationManager) 
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			messageNotification = new Notification();
			messageNotification.icon = R.drawable.ic_launcher;
			messageNotification.tickerText = "江汉商报";
			messageNotification.defaults = Notification.DEFAULT_ALL;
			// Auto-cancel removes the notification once it is tapped; DEFAULT_ALL uses the
			// system's default sound, vibration and lights.
			messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			HashMap<String, Object> hashMap = httpCon.get_Version();
			return hashMap;
		}
		
		@Override
		protected void onPostExecute(final HashMap<String, Object> result) {
			try {
				if (result != null && !result.isEmpty()) {
					// For example, if the text from the fifth character on is "2.7" and the
					// resource is "2.6", then 2.7 > 2.6 and a notification is posted; equal or
					// lower versions do nothing. A missing key, a value under four characters or a
					// non-numeric remainder throws and is caught below, so no notification
					// appears.
					String versionString = result.get("Version").toString().substring(4);
					double versionStringDou = Double.parseDouble(versionString);
					double versionFromRes = Double.parseDouble(context.getResources().getString(R.string.version));
					if (versionStringDou > versionFromRes) {
						//进行通知栏通知
						Uri uri = Uri.parse(result.get("apkUrl").toString());
						messageIntent = new Intent("android.intent.action.VIEW",uri);
						//获取系统自带的浏览器，没有时交给任何能打开链接的应用
						messageIntent.setClassName("com.android.browser", 
								"com.android.browser.BrowserActivity");
						// Without clearing the explicit component, a tap on a device lacking that
						// browser package would find no activity to start.
						if (messageIntent.resolveActivityInfo(context.getPackageManager(), 0) == null)
							messageIntent.setComponent(null);
						
						messagePendingIntent = PendingIntent.getActivity(context, 0,
								messageIntent, 0);
						messageNotification.setLatestEventInfo(context, "升级通知", 
								"江汉商报发现新版本，请点击升级。",
								messagePendingIntent);
						messageNotificatioManager.notify(messageNotificationID, 
								messageNotification);
					}
				}
			} catch (Exception e) {	
				e.printStackTrace();
			}
		}
		
	}

}
