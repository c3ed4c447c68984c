/*
 * add snapshots a setting's params into a Request, registers it in the group's list and starts its
 * thread. The Request's run loads the answer from the cache or the network, takes itself off the
 * list, and then tells the loading-modal counter before the listener. The list is also the lock
 * for the destroyed flag and for each request's stopped flag and connection, so onDestroy cannot
 * interleave with a request opening its connection. Cache times are static, so every group shares
 * them, keyed by functionId followed by the params' text.
 */
package com.weltetia.app.tv.http;

import android.widget.Toast;

import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.cache.JsonCache;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.utils.JDToast;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests to the shop's server, http://{host}/client.action?functionId=..., with the JSON
 * params as the form field "body", each on its own thread. The listener hears the answer on that
 * thread, not on the UI thread. When the group's screen is destroyed its open requests stop.
 */
public class HttpGroup implements MyActivity.DestroyListener {
    private static final String TAG = "HttpGroup";

    /**
     * When each answer kept in JsonCache was stored, under the same key.
     */
    private static final Map<String, Long> cacheTimes = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * May be null; a request in a group without a screen never raises the loading modal.
     */
    private final MyActivity myActivity;
    /**
     * Holds requests that have started and not yet finished; run removes each one when its load
     * ends, whether it succeeded or failed.
     */
    private final ArrayList<Request> requests = new ArrayList<Request>();
    /**
     * Once true, every request added later starts already stopped and ends with onError("stop").
     */
    private boolean destroyed;

    protected HttpGroup(HttpGroupSetting setting) {
        myActivity = setting.myActivity;
    }

    /**
     * The params are read here, after onReady, so later changes to them do not reach this request.
     */
    public void add(HttpSetting setting) {
        // onReady runs on the caller's thread, before the params are turned into text, so any
        // params it puts are sent.
        if (setting.listener instanceof OnCommonListener) {
            ((OnCommonListener) setting.listener).onReady(setting);
        }
        Request request = new Request(setting, setting.jsonParams.toString());
        synchronized (requests) {
            // A group that is already destroyed still starts the thread. Its load throws before
            // connecting, or serves a cached answer that run then discards as stopped.
            request.stopped = destroyed;
            requests.add(request);
        }
        new Thread(request).start();
    }

    @Override
    public void onDestroy() {
        // Because load opens its connection under this same lock, a request either sees stopped
        // before connecting or has its connection stored here to be disconnected. Disconnecting
        // makes a blocked read fail.
        synchronized (requests) {
            destroyed = true;
            for (Request request : requests) {
                request.stopped = true;
                if (request.connection != null) {
                    request.connection.disconnect();
                }
            }
        }
    }

    private class Request implements Runnable {
        private final HttpSetting setting;
        private final String body;
        private HttpURLConnection connection;
        private boolean stopped;

        Request(HttpSetting setting, String body) {
            this.setting = setting;
            this.body = body;
        }

        @Override
        public void run() {
            HttpTaskListener listener = setting.listener;
            // Each request gets its own counter listener, and only when effect is 1 and the group
            // has a screen.
            DefaultEffectHttpListener effect = setting.effect == 1 && myActivity != null ? new DefaultEffectHttpListener(setting, myActivity) : null;
            if (listener instanceof OnAllListener) {
                ((OnAllListener) listener).onStart();
            }
            if (effect != null) {
                effect.onStart();
            }
            HttpResponse response = null;
            HttpError error = null;
            try {
                // Any failure, whether I/O, a non-200 status or bad JSON, becomes an HttpError
                // carrying the exception's text.
                response = new HttpResponse(load());
            } catch (Exception e) {
                error = new HttpError(e.toString());
            }
            boolean stop;
            // Removal and the read of stopped happen together. A destroy before this point turns
            // even a good answer into "stop"; a destroy after it no longer affects this request.
            synchronized (requests) {
                requests.remove(this);
                stop = stopped;
            }
            if (Log.D) {
                Log.d(TAG, setting.functionId + " stop:" + stop + " error -->> " + error);
            }
            if (stop) {
                if (listener instanceof OnStopHttpListener) {
                    ((OnStopHttpListener) listener).onStopHttp();
                }
                // Replaces any earlier error. The response is dropped and the listener hears only
                // onError.
                error = new HttpError("stop");
            } else if (error != null && setting.notifyUser) {
                JDToast.toastOnUIThread(MyApplication.getInstance().getMainActivity(), R.string.net_err_msg, Toast.LENGTH_SHORT);
            }
            // The modal goes before the listener runs, so a listener that throws cannot leave it up.
            if (effect != null) {
                if (error == null) {
                    effect.onEnd(response);
                } else {
                    effect.onError(error);
                }
            }
            if (listener != null) {
                if (error == null) {
                    listener.onEnd(response);
                } else {
                    listener.onError(error);
                }
            }
        }

