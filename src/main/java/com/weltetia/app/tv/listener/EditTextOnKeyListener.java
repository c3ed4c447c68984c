/*
 * On D-pad center or Enter, toggles the soft keyboard on key down and consumes both the down and
 * up events, so the view does not act on them as well. All other keys return false and pass
 * through.
 */
package com.weltetia.app.tv.listener;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;

public class EditTextOnKeyListener implements View.OnKeyListener{

    private MyActivity context;

    public EditTextOnKeyListener(MyActivity context) {
        this.context = context;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(Log.D){
            Log.d("EditTextOnKeyListener","onKey-->> "+v);
        }
        //表示事件已经被响应，否则都会认领这个事件
        boolean handle = false;
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            //只对ACTION_DOWN进行操作
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                InputMethodManager input=(InputMethodManager)context.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // With no flags, toggleSoftInput shows the keyboard if it is hidden and hides it
                // if it is shown.
                input.toggleSoftInput(0, 0);
            }
            // Set for both actions, so Enter key-up also returns true without toggling. Example:
            // one Enter press opens the keyboard once, not twice.
            handle = true;
        }
        return handle;
    }
}
