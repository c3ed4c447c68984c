/*
 * Lets a caller raise the loading overlay for one MyActivity by hand, through a
 * DefaultEffectHttpListener that has no request attached.
 */
package com.weltetia.app.tv.http;

import com.weltetia.app.tv.utils.MyActivity;

public class DefaultEffectHandle {

    private DefaultEffectHttpListener defaultEffectHttpListener;

    private int counter;

    public DefaultEffectHandle(MyActivity myActivity) {
        defaultEffectHttpListener = new DefaultEffectHttpListener(null, myActivity);
    }

    public void addModal() {
        defaultEffectHttpListener.onStart();
        counter++;
    }

    public void removeModal() {
        // Calls onEnd once for each earlier addModal, so three adds are all undone by a single
        // removeModal.
        while (counter > 0) {
            defaultEffectHttpListener.onEnd(null);
            counter--;
        }
    }

}
