package com.welnonix.android.rcbox.widget.other;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;

/**
 * Full-area loading state of a page: a spinner with a message while loading, a message and a
 * retry button after a failure, gone once loading has finished. A new view starts in the loading
 * state. It is opaque and takes the touches that reach it, so the page below cannot be used while
 * it shows.
 */
public class LoadingView extends FrameLayout implements View.OnClickListener {

    public interface IRetryListener {
        void onRetry();
    }

    private ProgressBar mProgressBar;
    private TextView mTextViewMsg;
    private Button mButtonRetry;
    private IRetryListener mRetryListener;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_loading_view, this, true);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loading_view);
        mTextViewMsg = (TextView) findViewById(R.id.tv_loading_view_msg);
        mButtonRetry = (Button) findViewById(R.id.btn_loading_view_retry);
        mButtonRetry.setOnClickListener(this);
        setBackgroundColor(0xFFFFFFFF);
        setClickable(true);
    }

    /**
     * Finds the page's loading view by its id. With id 0 (the page's layout has none) a new
     * LoadingView is laid over the activity's whole content.
     */
    public static LoadingView findSelf(Activity activity, int id) {
        if (id != 0) {
            return (LoadingView) activity.findViewById(id);
        }
        LoadingView loadingView = new LoadingView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(loadingView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return loadingView;
    }

    public void setRetryListener(IRetryListener retryListener) {
        mRetryListener = retryListener;
    }

    /**
     * Shows the loading state; a null message shows the default text.
     */
    public void startLoading(String msg) {
        setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mButtonRetry.setVisibility(View.GONE);
        mTextViewMsg.setText(msg == null ? getResources().getString(R.string.loading_view_loading) : msg);
    }

    /**
     * Hides the view.
     */
    public void finishLoading() {
        setVisibility(View.GONE);
    }

    /**
     * Shows the failed state with the retry button; a null message shows the default text.
     */
    public void loadingFailed(String msg) {
        setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mButtonRetry.setVisibility(View.VISIBLE);
        mTextViewMsg.setText(msg == null ? getResources().getString(R.string.loading_view_failed) : msg);
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonRetry && mRetryListener != null) {
            mRetryListener.onRetry();
        }
    }
}
