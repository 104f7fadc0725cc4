/*
 * Queries the media store for image file paths, newest first, keeps those that still exist on disk
 * and shows them in a grid. A tap returns the chosen path, or with need_crop the path of a cropped
 * copy made by crop. A null from crop shows the same toast as an empty list and keeps the screen
 * open.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's pictures; the one tapped is returned as "selected_picture_path". With
 * "need_crop" the centred square of it is saved as a new file and that path is returned.
 */
public class SelectPictureActivity extends Activity implements AdapterView.OnItemClickListener {

	private final List<String> paths = new ArrayList<String>();
	private boolean needCrop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_picture);
		needCrop = getIntent().getBooleanExtra("need_crop", false);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The store can list files that have since been deleted; skipping them means each
				// grid position is a file that existed when the list was built.
				if (new File(cursor.getString(0)).exists()) {
					paths.add(cursor.getString(0));
				}
			}
			cursor.close();
		}
		GridView grid = (GridView) findViewById(R.id.select_picture_grid);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_picture, paths));
		grid.setOnItemClickListener(this);
		if (paths.isEmpty()) {
			ToastUtil.show(this, R.string.cant_found_select_image);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes paths directly because the adapter was built on that same list.
		String path = needCrop ? crop(paths.get(position)) : paths.get(position);
		if (path == null) {
			ToastUtil.show(this, R.string.cant_found_select_image);
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("selected_picture_path", path));
		finish();
	}

	private String crop(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		// The square's side is the shorter edge, taken from the centre: for 4000x3000 the side is
		// 3000 and the offsets are 500 and 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		// The millisecond stamp gives each crop its own file name in the app's folder.
		File out = new File(App.getAppSDDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(out);
			square.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			return out.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
