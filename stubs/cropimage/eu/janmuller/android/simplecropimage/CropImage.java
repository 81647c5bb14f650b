/*
 * A small replacement for the outside image cropping library that the room screens start, written
 * for this project because no package registry serves that library. It shows nothing: it crops the
 * middle of the picture to the asked aspect ratio and writes it back to the same file.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at IMAGE_PATH to ASPECT_X:ASPECT_Y (the largest centred part of that shape),
 * saves it as JPEG to the same path, and returns RESULT_OK with "image-path". A picture that
 * cannot be read or written returns RESULT_CANCELED. Without both aspects the picture is kept
 * whole. SCALE is accepted; the crop always keeps the picture's own scale.
 */
public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(IMAGE_PATH);
		int aspectX = getIntent().getIntExtra(ASPECT_X, 0);
		int aspectY = getIntent().getIntExtra(ASPECT_Y, 0);

		Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
		if ( picture == null ) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int width = picture.getWidth();
		int height = picture.getHeight();
		if ( aspectX > 0 && aspectY > 0 ) {
			// The side that is too long for the ratio is cut evenly on both ends
			if ( (long) width * aspectY > (long) height * aspectX ) {
				width = (int) ((long) height * aspectX / aspectY);
			} else {
				height = (int) ((long) width * aspectY / aspectX);
			}
		}
		Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, Math.max(width, 1), Math.max(height, 1));

		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("CROPIMAGE", "cannot write " + path + ": " + e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		finish();
	}
}
