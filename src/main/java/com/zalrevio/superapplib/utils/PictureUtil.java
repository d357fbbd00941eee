/*
 * Loads image files downscaled toward the screen or a requested size, corrects their EXIF
 * rotation, and shrinks them into JPEG bytes under a kilobyte budget, optionally as Base64 text.
 * Decoding goes through getZoomImage, which gets a sample size from setBitmapOption after a
 * bounds-only pass. readPictureDegree and rotateBitmap then straighten the image. compressStream
 * first lowers JPEG quality and then shrinks dimensions until the byte count fits. Most paths
 * swallow exceptions and fall back to null, an empty array or an empty string, so callers must
 * check results. Separate helpers scale a bitmap by matrix, grab a video frame and save a bitmap
 * as PNG.
 */
package com.zalrevio.superapplib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class PictureUtil {
    private final static String TAG = "PictureUtil";

    /**
     * Returns the input untouched when there is nothing to rotate; otherwise it builds a filtered,
     * rotated copy and recycles the original, so the caller must stop using the bitmap it passed
     * in. If creating the copy throws, null is returned and the original is left unrecycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientationDegree) {
        if (orientationDegree == 0 || null == bitmap) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientationDegree);
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
        return bmp;
    }

    /**
     * Pipeline for a file path: decode scaled to the screen, rotate per EXIF, then compress to
     * about size kilobytes at most. The intermediate bitmap is recycled once compression is done.
     * An empty path or any throwable gives an empty byte array rather than null.
     */
    public static byte[] compressBitmap(String path, int size) {
        ByteArrayOutputStream baos = null;
        try {
            if (!TextUtils.isEmpty(path)) {
                int angle = readPictureDegree(path);
                Bitmap bm = rotateBitmap(getZoomImage(path), angle);
                if (bm != null) {
                    baos = compressStream(bm, size);
                }

                if (bm != null) {
                    bm.recycle();
                }
            }
        } catch (Throwable e) {

        }

        return (baos == null ? new ByteArrayOutputStream() : baos).toByteArray();
    }

    /**
     * Base64 of compressBitmap's bytes with no line breaks; since a failed compression yields an
     * empty array, this then returns an empty string.
     */
    public static String bitmapToString(String path, int size) {
        StringBuilder base64 = new StringBuilder();
        try {
            byte[] b = compressBitmap(path, size);
            base64.append(Base64.encodeToString(b, Base64.NO_WRAP));
        } catch (Throwable e) {

        }
        return base64.toString();
    }


    /**
     * Like the other overload, but decodes toward outWidth by outHeight and always targets 200 KB.
     * Returns null only for an empty path; a file that doesn't decode returns an empty string.
     */
    public static String bitmapToString(String path, int outWidth, int outHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int angle = readPictureDegree(path);
        Bitmap bm = rotateBitmap(getZoomImage(path, outWidth, outHeight), angle);
        StringBuilder base64 = new StringBuilder();
        if (bm != null) {
            // 200 is the kilobyte budget handed to compressStream.
            ByteArrayOutputStream baos = compressStream(bm, 200);
            byte[] b = baos.toByteArray();
            base64.append(Base64.encodeToString(b, Base64.NO_WRAP));
        }
        if (bm != null) {
            bm.recycle();
        }
        return base64.toString();
    }

    /**
     * Reads only the image header (inJustDecodeBounds) to learn the original size, then prepares
     * options for the real decode. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, at
     * the cost of alpha. inSampleSize comes from the larger of the width and height ratios,
     * rounded to nearest.
     */
    private static BitmapFactory.Options setBitmapOption(String file, int outWidth, int outHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        int origWidth = options.outWidth;
        int origHeight = options.outHeight;

        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Timber.tag(TAG).i("原始信息  " + StringUtils.formatKeyValue("origWidth", origWidth + "") + StringUtils.formatKeyValue("origHeight", origHeight + ""));
        Timber.tag(TAG).i("目标信息  " + StringUtils.formatKeyValue("outWidth", outWidth + "") + StringUtils.formatKeyValue("outHeight", outHeight + ""));

        // A default of 1 keeps full size when any dimension is unknown or zero, which also avoids
        // dividing by zero below.
        options.inSampleSize = 1;

        //计算压缩率
        if (origWidth != 0 && origHeight != 0 && outWidth != 0 && outHeight != 0) {
            // Example: a 4000x3000 photo for a 1080x1920 target gives max(3.70, 1.56) = 3.70, and
            // 3.70 + 0.5 truncates to a sample size of 4. The dimension that overshoots the most
            // decides.
            float stretch = Math.max((float) origWidth / outWidth, (float) origHeight / outHeight);

            // Only ratios of 0.5 or more change the sample size. A 500x500 image for that target
            // has stretch 0.46, so the sum is 0.96, the size stays 1 and the image is never
            // enlarged.
            if ((stretch + 0.5f) >= 1) {
                options.inSampleSize = (int) (stretch + 0.5f);
            }
        }

        Timber.tag(TAG).i(StringUtils.formatKeyValue("inSampleSize", options.inSampleSize + ""));

        // Cleared so the returned options decode pixels rather than bounds only.
        options.inJustDecodeBounds = false;
        return options;
    }


    /**
     * 把指定的pathName地址的图片压缩到指定的大小，为防止out of memory
     * 建议在调用该方法时放到后台线程操作
     * @param pathName 需要压缩的文件的绝对路径
     * @param outWidth 期望得到的width
     * @param outHeight 期望得到的height
     * @return 返回压缩后的图片bitmap
     */

    public static Bitmap getZoomImage(String pathName, int outWidth, int outHeight) {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            fis = new FileInputStream(pathName);
            bis = new BufferedInputStream(fis);
            // The header is read by path through decodeFile inside setBitmapOption, while the
            // pixels come from a separate buffered stream on the same file. Any exception, such as
            // a missing file, is logged and null is returned; both streams are closed in finally
            // either way.
            BitmapFactory.Options options = setBitmapOption(pathName, outWidth, outHeight);
            return BitmapFactory.decodeStream(bis, null, options);
        } catch (Exception e) {
            Timber.tag(TAG).i(e);
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                Timber.tag(TAG).i(e);
            }
        }
        return null;
    }

    /**
     * 图片缩放（通过Metrix）
     *
     * @param sizew       最终的宽度
     * @param sizeh       最终的高度
     * @param requestBitmap         输入的bitmap
     * @param recycleInput  是否回收输入的bitmap
     * @return 压缩后的bitmap
     */
    public static Bitmap getZoomImageByMatrix(Bitmap requestBitmap, int sizew, int sizeh, boolean recycleInput) {
        Matrix matrix = new Matrix();
        // Non-positive targets or a null bitmap pass the input back unchanged.
        if ((null == requestBitmap) || sizew <= 0 || sizeh <= 0) {
            return requestBitmap;
        }

        Bitmap output = null;
        try {
            int w = requestBitmap.getWidth();
            float scalew = sizew / (float) w;
            float scaleh = sizeh / (float) requestBitmap.getHeight();
            // The smaller scale keeps the aspect ratio within both limits. For example, a 1000x500
            // bitmap into 500x500 gives scalew 0.5 and scaleh 1.0, so 0.5 is used and the result
            // is 500x250.
            float scalefinal = scalew < scaleh ? scalew : scaleh;
            // A near-zero scale would produce an empty bitmap, so the input is returned instead.
            if (Math.abs(scalefinal) < 0.000001) {
                return requestBitmap;
            }
            matrix.postScale(scalefinal, scalefinal);

            output = Bitmap.createBitmap(requestBitmap, 0, 0, requestBitmap.getWidth(), requestBitmap.getHeight(), matrix, true);
            // Recycling happens only after the copy exists, so a failed createBitmap leaves the
            // input usable. With recycleInput false, the caller owns both bitmaps.
            if (recycleInput && !requestBitmap.isRecycled()) {
                requestBitmap.recycle();
            }
            return output;
        } catch (Throwable e) {
            // On any throwable the input is returned as is, not recycled.
            return requestBitmap;
        }
    }

    /**
     * 将指定的bitmap进行，先质量压缩，然后比例压缩，直到满足要求的大小
     * @param bitmap 需要压缩的bitmap
     * @param size 大小（k） 200～300
     * @return 压缩后的stream
     */
    public static ByteArrayOutputStream compressStream(Bitmap bitmap, int size) {
        // Starts from a quality-100 JPEG. A null or recycled bitmap leaves the stream empty, which
        // is already within any non-negative budget, so it is returned as is.
        ByteArrayOutputStream infiled = new ByteArrayOutputStream();
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, infiled);
        }
        Timber.tag(TAG).i(StringUtils.formatKeyValue("原始图片大小(K)", infiled.toByteArray().length / 1024 + ""));
        Timber.tag(TAG).i(StringUtils.formatKeyValue("目标大小(K)", size + ""));

        int options = 100;
        ByteArrayOutputStream baos_temp;
        try {
            // Quality stage: size is in kilobytes, so the limit in bytes is size * 1024.
            while (infiled.toByteArray().length > size * 1024) {
                int fromLength = infiled.toByteArray().length;
                baos_temp = new ByteArrayOutputStream();    // 用于压缩图片
                // The compound assignment truncates to int, so quality runs 80, 64, 51, 40, 32,
                // 25, 20, 16, 12, 9, 7, 5 and then 4, which trips the floor check. The lowest
                // quality actually encoded is 5.
                options *= 0.8f;
                if (options < 5 || null == bitmap || bitmap.isRecycled()) {
                    break;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos_temp);
                // Stops as soon as a lower quality no longer shrinks the output, keeping the
                // previous, smaller result.
                if (fromLength <= baos_temp.toByteArray().length) {
                    break;
                }
                infiled = baos_temp;
            }
            Timber.tag(TAG).i(StringUtils.formatKeyValue("品质压缩，最终大小(K)", infiled.toByteArray().length / 1024 + ""));
            Timber.tag(TAG).i(StringUtils.formatKeyValue("品质压缩，options", options + ""));
        } catch (Exception e) {
            Timber.tag(TAG).i(e);
            return null;
        }

        // 如果质量压缩还是不能满足要求，就进行比例压缩
        if (infiled.toByteArray().length > size * 1024) {
            float radio = 1;
            try {
                Bitmap zoomImage = BitmapFactory.decodeStream(new ByteArrayInputStream(infiled.toByteArray()), null, null);
                while (infiled.toByteArray().length > size * 1024) {
                    int fromLength = infiled.toByteArray().length;
                    baos_temp = new ByteArrayOutputStream();
                    // radio compounds and is applied to the already shrunk bitmap, so the steps
                    // speed up: a 1000-pixel width becomes 800, then 800 x 0.64 = 512, then 512 x
                    // 0.512 = 262.
                    radio *= 0.8f;
                    // recycleInput true frees each intermediate bitmap. Once a dimension truncates
                    // to 0, the helper returns the same bitmap, the re-encode is no smaller and
                    // the loop stops.
                    zoomImage = getZoomImageByMatrix(zoomImage, (int) (zoomImage.getWidth() * radio),
                            (int) (zoomImage.getHeight() * radio), true);
                    if (null == zoomImage || zoomImage.isRecycled()) {
                        break;
                    }
                    zoomImage.compress(Bitmap.CompressFormat.JPEG, options, baos_temp);
                    if (fromLength <= baos_temp.toByteArray().length) {
                        break;
                    }
                    infiled = baos_temp;
                }
                Timber.tag(TAG).i(StringUtils.formatKeyValue("尺寸压缩，最终大小(K)", infiled.toByteArray().length / 1024 + ""));
                Timber.tag(TAG).i(StringUtils.formatKeyValue("尺寸压缩，radio", radio + ""));
            } catch (Exception e) {
                Timber.tag(TAG).i(e);
                // An exception in either stage makes the whole method return null instead of a
                // stream, so callers must handle null.
                return null;
            }
        }
        return infiled;
    }

    /**
     * 压缩图片，先按质量压缩
     *
     * @param bitmap 原图
     * @param size  目标大小
     * @return 转换后的bitmap
     */
    public static Bitmap compressBitmapByQuality(Bitmap bitmap, int size) {
        // Runs the full compressStream and decodes the resulting JPEG back into a bitmap. Any
        // exception, including one caused by a null stream, returns null.
        try {
            ByteArrayOutputStream infiled = compressStream(bitmap, size);
            return BitmapFactory.decodeStream(new ByteArrayInputStream(infiled.toByteArray()), null, null);
        } catch (Exception e) {
            Timber.tag(TAG).i(e);
            return null;
        }
    }

    /**
     * 获得缩放后的图片
     * @param file 文件的绝对路径
     * @return 压缩后的Bitmap
     */
    public static Bitmap getZoomImage(String file) {
        // Uses the screen size from DensityUtils as the decode target, so the result is sized for
        // display rather than to fixed dimensions.
        return getZoomImage(file, DensityUtils.screenWidth, DensityUtils.screenHeight);
    }

    /**
     * 通过Exif信息中读取图片是否旋转过，如果其orientation不为0，则通过给定的angel，将其旋转回来
     * @param path 图片文件绝对路径
     * @return 旋转角度
     */
    private static int readPictureDegree(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        int degree = 0;

        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            // Only the three pure rotations are mapped. A missing tag (-1), normal orientation,
            // mirrored or transposed values and an unreadable file all give 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap getImage(String filePath) {
        return getImage(filePath, false);
    }

    /**
     * Rotation is opt-in: with shouldAdjust false the image keeps the orientation stored in the
     * pixels and EXIF is ignored.
     */
    public static Bitmap getImage(String filePath, boolean shouldAdjust) {
        Bitmap image = getZoomImage(filePath, DensityUtils.screenWidth, DensityUtils.screenHeight);
        if (shouldAdjust) {
            int degree = readPictureDegree(filePath);
            return rotateBitmap(image, degree);
        }
        return image;
    }

    /**
     * 获取本地视频缩放图片
     * @param context 资源
     * @param imgUri 视频的uri
     * @return 最后的图片
     */
    public static Bitmap getThumbVideo(Context context, Uri imgUri) {
        MediaMetadataRetriever mmr = null;
        Bitmap bitmap = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(context, imgUri);
            // getFrameAtTime takes microseconds, so this asks for the sync frame closest to 1 ms
            // into the video. Null is returned if the source can't be set or no frame is
            // retrieved.
            bitmap = mmr.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mmr != null) {
                try {
                    // Released in finally so the retriever is freed after a failure too.
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 将指定的bitmap保存到sd卡中
     * @return 返回存储结果
     */
    public static boolean saveBitmap(Bitmap bm, String absolutePath) {
        // Null or recycled bitmaps are rejected up front, since there are no pixels to write.
        if (bm == null || bm.isRecycled()) {
            return false;
        }
        try {
            File file = new File(absolutePath);
            File parent = file.getParentFile();
            // Creates missing parent directories. A path with no parent throws inside the try and
            // yields false.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect; try-with-resources
                // closes the stream even if compress throws.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
