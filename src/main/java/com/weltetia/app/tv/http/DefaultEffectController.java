/*
 * Shows and hides a dimming, touch-blocking overlay with a loading image over the current
 * activity's window, driven by the pending-mission count that DefaultEffectHttpListener keeps for
 * each MyActivity. One controller exists per main activity and registers for current-activity
 * changes. Each change, or an explicit notifyEffectChange call, compares that count with the
 * isShowing flag to choose between addMission and removeMission. Both methods post their view
 * changes to the main activity's handler. Key events are disabled while the overlay is up and
 * re-enabled when it is removed.
 */
package com.weltetia.app.tv.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weltetia.app.tv.MainActivity;
import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.utils.BitmapUtil;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;

public class DefaultEffectController implements MainActivity.OnCurrentMyActivityChangedListener {
    public static final String TAG = "DefaultEffectController";
    /**
     * Shared instance, replaced whenever the application's main activity changes.
     */
    private static DefaultEffectController mDefaultEffectController;
    private ViewGroup modal;
    private LoadingView loadingView;
    /**
     * Set only inside the posted runnables, so it lags behind an add or remove that is still
     * waiting on the handler.
     */
    private boolean isShowing = false;
    private MainActivity mainActivity;
    private ViewGroup rootFrameLayout;
    /**
     * Supplies the window and the view context; it is static and overwritten by each getInstance
     * call.
     */
    private static Activity mActivity;
    private MyActivity myActivity;

    private DefaultEffectController() {
        // layoutParams is a field initializer, which runs before the constructor body, so it
        // already exists here; CENTER_IN_PARENT centres the loading view inside the modal.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainActivity = MyApplication.getInstance().getMainActivity();
        mainActivity.registerCurrentMyActivityChangedListener(this);
    }

    public static DefaultEffectController getInstance(Activity activity) {
        // A new main activity (the app launched again in the same process) gets a new controller.
        if (mDefaultEffectController == null || mDefaultEffectController.mainActivity != MyApplication.getInstance().getMainActivity()) {
            mDefaultEffectController = new DefaultEffectController();
        }
        // The activity is replaced on every call, but the root layout and modal are built once per
        // main activity and then reused.
        mActivity = activity;
        return mDefaultEffectController;
    }

    @Override
    public void onCurrentMyActivityChanged() {
        if (Log.D) {
            Log.d(TAG, "onCurrentMyActivityChanged -->> ");
        }
        notifyEffectChange(MyActivity.getCurrentMyActivity());
    }

    public void notifyEffectChange(MyActivity myActivity) {
        if (Log.D) {
            Log.d(TAG, "notifyEffectChange -->> ");
        }
        this.myActivity = myActivity;
        DefaultEffectHttpListener.State state = DefaultEffectHttpListener.getStatemap().get(myActivity);
        if (null == state && Log.D) {
            Log.d(TAG, "null == state -->> ");
            Log.d(TAG, "notifyEffectChange myActivity1-->> " + myActivity);
        }

        // Nothing changes while the activity is not visible. With no recorded state the overlay is
        // removed even if it is not showing. A count of 3 adds it only if it is not already
        // showing, and a count of 0 removes it only when it is showing.
        if (myActivity.isVisible()) {
            if (null != state) {
                if (Log.D) {
                    Log.d(TAG, "null != state -->> ");
                }
                if (state.getMissionCount() > 0) {
                    if (!isShowing() && myActivity.isVisible()) {
                        addMission(myActivity);
                    }
                } else if (state.getMissionCount() == 0) {
                    if (isShowing()) {
                        removeMission(myActivity);
                    }
                }
            } else {
                if (Log.D) {
                    Log.d(TAG, "removeMission -->> ");
                }
                removeMission(myActivity);
            }
        }

    }

