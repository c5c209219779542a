/*
 * Holds the table and column names DataTrackerDatabaseHelper uses for saved news items; private
 * constructors keep both classes from being instantiated, and userData inherits the _ID column
 * name from BaseColumns.
 */
package android.wuqi.jianghannews.util.db;

import android.provider.BaseColumns;

// 数据库，对应到数据库中表的名字，以及要给表中添加的字段
public final class DataTrackerDatabase {
	private DataTrackerDatabase() {
	}

	public static final class userData implements BaseColumns {
		private userData() {
		}

		// 表名
		public static final String DATA_TABLE_MYTABLE = "table_data_mytable";

		// 新闻的ID
		public static final String NEWS_ID = "news_id";
		// 新闻的标题
		public static final String NEWS_TITLE = "news_title";
		// 新闻的缩略图
		public static final String NEWS_LITPIC = "news_litpic";
		// 新闻的描述
		public static final String NEWS_DES = "news_des";
	}
}
