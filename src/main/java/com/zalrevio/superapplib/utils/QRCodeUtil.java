/*
 * Generates QR code bitmaps with ZXing, decodes 2D codes from bitmaps, and routes a scanned text
 * result to a screen. createQRImage encodes text into a bit matrix and paints its set cells black.
 * decode2DCodeImage converts pixels to luminance and runs a reader limited to four 2D formats.
 * handle classifies the string with checkResultType and sends URLs and login links to
 * WebViewActivity and anything else to QRScanResultActivity.
 */
package com.zalrevio.superapplib.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zalrevio.superapplib.activity.QRScanResultActivity;
import com.zalrevio.superapplib.webview.OpenOptions;
import com.zalrevio.superapplib.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class QRCodeUtil {
    /**
     * Opaque black in ARGB: alpha 0xff with all colour bits zero.
     */
    private static final int BLACK = 0xff000000;

    public static Bitmap createQRImage(String content, int size) {
        // 下面这里实现二维码的生成
        Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
        /* 二维码的纠错级别(排错率),4个级别：
        L (7%)：最低级别
        M（15%）：较低级别
        Q（25%）：较高级别
        H（30%）：最高级别 */
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//设置纠错级别
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); //设置字符编码
        hst.put(EncodeHintType.MARGIN, 1);//设置二维码边的空度，非负数
        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(
                    content,
                    BarcodeFormat.QR_CODE,
                    size,
                    size,
                    hst);
            // The pixel buffer is sized from the matrix's own dimensions rather than from the
            // requested size.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // The row-major index y * width + x matches setPixels with stride width.
                        // Cells left unset stay 0, which is fully transparent in ARGB_8888.
                        pixels[y * width + x] = BLACK;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when nothing decodes, because every throwable is swallowed. The reader is reset
     * in finally so no per-decode state carries over.
     */
    public static Result decode2DCodeImage(Bitmap bitmap) {
        Result result = null;
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        try {
            // 解码设置编码方式为：utf-8
            Map<DecodeHintType, Object> decodeHints = new EnumMap<>(DecodeHintType.class);
            List<BarcodeFormat> list = new ArrayList<>();
            list.add(BarcodeFormat.DATA_MATRIX);
            list.add(BarcodeFormat.MAXICODE);
            list.add(BarcodeFormat.PDF_417);
            list.add(BarcodeFormat.QR_CODE);
            // Limiting the reader to these four matrix and stacked formats skips the 1D barcode
            // readers; TRY_HARDER trades speed for accuracy.
            decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, list);
            decodeHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            decodeHints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            multiFormatReader.setHints(decodeHints);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            // HybridBinarizer thresholds the luminance locally rather than globally, and
            // decodeWithState reuses the hints set above.
            result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Throwable e) {
        } finally {
            multiFormatReader.reset();
        }
        return result;
    }

    /**
     * True when any of the four formats decodes; this performs a full decode, so it costs as much
     * as decoding.
     */
    public static boolean is2DCodeImage(Bitmap bitmap) {
        Result result = decode2DCodeImage(bitmap);
        return result != null;
    }

    /**
     * Categories returned by checkResultType; LOGIN is a web URL that contains the login confirm
     * path.
     */
    enum QRType {
        LOGIN,
        URL,
        TEXT,
    }

    public static void handle(Activity activity, String result) {
        if (result != null) {
            QRType type = checkResultType(result);
            // LOGIN is the last case, so its missing break changes nothing.
            switch (type) {
                case TEXT: {
                    handleText(activity, result);
                    break;
                }
                case URL: {
                    handleUrl(activity, result);
                    break;
                }
                case LOGIN: {
                    handleLogin(activity, result);
                }
            }
        }
    }

    public static void handleUrl(Activity activity, String url) {
        OpenOptions options = new OpenOptions();
        options.setPath(url);
        WebViewActivity.start(activity, options);
    }

    /**
     * Login codes have no separate flow and open in the web view like any other URL.
     */
    public static void handleLogin(Activity activity, String url) {
        //监控到登录二维码，用webview展示
        handleUrl(activity, url);
    }

    public static void handleText(Activity activity, String result) {
        Intent intent = new Intent();
        intent.setClass(activity, QRScanResultActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("isURL", false);
        activity.startActivity(intent);
    }

    public static QRType checkResultType(String result) {
        // The prefix test is case-sensitive, so an upper-case scheme is treated as text. result
        // must be non-null, which handle checks before calling.
        if (result.startsWith("http://") || result.startsWith("https://")) {
            // A substring match anywhere in the URL, including its query, upgrades it to LOGIN.
            if (result.contains("qrlogin.example/api/connect/confirm")) {
                return QRType.LOGIN;
            }

            return QRType.URL;
        } else {
            return QRType.TEXT;
        }
    }
}
