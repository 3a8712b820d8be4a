package com.evrovan.haitao.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evrovan.haitao.HaiTaoApp;

import java.io.File;

/**
 * Keeps the resolved cache base path in a static field so it is looked up once per process.
 */
public class StorageDirs {
	private static String cachePath = null;
	private static boolean preferExternal = true;

	/**
	 * Use Environment to get the Directory where files can be saved
	 * 
	 * @return a File
	 */
	public synchronized static File getHaitaoDir() {

		return new File(Environment.getExternalStorageDirectory(), ".Haitao");
	}

	/**
	 * get the base path of cached files dir
	 * 
	 * @return The path of the base dir
	 */
	public static String getCachePath() {
		// An empty path is not treated as cached, so a failed lookup is retried on the next call.
		if (TextUtils.isEmpty(cachePath))
			cachePath = resolvePath();
		return cachePath;
	}


	/**
	 * Always resolves again and overwrites the cached path, even when one is already set.
	 */
	public static String resolvePath() {
		setupCachePath(HaiTaoApp.getInstance(), preferExternal, true);

		return cachePath;
	}

	/**
	 * Do not call this one out of the class
	 */
	private static void setupCachePath(Context context, boolean external,
			boolean isAppend) {
		File dir = null;
		// External storage is tried only when preferred and mounted; a null result from it falls
		// through to the internal files dir.
		if (external && isExternalMounted()) {
			dir = getExternalCacheDir(context);
		}
		if (dir == null) {
			dir = getInternalDir(context);
		}
		// When neither directory is usable the path becomes empty rather than null.
		cachePath = dir == null ? "" : dir.getAbsolutePath();
		if (isAppend)
			cachePath = withSeparator(cachePath);
	}

	/**
	 * Check whether external storage is mounted or not.
	 * 
	 * @return true or false
	 */
	public static boolean isExternalMounted() {
		String state = Environment.getExternalStorageState();
		if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the separator only when it is missing: "/a/b" becomes "/a/b/", "/a/b/" is unchanged and
	 * an empty path stays empty.
	 */
	private static String withSeparator(String path) {
		if (TextUtils.isEmpty(path) == false
				&& path.substring(path.length() - 1).equals(File.separator) == false)
			path += File.separator;
		return path;
	}

	public static File getInternalDir(Context context) {

		File tmpDir = context.getFilesDir();
		if (tmpDir == null) {
			String path = context.getApplicationInfo().dataDir + "/files/";
			tmpDir = new File(path);
		}
		// Returns null when the directory is missing and cannot be created.
		if (tmpDir != null && !tmpDir.exists()) {
			if (!tmpDir.mkdirs())
				tmpDir = null;
		}
		return tmpDir;
	}

	public static File getExternalCacheDir(Context context) {

		File tmpdir = FileCache.getHaitaoDir();
		if (tmpdir != null && !tmpdir.exists()) {
			if (!tmpdir.mkdirs()) {
				// The fallback from getTempDir may itself be null.
				tmpdir = FileCache.getTempDir();
			}
		}
		return tmpdir;
	}
	
	public static String getQrcodeDir() {
		// The returned path ends with "qrcode/" and is returned even if creating the directory
		// failed.
		String dirPath = getCachePath() + PathConstants.DATA_DIR + "qrcode/";
		File qrDir = new File(dirPath);
		if (!qrDir.exists()) {
			if (qrDir.mkdirs()) {
			}
			
		}
		return dirPath;
	}
}
