/*
 * Shows a two-page, wrap-around swipe gallery of buttons and turns each button press into a launch
 * of MainActivity carrying two integer extras, "one" and "two". onCreate builds a FlingGallery
 * whose adapter inflates one layout for position 0 and another for any other position, and every
 * button it wires reports to this activity's onClick. Touches reach the gallery through
 * onTouchEvent, and the back key asks for confirmation before finishing.
 */
package android.wuqi.jianghannews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.wuqi.jianghannews.util.flinggallery.FlingGallery;
import android.wuqi.jianghannews.util.flinggallery.OnGalleryChangeListener;

public class ActionBar_Activity extends Activity implements View.OnClickListener{
	private FlingGallery flingGallery = null;
	private RelativeLayout rel = null;
	private RelativeLayout view1 = null;
	private RelativeLayout view2 = null;
	/**
	 * Only the array's length is used here: it gives the gallery two positions, and the overridden
	 * getView never shows these labels.
	 */
	private final String[] mLabelArray = { "View1", "View2" };
	private Button btn1 = null;
	private Button btn2 = null;
	private Button btn3 = null;
	private Button btn4 = null;
	private Button btn5 = null;
	private Button btn6 = null;
	private Button btn7 = null;
	private Button btn8 = null;
	private Button btn9 = null;
	private Button btn10 = null;
	private Button btn11 = null;
	private Button btn12 = null;
	private Button btn13 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.action_bar);
		rel = (RelativeLayout)findViewById(R.id.rel);
		flingGallery = new FlingGallery(this);
		flingGallery.setPaddingWidth(2); //设置滑动之间的间隔宽度
		flingGallery.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_list_item_1, mLabelArray) {
			// Builds a fresh page on every call and ignores convertView, overwriting the matching
			// view and button fields. Those fields therefore always point at the most recently
			// built page.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				/** 如果效果不对 便要试过用convertView来做了 */
				if (position==0) {
					view1 = (RelativeLayout)View.inflate(getApplicationContext(), R.layout.action_bar1, null);
					
					btn1 = (Button)view1.findViewById(R.id.btn1);
					btn2 = (Button)view1.findViewById(R.id.btn2);
					btn3 = (Button)view1.findViewById(R.id.btn3);
					btn4 = (Button)view1.findViewById(R.id.btn4);
					btn5 = (Button)view1.findViewById(R.id.btn5);
					btn6 = (Button)view1.findViewById(R.id.btn6);
					btn7 = (Button)view1.findViewById(R.id.btn7);
					
					// Every button on both pages shares the activity's single onClick, which tells
					// them apart by view id.
					btn1.setOnClickListener(ActionBar_Activity.this);
					btn2.setOnClickListener(ActionBar_Activity.this);
					btn3.setOnClickListener(ActionBar_Activity.this);
					btn4.setOnClickListener(ActionBar_Activity.this);
					btn5.setOnClickListener(ActionBar_Activity.this);
					btn6.setOnClickListener(ActionBar_Activity.this);
					btn7.setOnClickListener(ActionBar_Activity.this);
					
					
					return view1;
				} else {
					// Any position other than 0 gets the second page, so with two labels position
					// 1 shows btn8 to btn13.
					view2 = (RelativeLayout)View.inflate(getApplicationContext(), R.layout.action_bar2, null);
					
					btn8 = (Button)view2.findViewById(R.id.btn8);
					btn9 = (Button)view2.findViewById(R.id.btn9);
					btn10 = (Button)view2.findViewById(R.id.btn10);
					btn11 = (Button)view2.findViewById(R.id.btn11);
					btn12 = (Button)view2.findViewById(R.id.btn12);
					btn13 = (Button)view2.findViewById(R.id.btn13);
					
					btn8.setOnClickListener(ActionBar_Activity.this);
					btn9.setOnClickListener(ActionBar_Activity.this);
					btn10.setOnClickListener(ActionBar_Activity.this);
					btn11.setOnClickListener(ActionBar_Activity.this);
					btn12.setOnClickListener(ActionBar_Activity.this);
					btn13.setOnClickListener(ActionBar_Activity.this);
					
					
					return view2;
				}
				
			}
		});

		// With wrap-around on, swiping past the second page returns to the first, and back again.
		flingGallery.setIsGalleryCircular(true);

		flingGallery.addGalleryChangeListener(new OnGalleryChangeListener() {
			@Override
			public void onGalleryChange(int currentItem) {
				// Only logs the new page index; no other state follows the page change.
				System.out.println(currentItem);
			}

		});
		
		// The gallery is created in code, so it appears only once it is added to the rel container
		// from the layout.
		rel.addView(flingGallery);
	}
	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		// Every handled button opens MainActivity with the same two keys and only the values
		// differ. For example, btn4 sends one=1 and two=2. btn1 and btn13 both send 0,0, and btn9
		// and btn12 both send 0,4, so each pair passes identical extras.
		Intent intent = new Intent();
		intent.setClass(ActionBar_Activity.this, MainActivity.class);
		switch (v.getId())
		{
		case R.id.btn1:
			intent.putExtra("one", 0);
			intent.putExtra("two", 0);
			startActivity(intent);
			break;
		case R.id.btn3:
			intent.putExtra("one", 1);
			intent.putExtra("two", 1);
			startActivity(intent);
			break;
		case R.id.btn5:
			intent.putExtra("one", 2);
			intent.putExtra("two", 2);
			startActivity(intent);
			break;
		case R.id.btn2:
			intent.putExtra("one", 1);
			intent.putExtra("two", 0);
			startActivity(intent);
			break;
		case R.id.btn4:
			intent.putExtra("one", 1);
			intent.putExtra("two", 2);
			startActivity(intent);
			break;
		case R.id.btn6:
			intent.putExtra("one", 2);
			intent.putExtra("two", 3);
			startActivity(intent);
			break;
		case R.id.btn7:
			intent.putExtra("one", 3);
			intent.putExtra("two", 1);
			startActivity(intent);
			break;
			
		case R.id.btn8:
			intent.putExtra("one", 2);
			intent.putExtra("two", 1);
			startActivity(intent);
			break;
		case R.id.btn10:
			intent.putExtra("one", 2);
			intent.putExtra("two", 0);
			startActivity(intent);
			break;
		case R.id.btn12:
			intent.putExtra("one", 0);
			intent.putExtra("two", 4);
			startActivity(intent);
			break;
			
		case R.id.btn9:
			intent.putExtra("one", 0);
			intent.putExtra("two", 4);
			startActivity(intent);
			break;
		case R.id.btn11:
			intent.putExtra("one", 1);
			intent.putExtra("two", 3);
			startActivity(intent);
			break;
		case R.id.btn13:
			intent.putExtra("one", 0);
			intent.putExtra("two", 0);
			startActivity(intent);
			break;
		// An id not listed here starts nothing.
		default:
			break;
		}
	}
	
	/**
	 * The activity receives only touches its child views leave unconsumed. These are handed to the
	 * gallery so it can track swipes, and the method returns false until the gallery exists.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/*FlingGallery自己重写 捕捉onTouchEvent事件*/
		return flingGallery == null ? false: flingGallery.onGalleryTouchEvent(event);
	}
    
	/*监听回退键*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Returning true after showing the dialog consumes the back press, so the activity stays
		// open unless the positive button calls finish. The negative button has no listener and
		// only dismisses the dialog.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("确定要退出系统吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			flag=true;
		}
		else{
			// Other keys keep their default handling.
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
}
