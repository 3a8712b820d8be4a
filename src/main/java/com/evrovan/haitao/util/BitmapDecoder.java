package com.evrovan.haitao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evrovan.haitao.HaiTaoApp;

import java.io.File;
import java.io.FileDescriptor;

public class BitmapDecoder {
    /**
     * 以最省内存的方式读取本地资源的图片
     */
    public static Bitmap decodeSampledBitmap(File file, int reqWidth,
                                             int reqHeight) {
        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFileDescriptor = null;

        Uri uri = Uri.fromFile(file);
        try {
            // If the file cannot be opened, bitmap stays null and null is returned.
            parcelFileDescriptor = HaiTaoApp.getInstance().getContentResolver().openFileDescriptor(uri, "r");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (parcelFileDescriptor != null) {
            try {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds only outWidth/outHeight are filled in and no pixel
                // memory is allocated.
                options.inJustDecodeBounds = true;
                options.inSampleSize = 1;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                // 调用下面定义的方法计算inSampleSize值
                options.inSampleSize = calculateInSampleSize(options, reqWidth,
                        reqHeight);

                // using the decoded size and calculated inSampleSize, decode
                // the bitmap
                options.inDither = false;
                // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // 使用获取到的inSampleSize值再次解析图片
                options.inJustDecodeBounds = false;
                // The second decode reads by path, using the sample size worked out in the bounds
                // pass.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    parcelFileDescriptor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return bitmap;
    }

    /**
     * Returns 1 when the image already fits both requested sides, otherwise the smaller of the
     * rounded ratios. For example, 4000x3000 against 1000x1000 gives min(4, 3) = 3. The decoder
     * rounds this down to a power of two, so 3 decodes at half size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        int inSampleSize = 1;

        int height = options.outHeight;
        int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee final image with both dimensions larger than or equal
            // to the requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
