/*
 * Renders text as a QR code bitmap of the requested size with ZXing, using high error correction
 * and UTF-8, and can paint a logo in the centre scaled to a tenth of each side. Empty text or an
 * encoding failure gives null.
 */
package com.brasavel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;
import java.util.Map;

public class QRCodeUtils {
	private static final String TAG = "QRCodeUtils";

	public static Bitmap createImage(String text, int qrImgWidth,
			int qrImgHeight, Bitmap logo) {
		try {
			QRCodeWriter qrWriter = new QRCodeWriter();
			// Null or empty text returns null before any encoding.
			if (text == null || "".equals(text) || text.length() < 1) {
				return null;
			}
			qrWriter.encode(text, BarcodeFormat.QR_CODE,
					qrImgWidth, qrImgHeight);
		
			Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			 // Level H lets the code still be read while the centre logo covers some of its
			 // modules.
			 hints.put(EncodeHintType.ERROR_CORRECTION,
			 ErrorCorrectionLevel.H);//设置纠错等级
			 hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置编码格式
			 
			BitMatrix  matrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, qrImgWidth, qrImgHeight, hints);
		
			// Row-major pixel array: for width 200, the module at x=5, y=2 goes to index 2 * 200 +
			// 5 = 405; dark modules become opaque dark grey and light ones opaque white.
			int[] pixels = new int[qrImgWidth * qrImgHeight];
			for (int y = 0; y < qrImgHeight; y++) {
				for (int x = 0; x < qrImgWidth; x++) {
					if (matrix.get(x, y)) {
						pixels[y * qrImgWidth + x] = 0xff404040;
					} else {
					    pixels[y * qrImgWidth + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(qrImgWidth, qrImgHeight,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, qrImgWidth, 0, 0, qrImgWidth,
					qrImgHeight);
			if (logo == null) {
				return  bitmap;
			}
			return setQRCodeLogo(bitmap,logo);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static Bitmap  setQRCodeLogo(Bitmap bitmap,Bitmap logoBitmap){
		// For a 400 by 300 code the logo is 40 by 30, placed at left 180 and top 135.
		int logoWidth = bitmap.getWidth() / 10;
		int logoHeight = bitmap.getHeight() / 10;

		Bitmap logoBitmapTemp = BitmapHelper.resizeImage(logoBitmap,
				logoWidth, logoHeight);

		int left = (bitmap.getWidth() - logoWidth) / 2;
		int top = (bitmap.getHeight() - logoHeight) / 2;
		Rect dst = new Rect(left, top, left + logoWidth, top + logoHeight);
		// src takes the top-left logoWidth by logoHeight region of the resized logo.
		Rect src=new Rect(0, 0, logoWidth,logoHeight);
		// The canvas draws straight into the QR bitmap, so that bitmap is changed in place and
		// returned.
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(logoBitmapTemp, src, dst, null);
		return bitmap;
	}
	
}
