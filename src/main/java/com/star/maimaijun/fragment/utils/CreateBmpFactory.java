/*
 * Launches the camera or the gallery from either a fragment or an activity, whichever the
 * constructor received. Later it turns the onActivityResult data into a file path. For the camera
 * it picks the output file up front and remembers it in cameraFile, so getBitmapFilePath must be
 * called on the same instance that opened the camera.
 */
package com.star.maimaijun.fragment.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Starts the camera or the gallery for a picture and gives the picked or taken picture's file path.
 */
public class CreateBmpFactory {

	/**
	 * Request codes passed to startActivityForResult; the caller's onActivityResult receives them
	 * back and passes them to getBitmapFilePath.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GALLERY = 2;

	private Fragment fragment;
	private Activity activity;
	private File cameraFile;

	public CreateBmpFactory(Fragment fragment) {
		this.fragment = fragment;
	}

	public CreateBmpFactory(Activity activity) {
		this.activity = activity;
	}

	/** 拍照 */
	public void OpenCamera() {
		// Exactly one of fragment and activity is set, depending on which constructor was used.
		Activity host = fragment != null ? fragment.getActivity() : activity;
		// A timestamped name in the app's external cache directory gives each shot its own file.
		cameraFile = new File(host.getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		start(intent, REQUEST_CAMERA);
	}

	/** 从相册选择 */
	public void OpenGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		start(intent, REQUEST_GALLERY);
	}

	private void start(Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * resultCode is not checked here, so call this only for successful results; for gallery
	 * results data must carry a Uri. Returns null when the media store has no row.
	 */
	public String getBitmapFilePath(int requestCode, int resultCode, Intent data, Activity activity) {
		if (requestCode == REQUEST_CAMERA) {
			return cameraFile.getPath();
		}
		Uri uri = data.getData();
		// file: URIs already carry the path; other URIs are resolved through the media store's
		// DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] column = { MediaStore.Images.Media.DATA };
		try (Cursor cursor = activity.getContentResolver().query(uri, column, null, null, null)) {
			// Returns null when the query gives no cursor or no row; try-with-resources skips
			// close for a null cursor.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}
}
