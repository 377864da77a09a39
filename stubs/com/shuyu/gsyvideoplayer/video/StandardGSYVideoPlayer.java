// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: a plain view that shows the subclass layout and turns touches
// into the player's gestures (double tap; a drag picks seek, volume or brightness). No video is decoded.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class StandardGSYVideoPlayer extends FrameLayout {
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    private float mDownX;
    private GestureDetector mGestureDetector;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getLayoutId() {
        return 0;
    }

    /** Nothing is loaded. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return true;
    }

    /**
     * Does nothing in this stub, unlike GSYVideoPlayer, which starts preparing and playing the URL
     * passed to setUp.
     */
    public void startPlayLogic() {
    }

    /**
     * Does nothing in this stub, unlike GSYVideoPlayer, which pauses the playing video.
     */
    public void onVideoPause() {
    }

    protected void init(Context context) {
        if (getLayoutId() != 0) inflate(context, getLayoutId(), this);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mDownX = e.getX();
                mChangePosition = mChangeVolume = mBrightness = false;
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e1 == null) return false;
                touchSurfaceMoveFullLogic(Math.abs(e2.getX() - e1.getX()), Math.abs(e2.getY() - e1.getY()));
                return true;
            }
        });
    }

    /**
     * Empty in this stub, unlike GSYVideoPlayer, where a double tap toggles play and pause.
     */
    protected void touchDoubleUp(MotionEvent e) {
    }

    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        if (mChangePosition || mChangeVolume || mBrightness) return;
        if (absDeltaX >= absDeltaY) {
            mChangePosition = true;
        } else if (mDownX < getWidth() / 2f) {
            mBrightness = true;
        } else {
            mChangeVolume = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
