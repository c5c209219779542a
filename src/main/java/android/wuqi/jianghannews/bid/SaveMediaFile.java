package android.wuqi.jianghannews.bid;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds timestamped output files in a "JiangHanNewsApp" folder under the public Pictures
 * directory.
 */
public class SaveMediaFile{

	 public static final int MEDIA_TYPE_IMAGE = 1;
	 public static final int MEDIA_TYPE_VIDEO = 2;
	
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;	//照相
	public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;	//录像
	public static final int CAPTURE_AUDIO_ACTIVITY_REQUEST_CODE = 300;	//录音

	/** Create a file Uri for saving an image or video; null if there is no file to save to */
	public static Uri getOutputMediaFileUri(int type){
	      // Returns null when external storage is not mounted, the folder cannot be made or the type is unknown.
	      File mediaFile = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)
	    		  ? getOutputMediaFile(type) : null;
	      return mediaFile != null ? Uri.fromFile(mediaFile) : null;
	}
	
	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type){

	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	    		Environment.DIRECTORY_PICTURES), "JiangHanNewsApp");

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        // If the folder cannot be created, no file is returned.
	        if (! mediaStorageDir.mkdirs()){
	            Log.d("JiangHanNewsApp", "failed to create directory");
	            return null;
	        }
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // Names look like "IMG_yyyyMMdd_HHmmss.jpg" with one-second resolution. Two calls within
	    // the same second give the same path.
	    File mediaFile = null;
	    if (type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        		"IMG_"+ timeStamp + ".jpg");
	    } else if(type == MEDIA_TYPE_VIDEO) {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "VID_"+ timeStamp + ".mp4");
	    } else {
	        // Any type other than image or video gives null.
	        return null;
	    }

	    return mediaFile;
	}
}
