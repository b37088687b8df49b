/*
 * Shrinks image files into JPEG files under a byte limit, either directly or on a background task.
 * compressBitmapWithPath first reads only the image's dimensions and then decodes a downsampled
 * bitmap. It hands that bitmap to compressBitmap, which lowers JPEG quality until the encoded
 * bytes fit and writes them to a cache file. The async entry points wrap one path or a list of
 * paths in compressTask. Its background step runs that same chain, and its completion step reports
 * the saved path or the list of saved paths to a callback.
 */
package com.welnonix.android.rcbox.utils.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welnonix.android.rcbox.utils.SampleSizeUtil;
import com.welnonix.android.rcbox.utils.storage.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片压缩计算类
 * 
 */
public class ImageFileCompressUtil {

	/**
	 * 默认 压缩后的文件的大小 100kb
	 */
	private final static int DEFAULT_IMAGE_FILE_LENGTH = 100 * 1024;
	/**
	 * 压缩后的最大宽/高，默认为400px
	 */
	private final static int DEFAULT_MAX_IMAGE_WH = 400;


	/**
	 * 对文件进行压缩
	 * @param path 图片路径字符串
	 * @param maxWidth maxWidth
	 * @param maxHeight maxHeight
	 * @param maxSize maxSize 单位KB
	 * @return 返回压缩后保存的图片路径
	 */
	public static String compressBitmapWithPath(String path, int maxWidth, int maxHeight, int maxSize){
		// An empty or null path gives null, the same result as a failed compression.
		if(TextUtils.isEmpty(path)){
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
		// bitmap, so the full image is never loaded just to measure it.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path,options);
		// A requested width or height of 0 falls back to 400 pixels.
		int sampleSize = SampleSizeUtil.calculateSampleSize(options.outWidth,
				options.outHeight,
				maxWidth == 0 ? DEFAULT_MAX_IMAGE_WH : maxWidth,
				maxHeight == 0 ? DEFAULT_MAX_IMAGE_WH : maxHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// Decodes again with the sample size; if the file is not a decodable image this gives
		// null, and compressBitmap then returns null.
		bitmap = BitmapFactory.decodeFile(path, options);
		// The decoded bitmap is recycled after use and saved under a time-based file name.
		return compressBitmap(bitmap, maxSize,true,true,null);
	}

	/**
	 * 图片压缩
	 *
	 * @param bitmap
	 *            需要压缩的bitmap
	 * @param maxSize
	 *            压缩后文件的最大大小，单位kb
	 * @param isRecycle
	 *            是否回收原bitmap
	 * @param isSaveLocal
	 *            是否保存至本地
	 * @param saveFileName
	 *            保存至本地的文件名
	 * @return 返回保存至的图片路径，未保存至本地，则返回null。
	 */
	public static String compressBitmap(Bitmap bitmap, int maxSize,
			boolean isRecycle, boolean isSaveLocal, String saveFileName) {
		String resultPath = null;
		if (bitmap == null) { // 防止错误的bitmap
			return null;
		}

		// maxSize is in kilobytes: 50 gives 51200 bytes, and 0 means the 100 KB default.
		int maxByte = maxSize == 0 ? DEFAULT_IMAGE_FILE_LENGTH : maxSize * 1024;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		byte[] buffer = baos.toByteArray();
		// Quality drops by 8 each pass (100, 92, 84 ... 12, 4). The next step would be -4, so the
		// loop stops with buffer still holding the quality-4 bytes even if they exceed the limit,
		// giving at most 13 encodes.
		while (buffer.length > maxByte) {
			// The reset must come before the next compress, otherwise the new JPEG would be
			// appended after the old bytes in the stream.
			baos.reset();
			options -= 8;
			if (options <= 0) {
				break;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			buffer = baos.toByteArray();
		}

		// resultPath stays null when saving is off, the encode produced no bytes, or the write
		// fails, since it is only set after a successful write.
		if (isSaveLocal && buffer.length > 0) {
			String fileName = saveFileName != null ? saveFileName
					: System.currentTimeMillis() + ".jpg";
			File file = StorageUtil.getCacheFile(fileName);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(buffer);
				fos.flush();
				resultPath = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Recycling comes after the encode loop because that loop still reads from the bitmap; it
		// happens whether or not saving succeeded.
		if (isRecycle && !bitmap.isRecycled()) { // 回收原bitmap
			bitmap.recycle();
		}
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resultPath;
	}

	/**
	 * 图片压缩callback
	 * 
	 */
	public interface ICompressImageCallBack {
		/**
		 * 压缩结果字符串
		 * 
		 * @param resultPath
		 *            压缩结果
		 * @param resultList
		 *            批量压缩结果，与输入一一对应。
		 */
		public void compressBack(String resultPath, ArrayList<String> resultList);
	}

	/**
	 * 对指定文件进行异步压缩
	 * 
	 * @param filePath
	 *            文件路径
	 * @param maxWideth
	 *            最大宽
	 * @param maxHeight
	 *            最大高
	 * @param maxSize
	 *            待压缩文件大小最大值，单位kb
	 * @param iCompressImageCallBack
	 *            回调接口
	 */
	public static void compressImageFileAsync(String filePath, int maxWideth,
			int maxHeight, int maxSize,
			ICompressImageCallBack iCompressImageCallBack) {
		compressTask task = new compressTask(filePath, maxWideth, maxHeight,
				maxSize, iCompressImageCallBack);
		// execute runs doInBackground off the main thread and delivers onPostExecute on the main
		// thread, so this must be called from the main thread.
		task.execute();
	}

	/**
	 * 异步文件压缩
	 * 
	 * @param fileList
	 *            文件list
	 * @param maxWideth
	 *            最大宽
	 * @param maxHeight
	 *            最大高
	 * @param maxSize
	 *            待压缩文件大小最大值，单位kb
	 * @param iCompressImageCallBack
	 *            回调
	 */
	public static void compressImageFileAsync(ArrayList<String> fileList,
			int maxWideth, int maxHeight, int maxSize,
			ICompressImageCallBack iCompressImageCallBack) {
		compressTask task = new compressTask(fileList, maxWideth, maxHeight,
				maxSize, iCompressImageCallBack);
		task.execute();
	}

	/**
	 * 异步压缩任务类
	 * 
	 */
	private static class compressTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Each constructor sets exactly one of filePath and fileList and leaves the other null;
		 * only the matching result field gets filled.
		 */
		private String filePath;
		private String resultPath;
		private ArrayList<String> fileList;
		private ArrayList<String> resultList;
		private int reqWidth;
		private int reqHeight;
		private int maxKB;
		private ICompressImageCallBack iCompressImageCallBack;

		public compressTask(ArrayList<String> fileList, int reqWidth,
				int reqHeight, int maxKB,
				ICompressImageCallBack iCompressImageCallBack) {
			this.fileList = fileList;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			this.maxKB = maxKB;
			this.iCompressImageCallBack = iCompressImageCallBack;
		}

		public compressTask(String filePath, int reqWidth, int reqHeight,
				int maxKB, ICompressImageCallBack iCompressImageCallBack) {
			this.filePath = filePath;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			this.maxKB = maxKB;
			this.iCompressImageCallBack = iCompressImageCallBack;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A single path takes precedence over a list; an empty list leaves both results null.
			if (filePath != null) {
				resultPath = ImageFileCompressUtil.compressBitmapWithPath(
						filePath, reqWidth, reqHeight, maxKB);
			} else if (fileList != null && !fileList.isEmpty()) {
				// Results keep the input order one to one, with null for any file that failed, so
				// resultList.get(i) matches fileList.get(i).
				resultList = new ArrayList<String>(fileList.size());
				int size = fileList.size();
				for (int i = 0; i < size; i++) {
					String path = fileList.get(i);
					String rp = ImageFileCompressUtil.compressBitmapWithPath(
							path, reqWidth, reqHeight, maxKB);
					resultList.add(rp);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground; any exception thrown by the callback
			// is caught and dropped here.
			try {
				if (iCompressImageCallBack != null) {
					iCompressImageCallBack.compressBack(resultPath, resultList);
				}
			} catch (Exception e) {
			}
		}

	}
}
