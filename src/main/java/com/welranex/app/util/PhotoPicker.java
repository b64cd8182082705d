/*
 * Gets one image from the camera or the gallery, optionally crops it, then scales and re-encodes
 * it on a background thread before handing the file to a callback. pickPhotoFromHost launches the
 * chosen intent, and the host's result must then reach handleResult on the same instance. That
 * instance's fields hold the chosen request code and the camera and crop files between those
 * calls. Gallery originals are never deleted; camera and crop temp files are deleted once
 * consumed.
 */
package com.welranex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.welranex.app.dialog.ActionSheet;
import com.welranex.app.ui.ActivityHost;
import com.welranex.app.ui.ActivityHostImpl;
import com.welranex.app.ui.FragmentHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class PhotoPicker {
	/**
	 * Holds the request code of the source picked in the sheet. The crop step uses it to decide
	 * whether the pre-crop file is a temp file to delete, and passes it on to compression.
	 */
	int requestCode;
	private int cameraRequestCode = -1;
	private int albumRequestCode = -1;
	private int cropRequestCode = -1;
	File sourceFile;
	/**
	 * Target size for both the crop and the scaled bitmap: 180x180 unless the setters change it.
	 */
	int outputWidth = 180;
	int outputHeight = 180;

	public PhotoPicker(int albumRequestCode,int cameraRequestCode,int cropRequestCode) {
		this.albumRequestCode = albumRequestCode;
		this.cameraRequestCode = cameraRequestCode;
		this.cropRequestCode = cropRequestCode;
		assert (-1 != this.albumRequestCode && -1 != this.cameraRequestCode && -1
				!= this.cropRequestCode);
	}
	public PhotoPicker setOutputWidth(int outputWidth) {
		this.outputWidth = outputWidth;
		return this;
	}
	public PhotoPicker setOutputHeight(int outputHeight) {
		this.outputHeight = outputHeight;
		return this;
	}
	public void handleActivityResult(Activity activity, int requestCode, int
			resultCode, Intent data) {
		handleResult(new ActivityHostImpl(activity), requestCode,
				resultCode, data);
	}
	public void handleFragmentResult(Fragment fragment, int requestCode, int
			resultCode, Intent data) {
		handleResult(new FragmentHost(fragment), requestCode, resultCode,
				data);
	}
	public void handleResult(final ActivityHost activityHost, int requestCode,
			int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (albumRequestCode == requestCode) {
				String  path = AppUtils.getFilePathFromIntent(data);
				// A picked image with no file path is dropped, as a cancelled pick.
				if (path == null) {
					return;
				}
				// A crop code of -1 skips cropping and compresses the picked file directly,
				// leaving it in place.
				if (-1 == cropRequestCode) {
					compressInBackground(new File(path), albumRequestCode,false);
				} else {
					sourceFile = new File(path);

					// The crop output is a new temp file with the picked file's extension, so a
					// .jpg pick gives a .jpg temp file.
					outputFile  = createOutputFile("crop_choose_photo",path);
					Logger.info("choosePic:"+sourceFile.getAbsolutePath()+","+sourceFile.length());
					AppUtils.startCrop(activityHost, sourceFile, outputFile, outputWidth, outputHeight, cropRequestCode);
				}
			} else if (requestCode == cameraRequestCode) {
				if (-1 == cropRequestCode) {
					compressInBackground(outputFile, cameraRequestCode, false);
				} else {
					sourceFile = outputFile;
					Logger.debug(sourceFile.getName());
					outputFile  = createOutputFile("crop_take_photo",sourceFile.getName());
					AppUtils.startCrop(activityHost, sourceFile, outputFile, outputWidth, outputHeight, cropRequestCode);
				}
			} else if (cropRequestCode == requestCode) {
				// Only a camera capture is deleted here. The cropped file is then compressed with
				// delete set, so it is removed too.
				if(sourceFile!=null && this.requestCode!=albumRequestCode && sourceFile.exists()) {
					sourceFile.delete();
					Logger.debug("crop:删除tmp");
				}
				Logger.info("cropedPic:"+outputFile.getAbsolutePath()+","+outputFile.length());
				compressInBackground(outputFile,this.requestCode,true);
			}
		}
	}

	public void pickPhotoFromActivity(Activity activity) {
		pickPhotoFromHost(new ActivityHostImpl(activity));
	}

	public void pickPhotoFromFragment(Fragment fragment) {
		pickPhotoFromHost(new FragmentHost(fragment));
	}
	File outputFile;
	public void pickPhotoFromHost(final ActivityHost activityHost) {
		outputFile = null;

		final ActionSheet as = new ActionSheet(activityHost.getActivity())
				.setItems(Arrays.asList("拍照", "从相册选择"));

		as.setOnItemSelectedListener(new ActionSheet.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				as.dismiss();
				switch (position) {
					case 0:
						requestCode = cameraRequestCode;
						// getFileExtension turns ".png" into the extension of this temp file;
						// handleResult later reads the photo back through outputFile.
						outputFile = createOutputFile("take_photo",".png");
						AppUtils.startCamera(activityHost,outputFile, cameraRequestCode);
						break;
					case 1:
						requestCode = albumRequestCode;
						AppUtils.startPickImage(activityHost, albumRequestCode);
						break;
				}
			}
		}).show();

	}

	public static interface OnImageListener {
		void onImageReady(File file);
	}

	OnImageListener callback;
	public PhotoPicker setCallback(OnImageListener callback) {
		this.callback = callback;
		return this;
	}

	private void compressInBackground(final File file, final int requestCode,final boolean delete) {
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				return compress(params);
			}

			@Override
			protected void onPostExecute(File compressedFile) {
				deliver(compressedFile);
			}

			protected File compress(Void... params) {
				return compressImage(file, requestCode,delete);
			}

			protected void deliver(File file) {
				if (callback != null) {
					callback.onImageReady(file);
				}
			}
		}.execute();
	}

	/**
	 * Decodes the file scaled to the output size and writes it as PNG into a new temp file that
	 * carries the input's extension. The input is deleted when delete is set or the source was not
	 * the album. If decoding returns null, the input is returned unchanged and is not deleted.
	 */
	private File compressImage(File file, int requestCode,boolean delete){
		Bitmap bitmap = ImageUtils.loadScaledBitmap(file.getAbsolutePath(), outputWidth, outputHeight);
		if(bitmap!=null){
			File compressFile = createOutputFile("compress_photo",file.getAbsolutePath());
			try (FileOutputStream out = new FileOutputStream(compressFile)) {
				bitmap.compress(Bitmap.CompressFormat.PNG,90,out);
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmap.recycle();
			if(delete || requestCode!= this.albumRequestCode){
				file.delete();
				Logger.debug("compress:删除in");
			}


			file = compressFile;
		}
		return  file;
	}
	private File createOutputFile(String fileName,String suffix) {
		return TempFileUtils.createTempFile(suffix);
	}
}
