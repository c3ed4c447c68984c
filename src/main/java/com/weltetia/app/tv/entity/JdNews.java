package com.weltetia.app.tv.entity;

import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * A news item: jdNewsId and title in the "jdnewsList" answer (type 0), with addTime and content
 * in the "jdNews" answer (type 1).
 */
public class JdNews {

    private String jdNewsId;
    private String title;
    private String addTime;
    private String content;

    private JdNews(JSONObjectProxy json) {
        jdNewsId = json.optString("jdNewsId");
        title = json.getStringOrNull("title");
        addTime = json.getStringOrNull("addTime");
        content = json.getStringOrNull("content");
    }

    /**
     * Both forms are read the same way; absent fields stay null. A null array gives an empty list.
     */
    public static ArrayList<JdNews> toList(JSONArrayPoxy array, int type) {
        ArrayList<JdNews> list = new ArrayList<JdNews>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new JdNews(array.getJSONObjectOrNull(i)));
        }
        return list;
    }

    public String getJdNewsId() {
        return jdNewsId;
    }

    public String getTitle() {
        return title;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getContent() {
        return content;
    }
}
