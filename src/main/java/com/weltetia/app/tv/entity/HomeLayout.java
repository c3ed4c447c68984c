package com.weltetia.app.tv.entity;

import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * A channel of the Home screen, from the "contentList" answer: title (the tab's label), type ("0"
 * a product grid, "4" a news list) and functionId (the request that lists the channel).
 */
public class HomeLayout {

    private String title;
    private String type;
    private String functionId;

    private HomeLayout(JSONObjectProxy json) {
        title = json.optString("title");
        type = json.optString("type");
        functionId = json.optString("functionId");
    }

    /**
     * A null array gives an empty list.
     */
    public static ArrayList<HomeLayout> toList(JSONArrayPoxy array) {
        ArrayList<HomeLayout> list = new ArrayList<HomeLayout>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new HomeLayout(array.getJSONObjectOrNull(i)));
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getFunctionId() {
        return functionId;
    }
}
