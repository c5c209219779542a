/*
 * Deletes each file directly inside the myImage folder on external storage in the background.
 * Meanwhile, a non-cancelable horizontal progress dialog, shown from the constructor, counts the
 * deletions. The dialog's one button stops the loop through the shared isRunning flag, and
 * onPostExecute relabels that button according to the returned status.
 */
package android.wuqi.jianghannews;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

public class DeleteMapTempFile extends AsyncTask<Void, Integer, String> {

	private ProgressDialog pd = null;
	private Context mContext;
	/**
	 * Cleared by the dialog button and checked before each deletion. It is also checked in
	 * onPostExecute, which then leaves the already-cancelled dialog untouched.
	 */
	private boolean isRunning = true;

	public DeleteMapTempFile(Context context) {
		this.mContext = context;
		pd = new ProgressDialog(mContext);
		pd.setTitle("清空图片缓存文件");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setButton(ProgressDialog.BUTTON_POSITIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isRunning = false;
						dialog.cancel();
					}
				});
		pd.show();
	}

	@Override
	protected void onPostExecute(String result) {
		if (!isRunning) {
			return;
		}
		if (pd != null && pd.isShowing()) {
			if (result.equals("noFile")) {
				pd.setTitle("当前无需清空");
				pd.getButton(DialogInterface.BUTTON_POSITIVE).setText("确定");

			} else if (result.equals("finish")) {
				pd.getButton(DialogInterface.BUTTON_POSITIVE).setText("完成");
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Ignores the published 0 and adds one per call. Progress is published once per file
		// whether or not delete succeeded, so a full run ends at the maximum.
		pd.setProgress(pd.getProgress() + 1);
	}

	@Override
	protected String doInBackground(Void... arg0) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/myImage/");
		// A missing folder or a non-directory still returns "finish"; only a directory whose
		// listing is null or empty yields "noFile".
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				return "noFile";
			}
			pd.setMax(childFile.length);
			for (File f : childFile) {
				if (!isRunning) {
					break;
				}
				f.delete();
				publishProgress(0);
			}
		}

		return "finish";
	}

}
