/*
 * A horizontal progress bar the user can drag. Each touch sets the progress from the finger's x
 * position and reports it to an optional ProgressListener.
 */
package com.vellelor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class HorizontalSlider extends ProgressBar {

    private ProgressListener listener;

    private static int padding = 2;

    public HorizontalSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalSlider(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public HorizontalSlider(Context context) {
        super(context);
    }

    public final void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Maps x across the width minus a 2-pixel margin on each side onto 0..max; with width
            // 104, max 100 and x 52 the result is (50/100)*100 = 50.
            int progress = Math.round(((event.getX()-padding) / (getWidth()-padding*2)) * getMax());
            if (progress < 0) progress = 0;
            setProgress(progress);
            if (listener != null) listener.onProgressChanged(progress);
        }
        // Consuming every event, including ACTION_DOWN, keeps the following move events coming to
        // this view.
        return true;
    }

}
