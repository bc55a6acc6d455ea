/*
 * Decodes downloaded image files into bitmaps held within a configured maximum size. WebP files go
 * through the native libwebp decoder, are rebuilt as RGB_565 bitmaps from ARGB pixels and are then
 * shrunk with a Matrix. Other formats go through BitmapFactory, with a bounds-only pass followed
 * by a sampled decode. Both paths get their shrink factor from calculateInSampleSize.
 */
package com.torlaren.network.imgdisplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.google.webp.libwebp;
import com.torlaren.network.NetWorkApp;
import com.torlaren.network.log.NetWorkL;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NetBitmapHelper {

	public final static String WEBP_TAG = ".webp";

	static {
		// Loads the native webp library when the class is first used; the libwebp calls below
		// depend on it.
		System.loadLibrary("webp");
	}

	/**
	 * 解码webp数据为bitmap
	 * return bitmap
	 */
	public static Bitmap webpToBitmap(byte[] rawimage) {
		// Zero sizes mean no scaling, so the decoded size is kept.
		return webpToBitmap(rawimage, 0, 0);
	}

	/**
	 * 
	 * @param rawimage 必须参数，图片数据 一般是webp 格式的图片
	 * @param stretchWidth 目标宽
	 * @param stretchHeight 目标高
	 * @return bitmap
	 */
	public static Bitmap webpToBitmap(byte[] rawimage, int stretchWidth, int stretchHeight) {

		int[] WebPWidth = new int[1];
		int[] WebPHeight = new int[1];
		// Width and height come back through the one-element arrays. The decoded buffer holds 4
		// bytes per pixel, packed by the big-endian IntBuffer into one ARGB int each: a 100x50
		// image gives 20000 bytes and 5000 ints.
		byte[] decoded = libwebp.WebPDecodeARGB(rawimage, rawimage.length, WebPWidth, WebPHeight);
		int[] rgb = new int[decoded.length / 4];
		ByteBuffer.wrap(decoded).asIntBuffer().get(rgb);
		Bitmap bitmap = Bitmap.createBitmap(rgb, WebPWidth[0], WebPHeight[0], Bitmap.Config.RGB_565);
		// Scaling happens only when both stretch sizes are positive.
		if (!(stretchWidth > 0 && stretchHeight > 0)) {
			return bitmap;
		}

		// The scale is the inverse of the sample size, so it can only shrink: 800x600 into 400x300
		// gives 2 and 0.5, while an image that already fits gives 1 and stays as decoded.
		float scaleRate = 1.0F / calculateInSampleSize(WebPWidth[0], WebPHeight[0], stretchWidth, stretchHeight);
		// 按照指定的高和宽加载图片
		if (scaleRate < 1.0F) {// 宽/高容纳不了
			Matrix matrix = new Matrix();
			matrix.postScale(scaleRate, scaleRate);
			// 生成新的Bitmap对象
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, WebPWidth[0], WebPHeight[0], matrix, true);
			return bitmap;
		}

		return bitmap;
	}

	public static Bitmap decodeWebpFile(String filePath) {
		// The maximum width and height come from the app-wide options.
		return decodeWebpFile(filePath, NetWorkApp.getOptions().getMaxWidth(), NetWorkApp.getOptions().getMaxHeight());
	}

	public static Bitmap decodeWebpFile(String filePath, int maxWidth, int maxHeight) {
		if (new File(filePath).exists()) {
			byte[] fileStream = loadFileAsByteArray(filePath);
			return webpToBitmap(fileStream, maxWidth, maxHeight);
		} else {
			return null;
		}
	}

	/**
	 * 即使是png格式，BitmapFactory也是会自动很精确的把它解出来
	 * @param filePath
	 * @return bitmap
	 */
	public static Bitmap decodeNormalFile(String filePath) {
		return decodeNormalFile(filePath, NetWorkApp.getOptions().getMaxWidth(), NetWorkApp.getOptions().getMaxHeight());
	}

	public static Bitmap decodeNormalFile(String filePath, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap;
		// The first decode only fills outWidth and outHeight; the second decodes pixels at the
		// computed sample size. When both limits are non-positive, the file is decoded at full
		// size.
		if (maxWidth > 0 || maxHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = NetWorkApp.getOptions().getConfig();
			options.inSampleSize = NetBitmapHelper.calculateInSampleSize(options.outWidth, options.outHeight,
					maxWidth, maxHeight);// 设置压缩比例
			bitmap = BitmapFactory.decodeFile(filePath, options);
		} else {
			options.inPreferredConfig = NetWorkApp.getOptions().getConfig();
			bitmap = BitmapFactory.decodeFile(filePath, options);
		}
		return bitmap;
	}

	public static byte[] loadFileAsByteArray(String fileSrc) {
		File file = new File(fileSrc);
		// The buffer is the file length in bytes; if opening or reading fails, the trace is
		// printed and the buffer is returned as it stands.
		byte[] buffer = new byte[(int) file.length()];// 正常来说byte 是1个字节 , 然后file.length()得到的是字节的数量
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			in.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer;
	}

	public static int calculateInSampleSize(int imageWidth, int imageHeight, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Example: 1200x900 into 800x600 gives round(1.5)=2 both ways, so 2; into 500x0 the height
		// is unlimited and the width ratio round(2.4)=2 wins.
		if (imageHeight > reqHeight || imageWidth > reqWidth) {

			// 计算出实际宽高和目标宽高的比率；目标为0或负数的一边不限制
			final int heightRatio = reqHeight > 0 ? Math.round((float) imageHeight / (float) reqHeight) : 1;
			final int widthRatio = reqWidth > 0 ? Math.round((float) imageWidth / (float) reqWidth) : 1;
			// 选择宽和高中较大的比率作为inSampleSize的值
			inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
		}

		// Keeps the result at least 1, as a rounded ratio can fall below 1.
		if (inSampleSize <= 0) {
			inSampleSize = 1;
		}
		NetWorkL.d("calculateInSampleSize", "inSampleSize:" + inSampleSize);

		return inSampleSize;
	}

}
