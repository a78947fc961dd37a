/*
 * Maps image names to file paths and download URLs, and loads, downsamples, rotates, saves,
 * downloads and rescales chat bitmaps. Every local path is one of two ChatPaths directories joined
 * with "/", the name and ".png". The file loaders decode twice: once for bounds only, to pick a
 * sample size, then for pixels, and then apply any EXIF rotation. fetchBitmap refreshes the
 * remembered session before its GET, decodes the buffered body, and turns every failure into null.
 * The only shared state is the two constant directory fields.
 */
package com.zaltavio.hbzy.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.ixmelor.android.agents.AgentSecurityException;
import com.ixmelor.android.agents.HttpAgent;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.ImageUtils2;
import com.ixmelor.android.util.LogUtil;
import com.ixmelor.android.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class ImageCacheUtil {
    /**
     * Names passed to the path helpers carry no extension, because ".png" is always appended.
     */
    private static final String appDir = ChatPaths.thumbnailDir;
    private static final String sdCardDir = ChatPaths.picDir;

    public static boolean existsOnSdCard(String thumbName) {
        String thumbPath = ImageCacheUtil.sdCardPath(thumbName);
        return new File(thumbPath).exists();
    }

    public static boolean existsInAppDir(String thumbName) {
        String thumbPath = ImageCacheUtil.appPath(thumbName);
        return new File(thumbPath).exists();
    }

    /**
     * Example: name "abc" gives sdCardDir + "/abc.png"; the name is used as given and the
     * directory is not created here.
     */
    public static String sdCardPath(String thumbName) {
        return sdCardDir + "/" + thumbName + ".png";
    }

    public static String appPath(String thumbName) {
        return appDir + "/" + thumbName + ".png";
    }

    /**
     * 获取照片的URL
     *
     * @param picName 图片的标识
     * @return URL
     */
    public static String getUrl(String picName) {
        // picName is appended with no separator or escaping.
        return ChatPaths.clubFileDownloadUrl + picName;
    }

    /**
     * 根据原来的图片名取得缩略图的名字
     *
     * @param originalName 原来的图片名
     * @return 缩略图的名字
     */
    public static String getThumbName(String originalName) {
        // Example: "abc" becomes "abc_1", which the path helpers turn into "abc_1.png".
        return originalName + "_1";
    }

    /**
     * 构造图片文件的完整路径
     *
     * @param thumbName    文件名
     * @param useApp       是否使用应用目录
     *
     * @return 文件的完整路径
     *
     * @throws IllegalStateException 目录创建失败或SD卡不可用
     */
    public static String resolvePath(String thumbName, boolean useApp) {

        Assert.notEmpty(thumbName);
        // The returned path is built from this processed name, not the raw argument.
        String name = StringUtils.trimOrNull(thumbName);

        String thumbDir = useApp ? appDir : sdCardDir;
        File dir = new File(thumbDir);

        // A regular file sitting at the directory path also leads to a makeDirs attempt.
        if (!dir.exists() || !dir.isDirectory()) {
            try {
                FileUtils2.makeDirs(dir);
            } catch (IOException e) {
                LogUtil.e(e.getMessage(), e);
                // Storage readiness is checked only after a failure, so the two messages separate
                // an unavailable card from other creation errors.
                if (FileUtils2.isStorageReady()) {
                    throw new IllegalStateException(
                            "创建文件失败", e);
                } else {
                    throw new IllegalStateException("SD卡不可用", e);
                }
            }
        }

        return useApp ? appDir + "/" + name + ".png"
                : sdCardDir + "/" + name + ".png";

    }

    /**
     * Returns null when the file is absent, without touching the directory.
     */
    public static Bitmap loadAppBitmap(String thumbName) {
        String file_path = appDir + "/" + thumbName + ".png";
        File file = new File(file_path);

        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, so the
            // sample size can be chosen before any pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file_path, options);
            // This is ImageUtils2's helper, not this class's calculateInSampleSize; it receives -1
            // and a 128 * 128 budget.
            options.inSampleSize = ImageUtils2.calculateInSampleSize(options,
                    -1, 128 * 128);// 压缩方式
            // Must be cleared, or the second decode would again return no pixels.
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(file_path, options);
            int degree = ImageUtils2.readRotationDegrees(file_path);
            if (degree != 0) {
                bmp = ImageUtils2.rotateBitmap(bmp, degree);
            }
            return bmp;
        }
        return null;
    }

    /**
     * 从SD卡加载图片
     * @param file_path 文件的完整路径
     */
    public static Bitmap loadBitmap(String file_path) {
        // No existence check is made; any exception during decode or rotation yields null.
        Bitmap bmp = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file_path, options);
            // Uses a 256 * 256 budget, larger than the 128 * 128 one for app-directory thumbnails.
            options.inSampleSize = ImageUtils2.calculateInSampleSize(options,
                    -1, 256 * 256);// 压缩方式
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(file_path, options);
            int degree = ImageUtils2.readRotationDegrees(file_path);
            if (degree != 0) {
                bmp = ImageUtils2.rotateBitmap(bmp, degree);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        return bmp;
    }


    /**
     * 把图片保存到指定路径
     */
    public static void saveBitmap(Bitmap bitmap, String thumbName, String dir) throws Exception {
        File path = new File(dir);
        if (!path.exists()) {
            path.mkdirs();
        }

        String file_path = dir + "/" + thumbName + ".png";
        File file = new File(file_path);

        try {
            // An existing file is left untouched, so saving the same name twice keeps the first
            // image.
            if (!file.exists()) {// 保存缩略图
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
                bos.flush();
                bos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 下载图片
     *
     * @param url       图片Url
     * @param thumbName 文件名
     * @return Bitmap对象
     */
    public static Bitmap downloadBitmap(String url, String thumbName, Context context)
            throws Exception {
        // Delegates to fetchBitmap; the result is returned without being written to either
        // directory.
        return ImageCacheUtil.fetchBitmap(url, context);

    }

    /**
     * 获取网络中的图片
     *
     * @param url 图片Url
     * @return 从网络获取到的图片，失败时返回null
     * @throws Exception
     */
    public static Bitmap fetchBitmap(String url, Context context)
            throws Exception {
        Bitmap bmp = null;

        // Called only for its effect; the returned client is not kept.
        HttpAgent.getInstance(context).getHttpClient();

        try {
            try {
                // A security failure is rethrown as IOException, which the outer catch turns into
                // a null result.
                RememberedUserAgent.getInstance(context).refreshSession();
            } catch (AgentSecurityException e) {
                throw new IOException("登录失败");
            }
            HttpResponse resp = HttpUtil.execute2(new HttpGet(url));
            int statusCode = resp.getStatusLine().getStatusCode();
            // The status code was read before this check; any status other than 200 leaves bmp
            // null.
            HttpUtil.checkReturnCode(context, resp);

            if (statusCode == 200) {
                HttpEntity entity = resp.getEntity();
                // BufferedHttpEntity reads the whole body into memory before it is decoded.
                BufferedHttpEntity bufEntity = new BufferedHttpEntity(entity);
                InputStream isStream = bufEntity.getContent();
                byte[] data = readStream(isStream);
                // decodeByteArray returns null when the bytes are not a decodable image, so a 200
                // response can still yield null.
                bmp = BitmapFactory.decodeByteArray(data, 0,
                        data.length);
                isStream.close();
            }

            return bmp;
        } catch (Exception ex) {

            // Every exception, including login failure, ends here as null.
            return null;
        }

    }


    /**
     * Reads in 1024-byte chunks until end of stream; for example, 2500 bytes arrive as 1024, 1024
     * and 452. The input stream is not closed here.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        return outSteam.toByteArray();
    }

    public static int getExifRotation(String file_path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(file_path);
            int exifRotationAngle = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; a missing tag, ORIENTATION_NORMAL or
            // flipped orientations leave 0, as does an IOException.
            switch (exifRotationAngle) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap loadSampledBitmap(String file_path, int maxWid,
                                           int maxHei) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file_path, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, maxWid, maxHei);
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(file_path, options);
        int degree = getExifRotation(file_path);
        // The null check covers files that fail to decode; the decoded bitmap is recycled once the
        // rotated copy exists, to release its pixels.
        if (bmp != null && degree != 0) {
            Bitmap tmp = rotateBitmap(degree, bmp);
            bmp.recycle();
            return tmp;
        } else {
            return bmp;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap originalBMP) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering is enabled, so rotated pixels are smoothed rather than nearest-sampled.
        return Bitmap.createBitmap(originalBMP, 0, 0, originalBMP.getWidth(),
                originalBMP.getHeight(), matrix, true);
    }


    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Integer division happens before Math.round, so each ratio is floored; e.g. 1000x3000
            // with a 400x800 request gives height 3 and width 2, so 3. A zero request dimension
            // throws ArithmeticException when the image exceeds it.
            final int heightRatio = Math.round(height / reqHeight);
            final int widthRatio = Math.round(width / reqWidth);
            // The larger ratio is taken so both dimensions shrink by at least their own factor.
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Drawable toDrawable(Bitmap bmp, Context context) {
        Drawable drawable = new BitmapDrawable(context.getResources(), bmp);
        // Bounds are twice the intrinsic size, so the drawable is drawn at double size without
        // copying pixels.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 2, drawable.getIntrinsicHeight() * 2);
        return drawable;
    }

    public static Bitmap doubleSize(Bitmap bmp, Context context){
        // Returns a new bitmap twice as wide and high; the input is not recycled and context is
        // not used.
        bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * 2, bmp.getHeight() * 2, true);
        return bmp;
    }

    public static Bitmap scaleSmallBitmap(Bitmap bitmap, Context context) {
        Bitmap tmp;
        int wid = bitmap.getWidth();
        int hei = bitmap.getHeight();
        // Only images under 80 pixels in both dimensions are doubled; e.g. 60x70 becomes 120x140,
        // while 60x90 is returned as the same object.
        if (wid < 80 && hei < 80) {
            tmp = Bitmap.createScaledBitmap(bitmap, wid * 2, hei * 2, true);
        }else{
            tmp = bitmap;
        }
        return tmp;
    }


}
