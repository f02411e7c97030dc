/*
 * Renders a string as a black-on-white QR bitmap with ZXing, encoding at the requested size rather
 * than scaling afterwards, then crops the generated quiet zone down to a border of about five
 * pixels.
 */
package com.torrono.ott.lib.pay.lutong.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrcodeUtil
{
	private static final int PADDING_SIZE_MIN = 5;
	
	/* 参数：待生成字符串，生成图片宽度，生成图片高度 */
	public static Bitmap createQRImage(String url, int maxW, int maxH)
	{
		Bitmap tmpBitmap = null;
		try
		{
			// Non-positive sizes fall back to 200 by 200.
			if (maxW <= 0)
			{
				maxW = 200;
			}
			if (maxH <= 0)
			{
				maxH = 200;
			}
			if (url == null || "".equals(url) || url.length() < 1)
			{
				return null;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			QRCodeWriter writer = new QRCodeWriter();
			// A WriterException here leaves tmpBitmap null, so the method returns null.
			BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, maxW, maxH, hst);
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int xmin = 0, ymin = 0;
			int[] pixels = new int[maxW * maxH];
			for (int y = 0; y < maxH; y++)
			{
				for (int x = 0; x < maxW; x++)
				{
					if (matrix.get(x, y))
					{
						pixels[y * maxW + x] = 0xff000000;
						// 二维码居中，所以只需算xmin和ymin，裁剪时两边对称
						if ((xmin == 0) || (x < xmin))
						{
							xmin = x;
						}
						if ((ymin == 0) || (y < ymin))
						{
							ymin = y;
						}
					}
					else
					{
						pixels[y * maxW + x] = 0xffffffff;
					}
				}
			}
			tmpBitmap = Bitmap.createBitmap(maxW, maxH, Bitmap.Config.ARGB_8888);
			tmpBitmap.setPixels(pixels, 0, maxW, 0, 0, maxW, maxH);
			// For example, at 200 by 200 with the first dark pixel at (20, 20), xmin and ymin
			// become 15 and the result is the 170 by 170 region starting at (15, 15). A margin of
			// 5 or less is returned uncropped.
			if (xmin <= PADDING_SIZE_MIN)
			{
				return tmpBitmap;
			}
			xmin -= PADDING_SIZE_MIN;
			ymin -= PADDING_SIZE_MIN;
			if (xmin < 0 || ymin < 0)
			{
				return tmpBitmap;
			}
			Bitmap bitmap = Bitmap.createBitmap(tmpBitmap, xmin, ymin, maxW - xmin * 2, maxH - ymin * 2);
			tmpBitmap.recycle();
			return bitmap;
		}
		catch (WriterException e)
		{
			e.printStackTrace();
		}
		return tmpBitmap;
	}
}
