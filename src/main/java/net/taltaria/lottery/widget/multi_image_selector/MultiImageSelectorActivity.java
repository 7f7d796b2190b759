/*
 * In onCreate, loads from MediaStore the paths of image files that still exist on disk, newest
 * first, and shows them in a grid, optionally after a camera cell. Taps toggle paths in selected
 * up to maxCount, and the commit button shows the count. When maxCount is 1, the first pick
 * returns at once; a camera photo also returns at once. The result is selected, put under
 * EXTRA_RESULT with RESULT_OK. The back button finishes without setting a result.
 */
package net.taltaria.lottery.widget.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.utils.FileUtils;

/**
 * Grid of the device's images (MediaStore), newest first, with a camera cell first when asked;
 * returns the chosen paths in "select_result".
 */
public class MultiImageSelectorActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";
	private static final int REQUEST_CAMERA = 100;

	private boolean showCamera;
	private int maxCount;
	private final List<String> images = new ArrayList<String>();
	/**
	 * Starts as a copy of the caller's preselected paths, which may include paths outside the
	 * grid; those still count toward maxCount and are returned.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private File cameraFile;
	private Button bt_commit;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_image_selector);
		showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		if (getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST) != null) {
			selected = new ArrayList<String>(getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST));
		}
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file is gone are skipped, so each grid path existed when the screen
				// opened.
				if (path != null && new File(path).exists()) {
					images.add(path);
				}
			}
			cursor.close();
		}
		findViewById(R.id.bt_back).setOnClickListener(this);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		bt_commit.setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.gv_images);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// With the camera cell, position 0 is the camera and position p shows images[p -
				// 1]; for example, 3 images make 4 cells.
				return images.size() + (showCamera ? 1 : 0);
			}

			@Override
			public Object getItem(int position) {
				// null marks the camera cell; getView and the click handler both test for it.
				return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_multi_image, parent, false);
				}
				String path = (String) getItem(position);
				ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				convertView.findViewById(R.id.tv_camera).setVisibility(path == null ? View.VISIBLE : View.GONE);
				CheckBox cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
				cb_check.setVisibility(path == null ? View.GONE : View.VISIBLE);
				// Recomputed on every bind, so a recycled cell never keeps the previous image's
				// check mark.
				cb_check.setChecked(selected.contains(path));
				if (path == null) {
					iv_image.setImageDrawable(null);
				} else {
					Glide.with(MultiImageSelectorActivity.this).load(new File(path)).into(iv_image);
				}
				return convertView;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = (String) adapter.getItem(position);
				if (path == null) {
					openCamera();
				} else if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxCount) {
					Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				} else if (maxCount == 1) {
					selected.add(path);
					finishWithResult();
					return;
				} else {
					selected.add(path);
				}
				showCount();
			}
		});
		showCount();
	}

	private void showCount() {
		bt_commit.setText("完成(" + selected.size() + "/" + maxCount + ")");
		adapter.notifyDataSetChanged();
	}

	private void openCamera() {
		// The photo would be one more pick, so the camera is refused at the limit too.
		if (selected.size() >= maxCount) {
			Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		cameraFile = new File(FileUtils.getFileDir(this), "Pic_" + System.currentTimeMillis() + ".jpg");
		try {
			cameraFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileUtils.startActionCapture(this, cameraFile, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// cameraFile was set in openCamera before the capture started; the photo joins the
			// selection and is returned without going back to the grid.
			selected.add(cameraFile.getAbsolutePath());
			finishWithResult();
		}
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, selected);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_commit) {
			finishWithResult();
		} else {
			// Any other click, which is the back button, ends without setting a result, and the
			// caller reads that as cancelled.
			finish();
		}
	}
}
