/*
 * Helpers for chat avatar images from three places: bundled assets under imavatar/, PNG files in
 * the custom avatar directory, and a download URL built from a file name. AVATAR_NAMES pairs each
 * bundled avatar with its offline variant, and findAvatarPair looks a pair up by its first name.
 * decodeBitmapFromFile loads a local file in two passes to pick a sample size before decoding
 * pixels, and toGrayscale makes a desaturated copy of a bitmap. Failures show up as null bitmaps
 * rather than exceptions, apart from a null or missing argument.
 */
package com.zaltavio.hbzy.chat.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.ixmelor.android.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils2 {
    /**
     * Read from ChatPaths once at class load, while avatarPath reads ChatPaths.customAvatarDir on
     * each call.
     */
    public static final String AVATAR_DIR;
    public static final String[][] AVATAR_NAMES;

    static {
        AVATAR_DIR = ChatPaths.customAvatarDir;
        // 29 rows, each holding an online name in slot 0 and its offline name in slot 1.
        AVATAR_NAMES = new String[][]{{"1_01.jpg", "1_01_offline.jpg"},
                {"1_02.jpg", "1_02_offline.jpg"}, {"1_03.jpg", "1_03_offline.jpg"},
                {"1_04.jpg", "1_04_offline.jpg"}, {"1_05.jpg", "1_05_offline.jpg"},
                {"1_06.jpg", "1_06_offline.jpg"}, {"1_07.jpg", "1_07_offline.jpg"},
                {"1_08.jpg", "1_08_offline.jpg"}, {"1_09.jpg", "1_09_offline.jpg"},
                {"1_10.jpg", "1_10_offline.jpg"}, {"1_11.jpg", "1_11_offline.jpg"},
                {"1_12.jpg", "1_12_offline.jpg"}, {"1_13.jpg", "1_13_offline.jpg"},
                {"1_14.jpg", "1_14_offline.jpg"}, {"1_15.jpg", "1_15_offline.jpg"},
                {"1_16.jpg", "1_16_offline.jpg"}, {"1_17.jpg", "1_17_offline.jpg"},
                {"1_18.jpg", "1_18_offline.jpg"}, {"1_19.jpg", "1_19_offline.jpg"},
                {"1_20.jpg", "1_20_offline.jpg"}, {"1_21.jpg", "1_21_offline.jpg"},
                {"1_22.jpg", "1_22_offline.jpg"}, {"1_23.jpg", "1_23_offline.jpg"},
                {"1_24.jpg", "1_24_offline.jpg"}, {"1_25.jpg", "1_25_offline.jpg"},
                {"1_26.jpg", "1_26_offline.jpg"}, {"1_27.jpg", "1_27_offline.jpg"},
                {"1_28.jpg", "1_28_offline.jpg"}, {"1_29.jpg", "1_29_offline.jpg"}};
    }

    /**
     * Scans rows in order and compares slot 0 only, e.g. 1_05.jpg returns its row but
     * 1_05_offline.jpg returns null; a null argument also ends in null, since equals(null) is
     * false. The returned row is the shared array, so writing to it changes the table.
     */
    public static String[] findAvatarPair(final String firstName) {
        for (final String[] names : ImageUtils2.AVATAR_NAMES) {
            if (names[0].equals(firstName)) {
                return names;
            }
        }
        return null;
    }

    public static Bitmap loadAssetBitmap(final Context context, final String assetFile) {
        final AssetManager assets = context.getAssets();
        Bitmap bitmap = null;
        try {
            // A missing asset throws IOException, which is printed and turns into a null result.
            final InputStream is = assets.open("imavatar/" + assetFile);
            // decodeStream returns null for data it cannot decode, so the result can be null even
            // without an exception.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static boolean avatarFileExists(final String name) {
        return new File(avatarPath(name)).exists();
    }

    public static String avatarPath(final String name) {
        // E.g. name abc gives the custom directory plus /abc.png; the .png suffix is always added,
        // so names passed in carry no extension.
        return ChatPaths.customAvatarDir + "/" + name + ".png";
    }

    public static String toOfflineName(final String origName) {
        // Appends the suffix to the bare name only, e.g. 1_01 becomes 1_01_offline, which after
        // avatarPath ends in _offline.png.
        return origName + "_offline";
    }

    public static String getAvatarUrl(final String fileName) {
        // The name is checked with Assert.notEmpty before the download base URL is prepended
        // unchanged.
        Assert.notEmpty(fileName);
        return ChatPaths.clubFileDownloadUrl + fileName;
    }

    public static Bitmap loadAvatarBitmap(final String name) {
        return decodeBitmapFromFile(avatarPath(name));
    }

    public static Bitmap decodeBitmapFromFile(final String path) {
        // A missing file returns null before any decoding is tried.
        if (new File(path).exists()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only the image dimensions in options without allocating pixels,
            // so the sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = com.ixmelor.android.util.ImageUtils2
                    .calculateInSampleSize(options, -1, 16384);
            // Must be reset, otherwise the second decode would again return only bounds and no
            // bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        }
        return null;
    }

    public static Bitmap toGrayscale(final Bitmap bmpOriginal) {
        final int width = bmpOriginal.getWidth();
        final int height = bmpOriginal.getHeight();
        // RGB_565 has no alpha channel, so transparent parts of the source come out opaque in the
        // copy.
        final Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        final Canvas c = new Canvas(bmpGrayscale);
        final Paint paint = new Paint();
        final ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps every pixel to its grey level; the original bitmap is left unchanged
        // and the caller gets a new one.
        cm.setSaturation(0.0f);
        final ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0.0f, 0.0f, paint);
        return bmpGrayscale;
    }
}
