/*
 * Tests the picture-choosing path. The page calls the "ChoosePic" interface, and AppMain starts
 * ImageSelector for PICK_PHOTO. The selector lists the rows of a fake MediaStore provider, and on
 * a result AppMain passes the chosen images back to the page as a javascript: URL. media()
 * installs the provider rows, choose() fires the request and captures its intent, and selector()
 * runs ImageSelector on that intent.
 */
package cn.obbelix.myexample;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;

import cn.obbelix.myexample.optImg.ImageData;
import cn.obbelix.myexample.optImg.ImageSelector;
import cn.obbelix.myexample.optImg.JsCallFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import nin.common.MyApplication;
import nin.utils.PhotoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;

public class ChoosePicTest extends AppTestCase {

	// 媒体库的查询结果
	private static void media(Cursor rows) {
		// Any query under the MediaStore authority returns rows, which may be null; the other
		// operations change nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	// 页面调用ChoosePic
	private static IntentForResult choose(AppMain main) {
		((JsCallFunction) shadowOf(webView(main)).getJavascriptInterface("ChoosePic")).choose();
		// Captures the intent AppMain started for a result, with its request code, rather than a
		// running activity, so tests build ImageSelector from it themselves.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private static ImageSelector selector(Intent req) {
		return Robolectric.buildActivity(ImageSelector.class, req).setup().get();
	}

	@Test
	public void pageChoosesTwoPictures() {
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "_data" });
		// Ids 11, 12 and 13 with paths /sdcard/11.jpg to /sdcard/13.jpg, at grid positions 0 to 2.
		for (int i = 11; i <= 13; i++) rows.addRow(new Object[] { i, "/sdcard/" + i + ".jpg" });
		// The provider has to be in place before selector() builds ImageSelector, whose grid
		// already holds these rows after setup.
		media(rows);
		AppMain main = launch();
		IntentForResult req = choose(main);
		assertEquals(main.PICK_PHOTO, req.requestCode);
		assertEquals(ImageSelector.class.getName(), req.intent.getComponent().getClassName());
		ImageSelector sel = selector(req.intent);
		GridView grid = sel.findViewById(R.id.gridview);
		// 选中0,1,2, 再取消1
		for (int i : new int[] { 0, 1, 2, 1 }) grid.getChildAt(i).findViewById(R.id.check).performClick();
		sel.findViewById(R.id.btn_gallery_ok).performClick();
		// The OK button finishes the selector with RESULT_OK and the chosen ImageData list under
		// EXTRA_TEXT.
		assertTrue(sel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
		ArrayList<ImageData> got = shadowOf(sel).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_TEXT);
		assertEquals(2, got.size());
		assertEquals(11L, got.get(0).getId());
		assertEquals("/sdcard/13.jpg", got.get(1).getPath());
	}

	@Test
	public void pageGetsChosenPictures() throws Exception {
		AppMain main = launch();
		ArrayList<ImageData> chosen = new ArrayList<>();
		for (long id = 21; id <= 22; id++) {
			// Two real 40x30 PNGs in the cache folder, ids 21 and 22, so decoding them succeeds.
			File f = new File(main.getCacheDir(), id + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			chosen.add(new ImageData(id, f.getPath()));
		}
		// 读不出的图片(解码得null, 同真机)不回传
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Id 23 points at a file that was never written, so only two records come back.
		chosen.add(new ImageData(23, main.getCacheDir() + "/none.png"));
		// Hands AppMain the selector's result directly, answering the request intent that choose()
		// captured.
		shadowOf(main).receiveResult(choose(main).intent, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra(Intent.EXTRA_TEXT, chosen));
		String url = shadowOf(webView(main)).getLastLoadedUrl();
		String head = "javascript:" + JsCallFunction.EXTRA_CALL_BACK_FUN_NAME + "(";
		assertTrue(url, url.startsWith(head) && url.endsWith(")"));
		// The callback argument between the parentheses is a JSON array with one record per image.
		JsonArray recs = JsonParser.parseString(url.substring(head.length(), url.length() - 1)).getAsJsonArray();
		assertEquals(2, recs.size());
		File kept = new File(MyApplication.me().getFilesDir() + PhotoUtil.SELECT_IMAGE_CACHE_FILE_NAME);
		for (int i = 0; i < 2; i++) {
			JsonObject r = recs.get(i).getAsJsonObject();
			long id = 21 + i;
			assertEquals(id, r.get("id").getAsLong());
			// Each record carries a MediaStore content URI built from the id, the original path,
			// and the image re-encoded as JPEG in Base64; ffd8 is the JPEG start-of-image marker.
			assertEquals("content://media/external/images/media/" + id, r.get("uriPath").getAsString());
			assertEquals(chosen.get(i).getPath(), r.get("path").getAsString());
			byte[] jpeg = Base64.decode(r.get("encodedImage").getAsString(), Base64.DEFAULT);
			assertEquals("ffd8", String.format("%02x%02x", jpeg[0], jpeg[1]));
			// A non-empty copy named by the id is also kept in the app's select-image cache
			// folder.
			assertTrue(new File(kept, "" + id).length() > 0);
		}
	}

	@Test
	public void noPicturesShowsNoMedia() {
		// The first selector runs before this test registers any provider, and the second after
		// media(null) makes the query return null; both must show img_no_media.
		Intent req = choose(launch()).intent;
		// 媒体库没有图片, 查询得null
		assertEquals(View.VISIBLE, selector(req).findViewById(R.id.img_no_media).getVisibility());
		media(null);
		assertEquals(View.VISIBLE, selector(req).findViewById(R.id.img_no_media).getVisibility());
	}
}
