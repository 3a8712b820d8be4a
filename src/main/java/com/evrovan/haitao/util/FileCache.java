package com.evrovan.haitao.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 文件缓存工具类
 */
public class FileCache {
	/**
	 * One lock object per path string, shared by writeFile and readFile so both go through the
	 * same lock for a path.
	 */
	private static final Map<String, Object> lockMap = new HashMap<String, Object>();

	/**
	 * A null id shares its lock with the empty id.
	 */
	public synchronized static Object getLock(String id) {
		if (id == null)
			id = "";
		Object lock = lockMap.get(id);
		if (lock == null) {
			lock = new Object();
			lockMap.put(id, lock);
		}
		return lock;
	}

	/**
	 * Write content to the specified file
	 * 
	 * @param fullPath
	 *            The file path to write into
	 * @param content
	 *            The content that is to write into file
	 * @param append
	 *            Flag to indicate whether the content is appended to origin
	 *            content
	 * @return true if success, false otherwise
	 */
	public static boolean writeFile(String fullPath, String content,
			boolean append) {
		// Any failure, including null content or a missing directory, gives false; a failed close
		// also gives false even after the bytes were written.
		boolean retValue = false;
		FileOutputStream out = null;
		synchronized (getLock(fullPath)) {
			try {

				File f = ensureFile(fullPath);
				out = new FileOutputStream(f, append);
				
				out.write(content.getBytes());
				out.flush();
				retValue = true;
			} catch (Exception e) {
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e2) {
						return false;
					}
				}
			}
		}
		return retValue;
	}
	
	/**
	 * Read the specified file
	 * 
	 * @param fullPath
	 *            The file path to read from
	 * @return String contents of file. In case of error, return an empty string
	 */
	public static String readFile(String fullPath) {
		String ret = "";
		FileInputStream fi = null;
		synchronized (getLock(fullPath)) {
			try {
				// ensureFile creates a missing file, so reading a path that does not exist leaves
				// an empty file behind and returns an empty string.
				File f = ensureFile(fullPath);
				fi = new FileInputStream(f);
				BufferedInputStream bi = new BufferedInputStream(fi);
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int c;
				while ((c = bi.read(b, 0, b.length)) != -1) {
					bo.write(b, 0, c);
				}
				// The bytes are always decoded as UTF-8.
				ret = new String(bo.toByteArray(), "utf-8");
			} catch (Exception e) {
				
			} finally {
				if (fi != null) {
					try {
						fi.close();
					} catch (IOException e) {
						return "";
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Creates missing parent directories and an empty file; an existing file is left untouched.
	 * Throws only when the parent directories cannot be created.
	 */
	public synchronized static File ensureFile(String fullPath) throws Exception {
		File dir = new File(fullPath);
		String path = dir.getParent();
		File parent = new File(path);
		boolean mkdirSuccess = true;
		if (!parent.exists()) {
			// getTempDir may create directories, so the parent is checked again before calling
			// mkdirs.
			getTempDir();
			
			if (!parent.exists())
			    mkdirSuccess = parent.mkdirs();
			
			if (mkdirSuccess) {
			
			    dir.createNewFile();
			} else {
				throw new Exception("创建目录失败或磁盘空间已满！");
			}

		} else {
			if (!dir.exists())
				dir.createNewFile();
		}
		return dir;
	}

	/**
	 * If the Hiatao path exists but is not a directory, it tries to remove it. It then builds a
	 * sibling "temp" directory and renames it into place. Returns null when the directory already
	 * exists or either step fails.
	 */
	public synchronized static File getTempDir() {
		File realDir = getHaitaoDir();
		// A plain file in the way is deleted; rmdir removes only an empty directory.
		if (!realDir.isDirectory() && !realDir.delete()) {
			removeHaitaoDir();
		}
		if (!realDir.exists()) {
			File realParent = realDir.getParentFile();
			File tmpDir = new File(realParent, "temp");
			if (tmpDir.exists())
				tmpDir.delete();

			if (tmpDir.mkdirs() && tmpDir.renameTo(realDir)) {
				return tmpDir;
			}
		}
		return null;
	}

	public synchronized static void removeHaitaoDir() {
		
		
		// rmdir removes only empty directories; the call waits for the process to finish.
		Runtime runtime = Runtime.getRuntime();

		String[] rmdirCommand = new String[]{  
		          
		        "/system/bin/rmdir", 
		        new File(Environment.getExternalStorageDirectory(), "Hiatao").getAbsolutePath()
		        };
		try {
			
			
			runtime.exec(rmdirCommand).waitFor();
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		
	
	}
    
	
	/**
	 * Use Environment to get the Directory where files can be saved
	 * 
	 * @return a File
	 */
	public synchronized static File getHaitaoDir() {
		// Always returns the "Hiatao" directory under the external storage root.
		return new File(Environment.getExternalStorageDirectory(), "Hiatao");
	}
	
	
	
	/**
	 * Encodes str as a 330x330 QR code in UTF-8 with no margin and error correction level L.
	 * Returns null when encoding fails.
	 */
	public static Bitmap createQrCode(String str) {
	     QRCodeWriter writer = new QRCodeWriter();
	     try {
	    	 Hashtable hst = new Hashtable();  
	    	 hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
	    	 hst.put(EncodeHintType.MARGIN, 0);	 
	    	 hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
	    	 
	         BitMatrix bitMatrix = writer.encode(str, BarcodeFormat.QR_CODE, 330, 330, hst);
	         
	         int width = bitMatrix.getWidth();
	         int height = bitMatrix.getHeight();
	         // ARGB_8888 uses 4 bytes per pixel, so 330x330 takes 435,600 bytes.
	         Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	         
	         for (int x = 0; x < width; x++) {
	             for (int y = 0; y < height; y++) {
	                 bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
	             }
	         }
	         
	         if (bmp != null) {
	        	 return bmp;
	         } else {
	        	Toast.makeText(HaiTaoApp.getInstance(), R.string.create_qrcode_error, Toast.LENGTH_SHORT).show();
     
	         }
	 	
	     } catch (WriterException e){
	         e.printStackTrace();
	     }
	     return null;
	}
	
	/*
	 * return a Path of QrCode , if is does not exist ,return a suggest path,
	 * there is not necessary to check it
	 */
	public static String getQrCodePath(String id) {
		// The same id always maps to the same file name; hasQrCode and saveQrCode build the path
		// the same way and must stay in step.
		String pathid = Md5Utils.md5(id);
		String qrCodefile = StorageDirs.getQrcodeDir() + pathid + ".png";
		return new File(qrCodefile).getAbsolutePath();
	}
	
	/**
	 * Only checks that the file exists, not that it holds a valid image.
	 */
	public static boolean hasQrCode(String id) {
		String pathid = Md5Utils.md5(id);
		String qrCodefile = StorageDirs.getQrcodeDir() + pathid + ".png";
		File temp = new File(qrCodefile);
		return temp.exists();
	}
	
	/**
	 * Errors are only logged, so the caller cannot tell whether the save succeeded.
	 */
	public static void saveQrCode(Bitmap qrbitmap, String id) {
		String pathid = Md5Utils.md5(id);
		FileOutputStream fos = null;
		try {
			String qrCodefile = StorageDirs.getQrcodeDir() + pathid + ".png";
			File temp = new File(qrCodefile);
			if (!temp.exists()) {
				new File(temp.getParent()).mkdirs();
				temp.createNewFile();
			}
			fos = new FileOutputStream(temp);
			if (null != fos) {
				// PNG is lossless, and Bitmap.compress ignores the quality value for it.
				qrbitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
			}
	
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
