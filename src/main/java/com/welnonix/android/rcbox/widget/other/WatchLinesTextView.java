/*
 * A TextView that lets an IPreDrawController decide, from the laid-out line count, whether long
 * text is drawn yet. On the first draw after setText it records the line count and asks the
 * controller whether collapse mode applies. In collapse mode, each draw is skipped unless
 * couldDrawNow accepts the current line count. performCollapse and performExpend set maxLines
 * together with the two state flags, and setText resets all of this state.
 */
package com.welnonix.android.rcbox.widget.other;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welnonix.android.rcbox.log.LogUtil;

/**
 * 可观察行数的TextView
 */
public class WatchLinesTextView extends TextView {
    private IPreDrawController iPreDrawController;
    /**
     * The result of isOpenCollapseMode for the current text; it is computed again only after
     * setText resets originalLines to -1.
     */
    private boolean isCollapseMode;

    public interface IPreDrawController {
        boolean couldDrawNow(int linescount);
        boolean isOpenCollapseMode(int originallines);//认为超过该行数的内容，可以被collapse
    }

    /**
     * -1 means the lines have not been measured yet for the current text.
     */
    private int originalLines=-1;
    private boolean shouldExpend;
    private boolean shouldCollapse;

    public boolean isShouldCollapse() {
        return shouldCollapse;
    }

    public boolean isShouldExpend() {
        return shouldExpend;
    }

    public void setIPreDrawController(IPreDrawController iPreDrawController) {
        this.iPreDrawController = iPreDrawController;
    }

    public WatchLinesTextView(Context context) {
        this(context, null);
    }

    public WatchLinesTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatchLinesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        /** 重置状态！**/
        originalLines =-1;
        shouldExpend=false;
        shouldCollapse=false;

        super.setText(text, type);
        // Lifts any earlier collapse limit so that new text starts with unlimited lines.
        setMaxLines(Integer.MAX_VALUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (iPreDrawController != null) {
            if (originalLines == -1) {
                // Measured once per text; later draws reuse isCollapseMode.
                originalLines = getLineCount();
                isCollapseMode=iPreDrawController.isOpenCollapseMode(originalLines);
            }
            if(isCollapseMode){
                // If this returns false, onDraw returns without drawing, so the text stays blank
                // until a later draw is accepted.
                boolean couldDrawRightNow = iPreDrawController.couldDrawNow(getLineCount());
                if (couldDrawRightNow) {
                    LogUtil.d("WatchLinesTextView  -------call realDraw");
                    super.onDraw(canvas);
                }
                return;
            }
        }
        super.onDraw(canvas);
    }


    public void performCollapse(int linenums) {

        shouldCollapse = true;
        shouldExpend = false;

        setMaxLines(linenums);
    }

    public void performExpend() {
        shouldCollapse = false;
        shouldExpend = true;

        setMaxLines(Integer.MAX_VALUE);
    }

    public boolean isCollapse() {
        return shouldCollapse;
    }

    public void hopeChanged() {

        // Swaps the flags without touching maxLines: collapse true becomes expend true with
        // collapse false, and the reverse. Only a redraw is requested.
        shouldExpend = shouldCollapse;
        shouldCollapse = !shouldCollapse;

        invalidate(); //让this 重新绘制
    }

}
