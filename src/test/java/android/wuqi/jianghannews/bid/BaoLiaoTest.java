/*
 * Drives the report form through Robolectric by filling its four fields, clicking submit, and
 * checking the toast, the photo label and the row the server stored. Photos come in through the
 * photo button's dialog: item 0 starts the gallery pick and item 1 the camera. Each result is fed
 * back with receiveResult on the Intent the form itself started. MediaScanner is registered under
 * MediaStore.AUTHORITY before the form is built, so the form's media queries and scanner call
 * reach it. The camera tests first mark external storage mounted, and the camera's file then
 * appears in the JiangHanNewsApp folder under the public Pictures directory.
 */
package android.wuqi.jianghannews.bid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.wuqi.jianghannews.AppTest;
import android.wuqi.jianghannews.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BaoLiaoTest extends AppTest {

	/**
	 * Sets all four fields on every call, so a later call overwrites what an earlier one entered;
	 * pass "" to leave a field empty.
	 */
	private static void fill(BaoLiaoActivity form, String name, String title, String tel, String content) {
		((EditText) form.findViewById(R.id.baoliao_name)).setText(name);
		((EditText) form.findViewById(R.id.baoliao_title)).setText(title);
		((EditText) form.findViewById(R.id.baoliao_tel)).setText(tel);
		((EditText) form.findViewById(R.id.baoliao_content)).setText(content);
	}

	@Test
	public void theFirstEmptyFieldIsNamed() {
		BaoLiaoActivity form = Robolectric.buildActivity(BaoLiaoActivity.class).setup().get();
		fill(form, "张三", "", "", "内容");
		// With both title and contact empty, the toast names only the title. After the title is
		// filled, the same click names the contact field, so the first empty field in form order
		// is the one reported.
		form.findViewById(R.id.baoliao_btn_submit).performClick();
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		fill(form, "张三", "标题", "", "内容");
		form.findViewById(R.id.baoliao_btn_submit).performClick();
		assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The device's media provider: its scanner hands the camera a content Uri for the app's file
	 * Uri; a picture picked from content://media/picked/… has a path that is not there, and one
	 * from content://media/document/… only a display name, as a document provider gives.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Ignores method, arg and extras and always answers with item 1 of the external images as
		 * EXTRA_STREAM, so every scan the form asks for resolves to the same content Uri.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Document Uris get a cursor holding only _display_name, so a caller looking for the
			// DATA column finds no file path.
			if (uri.getPath().startsWith("/document/")) {
				MatrixCursor cursor = new MatrixCursor(new String[] { "_display_name" });
				cursor.addRow(new Object[] { "a.jpg" });
				return cursor;
			}
			// The DATA/TITLE row is built for every Uri but returned only for /picked/ paths; any
			// other Uri, such as the scanned images Uri, gets null.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE });
			cursor.addRow(new Object[] { "/missing/b.jpg", "b" });
			return uri.getPath().startsWith("/picked/") ? cursor : null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPickedPictureWithoutAPathIsPassedOverAndOneThatCannotBeReadIsNotSent() {
		// Registered before buildActivity so the provider is already in place when the form first
		// resolves a media Uri.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		BaoLiaoActivity form = Robolectric.buildActivity(BaoLiaoActivity.class).setup().get();
		fill(form, "王五", "积水", "13900000000", "路口积水。");
		form.findViewById(R.id.baoliao_btn_photosearch).performClick();
		// Item 0 of the chooser is the gallery; its Intent is kept so both results below answer
		// the same request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(form).getNextStartedActivity();
		// The document Uri yields a display name but no path, so the photo label stays empty.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/document/1")));
		assertEquals("", text(form, R.id.baoliao_photo));
		// The picked Uri yields DATA "/missing/b.jpg" and TITLE "b"; the label takes the title
		// even though nothing exists at that path.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked/2")));
		assertEquals("b", text(form, R.id.baoliao_photo));

		// Reading the missing file fails, so the toast ends in ":null" and the name stays filled,
		// whereas a successful send clears the form.
		form.findViewById(R.id.baoliao_btn_submit).performClick();
		waitForToast("图片没选择或者图片尺寸过大:null");
		assertEquals("王五", text(form, R.id.baoliao_name));
	}

	@Test
	public void aCameraPhotoOutlivesARecreatedFormAndNoPhotoFolderMeansNoPhoto() throws Exception {
		// Must be set before the camera item is chosen, since the photo file is made in external
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ActivityController<BaoLiaoActivity> controller = Robolectric.buildActivity(BaoLiaoActivity.class).setup();
		controller.get().findViewById(R.id.baoliao_btn_photosearch).performClick();
		// Item 1 of the chooser is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(controller.get()).getNextStartedActivity();
		// recreate() destroys the activity and builds a new one, so an IMG_ name on the new
		// instance shows the pending photo came through recreation.
		BaoLiaoActivity form = controller.recreate().get();
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		String photo = text(form, R.id.baoliao_photo);
		assertTrue(photo.startsWith("IMG_"));

		// a folder that can't be made: a link to nowhere stands in its place
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "JiangHanNewsApp");
		// Removes the first photo and then the folder, because File.delete only removes an empty
		// directory, so the link can take the folder's path.
		folder.listFiles()[0].delete();
		folder.delete();
		Files.createSymbolicLink(folder.toPath(), Paths.get("/nowhere/JiangHanNewsApp"));
		// A second camera round with no usable folder leaves the label on the earlier photo's
		// name.
		form.findViewById(R.id.baoliao_btn_photosearch).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(photo, text(form, R.id.baoliao_photo));
	}

	@Test
	public void aReportWithACameraPhotoReachesTheServerAndClearsTheForm() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		BaoLiaoActivity form = Robolectric.buildActivity(BaoLiaoActivity.class).setup().get();
		fill(form, "李四", "路灯不亮", "13912345678", "北京路的路灯坏了三天。");
		form.findViewById(R.id.baoliao_btn_photosearch).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera click has already created the target file. Writing five known bytes into it
		// plays the camera's part, so the upload can be compared byte for byte.
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"JiangHanNewsApp").listFiles()[0];
		byte[] bytes = { 1, 2, 3, 4, 5 };
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(bytes);
		}
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(photo.getName(), ((TextView) form.findViewById(R.id.baoliao_photo)).getText().toString());

		form.findViewById(R.id.baoliao_btn_submit).performClick();
		// A visible succeedScr marks a finished send; after it the name and content fields are
		// empty again.
		waitFor(() -> form.findViewById(R.id.succeedScr).getVisibility() == View.VISIBLE);
		assertEquals("", ((EditText) form.findViewById(R.id.baoliao_name)).getText().toString());
		assertEquals("", ((EditText) form.findViewById(R.id.baoliao_content)).getText().toString());

		// Asks the server for the rows stored under this phone number. The first row's image is
		// Base64 of the sent file and must decode back to the same five bytes.
		HttpURLConnection con = (HttpURLConnection) new URL(server + "/baoliao?tel=13912345678").openConnection();
		JSONObject row = new JSONArray(new String(con.getInputStream().readAllBytes(), "UTF-8")).getJSONObject(0);
		assertEquals("李四", row.getString("name"));
		assertEquals("路灯不亮", row.getString("title"));
		assertArrayEquals(bytes, Base64.decode(row.getString("image"), Base64.DEFAULT));
	}
}
