/*
 * Holds a dialog's title, message, button labels, custom view and gravity until show() turns them
 * into a JDDialog, or shows a grid fragment instead when one of the factories set it. Call init()
 * or a factory first, then the setters, then show(). Title and message set after show() also
 * update a dialog that is showing; button labels reach only the next show(). Every key on the
 * JDDialog passes through onKey: a custom key listener takes over fully, otherwise back is
 * consumed and dismisses only when back is enabled and the last press stored in mainActivity is
 * more than 500 ms old.
 */
package com.weltetia.app.tv.utils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltetia.app.tv.MainActivity;
import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.utils.Log;

/**
 * AlertDialog的中间者
 */
public class DialogController implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * While this is null, show() builds no JDDialog, so it can only show a grid fragment or throw.
     */
    private Context context = null;
    private CharSequence initTitle;
    private CharSequence initMessage;
    private CharSequence initPositiveButton;
    private CharSequence initNeutralButton;
    private CharSequence initNegativeButton;

    /**
     * A new JDDialog is built on each show() that has a context; it stays null until the first
     * show().
     */
    protected JDDialog alertDialog;
    private View view;
    private AlertDialog.Builder builder;
    /**
     * When set, onKey returns its answer for every key and skips the back-key handling below.
     */
    private DialogInterface.OnKeyListener keyListener;
    /**
     * Off by default: back is then consumed but never dismisses the dialog.
     */
    private boolean canBack = false;
    /**
     * When non-null, show(), dismiss() and isShowing() use this fragment rather than the JDDialog.
     */
    protected MyGridViewDialogFragment gridViewDialog;
    private MainActivity mainActivity = null;// 用于读取和记录返回键上次按下的时间

    /**
     * Handed to each new JDDialog in show(), which applies it to the message text.
     */
    private int contentGravity = Gravity.CENTER;

    public void init(Context context) {
        this.context = context;
    }

    /**
     * The back-key debounce in onKey reads and writes mainActivity's last press time. Only this
     * overload and the single-choice factory, which enables back, set mainActivity.
     */
    public void init(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.context = mainActivity;
    }

    /**
     * The JDDialog only stores these values; it applies them in its own show(), so this must run
     * before alertDialog.show().
     */
    protected void initContent() {
        alertDialog.setInitTitle(initTitle);
        alertDialog.setInitMessage(initMessage);
        alertDialog.setOnKeyListener(this);
    }

    /**
     * Null or empty labels are skipped, which leaves that button hidden in the JDDialog.
     */
    protected void initButton() {
        if (!TextUtils.isEmpty(initPositiveButton)) {
            alertDialog.setInitPositiveButton(initPositiveButton);
        }
        if (!TextUtils.isEmpty(initNeutralButton)) {
            alertDialog.setInitNeutralButton(initNeutralButton);
        }
        if (!TextUtils.isEmpty(initNegativeButton)) {
            alertDialog.setInitNegativeButton(initNegativeButton);
        }
    }

    public void show() {
        if (context != null) {
            // This controller is the JDDialog's click listener, and onClick below does nothing, so
            // a button press only dismisses the dialog.
            alertDialog = new JDDialog(context, view, this);
            alertDialog.setContentGravity(contentGravity);
            builder = new AlertDialog.Builder(context);
            initContent();
            initButton();
        }
        // A grid fragment wins even when a JDDialog was just built, because the factory that sets
        // it gives no context.
        if (gridViewDialog != null) {
            FragmentManager fm = MyApplication.getInstance().getMainActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack(null);
            gridViewDialog.show(ft, "dialog");
        } else {
            // Reached when neither init() nor a factory supplied a context and no grid fragment
            // was set.
            if (alertDialog == null) {
                throw new RuntimeException("builder is null, need init this controller");
            }
            alertDialog.show();
        }
    }

    /**
     * Button presses from the JDDialog arrive here with BUTTON_POSITIVE, BUTTON_NEUTRAL or
     * BUTTON_NEGATIVE and are ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * 监听AlertDialog物理按键
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyListener != null) {
            return keyListener.onKey(dialog, keyCode, event);
        }

        Log.d("mDialog", "curTime  i -->> ");
        // Back is consumed on ACTION_DOWN whether or not it dismisses. Example: last press at 800
        // ms, this one at 1000 ms, so time is 200 and the dialog stays, but the stored time moves
        // to 1000.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isCanBack()) {
                Long curTime = System.currentTimeMillis();
                Long time = curTime - mainActivity.getLastTime();
                if (Log.D) {
                    Log.d("mDialog", "curTime  i -->> " + curTime);
                    Log.d("mDialog", "curTime - lastTime -->> " + time);
                }
                this.mainActivity.setLastTime(curTime);
                // 两次返回键间隔过短时不关闭
                if (time > 500L) {
                    dialog.dismiss();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 设置Dialog的标题
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        // The grid fragment takes only a String, so title must be a String here.
        if (gridViewDialog != null) {
            gridViewDialog.setTitle((String) title);
        } else {
            this.initTitle = title;
            // The stored value also serves the next show(), which builds a new JDDialog from it.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.setTitle(title);
            }
        }
    }

    /**
     * 设置Dialog的内容信息
     *
     * @param message
     */
    public void setMessage(CharSequence message) {
        this.initMessage = message;
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.setMessage(message);
        }
    }

    public boolean isCanBack() {
        return canBack;
    }

    public void setCanBack(boolean canBack) {
        this.canBack = canBack;
    }

    /**
     * 单选列表弹窗
     */
    public static DialogController getSimpleDialogController(Context context, String[] items, int checkedItem,
            final DialogInterface.OnClickListener listener) {
        final DialogController controller = new DialogController();
        controller.setCanBack(true);
        controller.init(context);
        // Enabling back needs mainActivity, because onKey reads and writes its last press time.
        controller.mainActivity = MyApplication.getInstance().getMainActivity();
        controller.builder = new AlertDialog.Builder(context);

        controller.builder.setSingleChoiceItems(items, checkedItem, listener).create();
        // show() replaces this builder and builds a JDDialog, so the items go into its content as
        // a single-choice list too. A chosen item reaches the listener with its position, as in an
        // AlertDialog's list.
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Marks the starting item as checked; items are offered in the same order as the array.
        list.setItemChecked(checkedItem, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // controller.alertDialog is read when the click happens, so the listener gets the
                // JDDialog built by show().
                listener.onClick(controller.alertDialog, position);
            }
        });
        controller.setView(list);
        return controller;
    }

    /**
     * 网格列表弹窗
     */
    public static DialogController
            getGridViewDialogController(String title, String[] items, int checkedItem, final MyGridViewDialogFragment.OnItemClickListener listener) {
        DialogController controller = new DialogController();
        // The controller gets no context, so show() skips the JDDialog and shows only this
        // fragment.
        controller.gridViewDialog = MyGridViewDialogFragment.newInstance(title, items, checkedItem, listener);
        return controller;
    }

    public void setNeutralButton(CharSequence neutralButtonText) {
        this.initNeutralButton = neutralButtonText;
    }

    public void setNegativeButton(CharSequence negativeButtonText) {
        this.initNegativeButton = negativeButtonText;
    }

    public void setPositiveButton(CharSequence positiveButtonText) {
        this.initPositiveButton = positiveButtonText;
    }

    /**
     * set custom dialog content view.
     *
     * @param view custom view.
     */
    public void setView(View view) {
        this.view = view;
    }

    public boolean isShowing() {
        // The grid fragment reports visibility; the JDDialog reports isShowing, so a dismissed
        // dialog gives false.
        if (alertDialog == null && gridViewDialog == null) {
            return false;
        } else if (alertDialog == null) {
            return gridViewDialog.isVisible();
        }
        return alertDialog.isShowing();
    }

    public void setContentGravity(int contentGravity) {
        this.contentGravity = contentGravity;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public View getButton(int which) {
        if (alertDialog != null) {
            // Returns null before the first show(), and for the grid variant.
            return alertDialog.getButton(which);
        }
        return null;
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        } else if (gridViewDialog != null) {
            gridViewDialog.dismiss();
        }
    }

    public TextView getJDDialogMessageView() {
        return alertDialog == null ? null : alertDialog.getMessageView();
    }
}