    private void addMission(final MyActivity myActivity) {
        // getModal must run before newProgressBar, whose posted runnable reads the modal field
        // directly.
        final ViewGroup rootFrameLayout = getRootFrameLayout();
        final ViewGroup modal = getModal();
        newProgressBar();
        // Keys are blocked at once, before the posted runnable attaches the overlay.
        mainActivity.setKeyEventAvailable(false);
        mainActivity.getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (Log.D) {
                    Log.d(TAG, "state add modal -->> " + modal);
                }
                // isShowing stays false until this runs, so two adds can be queued; detaching
                // first stops addView from throwing on a child that already has a parent.
                ViewGroup vg = (ViewGroup) modal.getParent();
                if (vg != null) {
                    vg.removeView(modal);
                }
                rootFrameLayout.addView(modal, new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                rootFrameLayout.invalidate();
                myActivity.onShowModal();
                setShowing(true);
            }
        });
    }

    private void removeMission(final MyActivity myActivity) {
        final ViewGroup rootFrameLayout = getRootFrameLayout();
        final ViewGroup modal = getModal();
        if (Log.D) {
            Log.d(TAG, "removeMission myActivity-->> " + myActivity);
        }
        // Keys come back immediately, although the overlay stays on screen until the posted
        // runnable runs.
        mainActivity.setKeyEventAvailable(true);
        mainActivity.getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (Log.D) {
                    Log.d(TAG, "state remove modal -->> " + modal);
                }
                rootFrameLayout.removeView(modal);
                rootFrameLayout.invalidate();
                myActivity.onHideModal();
                setShowing(false);
                // Records on the main activity when the overlay was last taken down.
                mainActivity.setLastTime(System.currentTimeMillis());
            }
        });
    }

    private ViewGroup getRootFrameLayout() {
        if (rootFrameLayout != null) {
            return rootFrameLayout;
        }
        // peekDecorView returns null while the decor view has not been created, rather than
        // creating it.
        rootFrameLayout = (ViewGroup) mActivity.getWindow().peekDecorView();
        if (rootFrameLayout == null) {
            // Decor view not created yet: wait briefly and retry
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            // Retries every 50 ms on the calling thread until a decor view exists; the result is
            // cached for all later calls.
            rootFrameLayout = getRootFrameLayout();
        }

        return rootFrameLayout;
    }

    private ViewGroup getModal() {
        if (modal != null) {
            return modal;
        }
        modal = new RelativeLayout(mActivity);
        // Consuming every touch stops input from reaching the views beneath the overlay.
        modal.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // Alpha 100 out of 255 gives a black layer of about 39 percent opacity that dims the
        // screen.
        colorDrawable.setAlpha(100);
        modal.setBackgroundDrawable(colorDrawable);

        return modal;
    }

    /**
     * Requests a redraw every 250 ms from its own background thread, which the constructor starts;
     * postInvalidate is used because invalidate must be called on the UI thread.
     */
    public class ProgressView extends View implements Runnable {
        public ProgressView(Context context) {
            super(context);
            new Thread(this).start();
        }

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(250);
                    postInvalidate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public class ProgreesDrawble extends Drawable {
        private float degrees = 90;
        private Matrix matrix;
        private Paint paint;
        private Bitmap bmp;
        private float currentDegrees;

        @Override
        public void draw(Canvas canvas) {
            // Paint, matrix and bitmap are created on the first draw and reused on every later
            // one.
            if (paint == null) {
                paint = new Paint();
            }
            if (matrix == null) {
                matrix = new Matrix();
            }
            if (bmp == null) {
                bmp = BitmapUtil.readBitMap(R.drawable.loading);
            }
            // setRotate is given no pivot, so the bitmap turns about its top-left corner.
            matrix.setRotate(currentDegrees);
            canvas.drawBitmap(bmp, matrix, paint);
            // Each draw turns the bitmap a further 90 degrees, back to 0 after 270.
            currentDegrees = currentDegrees + degrees >= 360 ? 0 : currentDegrees + degrees;
        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

    }

    private void newProgressBar() {
        mainActivity.getHandler().post(new Runnable() {

            @Override
            public void run() {
                // Each showing gets a fresh LoadingView, so the previous one is taken out of the
                // modal first.
                modal.removeView(loadingView);
                loadingView = new LoadingView(mActivity);
                loadingView.setDrawableResId(R.drawable.loading);
                // Reuses the shared centred layoutParams prepared in the constructor.
                modal.addView(loadingView, layoutParams);
            }
        });
    }

    private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

}
