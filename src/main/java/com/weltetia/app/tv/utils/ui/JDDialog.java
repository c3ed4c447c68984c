/*
 * Shows a styled dialog built from one layout: title, message in a scroll view, an optional custom
 * view and up to three buttons. Texts are stored through the setInit methods and applied only
 * inside show(), after super.show() has run onCreate and found the views; calling the plain
 * setters earlier does nothing, because the view fields are still null. Focus goes first to the
 * scroll view if it asks for it, else to the first visible button from left to right. A left,
 * center or right button click is reported as positive, neutral or negative and then closes the
 * dialog.
 */
package com.weltetia.app.tv.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.utils.BitmapUtil;

public class JDDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Custom content, added to the content area in onCreate only when non-null.
     */
    private View view;
    private Context context;
    private CharSequence initTitle;
    private CharSequence initMessage;
    private CharSequence initPositiveButton;
    private CharSequence initNeutralButton;
    private CharSequence initNegativeButton;

    /**
     * Left, center and right stand for positive, neutral and negative in onClick and getButton.
     */
    private Button leftButton;
    private Button rightButton;
    private Button centerButton;
    private LinearLayout contentView;
    private JDScrollView scrollView;
    private TextView messageText;
    private TextView titleText;
    /**
     * When null, onCreate wires no click handler to the buttons, so onClick never runs.
     */
    private DialogInterface.OnClickListener listener;
    private int contentGravity = Gravity.CENTER;

    public JDDialog(Context context, View view, DialogInterface.OnClickListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.view = view;
        this.listener = listener;
    }

    public void setContentGravity(int contentGravity) {
        this.contentGravity = contentGravity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jd_dialog);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.jd_dialog_main);
        layout.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.dialog_content_bg));

        titleText = (TextView) findViewById(R.id.jd_title);
        messageText = (TextView) findViewById(R.id.jd_message);
        leftButton = (Button) findViewById(R.id.jd_left_button);
        rightButton = (Button) findViewById(R.id.jd_right_button);
        centerButton = (Button) findViewById(R.id.jd_center_button);
        contentView = (LinearLayout) findViewById(R.id.jd_view_content);
        scrollView = (JDScrollView) findViewById(R.id.jd_message_scroll);
        if (listener != null) {
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            centerButton.setOnClickListener(this);
        }

        if (view != null) {
            contentView.setVisibility(View.VISIBLE);
            // The view can hold only one parent, so the same view can't go into two JDDialogs at
            // once.
            contentView.addView(view);
        }

        // Stays unfocusable until the first key or touch, handled in onKeyDown and
        // dispatchTouchEvent, so initial focus goes where show() puts it.
        scrollView.setFocusable(false);
    }

    /**
     * 设置内容信息
     * 
     * @param message
     */
    public void setMessage(CharSequence message) {
        // Null or empty text is ignored rather than cleared, so an earlier message stays as it
        // was.
        if (!TextUtils.isEmpty(message) && messageText != null) {
            messageText.setText(message);
            messageText.setGravity(contentGravity);
            messageText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置标题
     * 
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        // As with the message, empty text leaves the title unchanged.
        if (!TextUtils.isEmpty(title) && titleText != null) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only from show(), after the views exist.
     */
    private void init() {
        initContent();
        initButton();
    }

    private void initButton() {
        this.setNegativeButton(initNegativeButton);
        this.setNeutralButton(initNeutralButton);
        this.setPositiveButton(initPositiveButton);
    }

    private void initContent() {
        this.setTitle(initTitle);
        this.setMessage(initMessage);
    }

    @Override
    public void show() {
        // On the first show, the Dialog runs onCreate here, which fills the view fields that
        // init() and the focus steps rely on.
        super.show();
        init();
        // Focus order: the scroll view if it asks for focus first, then left, center and right
        // buttons, picking the first one that is shown.
        if (scrollView.needFocusFirst()) {
            scrollView.setFocusable(true);
            scrollView.requestFocus();
        } else if (leftButton.isShown()) {
            leftButton.requestFocus();
        } else if (centerButton.isShown()) {
            centerButton.requestFocus();
        } else if (rightButton.isShown()) {
            rightButton.requestFocus();
        }
    }

    /**
     * 设置左边按钮,如果没有设置,则不显示
     * 
     * @param positiveButtonText
     */
    public void setPositiveButton(CharSequence positiveButtonText) {
        // Maps the positive label to the left button, matching BUTTON_POSITIVE in onClick and
        // getButton.
        if (!TextUtils.isEmpty(positiveButtonText) && leftButton != null) {
            leftButton.setText(positiveButtonText);
            leftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置中间按钮,如果没有设置,则不显示
     * 
     * @param neutralButtonText
     */
    public void setNeutralButton(CharSequence neutralButtonText) {
        if (!TextUtils.isEmpty(neutralButtonText) && centerButton != null) {
            centerButton.setText(neutralButtonText);
            centerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右边按钮,如果没有设置,则不显示
     * 
     * @param negativeButtonText
     */
    public void setNegativeButton(CharSequence negativeButtonText) {
        if (!TextUtils.isEmpty(negativeButtonText) && rightButton != null) {
            rightButton.setText(negativeButtonText);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置Dialog的标题
     * 
     * @param initTitle
     */
    public void setInitTitle(CharSequence initTitle) {
        this.initTitle = initTitle;
    }

    /**
     * 设置Dialog的内容信息
     * 
     * @param initMessage
     */
    public void setInitMessage(CharSequence initMessage) {
        this.initMessage = initMessage;
    }

    public void setInitPositiveButton(CharSequence positiveButton) {
        this.initPositiveButton = positiveButton;
    }

    public void setInitNeutralButton(CharSequence neutralButtonText) {
        this.initNeutralButton = neutralButtonText;
    }

    public void setInitNegativeButton(CharSequence negativeButtonText) {
        this.initNegativeButton = negativeButtonText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jd_left_button:
                // The listener is told which button, then the dialog closes below.
                listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                break;

            case R.id.jd_center_button:
                listener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
                break;

            case R.id.jd_right_button:
                listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                break;

            default:
                // Returns early so clicks from other views never dismiss the dialog.
                return;
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public View getButton(int which) {
        View button = null;
        // The mapping mirrors onClick; any other value returns null, as do all values before
        // onCreate.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                button = rightButton;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                button = centerButton;
                break;
            case DialogInterface.BUTTON_POSITIVE:
                button = leftButton;
                break;
            default:
                break;
        }
        return button;
    }

    public TextView getMessageView() {
        return messageText;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first key lets the scroll view take focus; the key is still handled as usual.
        if (scrollView != null && !scrollView.isFocusable()) {
            scrollView.setFocusable(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollView != null && !scrollView.isFocusable()) {
            scrollView.setFocusable(true);
        }
        return super.dispatchTouchEvent(ev);
    }

}
