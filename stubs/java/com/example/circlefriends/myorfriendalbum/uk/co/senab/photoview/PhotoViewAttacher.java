/*
 * Stand-in for the outside library "PhotoView" (uk.co.senab.photoview, as copied into the author's
 * com.example.circlefriends.myorfriendalbum package), written from this app's callers; only the
 * members they use.
 */
package com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview;

public class PhotoViewAttacher {

    /**
     * Told about a tap on the photo.
     */
    public interface OnChildViewClickLister {
        void onClick();
    }

    private PhotoViewAttacher() {
    }
}
