/*
 * Stand-in for the outside library "PhotoView" (uk.co.senab.photoview, as copied into the author's
 * com.example.circlefriends.myorfriendalbum package), written from this app's callers; only the
 * members they use.
 */
package com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView for a full-size photo; a tap (a click) on it goes to the OnChildViewClickLister.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChildClickLister(final PhotoViewAttacher.OnChildViewClickLister listener) {
        if (listener == null) {
            setOnClickListener(null);
            return;
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }
}
