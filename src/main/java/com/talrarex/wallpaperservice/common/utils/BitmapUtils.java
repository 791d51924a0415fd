/*
 * Helpers for reading and writing image files. Loading is two-pass: the first decode reads only
 * the image size, then calculateInSampleSize picks a power-free integer shrink factor, and the
 * second decode uses that factor. Saving writes a bitmap as full-quality JPEG, creating parent
 * folders first.
 */
package com.talrarex.wallpaperservice.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static final int DEFAULT_WIDTH = 1920;
    public static final int DEFAULT_HEIGHT = 1080;

    /**
     * The first decode allocates no pixels and only fills outWidth and outHeight. The flag must be
     * cleared before the second decode, or that call returns no bitmap.
     */
    public static Bitmap decodeSampledBitmapFromFile(String bitmapPath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        //获取bitmap的宽度
        BitmapFactory.decodeFile(bitmapPath, options);

        // 计算降采样的比
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        return BitmapFactory.decodeFile(bitmapPath, options);
    }

    /**
     * Expects options already filled by a bounds-only decode. For a 3840x2160 image and a
     * 1920x1080 request, both ratios round to 2, so it returns 2. For a 1000x600 image, neither
     * side exceeds the request, so it returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        if (outHeight > reqHeight || outWidth > reqWidth) {
            // The ratios are rounded, not floored, so a 2500-wide image against 1920 gives 1.30,
            // which rounds to 1 and leaves the bitmap larger than requested.
            int hRatio = Math.round((float) outHeight/reqHeight);
            int wRatio = Math.round((float) outWidth/reqWidth);

            inSampleSize = hRatio>wRatio? hRatio:wRatio;
        }
        return inSampleSize;
    }

    /**
     * 保存bitmap 到指定路径
     */
    public static void saveBitmap2file(Bitmap bitmap, String path){
        File file = new File(path);
        File parentFileDir = new File(file.getParent());
        // The parent folders must exist before FileOutputStream can create the file.
        parentFileDir.mkdirs();

        BufferedOutputStream bos = null;
        try{
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // A quality of 100 keeps the most JPEG detail, at the cost of a larger file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

}
