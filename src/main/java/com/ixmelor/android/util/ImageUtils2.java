/*
 * Bitmap and view helpers for scaling and rotating bitmaps, detaching drawables from views so
 * their images can be released, and shrinking a photo file into a compressed JPEG.
 * saveCompressedImage chains the pieces: it decodes the bounds, picks a power-of-two sample size
 * with calculatePowerOfTwoSampleSize, decodes, corrects orientation with readRotationDegrees and
 * rotateBitmap, then lowers the JPEG quality until the output fits in 100 KB. computeSampleSizeRaw
 * and calculateInSampleSize give a separate sample-size rule based on a minimum side and a pixel
 * budget. No method keeps state between calls.
 */
package com.ixmelor.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.blankj.utilcode.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils2 {


    /**
     * 按比例缩放图片
     *
     * @param origin 原图
     * @param ratio  比例
     * @return 新的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        // Scales both axes by ratio with filtering, so ratio 0.5 turns 800x600 into 400x300; the
        // original bitmap is not recycled.
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        return newBM;
    }

    /**
     * Clears only this one view. Callbacks are detached before the resources are reset to 0, so
     * the old drawables no longer point back at the view. Any exception is printed and ignored.
     */
    public static void recycleView(View view) {
        try {
            if (null != view) {
                Drawable bg = view.getBackground();
                if (bg != null) {
                    bg.setCallback(null);
                    view.setBackgroundResource(0);
                }
                if (view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    Drawable drawable = iv.getDrawable();
                    if (drawable != null) {
                        drawable.setCallback(null);
                        iv.setImageResource(0);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks the tree depth first, clearing each child before its parent removes all of its
     * children.
     */
    public static void recycleViewHierarchy(View view) {
        if (view == null) {
            return;
        }
        try {
            Drawable bg = view.getBackground();
            if (bg != null) {
                bg.setCallback(null);
                view.setBackgroundResource(0);
            }

            if (view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                Drawable drawable = iv.getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                    iv.setImageResource(0);
                }

            }


            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    recycleViewHierarchy(((ViewGroup) view).getChildAt(i));
                }

                // AdapterView rejects removeAllViews with UnsupportedOperationException, so its
                // children are dropped with removeAllViewsInLayout instead.
                if (view instanceof AdapterView)
                    ((ViewGroup) view).removeAllViewsInLayout();
                else
                    ((ViewGroup) view).removeAllViews();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the same steps as recycleViewHierarchy, recursing into itself.
     */
    public static void recycleViewHierarchyAll(View view) {
        if (view == null) {
            return;
        }
        try {
            Drawable bg = view.getBackground();
            if (bg != null) {
                bg.setCallback(null);
                view.setBackgroundResource(0);
            }

            if (view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                Drawable drawable = iv.getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                    iv.setImageResource(0);
                }

            }


            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    recycleViewHierarchyAll(((ViewGroup) view).getChildAt(i));
                }

                if (view instanceof AdapterView)
                    ((ViewGroup) view).removeAllViewsInLayout();
                else
                    ((ViewGroup) view).removeAllViews();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees; a normal, mirrored or missing
     * orientation and an unreadable file all give 0.
     */
    public static int readRotationDegrees(String imagePath) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Rotates by alpha degrees with filtering; a turn of 90 or 270 degrees swaps the width and
     * height of the result.
     */
    public static Bitmap rotateBitmap(Bitmap origin, int alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(alpha);
        Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBitmap;
    }

    /**
     * Returns false when the directory cannot be created, the source does not decode, or writing
     * fails; otherwise the file at newDir/newFileName is created or overwritten.
     */
    public static boolean saveCompressedImage(String filePath, String newDir, String newFileName) {
        File newFileDir = new File(newDir);
        if (!newFileDir.exists() || !newFileDir.isDirectory()) {
            try {
                org.apache.commons.io.FileUtils.forceMkdir(newFileDir);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        BitmapFactory.Options justBound = new BitmapFactory.Options();
        justBound.inJustDecodeBounds = true;
        // This bounds-only decode fills outWidth and outHeight and returns no pixels.
        Bitmap photoBitmap = BitmapFactory.decodeFile(filePath, justBound);

        // A 3000x4000 photo is taller than it is wide, so its height is compared with 1280:
        // 4000/1280 = 3, ceil(log2 3) = 2, giving a scale of 4 and a decoded size of 750x1000.
        int scale = calculatePowerOfTwoSampleSize(justBound, 720, 1280);
        justBound.inSampleSize = scale;
        justBound.inJustDecodeBounds = false;
        photoBitmap = BitmapFactory.decodeFile(filePath, justBound);
        if (photoBitmap == null) {
            return false;
        }

        int rotationDegrees = readRotationDegrees(filePath);
        // Rotation runs after sampling, so it works on the smaller bitmap.
        if (rotationDegrees > 0) {
            photoBitmap = rotateBitmap(photoBitmap, rotationDegrees);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        photoBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Each pass re-encodes from scratch at 10 quality points lower (100, 90, 80, ...) until
        // the JPEG is at most 102400 bytes; reset keeps earlier attempts out of the buffer.
        while (out.toByteArray().length > 1024 * 100) {
            out.reset();
            quality -= 10;
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(newDir + "/" + newFileName);
            out.writeTo(fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                out.flush();
                out.close();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * When both limits are set, this returns the larger of two factors. initialSize keeps
     * width*height under maxNumOfPixels, and roundedSize is how many times minSideLength fits into
     * the shorter side. For 2000x1000 with minSideLength 100 and maxNumOfPixels 200000,
     * initialSize = ceil(sqrt(10)) = 4 and roundedSize = min(20, 10) = 10, so the result is 10. A
     * value of -1 disables a limit, and both set to -1 gives 1.
     */
    private static int computeSampleSizeRaw(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double width = options.outWidth;
        double height = options.outHeight;

        int initialSize;
        if (maxNumOfPixels == -1) {
            initialSize = 1;
        } else {
            initialSize = (int) Math.ceil(Math.sqrt((width * height) / (double) maxNumOfPixels));
        }

        int roundedSize;
        if (minSideLength == -1) {
            roundedSize = 128;
        } else {
            roundedSize = (int) Math.min(Math.floor(width / minSideLength), Math.floor(height / minSideLength));
        }

        //如果最小边小于 指定数值，那么需要采样

        if (roundedSize < initialSize) {
            return initialSize;
        } else {
            if (maxNumOfPixels == -1 && minSideLength == -1) {  //如果请求原尺寸，那么就采用原尺寸
                return 1;
            } else if (minSideLength == -1) {
                return initialSize;
            } else {
                return roundedSize;
            }
        }
    }

    /**
     * reqWidth is passed as the minimum side length and reqHeight as the pixel budget. The raw
     * size is rounded up to a power of two when it is at most 8, and to a multiple of 8 above
     * that, so a raw 3 becomes 4 and a raw 10 becomes (10+7)/8*8 = 16.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        int value;

        int sampleSize = computeSampleSizeRaw(options, reqWidth, reqHeight);
        if (sampleSize <= 8) {
            value = 1;
            while (value < sampleSize) {
                value <<= 1;
            }
        } else {
            value = (sampleSize + 7) / 8 * 8;
        }
        return value;
    }

    /**
     * Compares the longer side with the matching device dimension and returns 2 raised to the
     * ceiling of log2 of their integer quotient; a square image uses deviceWidth. For 4000x3000
     * against 720: 4000/720 = 5, ceil(log2 5) = 3, result 8. An image smaller than the request
     * gives a quotient of 0, log 0 is negative infinity, and the cast yields 0, which
     * BitmapFactory treats like 1.
     */
    public static int calculatePowerOfTwoSampleSize(BitmapFactory.Options options, int deviceWidth, int deviceHeight) {
        //If width is greater than height do width have priority
        int width = options.outWidth;
        int height = options.outHeight;
        int actualCoordinate;
        int requestedCoordinate;
        if (width >= height) {
            actualCoordinate = width;
            requestedCoordinate = deviceWidth;  //we use deviceWidth to have priority on width
        } else {
            actualCoordinate = height;
            requestedCoordinate = deviceHeight;
        }
        //We want to find the ln2 of (actualCoordinate/requestedCoordinate), using integer division
        double lnReturn = Math.ceil(Math.log(actualCoordinate / requestedCoordinate) / Math.log(2));
        int returnValue = (int) Math.pow(2, lnReturn);
        return returnValue;
    }


    /**
     * Returns the absolute path of the written file. It returns null for any null argument, for a
     * directory that cannot be created, or for any error while writing. An existing file with the
     * same name is deleted first, so the new JPEG at quality 80 replaces it.
     */
    public static String saveBitmapAsJpeg(Bitmap bitmap, String filePath, String fileName) {
        if (bitmap == null || filePath == null || fileName == null) {
            return null;
        }
        boolean dirCreated = FileUtils.createOrExistsDir(filePath);
        if (!dirCreated) {
            return null;
        }
        File newFile = new File(filePath, fileName);
        FileUtils.delete(newFile);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
            return newFile.getAbsolutePath();
        } catch (Throwable e) {
            return null;
        }
    }


}
