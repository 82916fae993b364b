/*
 * Renders text into a QR code Android Bitmap in three variants: plain two-colour, with a centred
 * logo, and with a background image showing through the dark modules plus an optional logo. Each
 * overload checks its input and builds ZXing encode hints from whichever optional strings are
 * non-empty. It then encodes a BitMatrix at the requested pixel size, maps it row by row into an
 * ARGB pixel array and copies that into a new bitmap. The logo variants then pass that bitmap to
 * addLogo, which composes a new bitmap rather than drawing onto its input.
 */
package com.dravetix.gpstesttools.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZxingUtils {

    /**
     * Returns null rather than throwing when content is null or empty, when either size is
     * negative, or when encoding fails; otherwise the result is exactly widthPix by heightPix.
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, String character_set, String error_correction, String margin, int color_black, int color_white) {
        // 判断内容是否为空
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (widthPix < 0 || heightPix < 0) {
            return null;
        }

        try {
            /** 2.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();

            // Only non-empty arguments become hints, so passing null or "" leaves that setting to
            // the writer's default; the values stay strings and the encoder interprets them, with
            // margin setting the quiet-zone width.
            if (!TextUtils.isEmpty(character_set))
                hints.put(EncodeHintType.CHARACTER_SET, character_set); // 字符转码格式设置
            if (!TextUtils.isEmpty(error_correction))
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction); // 容错级别设置
            if (!TextUtils.isEmpty(margin))
                hints.put(EncodeHintType.MARGIN, margin); // 空白边距设置

            // QRCodeWriter scales the modules up to the requested size and returns a matrix at
            // least widthPix by heightPix, so every get(x, y) in the loop below is in range.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[widthPix * heightPix];
            // Row-major fill: pixel (x, y) goes to index y * widthPix + x, the layout setPixels
            // reads with stride widthPix; e.g. with widthPix 300, pixel (5, 2) is index 605.
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthPix + x] = color_black; // 黑白设置 0xff000000
                    } else {
                        pixels[y * widthPix + x] = color_white; //0xffffffff
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;

        } catch (WriterException e) {
            // The failure is only printed, so callers see it as a null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成带Logo的二维码 要转换的地址或字符串,可以是中文
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, String character_set, String error_correction, String margin, int color_black, int color_white, Bitmap logoBm, float logoPercent) {
        // 判断内容是否为空
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (widthPix < 0 || heightPix < 0) {
            return null;
        }

        // Same encoding path as the plain overload; logoPercent is passed on as given and
        // range-checked inside addLogo.
        try {
            /** 2.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();

            if (!TextUtils.isEmpty(character_set))
                hints.put(EncodeHintType.CHARACTER_SET, character_set); // 字符转码格式设置
            if (!TextUtils.isEmpty(error_correction))
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction); // 容错级别设置
            if (!TextUtils.isEmpty(margin))
                hints.put(EncodeHintType.MARGIN, margin); // 空白边距设置

            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthPix + x] = color_black; // 黑白设置 0xff000000
                    } else {
                        pixels[y * widthPix + x] = color_white; //0xffffffff
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            // The logo is added only after the QR bitmap is complete, and addLogo returns a new
            // bitmap that replaces the plain one.
            if (null != logoBm) {
                bitmap = addLogo(bitmap, logoBm, logoPercent); //添加logo图片
            }
            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成带底图和Logo的二维码 要转换的地址或字符串,可以是中文
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, String character_set, String error_correction, String margin, int color_black, int color_white, Bitmap logoBm, float logoPercent, Bitmap backgroundBm) {
        // 判断内容是否为空
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (widthPix < 0 || heightPix < 0) {
            return null;
        }

        try {
            /** 2.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();

            if (!TextUtils.isEmpty(character_set))
                hints.put(EncodeHintType.CHARACTER_SET, character_set); // 字符转码格式设置
            if (!TextUtils.isEmpty(error_correction))
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction); // 容错级别设置
            if (!TextUtils.isEmpty(margin))
                hints.put(EncodeHintType.MARGIN, margin); // 空白边距设置

            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            // The background is resized to the QR's exact pixel size without filtering, so
            // getPixel(x, y) below is in range for every pixel; only the local reference is
            // replaced.
            if (backgroundBm != null) {
                backgroundBm = Bitmap.createScaledBitmap(backgroundBm, widthPix, heightPix, false); // 将底图宽高设置成生成的二维码宽高
            }

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Dark modules take the background's colour at that point and light
                        // modules keep color_white, so the image shows only through the dark
                        // parts; with no background this gives the plain two-colour output.
                        if (backgroundBm != null) {
                            pixels[y * widthPix + x] = backgroundBm.getPixel(x, y);  //如果有底图, 设置像素数组
                        } else {
                            pixels[y * widthPix + x] = color_black; // 黑白设置 0xff000000
                        }
                    } else {
                        pixels[y * widthPix + x] = color_white; //0xffffffff
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            // The logo goes on top after the background has been mixed in.
            if (null != logoBm) {
                bitmap = addLogo(bitmap, logoBm, logoPercent); //添加logo图片
            }
            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在二维码中间添加Logo图案
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo, float percent) {
        // A null source yields null, and a null logo returns the source itself unchanged.
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }

        // percent is the logo's share of the QR's width and of its height; a value outside 0 to 1
        // falls back to 0.2.
        if (percent < 0 || percent > 1) {
            percent = 0.2f;
        }

        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        //创建一个bitmap
        Bitmap newBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        //在 0，0坐标开始画入src
        canvas.drawBitmap(src, 0, 0, null);

        //在src的中间位置画入logo
        canvas.scale(srcWidth * percent / logoWidth, srcHeight * percent / logoHeight, srcWidth / 2, srcHeight / 2);
        // The canvas is scaled about the centre and the logo is drawn centred at its own size, so
        // it comes out at percent of src in each direction; e.g. src 400x400, logo 100x100 and
        // percent 0.2 give scale 0.8, and the logo drawn at 150..250 maps to 160..240, an 80 px
        // square in the middle. Width and height scale separately, so a non-square logo takes on
        // the QR's aspect.
        canvas.drawBitmap(logo, srcWidth / 2 - logoWidth / 2, srcHeight / 2 - logoHeight / 2, null);

        return newBitmap;
    }

}
