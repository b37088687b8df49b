/*
 * Shows image URLs in a full-screen PopupWindow with a black background, holding a ViewPager with
 * one zoomable PhotoView per page. Each static showFullSize overload copies its input into a new
 * ArrayList, builds the window and shows it at 0,0 over the given view's window. The private
 * constructor turns on the Activity's fullscreen flag, and dismiss turns it off again. Each page
 * loads its image through the shared Universal Image Loader and hides its progress bar when
 * loading finishes. A click that a PhotoView reports through onClick closes the whole window.
 */
package com.welnonix.android.rcbox.widget.other;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.utils.LoadImageUtil;
import com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.PhotoView;
import com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示大图的PopupWindow
 */
public class ShowFullSizeImagePW extends PopupWindow{
	
	/**
	 * Kept so that dismiss can clear the fullscreen flag on the same Activity window the
	 * constructor changed.
	 */
	private Context context;
	private ShowFullSizeImagePW(Context context){
		super(context);
	}
	
	/**
	 * 全屏弹出图片列表，从position开始显示
	 * @param mContext
	 * @param imageurls
	 * @param view
	 * @param position
	 */

	public static void showFullSize(Context mContext,List<String> imageurls,View view,int position){
		// A null context, or a null or empty list, returns without showing anything.
		if(mContext == null || imageurls == null || imageurls.size()==0){
			return;
		}
		// The copy is a new list, so adding to or removing from the caller's list later does not
		// change the pages.
		ArrayList<String> urls=new ArrayList<String>();
		urls.addAll(imageurls);
		ShowFullSizeImagePW popupWindow=new ShowFullSizeImagePW(mContext, urls, position);
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * The single-URL variant always starts at page 0 and checks only for a null context and a null
	 * URL.
	 */
	public static void showFullSize(Context mContext,String imageurl,View view){
		if(mContext == null || imageurl == null ){
			return;
		}
		ArrayList<String> urls=new ArrayList<String>();
		urls.add(imageurl);
		ShowFullSizeImagePW popupWindow=new ShowFullSizeImagePW(mContext, urls, 0);
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}


    /**
     * 全屏弹出图片数组，从position开始显示
     * @param mContext
     * @param imageurls
     * @param view
     * @param position
     */

    public static void showFullSize(Context mContext,String[] imageurls,View view,int position){
        // The array variant uses the same checks as the list variant; an empty array shows
        // nothing.
        if(mContext == null || imageurls == null || imageurls.length==0){
            return;
        }
        ArrayList<String> urls=new ArrayList<String>();
		for (int i = 0; i <imageurls.length ; i++) {
			urls.add(imageurls[i]);
		}
        ShowFullSizeImagePW popupWindow=new ShowFullSizeImagePW(mContext, urls, position);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

	
	private ShowFullSizeImagePW(Context context ,ArrayList<String> imageurls,int position){
		super(context);
		this.context=context;
		// The fullscreen flag is set only when the context is an Activity; with any other Context
		// the window flags are left alone.
		if(context instanceof Activity){
			Activity activity=(Activity) context;
			WindowManager.LayoutParams lp=activity.getWindow().getAttributes();
			// OR-ing the flag keeps the window's other flags; dismiss later clears just this bit
			// with AND-NOT.
			lp.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(lp);
		}
		// The inflated root is cast straight to ViewPager, so this layout's root element must be a
		// ViewPager.
		ViewPager mViewPager = (ViewPager) View.inflate(context, R.layout.zz_full_size_image_show, null);
		setContentView(mViewPager);
		// FILL_PARENT for both width and height makes the popup cover the whole window.
		setWidth(ViewPager.LayoutParams.FILL_PARENT);
	    setHeight(ViewPager.LayoutParams.FILL_PARENT);
	    // Focusable lets the popup receive key events, so Back can close it.
	    setFocusable(true);
	    setAnimationStyle(R.style.AnimBottomInBottomOut);
	    ColorDrawable dw = new ColorDrawable(0xff000000);
	    setBackgroundDrawable(dw);   
	    mViewPager.setAdapter(new ImageListAdapter(imageurls,context));
        // Page 0 is already the default, so setCurrentItem runs only for other positions;
        // smoothScroll is false, so it jumps without animation.
        if(position!=0){
            mViewPager.setCurrentItem(position,false);
        }
	}
	
	@Override
	public void dismiss() {
		if(context instanceof Activity){
			Activity activity=(Activity) context;
			WindowManager.LayoutParams attr=activity.getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(attr);
		}
		super.dismiss();
	}
	
	/**
	 * An inner class rather than a static one, so onClick can call the enclosing popup's dismiss.
	 */
	private class ImageListAdapter extends PagerAdapter
    implements PhotoViewAttacher.OnChildViewClickLister{
		
        private ArrayList<String> imageurls=null;
        private Context mContext;
        /**
         * getInstance returns the global Universal Image Loader, which must be initialised before
         * displayImage is called.
         */
        private ImageLoader mImageLoader=ImageLoader.getInstance();
       
        @Override
		public void onClick() {
        	dismiss();
		}
        public ImageListAdapter(ArrayList<String> imageurls,Context context) {
            this.imageurls=imageurls;
            this.mContext=context;
        }
        
	
        @Override
        public int getCount() {
        	return  imageurls==null?0:imageurls.size();
        }

	
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
		   String url=imageurls.get(position);
		   // Every page inflates a fresh view with no reuse; destroyItem just removes it.
		   View convertView =View.inflate(mContext, R.layout.zz_scanfullphoto_item_pager_image, null);
		   PhotoView mPhotoView= (PhotoView) convertView.findViewById(R.id.photoView);
		   final ProgressBar mProgressBar=(ProgressBar) convertView.findViewById(R.id.loading);

           mPhotoView.setOnChildClickLister(this);
		   // Loading is asynchronous. The progress bar is hidden only on failure or completion,
		   // and on cancel it is left as it is.
		   mImageLoader.displayImage(url,mPhotoView , LoadImageUtil.getOptions(R.drawable.black),new ImageLoadingListener() {
			
			@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
			
			@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					mProgressBar.setVisibility(View.GONE);
				}
			
			@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
              
					mProgressBar.setVisibility(View.GONE);
				}
			
			@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
		   });
			// The same view is added and returned, so isViewFromObject can match pages by identity
			// and destroyItem can cast the object back to a View.
			container.addView(convertView);
		   return convertView;
        }

	
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

	
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    } 
	
}
