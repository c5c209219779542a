/*
 * Route search screen: the button checks that both the departure and destination fields are
 * filled, shows the progress bar and runs MyAsyncTask, which calls getLines off the main thread
 * with the two texts. The result returns on the main thread, hides the progress bar and, unless it
 * is null, fills the list through MySimpleSadapter with one row per map. getLines is the one point
 * a subclass overrides to query another route endpoint with the same screen.
 */
package android.wuqi.jianghannews.classified;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.wuqi.jianghannews.AllActivity;
import android.wuqi.jianghannews.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类信息(货车)：按出发地和目的地查询线路
 */
public class Classified_HuoChe extends AllActivity implements View.OnClickListener {
	private EditText huoche1, huoche2;
	private Button huocheBtn;
	private ProgressBar huochePB;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classified_huoche);
		huoche1 = (EditText) findViewById(R.id.huoche1);
		huoche2 = (EditText) findViewById(R.id.huoche2);
		huocheBtn = (Button) findViewById(R.id.huocheBtn);
		huochePB = (ProgressBar) findViewById(R.id.huochePB);
		listView = (ListView) findViewById(R.id.listView);
		huocheBtn.setOnClickListener(this);
	}

	/**
	 * 查询线路，客运界面覆盖此方法
	 */
	protected ArrayList<HashMap<String, Object>> getLines(String chufa, String daoda) {
		return httpCon.get_fl_huoche(chufa, daoda);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huocheBtn:
			// Departure is checked first, so with both fields empty only the departure prompt
			// shows and no request is made.
			if (huoche1.getText().length() == 0) {
				Toast.makeText(this, "请填写出发地", Toast.LENGTH_SHORT).show();
			} else if (huoche2.getText().length() == 0) {
				Toast.makeText(this, "请填写目的地", Toast.LENGTH_SHORT).show();
			} else {
				huochePB.setVisibility(View.VISIBLE);
				new MyAsyncTask().execute(huoche1.getText().toString(), huoche2.getText().toString());
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键交给外层的标签页处理
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyAsyncTask extends AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(String... params) {
			return getLines(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			huochePB.setVisibility(View.GONE);
			// null means HTTPCon failed (a non-200 status, a network error or a parse error), and
			// the list from a previous search stays as it was.
			if (result == null) {
				Toast.makeText(Classified_HuoChe.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty list still replaces the adapter after the toast, which clears the rows of a
			// previous search.
			if (result.isEmpty()) {
				Toast.makeText(Classified_HuoChe.this, "当前无内容...", Toast.LENGTH_SHORT).show();
			}
			listView.setAdapter(new MySimpleSadapter(Classified_HuoChe.this, result));
		}
	}

	public class MySimpleSadapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, Object>> listViewData;

		public MySimpleSadapter(Context context, ArrayList<HashMap<String, Object>> listViewData) {
			this.context = context;
			this.listViewData = listViewData;
		}

		@Override
		public int getCount() {
			return listViewData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = View.inflate(context, R.layout.itemsview_classified_huoche, null);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);
			TextView text3 = (TextView) view.findViewById(R.id.text3);
			// Each map needs the keys biaoti, shijian and tel; HTTPCon turns the server's JSON
			// field names into these keys.
			text1.setText(listViewData.get(position).get("biaoti").toString());
			text2.setText("发车时间：" + listViewData.get(position).get("shijian").toString());
			text3.setText("联系电话：" + listViewData.get(position).get("tel").toString());
			return view;
		}
	}
}
