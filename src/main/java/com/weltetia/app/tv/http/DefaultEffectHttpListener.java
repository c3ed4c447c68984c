package com.weltetia.app.tv.http;

import com.weltetia.app.tv.MainActivity;
import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.utils.MyActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts the open missions of each screen: onStart raises the count, onEnd and onError lower it.
 * After each change DefaultEffectController, on the UI thread, shows or removes the loading modal
 * to match. A screen whose count is back to 0 has no state.
 */
public class DefaultEffectHttpListener {

    private static final Map<MyActivity, State> statemap = Collections.synchronizedMap(new HashMap<MyActivity, State>());

    private final MyActivity myActivity;

    /**
     * The setting is not read; the modal belongs to myActivity.
     */
    public DefaultEffectHttpListener(HttpGroup.HttpSetting httpSetting, MyActivity myActivity) {
        this.myActivity = myActivity;
    }

    public static Map<MyActivity, State> getStatemap() {
        return statemap;
    }

    public void onStart() {
        changeMissionCount(1);
    }

    public void onEnd(HttpGroup.HttpResponse httpResponse) {
        changeMissionCount(-1);
    }

    public void onError(HttpGroup.HttpError error) {
        changeMissionCount(-1);
    }

    private void changeMissionCount(int change) {
        synchronized (statemap) {
            State state = statemap.get(myActivity);
            if (state == null) {
                state = new State();
                statemap.put(myActivity, state);
            }
            state.missionCount += change;
            if (state.missionCount <= 0) {
                statemap.remove(myActivity);
            }
        }
        final MainActivity mainActivity = MyApplication.getInstance().getMainActivity();
        mainActivity.getHandler().post(new Runnable() {

            @Override
            public void run() {
                DefaultEffectController.getInstance(mainActivity).notifyEffectChange(myActivity);
            }
        });
    }

    public static class State {
        private int missionCount;

        public int getMissionCount() {
            return missionCount;
        }
    }
}
