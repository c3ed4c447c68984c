/*
 * Hides the soft keyboard each time the view it is attached to gains focus. The hide is posted
 * through MyActivity.post instead of running inline. It takes effect only if the input method
 * reports itself active when the runnable runs. Losing focus does nothing.
 */
package com.weltetia.app.tv.listener;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;

public class EditTextOnFocusChangeListener implements View.OnFocusChangeListener {

    private MyActivity activity;

    public EditTextOnFocusChangeListener(MyActivity activit) {
        this.activity = activit;
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        if(hasFocus) {
            // The InputMethodManager is fetched from the hosting activity at focus time, so
            // getActivity must return non-null then.
            final InputMethodManager input =(InputMethodManager)activity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            activity.post(new Runnable() {
                @Override
                public void run() {
                    if(input.isActive()) {
                        if(Log.D){
                            Log.d("EditTextOnFocusChangeListener","input.isActive() -->> ");
                        }
                        // The focused view's window token tells the input method which window's
                        // keyboard to hide. Flags are 0.
                        input.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        }
    }
}
