/*
 * Wraps one shared image loader that displays images from web addresses, local file paths and
 * drawable resources in ImageViews. It also builds display options that show one placeholder image
 * while loading, for an empty address and on failure. init must run before any load or clearCache
 * call, because it is the only place the loader field is assigned. It also builds the lazily
 * created default options that the two-argument load methods pass along. Local paths and resource
 * ids become URIs by prefixing a scheme before they reach the loader.
 */
package com.welnonix.android.rcbox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welnonix.android.rcbox.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * ImageLoader工具类
 * 
 */
public class LoadImageUtil {
	// Bitpap镜像缓存类
	private static ImageLoader mImageLoader;
	// 加载网络图片默认的动画效果
	// 需要设置EMPTY_URI， 加载错误的url，以及加载时资源
	private static DisplayImageOptions defaultOptions;
	private static List<String> uriSchemes;
	public static final String LOAD_LOCAL_PHOTO = "file://";
	public static final String LOAD_LOCAL_DRAWABLE = "drawable://";
	//头像默认选类
	public static DisplayImageOptions avatarDefaultOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.avatar_def)
			.showImageOnFail(R.drawable.avatar_def)
			.showImageOnLoading(R.drawable.avatar_def)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(true)
			.cacheOnDisk(true).build();

	private LoadImageUtil() {
	}

	/**
	 * Builds the default options once and reuses them, so later calls return the same instance.
	 */
	public static DisplayImageOptions getDefaultOptions() {
		if (defaultOptions == null) {
			// 加载网络图片默认的动画效果
			defaultOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_empty_image)
					.showImageOnFail(R.drawable.default_empty_image)
					.showImageOnLoading(R.drawable.default_empty_image)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.cacheInMemory(true) //缓存至内存
					.cacheOnDisk(true) //本地缓存
					.build();
				
			

		}
		return defaultOptions;
	}
	
	/**
	 * 
	 * Description:自定义options 作用 ： 对加载图片设置不同加载动画
	 * 
	 * @param drawableId
	 *            需要使用的默认图片
	 * @return
	 */
	public static DisplayImageOptions getOptions(int drawableId) {
		// 自定义动画效果
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(drawableId)
				.showImageOnFail(drawableId)
				.showImageOnLoading(drawableId)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// A new options object is built on every call; unlike getDefaultOptions, nothing is cached
		// here.
		return options;
	}

	/**
	 * 在Application里初始化 ImageLoader,设置相关参数
	 * 
	 */
	public static void init(Context context) {
		mImageLoader = ImageLoader.getInstance();
		// Called for its side effect: defaultOptions must be non-null before it is set as the
		// configuration default below, and before the two-argument load methods read the field.
		getDefaultOptions();

		// getApplicationContext ties the configuration to the application rather than to the
		// caller's context; memoryCacheExtraOptions caps bitmaps kept in the memory cache at 400
		// by 400 pixels.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.memoryCacheExtraOptions(400, 400)
				 .defaultDisplayImageOptions(defaultOptions)
				.build();
		// 初始化
		mImageLoader.init(config);
	}

	/**
	 * 加载网络图片
	 * 
	 * @param url
	 * @param imageView
	 */
	public static void loadWebImage(String url, ImageView imageView) {
		// Reads the field directly rather than calling getDefaultOptions, so it relies on init
		// having built the default options.
		loadWebImage(url, imageView, defaultOptions);
	}

	/**
	 * 加载网络图片
	 * 
	 * @param url
	 * @param imageView
	 * @param options
	 */
	public static void loadWebImage(String url, ImageView imageView,
			DisplayImageOptions options) {
		mImageLoader.displayImage(url, imageView, options);
	}

	/**
	 * 加载局部图片
	 * 
	 * @param url
	 * @param imageView
	 */
	
	public static void loadLocalImage(String url, ImageView imageView) {
		loadLocalImage(url, imageView, defaultOptions);
	}
	
	/**
	 * 加载本地图片
	 * 
	 * @param uri
	 *            本地资源的绝对路径
	 * @param imageView
	 *            目标imageView
	 * @param options
	 *            自定义的加载动画
	 */
	public static void loadLocalImage(String uri, ImageView imageView,
			DisplayImageOptions options) {
		uri = LOAD_LOCAL_PHOTO + uri;
		mImageLoader.displayImage(uri, imageView, options);
	}
	
	public static void loadDrawableImage(int drawableId, ImageView imageView) {
		// Unlike getOptions, these options cache in memory only, not on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(drawableId)
				.showImageOnFail(drawableId)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(drawableId)
				.cacheInMemory(true).build();
		loadDrawableImage(drawableId, imageView, options);
	}
	
	/**
	 * 
	 * Description:从drawable文件加载图片
	 * 
	 * @param drawableId
	 *            drapwableID
	 * @param imageView
	 */
	public static void loadDrawableImage(int drawableId, ImageView imageView,
			DisplayImageOptions options) {
		String uri = LOAD_LOCAL_DRAWABLE + drawableId;
		mImageLoader.displayImage(uri, imageView, options);
	}

	/**
	 * 
	 * Description:清除本地缓存
	 * 
	 * @return void
	 */
	public static void clearCache() {
		// Only the disk cache is cleared; bitmaps already held in the memory cache stay.
		mImageLoader.clearDiskCache();
	}
	
}
