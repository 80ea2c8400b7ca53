package com.galbedex.base.views.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.util.ArrayMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Bitmap loading, compression and EXIF rotation helpers, plus shared image lists.
 */
public class ImageUtil {
	/**
	 * 图片列表
	 */
	public static ArrayList<String> imageList = new ArrayList<String>();
	/**
	 * 分享图片列表
	 */
	public static ArrayList<String> shareImgeList = new ArrayList<String>();
	/**
	 * 剪切的图片名字
	 */
	public static Long pic_name_cut;
	public static String imgurl;
	/**
	 * Soft references let the system clear cached bitmaps under memory pressure; get() then
	 * returns null.
	 */
	private Map<String,SoftReference<Bitmap>> cache = new ArrayMap<>();
	
	public Map<String, SoftReference<Bitmap>> getCache() {
		return cache;
	}

	
	/**
	 * 质量压缩方法
	 * 
	 * @param image
	 * @return
	 */
	private static Bitmap compressImage(Bitmap image,String path) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// KB uses integer division, so looping needs at least 101 KB; options drops only after
		// compressing, so quality runs 100, 100, 90, 80.
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset(); // 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		// Orientation is read from the source file because the re-encoded JPEG carries no EXIF.
		int angle = readPictureDegree(path);
		if (angle!=0) {
			bitmap = RotateBmp(angle, bitmap);
		}
		return bitmap;
	}
	
	/**
	 * 从io中获取bitmap
	 */

	public static Bitmap getimageIo(String picurl) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();

		// This first pass only reads the size; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picurl, options);
		options.inJustDecodeBounds = false;
		int w = options.outWidth;
		int h = options.outHeight;

		float hh = 1280;// 这里设置高度为1280
		float ww = 720;// 这里设置宽度为720
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Square images are never scaled. Example: 3000x2000 gives 3000/720 = 4.16, truncated to
		// 4.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (options.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (options.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		options.inSampleSize = be;// 设置缩放比例
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 重新读入图片，然后进行质量压缩
		bitmap = BitmapFactory.decodeFile(picurl, options);
		if (bitmap == null) {
			return null;
		}
		
		bitmap = compressImage(bitmap,picurl);
		
		return bitmap;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	public static Bitmap RotateBmp(int angle,Bitmap bitmap) {
		Matrix matrix = new Matrix();
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    // 旋转图片 动作
	   matrix.setRotate(angle);
	    // For 90 or 270 the result has width and height swapped.
	    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
	                      matrix, true);
	    return bitmap;
	}
	
	public static class Extra{
		public static final String IMAGES = "com.galbedex.sm.IMAGES";
		public static final String IMAGE_POSITION = "com.galbedex.sm.IMAGE_POSITION";
	}
	/*
	 * 参数一: 图片的一些属性 
	 * 参数二: 需要的宽 
	 * 参数三: 需要的高
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// source picture height and width
		int outHeight = options.outHeight; // 图片原始高度
		int outWidth = options.outWidth; // 图片原始宽度

		int inSampleSize = 1; // 缩放比 1 表示原始图片 2 表示压缩原来的1/2 4 表示压缩到原来的1/4
		if (outHeight > reqHeight || outWidth > reqWidth) {

			// take the ratio of the shorter side to the requested size
			if (outWidth > outHeight) {
				// Example: 4000x3000 against 800x600 gives round(3000/600) = 5.
				inSampleSize = Math.round(outHeight / (float) reqHeight);
			} else {
				inSampleSize = Math.round(outWidth / (float) reqWidth);
			}

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize).
			final float totalPixels = outHeight * outWidth;

			// The pixel budget is twice the request; 12,000,000 / 25 = 480,000 stays under
			// 960,000, so 5 is kept.
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}
}
