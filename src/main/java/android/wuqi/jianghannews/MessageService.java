/*
 * Runs as a started-only service (onBind returns null) that shows push notifications on a
 * schedule. onCreate prepares one shared Notification, a Handler and a Timer whose first run is
 * the next of 9, 15 or 21 o'clock, repeating every six hours. Each timer tick posts message 1 to
 * the Handler, which starts MyAsyncTask; that task fetches push data through HTTPCon and, when the
 * result is non-empty, posts a notification that opens NewsDetail_Jsoup with the item's extras.
 * The notification ID grows with each post, so earlier notifications stay visible, and onDestroy
 * cancels the timer.
 */
package android.wuqi.jianghannews;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.wuqi.jianghannews.news.NewsDetail_Jsoup;
import android.wuqi.jianghannews.util.http.HTTPCon;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 一个消息服务的类
 */
public class MessageService extends Service {
	private MessageThread messageThread = null;		//消息线程
	private Intent messageIntent = null;					//消息启动Intent，当打开应用的时候需要回传的数据
	private PendingIntent messagePendingIntent = null;	//消息启动Intent
	/**
	 * Starts at 1000 and serves as both the notification ID and the PendingIntent requestCode, and
	 * it is increased after every post.
	 */
	private int messageNotificationID = 1000;					//消息ID
	/**
	 * One instance is reused for every post, and setLatestEventInfo replaces its text and intent
	 * each time.
	 */
	private Notification messageNotification = null;			//消息对象
	private NotificationManager messageNotificatioManager = null;	//状态栏消息管理
	private HTTPCon httpCon = null;			//网络连接类
	private Timer timer = null;				//定时启动服务。

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		messageNotificatioManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.ic_launcher;
		messageNotification.tickerText = "新消息";
		messageNotification.defaults = Notification.DEFAULT_ALL;
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;	//一旦点击，则消息在消息栏中消失

		httpCon = new HTTPCon();

		// msg.what 为标示不同的信息。
		final Handler handler = new Handler() {  
			@Override  
			public void handleMessage(Message msg) {  
				// Only what == 1, sent by the timer task, is handled; other codes are ignored.
				switch (msg.what) {  
				case 1:    //定时器触发，读取推送消息。
					MyAsyncTask mTask = new MyAsyncTask();
					mTask.execute();
					break;  
				default:  
					break;  			
				}  
				super.handleMessage(msg);  			
			}  		
		};  

		//全局定时器，6小时一次。
		timer = new Timer("myTimer");
		
		// The deprecated setters keep the current minutes and seconds, so at 10:30:12 the 9:30:12
		// candidate has passed and the timer starts at 15:30:12; after 21 o'clock, setDate rolls
		// over to 9 o'clock the next day, including across month ends.
		Date d= new Date();
		// 定时器开启时间：9点、15点或21点中下一个未过去的时间
		d.setHours(9);
		if (d.before(new Date())) {
			d.setHours(15);
			if (d.before(new Date())) {
				d.setHours(21);
				if (d.before(new Date())) {
					d.setDate(d.getDate() + 1);
					d.setHours(9);
				}
			}
		}
		// Repeats every six hours with fixed delay from the first run, so after 21 o'clock the
		// next tick falls near 3 o'clock and the cycle continues 9, 15, 21.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message m = new Message();
				m.what = 1;
				// The Timer runs on its own thread, so the tick is handed to the Handler, and the
				// AsyncTask is created and executed there instead.
				handler.sendMessage(m);
			}
		}, d, 6*60*60*1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if(timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/*
	 * 返回固定的测试消息。
	 */
	public String getServerMessage() {
		return "YES!";
	}


	private class MessageThread extends Thread {
		// 当前服务标志
		public boolean isRunning = true;

		public void run() {
			while(isRunning) {
				try {
					Thread.sleep(5 * 1000);
					//得到服务器的消息
					String serverMessage = getServerMessage();
					if(serverMessage != null && !("".equals(serverMessage))) {
						messageNotification.setLatestEventInfo(MessageService.this,
								"新消息","您中奖了，1个亿!" + serverMessage,
								messagePendingIntent);
						//发送服务
						messageNotificatioManager.notify(messageNotificationID, messageNotification);
						//消息ID发生改变
						messageNotificationID ++;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/*
	 *  定时执行的新消息读取
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, HashMap<String, Object>> {

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			// Runs on the worker thread and may return null or an empty map, both of which skip
			// the notification.
			HashMap<String, Object> hashMap = httpCon.get_Tuisong();
			return hashMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			//判空
			if(result != null && !result.isEmpty()) {
				//设置默认的打开activity,这里可以改，默认直接打开新闻详细信息。
				messageIntent = new Intent(MessageService.this, NewsDetail_Jsoup.class);
				// The keys "id", "litpic", "des" and "title" must all be present, or toString
				// throws in onPostExecute.
				messageIntent.putExtra("id", result.get("id").toString());
				messageIntent.putExtra("litpic", result.get("litpic").toString());
				messageIntent.putExtra("des", result.get("des").toString());
				// 每条消息使用不同的requestCode，避免复用旧的PendingIntent及其附加数据
				messagePendingIntent = PendingIntent.getActivity(MessageService.this, messageNotificationID, messageIntent, 0);

				// The title fills the notification text, and tapping it opens NewsDetail_Jsoup
				// through messagePendingIntent.
				messageNotification.setLatestEventInfo(MessageService.this,
						"新消息",result.get("title").toString(),
						messagePendingIntent);
				//发送服务
				messageNotificatioManager.notify(messageNotificationID, messageNotification);
				//消息ID发生改变
				messageNotificationID ++;
			}
		}
	}
}
