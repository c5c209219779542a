/*
 * Shared base for the app's screens: each gets an HTTPCon for server calls and, from onCreate, a
 * writable database; onDestroy closes whatever cursor is left in mCursor, then the database,
 * before the platform teardown.
 */
package android.wuqi.jianghannews;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.wuqi.jianghannews.util.db.DataTrackerDatabaseHelper;
import android.wuqi.jianghannews.util.http.HTTPCon;

/**
 * 大部分界面的父类：网络连接类与收藏数据库
 */
public class AllActivity extends Activity {
	protected HTTPCon httpCon = new HTTPCon();
	protected SQLiteDatabase mDB;
	protected Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDB = new DataTrackerDatabaseHelper(this).getWritableDatabase();
	}

	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}
		if (mDB != null) {
			mDB.close();
		}
		super.onDestroy();
	}
}
