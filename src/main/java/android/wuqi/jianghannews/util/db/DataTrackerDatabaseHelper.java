/*
 * Opens or creates the app's SQLite database file and, on first creation, builds the single news
 * table named in DataTrackerDatabase.
 */
package android.wuqi.jianghannews.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataTrackerDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "user_data_tracker.db";
	private static final int DATABASE_VERSION = 1;

	public DataTrackerDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Called only when the database file does not exist yet; _ID becomes an auto-incrementing
	 * integer key and the four news fields are stored as text.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建一个表
		String CREATE_DATA_TABLE_MYTABLE = "CREATE TABLE "
				+ DataTrackerDatabase.userData.DATA_TABLE_MYTABLE + " ("
				+ DataTrackerDatabase.userData._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ DataTrackerDatabase.userData.NEWS_ID + " TEXT,"
				+ DataTrackerDatabase.userData.NEWS_TITLE + " TEXT,"
				+ DataTrackerDatabase.userData.NEWS_LITPIC + " TEXT,"
				+ DataTrackerDatabase.userData.NEWS_DES + " TEXT"
				+ ");";
		db.execSQL(CREATE_DATA_TABLE_MYTABLE);
	}

	/**
	 * Raising DATABASE_VERSION calls this with both numbers, and as written it leaves the existing
	 * table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
