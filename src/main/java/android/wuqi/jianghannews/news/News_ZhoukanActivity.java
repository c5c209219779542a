/*
 * Shows a screen of ten buttons in top, middle and bottom rows, each opening News_Other with a
 * different fixed "id" string extra. onCreate inflates the layout, looks up every button and
 * registers the activity itself as their shared listener, so every click goes through onClick.
 * onKeyDown consumes the back key.
 */
package android.wuqi.jianghannews.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.wuqi.jianghannews.AllActivity;
import android.wuqi.jianghannews.R;

public class News_ZhoukanActivity extends AllActivity implements
		View.OnClickListener {
	//最上面的三个按钮
	private Button top1;
	private Button top2;
	private Button top3;
	//中间的三个按钮
	private Button middle1;
	private Button middle2;
	private Button middle3;
	//最下面的4个按钮
	private Button bottom1;
	private Button bottom2;
	private Button bottom3;
	private Button bottom4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_zhoukan);
		top1 = (Button) findViewById(R.id.top1);
		top2 = (Button) findViewById(R.id.top2);
		top3 = (Button) findViewById(R.id.top3);
		middle1 = (Button) findViewById(R.id.middle1);
		middle2 = (Button) findViewById(R.id.middle2);
		middle3 = (Button) findViewById(R.id.middle3);
		bottom1 = (Button) findViewById(R.id.bottom1);
		bottom2 = (Button) findViewById(R.id.bottom2);
		bottom3 = (Button) findViewById(R.id.bottom3);
		bottom4 = (Button) findViewById(R.id.bottom4);
		top1.setOnClickListener(this);
		top2.setOnClickListener(this);
		top3.setOnClickListener(this);
		middle1.setOnClickListener(this);
		middle2.setOnClickListener(this);
		middle3.setOnClickListener(this);
		bottom1.setOnClickListener(this);
		bottom2.setOnClickListener(this);
		bottom3.setOnClickListener(this);
		bottom4.setOnClickListener(this);
	}

	/**
	 * Builds one explicit intent to News_Other, then the switch picks the id string from the
	 * clicked view's resource id; for example top2 sends "102". A view id not listed falls to
	 * default and starts News_Other with no "id" extra, though only the ten buttons are registered
	 * here.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();

		intent.setClass(this, News_Other.class);
		//给每个按钮匹配不同的类型的id值
		switch (v.getId()) {
		case R.id.top1:
			intent.putExtra("id", "96");
			break;
		case R.id.top2:
			intent.putExtra("id", "102");
			break;
		case R.id.top3:
			intent.putExtra("id", "99");
			break;
		case R.id.middle1:
			intent.putExtra("id", "97");
			break;
		case R.id.middle2:
			intent.putExtra("id", "101");
			break;
		case R.id.middle3:
			intent.putExtra("id", "100");
			break;
		case R.id.bottom1:
			intent.putExtra("id", "95");
			break;
		case R.id.bottom2:
			intent.putExtra("id", "98");
			break;
		case R.id.bottom3:
			intent.putExtra("id", "103");
			break;
		case R.id.bottom4:
			intent.putExtra("id", "120");
			break;
		default:

			break;
		}
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, so the default back handling, which would
		// finish this activity, does not run; every other key goes to the parent class.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {// 返回键

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

}