        private JSONObjectProxy load() throws IOException, JSONException {
            // The key joins functionId and body, so functionId search with params {"page":1} gives
            // the key search{"page":1}.
            String key = setting.functionId + body;
            Long time = cacheTimes.get(key);
            // With localFileCacheTime left at 0 the age is never below it, so nothing is served
            // from the cache. An answer stored 1000 ms ago with a time of 60000 is served.
            if (setting.localFileCache && time != null && System.currentTimeMillis() - time < setting.localFileCacheTime) {
                return JsonCache.get(key);
            }
            String url = "http://" + Configuration.getProperty("host") + "/client.action?functionId=" + setting.functionId;
            String form = "body=" + URLEncoder.encode(body, "UTF-8");
            // Checking stopped and opening the connection under the lock pairs with onDestroy.
            synchronized (requests) {
                if (stopped) {
                    throw new IOException("stop");
                }
                connection = (HttpURLConnection) new URL(setting.post ? url : url + "&" + form).openConnection();
            }
            // The same value limits both connecting and each read, 20000 ms by default.
            connection.setConnectTimeout(setting.readTimeout);
            connection.setReadTimeout(setting.readTimeout);
            if (setting.post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status other than 200, redirects included, fails as, for example, "HTTP 404".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // The whole answer is decoded as UTF-8 and must be a JSON object, or a JSONException
            // reaches run.
            JSONObjectProxy json = new JSONObjectProxy(new JSONObject(answer.toString("UTF-8")));
            // Only answers that parse are cached, and their time is the moment they are stored.
            if (setting.localFileCache) {
                JsonCache.put(key, json);
                cacheTimes.put(key, System.currentTimeMillis());
            }
            return json;
        }
    }

    public static class HttpGroupaAsynPool extends HttpGroup {
        public HttpGroupaAsynPool(HttpGroupSetting setting) {
            super(setting);
        }
    }

    public static class HttpGroupSetting {
        private MyActivity myActivity;
        private int type;

        /**
         * The screen whose destruction stops the group's requests and whose loading modal they raise.
         */
        public void setMyActivity(MyActivity myActivity) {
            this.myActivity = myActivity;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public static class HttpSettingParams {
        /**
         * Starts empty. setJsonParams replaces the whole object, so params put earlier are lost.
         */
        protected JSONObject jsonParams = new JSONObject();

        public void putJsonParam(String key, Object value) {
            try {
                // A value that JSONObject rejects is dropped and logged only at verbose level; the
                // request is still sent without it.
                jsonParams.put(key, value);
            } catch (JSONException e) {
                if (Log.V) {
                    Log.v(TAG, e.getMessage());
                }
            }
        }
    }

    public static class HttpSetting extends HttpSettingParams {
        private String functionId;
        private HttpTaskListener listener;
        private boolean notifyUser;
        /**
         * Defaults: the modal is shown, POST is used, the timeout is 20 s and there is no caching.
         */
        private int effect = 1;
        private boolean post = true;
        private int readTimeout = 20000;
        private boolean localFileCache;
        private long localFileCacheTime;

        public void setFunctionId(String functionId) {
            this.functionId = functionId;
        }

        public void setJsonParams(JSONObject jsonParams) {
            this.jsonParams = jsonParams;
        }

        public void setListener(HttpTaskListener listener) {
            this.listener = listener;
        }

        /**
         * True: a failed request also shows the user a network error toast.
         */
        public void setNotifyUser(boolean notifyUser) {
            this.notifyUser = notifyUser;
        }

        /**
         * 1 (the default) shows the screen's loading modal while the request is open, 0 does not.
         */
        public void setEffect(int effect) {
            this.effect = effect;
        }

        /**
         * False sends the params in the query of a GET.
         */
        public void setPost(boolean post) {
            this.post = post;
        }

        public void setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
        }

        /**
         * True: an answer to the same functionId and params is kept and served again for
         * setLocalFileCacheTime milliseconds.
         */
        public void setLocalFileCache(boolean localFileCache) {
            this.localFileCache = localFileCache;
        }

        public void setLocalFileCacheTime(long localFileCacheTime) {
            this.localFileCacheTime = localFileCacheTime;
        }
    }

    public static class HttpResponse {
        private final JSONObjectProxy jsonObject;

        HttpResponse(JSONObjectProxy jsonObject) {
            this.jsonObject = jsonObject;
        }

        public JSONObjectProxy getJSONObject() {
            return jsonObject;
        }
    }

    /**
     * getMessage() is "stop" when the request was stopped because its screen was destroyed.
     */
    public static class HttpError extends Exception {
        /**
         * Package-private, so only this package creates errors; load failures use the exception's
         * text as the message.
         */
        HttpError(String message) {
            super(message);
        }
    }

    public interface HttpTaskListener {
        void onEnd(HttpResponse httpResponse);

        void onError(HttpError error);
    }

    public interface OnAllListener extends HttpTaskListener {
        /**
         * Called on the request's thread before the modal's onStart and before loading.
         */
        void onStart();

        void onProgress(int max, int progress);
    }

    /**
     * onReady runs in add, before the request is sent, so it can still put params.
     */
    public interface OnCommonListener extends HttpTaskListener {
        /**
         * Receives the setting itself, whose params are still the live object at that point.
         */
        void onReady(HttpSettingParams httpSettingParams);
    }

    /**
     * Called for a request stopped by its screen's destruction, before onError("stop").
     */
    public interface OnStopHttpListener {
        /**
         * Called on the request's thread, and only when the setting's listener also implements
         * this, since that listener is the one checked.
         */
        void onStopHttp();
    }
}
