/*
 * Shows every image row a media store query returns in a grid, with a checkbox per image, and
 * hands the chosen ones back to the caller as an activity result. onCreate runs the query once and
 * copies each row into three parallel arrays indexed by grid position, plus a selected flag per
 * position. The adapter, the click listeners and the select button all read and write these arrays
 * by that same index. Thumbnails load on a background task for each cell bound. The button
 * finishes with RESULT_OK only when something is selected; back finishes with RESULT_CANCELED.
 */
package com.norsato.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import beauty.plus.garden.photo.frame.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

public class CustomPhotoGalleryActivity extends Activity {

	@BindView(R.id.grdImages)
	GridView grdImages;
	@BindView(R.id.btnSelect)
	Button btnSelect;

	private GalleryAdapter adapter;

	/**
	 * Row count of the query; it sizes every array below and is the adapter's item count.
	 */
	private int imageCount;
	private String[] imagePaths;
	private int[] imageIds;
	private int[] imageOrientations;
	/**
	 * selected[i] is the checked state of grid position i; it outlives recycled cell views, so the
	 * adapter reads the state from here, not from the CheckBox.
	 */
	private boolean[] selected;

	/**
	 * Fetches the MICRO_KIND thumbnail for a media store id off the main thread and sets it in
	 * onPostExecute, which runs on the main thread; each call starts a new task.
	 */
	private void loadThumbnail(final ImageView imageView, final int imageId) {
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... voids) {
				return MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				imageView.setImageBitmap(bitmap);
			}
		};

		task.execute();
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed(), which finishes the activity, so the caller gets a
		// cancel result.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_custom_gallery_fragment);
		ButterKnife.bind(this);

		String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION};
		// Rows come back by ascending _ID, so grid position i is the i-th image in id order.
		String orderBy = MediaStore.Images.Media._ID;
		String selection = null;
		String[] selectionArgs = null;
		Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, orderBy);
		int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
		this.imageCount = imagecursor.getCount();
		this.imagePaths = new String[this.imageCount];
		this.imageIds = new int[this.imageCount];
		this.imageOrientations = new int[this.imageCount];
		this.selected = new boolean[this.imageCount];
		for (int i = 0; i < this.imageCount; i++) {
			// Moving to row i makes the three reads below fill index i of every array, keeping
			// them parallel.
			imagecursor.moveToPosition(i);
			this.imageIds[i] = imagecursor.getInt(image_column_index);
			
			int orientationColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
			this.imageOrientations[i] = imagecursor.getInt(orientationColumnIndex);
			
			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
			this.imagePaths[i] = imagecursor.getString(dataColumnIndex);
		}

		this.adapter = new GalleryAdapter();
		this.grdImages.setAdapter(adapter);
		// getView reads only the arrays, so the cursor can be closed once they are filled.
		imagecursor.close();

		this.btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int imageCount = CustomPhotoGalleryActivity.this.selected.length;
				int selectedItemCount = 0;
				String selectedImagePaths = "";
				List<Long> selectedIdList = new ArrayList<>();
				List<Integer> selectedOrientatinList = new ArrayList<>();
				
				// Positions are walked in order, so the k-th id and the k-th orientation come from
				// the same image.
				for (int i = 0; i < imageCount; i++) {
					if (CustomPhotoGalleryActivity.this.selected[i]) {
						// The int id is widened to long for the "photoId" extra.
						selectedIdList.add((long) CustomPhotoGalleryActivity.this.imageIds[i]);
						selectedOrientatinList.add(CustomPhotoGalleryActivity.this.imageOrientations[i]);
						
						selectedItemCount++;
						selectedImagePaths += CustomPhotoGalleryActivity.this.imagePaths[i] + "|";
					}
				}
				if (selectedItemCount == 0) {
					Toast.makeText(getApplicationContext(), "Please select at least one image", Toast.LENGTH_LONG).show();
				} else {
					// Example: with selected = {false, true, true}, photoId becomes {imageIds[1],
					// imageIds[2]} and photoOri {imageOrientations[1], imageOrientations[2]}, both
					// of length 2.
					Intent intent = new Intent();
					long[] selectedIdArray = new long[selectedIdList.size()];
					for (int i = 0; i < selectedIdList.size(); i++) {
						selectedIdArray[i] = selectedIdList.get(i);
					}
					
					int[] selectedOriArray = new int[selectedIdList.size()];
					for (int i = 0; i < selectedOrientatinList.size(); i++) {
						selectedOriArray[i] = selectedOrientatinList.get(i);
					}
					
					intent.putExtra("photoId", selectedIdArray);
					intent.putExtra("photoOri", selectedOriArray);
					CustomPhotoGalleryActivity.this.setResult(Activity.RESULT_OK, intent);
					CustomPhotoGalleryActivity.this.finish();
				}
			}
		});
	}

	class ViewHolder {
		ImageView thumbnail;
		CheckBox checkBox;
		int id;
	}

	/**
	 * An item is just its position, which getItem and getItemId both return.
	 */
	public class GalleryAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GalleryAdapter() {
			this.inflater = (LayoutInflater) CustomPhotoGalleryActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return CustomPhotoGalleryActivity.this.imageCount;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// A cell is inflated only when there is no view to reuse; its holder is kept in the
			// view tag so later binds skip findViewById.
			if (view == null) {
				holder = new ViewHolder();
				view = this.inflater.inflate(R.layout.layout_custom_gallery_item, null);
				holder.thumbnail = (ImageView) view.findViewById(R.id.imgThumb);
				holder.checkBox = (CheckBox) view.findViewById(R.id.chkImage);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The position is stored as the view id because the same views are reused for
			// different positions; the listeners read it back to know which selected entry to
			// toggle.
			holder.checkBox.setId(i);
			holder.thumbnail.setId(i);
			// A new listener replaces the old one on each bind; it flips selected[id] and the box
			// together so they stay in step.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckBox checkBox = (CheckBox) view;
					int id = checkBox.getId();
					if (CustomPhotoGalleryActivity.this.selected[id]) {
						checkBox.setChecked(false);
						CustomPhotoGalleryActivity.this.selected[id] = false;
					} else {
						checkBox.setChecked(true);
						CustomPhotoGalleryActivity.this.selected[id] = true;
					}
				}
			});

			final ViewHolder finalHolder = holder;

			// Tapping the thumbnail toggles the same entry as the checkbox, taking the position
			// from the holder's checkbox id.
			holder.thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = finalHolder.checkBox.getId();
					if (CustomPhotoGalleryActivity.this.selected[id]) {
						finalHolder.checkBox.setChecked(false);
						CustomPhotoGalleryActivity.this.selected[id] = false;
					} else {
						finalHolder.checkBox.setChecked(true);
						CustomPhotoGalleryActivity.this.selected[id] = true;
					}
				}
			});

			// Any Throwable raised while starting the load is swallowed, and the cell is still
			// returned with its checkbox state.
			try {
				CustomPhotoGalleryActivity.this.loadThumbnail(holder.thumbnail, CustomPhotoGalleryActivity.this.imageIds[i]);
			} catch (Throwable e) {
			}
			// A reused view may still show the check of the position it held before, so the state
			// is set again from selected[i].
			holder.checkBox.setChecked(CustomPhotoGalleryActivity.this.selected[i]);
			holder.id = i;
			return view;
		}
	}
}
