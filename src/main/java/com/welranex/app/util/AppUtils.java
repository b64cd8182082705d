/*
 * Static helpers shared across the app, nearly all of them reading one application Context that
 * setContext stores: resource and screen-metric lookups, camera, gallery and crop intents, device
 * and package identity, clearing app data directories, and saving bitmaps to shared storage.
 * setContext must run before any helper that calls getContext or reads the context field, or those
 * helpers throw NullPointerException. The camera and crop launchers turn files into URIs through
 * toContentUri. getUniqueId chains the identity getters and keeps the first value that isValidId
 * accepts.
 */
package com.welranex.app.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welranex.app.R;
import com.welranex.app.util.codec.Md5Encoder;
import com.welranex.app.ui.ActivityHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public class AppUtils {
	/**
	 * Holds the application Context rather than the one passed in, so a passed Activity is not
	 * kept referenced by this static field; it stays null until setContext runs.
	 */
	static Context context;
	public static void setContext(Context context) {
		AppUtils.context = context.getApplicationContext();
	}
	
	public static Context getContext() {
		return context;
	}
	public static String getString(int id) {
		return getContext().getResources().getString(id);
	}
	
	public static int getDimensionPixelSize(int id) {
		return getContext().getResources().getDimensionPixelSize(id);
	}
	
	public static int getColor(int id) {
		return getContext().getResources().getColor(id);
	}
	
	/**
	 * Builds a crop intent whose aspect ratio and output size both come from width and height, so
	 * the 180x180 default in PhotoPicker asks for a 1:1 crop. The input file is exposed through
	 * toContentUri, and the read and write grants let the crop app open it.
	 */
	public static  void startCrop(ActivityHost activityHost, File inputUri, File outputFile,int width,int height,int requestCode) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		cropIntent.setDataAndType(toContentUri(activityHost.getActivity(), inputUri), "image/*");
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", width);
		cropIntent.putExtra("aspectY", height);
		cropIntent.putExtra("outputX", width);
		cropIntent.putExtra("outputY", height);
		cropIntent.putExtra("return-data", false);
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("scaleUpIfNeeded",true);//黑边
		cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		cropIntent.putExtra("noFaceDetection", true);
		// The output is always a plain file URI, while the input goes through toContentUri. With
		// return-data false, PhotoPicker reads the crop result back from outputFile rather than
		// from the result Intent.
		Uri uriP = Uri.fromFile(outputFile); 
		Logger.debug("uriP:"+uriP);
		cropIntent.putExtra("output", uriP);
		activityHost.startActivityForResult(cropIntent, requestCode);
	}

	/**
	 * Opens a picker over external-storage images; PhotoPicker passes the returned Intent to
	 * getFilePathFromIntent.
	 */
	public static void startPickImage(ActivityHost activityHost, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	     activityHost.startActivityForResult(intent, requestCode);
	}

	/**
	 * Expects non-null data carrying a URI. For a non-file scheme, the path comes from the
	 * MediaStore DATA column of the first row of the query; it is null when the provider gives no
	 * row or no such column.
	 */
	public static String getFilePathFromIntent(Intent data) {
		Uri uri = data.getData();
		String path = null;
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			String filePathColumn[] = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContext().getContentResolver().query(uri, filePathColumn,
					null, null, null);
			if (cursor != null) {
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						path = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return path;
	}

	/**
	 * A null host makes this a silent no-op. The camera app writes the photo into output through
	 * the URI from toContentUri, and the grant flags let it write there.
	 */
	public static void startCamera(ActivityHost activityHost,File output, int requestCode) {
		if(activityHost!=null){
			Intent photoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			photoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, toContentUri(activityHost.getActivity(), output));
			activityHost.startActivityForResult(photoIntent, requestCode);
		}
		
		
	}
	/**
	 * On API 24 (N) and above this builds a FileProvider content URI with the app's fixed
	 * authority, and FileProvider needs a provider declared under that authority to do so; below N
	 * it returns a file URI. A null argument of either kind throws NullPointerException.
	 */
	public static Uri toContentUri(Context activity, File file) {
		if (activity == null || file == null)
			throw new NullPointerException();
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.welranex.app.fileprovider",file);
		}
		else
			uri = Uri.fromFile(file);

		return uri;
	}
	

	/**
	 * Uses the external cache directory, falling back to the internal cache when
	 * getExternalCacheDir returns null, for example when external storage is not available.
	 */
	public static File getCacheDirectory() {
		File file = getContext().getExternalCacheDir();
		if (file == null) {
			file = getContext().getCacheDir();
		}
		return file;
	}

	public static String getCacheDirectoryPath() {
		File file = getCacheDirectory();

		return file.getAbsolutePath();
	}

	/**
	 * Supplies the first candidate tried by getUniqueId, through getPrimaryDeviceId.
	 */
	public static String getDeviceId()
	{
		TelephonyManager mTelephonyMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}

	/**
	 * Returns false when there is no active network; otherwise returns that network's isAvailable.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info == null) ? false : info.isAvailable();
	}

	public static int getScreenHeight() {
		return getContext().getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth() {
		return getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
	 * 27.5 + 0.5, so 28 px.
	 */
	public static int dpToPx(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Inverse of dpToPx with the same rounding: 28 px at density 2.75 gives 10.18 + 0.5, which
	 * truncates to 10 dp.
	 */
	public static int pxToDp(final int pxValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static void logDisplayMetrics() {
		DisplayMetrics metrics = getContext().getResources()
				.getDisplayMetrics();
		Log.i("Test", "widthPx:" + metrics.widthPixels);
		Log.i("Test", "heightPx:" + metrics.heightPixels);
		Log.i("Test", "widthDp:" + pxToDp(metrics.widthPixels));
		Log.i("Test", "heightDp:" + pxToDp(metrics.heightPixels));
		Log.i("Test", "desity:" + metrics.density);
		Log.i("Test", "desityDpi:" + metrics.densityDpi);

	}

	/**
	 * Reads FLAG_DEBUGGABLE from the given context's ApplicationInfo. Any exception is printed,
	 * and the method then returns false.
	 */
	public static boolean isAppDebuggable(Context context) {
		boolean result = false;
		try {
			result = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns image paths grouped for a picker. The first pair holds a localized "all pictures"
	 * label with every path, and one pair follows per folder name. The result is null when the
	 * query returns no cursor.
	 */
	public static List<Pair<String, List<String>>> getImageFolders(Context ctx) {
		List<Pair<String, List<String>>> allGroupList = null;

		Map<String, List<String>> mGruopMap = new LinkedHashMap<>();
		String[] IMAGE_PROJECTION = { ImageColumns.DATA };
		Cursor mImageCursor = ctx.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null,null, null,
				Media.DATE_MODIFIED + " desc");
		if (mImageCursor != null) {
			List<String> allImageList = new ArrayList<>();
			while (mImageCursor.moveToNext()) {
				String path = mImageCursor.getString(mImageCursor.getColumnIndex(IMAGE_PROJECTION[0]));
				File parentFile = new File(path).getParentFile();
				String parentName = parentFile.getName();


				// Groups by the parent directory's name alone, so two directories with the same
				// name in different places share one group. LinkedHashMap keeps the first-seen
				// order of the groups.
				if (!mGruopMap.containsKey(parentName)) {
					List<String> chileList = new ArrayList<>();
					chileList.add(path);
					mGruopMap.put(parentName, chileList);
				} else {
					mGruopMap.get(parentName).add(path);
				}

				allImageList.add(path);
			}
			Logger.debug("mGruopMap:"+mGruopMap.toString());
			mImageCursor.close();

			allGroupList = new ArrayList<>();
			allGroupList.add(new Pair<String, List<String>>(ctx.getString(R.string.all_pictures), allImageList));

			Iterator<Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, List<String>> entry = it.next();
				allGroupList.add(new Pair<String, List<String>>(entry.getKey(), entry.getValue()));
			}

		}
		return allGroupList;
	}

	/**
	 * Trims the text before copying it; null content throws NullPointerException.
	 */
	public static void copyToClipboard(String content)
	{
		ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(content.trim());
	}
	public static void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	/**
	 * First hides the keyboard through the view's window token with HIDE_IMPLICIT_ONLY. If the
	 * input method is still active afterwards, it hides it again through the view's application
	 * window token with no flags.
	 */
	public static void hideSoftKeyboard(View view) {
		Context context = getContext();
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		if (context instanceof Activity) {
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED);
		}
		//强制隐藏Android输入法窗口
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}
	/**
	 * Returns -1 when the package lookup fails.
	 */
	public static int getVersionCode() {
		int versionCode = -1;
		try {
			PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returns null when the package lookup fails.
	 */
	public  static String getVersionName() {
		String versionName = null;
		try {
			PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			versionName =  packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns the label the PackageManager resolves for this app, or null when the lookup fails.
	 */
	public  static String getAppLabel() {
		PackageManager pm = getContext().getPackageManager();
		String appName = null;
		try {
			android.content.pm.ApplicationInfo info = pm.getApplicationInfo(
					getPackageName(), 0);
			appName = info.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	public static  String getDeviceModel() {
		return Build.MODEL;
	}

	public static  String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static  int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Reads a string from the application meta-data under the fixed key, which needs GET_META_DATA
	 * in the lookup; returns null when the package lookup fails.
	 */
	public static String getChannelName() {

		try {
			Context context = getContext();
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String CHANNEL_KEY = "UMENG_CHANNEL";
			return appInfo.metaData.getString(CHANNEL_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Encodes the bytes of the first signing certificate with Md5Encoder; an empty string means
	 * the package lookup failed.
	 */
	public static String getSignatureHash() {
		String result = "";
		try {
			PackageInfo packageInfo = getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(),
							PackageManager.GET_SIGNATURES);
			result = Md5Encoder.encode(packageInfo.signatures[0].toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String getPackageName() {
		return getContext().getPackageName();
	}

	public  static void clearCacheDir(Context context) {
		deleteRecursively(context.getCacheDir());
	}

	public  static void clearDatabases(Context context) {
		deleteRecursively(new File(context.getApplicationInfo().dataDir, "databases"));
	}

	public  static void clearSharedPrefs(Context context) {
		deleteRecursively(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
	}

	public static void clearFilesDir(Context context) {
		deleteRecursively(context.getFilesDir());
	}

	/**
	 * Does nothing unless external storage is mounted.
	 */
	public static void clearExternalCacheDir(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteRecursively(context.getExternalCacheDir());
		}
	}

	public static void deletePath(String path) {
		deleteRecursively(new File(path));
	}

	/**
	 * Deletes shared preferences, internal cache, files, external cache, then each extra path,
	 * with the databases directory last. No step reports or checks whether its deletion succeeded.
	 */
	public static void clearAll(Context context, String... dirsToDelete) {
		clearSharedPrefs(context);
		clearCacheDir(context);
		clearFilesDir(context);
		clearExternalCacheDir(context);
		for (String s : dirsToDelete) {
			deletePath(s);
		}
		clearDatabases(context);
	}



	/**
	 * Works depth first, because File.delete removes a directory only when it is empty. Only the
	 * result of the top-level delete is returned, and failures on children are not reported. A
	 * null argument returns false.
	 */
	private static boolean deleteRecursively(File fileOrDirectory) {
		boolean result = false;

		if (fileOrDirectory != null) {
			if (fileOrDirectory.isDirectory()) {
				File[] list = fileOrDirectory.listFiles();
				for (int i = 0; i < list.length; i++) {
					deleteRecursively(list[i]);
				}
			}

			result = fileOrDirectory.delete();
		}

		return result;
	}

	public static String getPrimaryDeviceId() {
		return getDeviceId();
	}

	/**
	 * Tries the device ID, then a MAC address, then ANDROID_ID, and keeps the first one isValidId
	 * accepts. If none passes, a random UUID is made, and it is new on every call that reaches
	 * that step.
	 */
	public static String getUniqueId() {
		String term = getPrimaryDeviceId();

		if (!isValidId(term)) {
			term = getMacAddress();
			if (!isValidId(term)) {
				term = getAndroidId();
				if (!isValidId(term)) {
					term = UUID.randomUUID().toString();
				}
			}
		}

		return term;
	}

	/**
	 * Scans every network interface and returns the formatted address of the first one named eth0
	 * or wlan0, ignoring case. A matching interface with no hardware address yields null rather
	 * than the Wi-Fi fallback. Any exception, or no match, falls back to getWifiMacAddress.
	 */
	public static String getMacAddress() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : interfaces) {

				if (networkInterface != null) {
					Logger.debug("MAC Address " + networkInterface.getName()+" mac "+formatMacAddress(networkInterface));
					if (networkInterface.getName().equalsIgnoreCase("eth0") ||
							networkInterface.getName().equalsIgnoreCase("wlan0")) {
						return formatMacAddress(networkInterface);
					}
				}else {
					Logger.debug("nif is null");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return getWifiMacAddress();
	}

	/**
	 * Writes each byte as two uppercase hex digits followed by a colon, then drops the final
	 * colon; the bytes 0x0A and 0x1B give "0A:1B". A null hardware address returns null.
	 */
	private static String formatMacAddress(NetworkInterface nif) throws SocketException {
		byte[] mac = nif.getHardwareAddress();
		if (mac == null) return null;
		StringBuilder buf = new StringBuilder();
		for (byte aMac : mac) buf.append(String.format("%02X:", aMac & 0xFF));
		if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
		return buf.toString();
	}

    public static String getWifiMacAddress(){
        WifiManager wm = (WifiManager)getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi=wm.getConnectionInfo();
        if(wi==null)return null;
        return wi.getMacAddress();
    }

	/**
	 * Rejects null or empty text, text made of one repeated character (such as all zeros), and two
	 * fixed literal values. The emptiness check runs first, so isRepeatedChars never reads
	 * charAt(0) of an empty string.
	 */
	private static boolean isValidId(String term) {
		return !TextUtils.isEmpty(term) && !isRepeatedChars(term) && !term.equals("unknown") && !term.equals("02:00:00:00:00:00");
	}

	public static String getAndroidId() {
		return android.provider.Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * A one-character string counts as repeated and returns true.
	 */
	private static boolean isRepeatedChars(String term) {
		char last = term.charAt(0);

		for (int i = 1; i < term.length(); i++) {
			if (term.charAt(i) != last) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 into a "beauty" folder at the external storage
	 * root, naming it by the current time in milliseconds. mkdir creates only that last folder
	 * level. The method uses the static context field directly.
	 */
	public static void saveBitmap(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "beauty");
		if (!dir.exists()) {
			dir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(dir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Runs whether or not the write above succeeded, because its exceptions are only
			// printed.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Asks the media scanner to index the new file, given as a file URI.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
	}
}
