/*
 * Collects a news tip (name, title, phone, content) with an optional photo from the gallery or the
 * camera, and submits it off the UI thread. onActivityResult stores the chosen photo's file path
 * in picturePath. The submit button checks the four fields, shows a progress dialog and starts
 * MyAsyncTask, which reads the file, Base64-encodes it and hands everything to
 * httpCon.set_BaoLiao. A reply of "1" shows a success panel for three seconds and clears the form;
 * anything else shows a toast.
 */
package android.wuqi.jianghannews.bid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.wuqi.jianghannews.AllActivity;
import android.wuqi.jianghannews.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class BaoLiaoActivity extends AllActivity implements View.OnClickListener{
	private EditText baoliao_name,baoliao_title,baoliao_tel,baoliao_content;
	private Button baoliao_btn_photosearch,baoliao_btn_submit;
	private TextView baoliao_photo;
	private ScrollView succeedScr;
	private ProgressDialog dialog = null;
	/**
	 * Set only when a photo with a non-empty path is chosen; null means the tip is sent without a
	 * photo.
	 */
	private String picturePath = null;//图片路径字符串
	/**
	 * Camera output target, set just before the camera starts and read back for request 102;
	 * onSaveInstanceState keeps it across recreation.
	 */
	private Uri                myUri = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_baoliao);
		// 相机在前台时本界面可能被重建，拍照的目标Uri从保存的状态里取回
		if (savedInstanceState != null)
			myUri = savedInstanceState.getParcelable("myUri");
		
		baoliao_name = (EditText) this.findViewById(R.id.baoliao_name);
		baoliao_title = (EditText) this.findViewById(R.id.baoliao_title);
		baoliao_tel = (EditText) this.findViewById(R.id.baoliao_tel);
		
		baoliao_photo = (TextView) this.findViewById(R.id.baoliao_photo);
		baoliao_content = (EditText) this.findViewById(R.id.baoliao_content);
		
		baoliao_btn_photosearch = (Button) this.findViewById(R.id.baoliao_btn_photosearch);
		baoliao_btn_submit = (Button) this.findViewById(R.id.baoliao_btn_submit);
		
		baoliao_btn_photosearch.setOnClickListener(this);
		baoliao_btn_submit.setOnClickListener(this);
		succeedScr = (ScrollView) this.findViewById(R.id.succeedScr);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("myUri", myUri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baoliao_btn_photosearch:
		{
			AlertDialog.Builder bImage1 = new AlertDialog.Builder(this);
			bImage1.setTitle("请选择");
			// Item order fixes the request code: index 0 opens the gallery with 101, index 1 opens
			// the camera with 102, and onActivityResult branches on those codes.
			final String [] str = {"选择相册照片","拍照获取照片"};
			bImage1.setItems(str, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					switch(arg1)
					{
					
						case 0:{
							
							Intent intent = new Intent();  
							intent.setType("image/jpeg"); //选择图片
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setAction(Intent.ACTION_GET_CONTENT);  
							startActivityForResult(intent, 101);
						
						}
						break;
						case 1:{
							
							Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
							// This may be null when external storage is not mounted or the folder
							// cannot be made; the camera still starts, and the 102 branch then
							// leaves the photo unset.
							myUri = SaveMediaFile.getOutputMediaFileUri(SaveMediaFile.MEDIA_TYPE_IMAGE);// create a file to save the image
					        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, myUri);  // set the image file name
					        startActivityForResult(getImageByCamera, 102);
						}
						break;
					}
				}
			});
			bImage1.show();
		}
			break;
		case R.id.baoliao_btn_submit:
			// All four fields are required, but only the first empty one is named, in the order
			// name, title, phone, content; with the name filled and title and phone empty, the
			// toast asks for the title.
			if(baoliao_name.getText().length()==0
			|| baoliao_title.getText().length()==0
			|| baoliao_tel.getText().length()==0
			|| baoliao_content.getText().length()==0)
			{
				if(baoliao_name.getText().length()==0)
					Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
				else
					if(baoliao_title.getText().length()==0)
						Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
					else
						if(baoliao_tel.getText().length()==0)
							Toast.makeText(this, "请填写联系方式", Toast.LENGTH_SHORT).show();
						else
							if(baoliao_content.getText().length()==0)
								Toast.makeText(this, "请填写内容", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Kept in a field so onPostExecute can dismiss it when the task ends.
				dialog = new ProgressDialog(this);
				dialog.setMessage("请等候...");
				dialog.show();
				new MyAsyncTask().execute();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 101)// 选择相册照片
			{
				Uri uri = data.getData();		
				System.out.println("myUri == " + uri);
				
				if(uri != null)
				{
					ContentResolver cr = this.getContentResolver();
					Cursor      cursor = cr.query(uri, null, null, null, null);
					
					// The DATA column supplies the file path and TITLE the label shown. An empty
					// cursor, or one without a DATA column, leaves any earlier selection in place.
					if(cursor != null && cursor.getCount() != 0) 
					{ 
						cursor.moveToFirst(); 
						int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						int titleColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
						// This local shadows the field; the field changes only after the non-empty
						// check below, so a failed lookup keeps the earlier photo.
						String   picturePath = dataColumn < 0 ? null : cursor.getString(dataColumn);
						String  pictureName = titleColumn < 0 ? null : cursor.getString(titleColumn);

						if(picturePath != null && !picturePath.equals(""))
						{
							this.picturePath = picturePath;
							System.out.println("myPicturePath == " + this.picturePath);
							baoliao_photo.setText(pictureName);
						}
					} 
					if(cursor != null)
						cursor.close();
				}
			}
			else if (requestCode == 102)// 拍摄照片
			{
				System.out.println("myUri = " + myUri);
				Uri uri = myUri;
				// Without a file to save to (see SaveMediaFile) there is no photo to use.
				String picturePath = uri == null ? "" : uri.toString().substring(7);
				String pictureName = picturePath.substring(picturePath.lastIndexOf("/") + 1);

				if(picturePath != null && !picturePath.equals(""))
				{
					this.picturePath = picturePath;
					System.out.println("myPicturePath = " + this.picturePath);
					baoliao_photo.setText(pictureName);
				}
			}
		}
		// Every result, including cancelled ones, is still passed to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * Returns the server reply as a string, or null when the selected photo could not be read.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Without a selected photo the same call is made with null in place of the encoded
			// image.
			if(picturePath != null)
			{
			byte[] picture = FilePath2Bytes(picturePath);
			// An unreadable photo sends nothing; onPostExecute then shows the photo message.
			if(picture == null)
				return null;
			return httpCon.set_BaoLiao(baoliao_name.getText().toString(), 
					baoliao_tel.getText().toString(), 
					baoliao_title.getText().toString(), 
					baoliao_content.getText().toString(),
					Base64.encodeToString(picture, Base64.DEFAULT));
			}
			else
			{
				return httpCon.set_BaoLiao(baoliao_name.getText().toString(), 
						baoliao_tel.getText().toString(), 
						baoliao_title.getText().toString(), 
						baoliao_content.getText().toString()
						,null
						);
			}
		}
		
		@Override
		protected void onPostExecute(String result){
			// The progress dialog is closed on every outcome before the reply is checked.
			dialog.dismiss();
			if(result!=null)
				System.out.println(result);
			// Only the exact reply "1" counts as success; a null from an unreadable photo and any
			// other reply both fall to the toast below.
			if(result != null && result.equals("1"))
			{
				succeedScr.setVisibility(View.VISIBLE);
				// The Handler is created here on the UI thread, so the panel is hidden there again
				// 3000 ms later.
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						succeedScr.setVisibility(View.INVISIBLE);
					}
					
				}, 3000);
				baoliao_name.setText("");
				baoliao_title.setText("");
				baoliao_tel.setText("");
				baoliao_photo.setText("");
				baoliao_content.setText("");
				// Cleared so the next submit sends no photo unless a new one is picked.
				picturePath = null;
			}
			else
				Toast.makeText(BaoLiaoActivity.this, "图片没选择或者图片尺寸过大:" + "null", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Reads the whole file into memory in 1024-byte chunks until read returns -1; a 2500-byte file
	 * takes reads of 1024, 1024 and 452. A null or empty path, or any exception such as a missing
	 * file, returns null.
	 */
	private byte[] FilePath2Bytes(String filePath)//转成二进制数组Byte
	{
		byte[] mybyte = null;
		if(filePath != null && !filePath.equals(""))
		{
			try
			{
				FileInputStream input = new FileInputStream(filePath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				byte[] buffer = new byte[1024]; 
				int size = 0;
				
				while((size = input.read(buffer)) >= 0)
				{
					baos.write(buffer, 0, size);
				}
				
				input.close();
				
				mybyte = baos.toByteArray();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return mybyte;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("提示");
			b.setMessage("确定要退出系统吗？");
			b.setPositiveButton("确定",new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
				
			});
			// A null listener makes cancel only dismiss the dialog.
			b.setNegativeButton("取消", null);
			b.show();
			// Returning true consumes the back press, so the activity closes only through the
			// confirm button.
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
}
