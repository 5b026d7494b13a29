/*
 * Queries the external image media store for each row's id and file path, and shows every row in a
 * grid as a down-sampled thumbnail with a checkbox. Checked rows are tracked in the selected map,
 * keyed by media id. Pressing the OK button returns the map's values as a parcelable ArrayList
 * under Intent.EXTRA_TEXT with RESULT_OK, then finishes. JsCallFunction.choose starts this
 * activity for that result.
 */
package cn.obbelix.myexample.optImg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.obbelix.myexample.R;

/**
 * 从媒体库选择图片, 选中的以ImageData列表返回(Intent.EXTRA_TEXT)
 */
public class ImageSelector extends Activity {
	/**
	 * LinkedHashMap keeps the order in which images were checked, so the returned list follows
	 * that order. Keying by id means an image checked twice still has one entry.
	 */
	private final Map<Long, ImageData> selected = new LinkedHashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_selector);
		Cursor c = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID, Media.DATA }, null, null, null);
		// With no cursor or no rows, only the empty-media view is shown and no adapter is set. The
		// OK button still works and returns an empty list.
		if (c == null || c.getCount() == 0) findViewById(R.id.img_no_media).setVisibility(View.VISIBLE);
		else {
			// The activity manages the cursor's lifecycle from here on, so it is not closed in
			// this class.
			startManagingCursor(c);
			((GridView) findViewById(R.id.gridview)).setAdapter(new CursorAdapter(this, c, 0) {
				public View newView(Context context, Cursor cursor, ViewGroup parent) {
					return getLayoutInflater().inflate(R.layout.gallery_item, parent, false);
				}

				public void bindView(View view, Context context, Cursor cursor) {
					// Column 0 is _ID and column 1 is DATA, following the projection order in the
					// query above.
					ImageData img = new ImageData(cursor.getLong(0), cursor.getString(1));
					// 缩小采样作缩略图
					BitmapFactory.Options op = new BitmapFactory.Options();
					// A sample size of 8 keeps one pixel in eight along each side, so a 4000x3000
					// photo decodes to 500x375, about 1/64 of the memory.
					op.inSampleSize = 8;
					((ImageView) view.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(img.getPath(), op));
					CheckBox check = view.findViewById(R.id.check);
					// Grid views are recycled, so the old listener is removed before setChecked.
					// Otherwise, restoring this row's state would fire the previous row's listener
					// and add or remove the wrong image.
					check.setOnCheckedChangeListener(null);
					check.setChecked(selected.containsKey(img.getId()));
					check.setOnCheckedChangeListener((b, on) -> {
						if (on) selected.put(img.getId(), img);
						else selected.remove(img.getId());
					});
				}
			});
		}
		findViewById(R.id.btn_gallery_ok).setOnClickListener(v -> {
			setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Intent.EXTRA_TEXT,
					new ArrayList<>(selected.values())));
			finish();
		});
	}
}
