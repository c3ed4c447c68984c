package com.weltetia.app.tv.entity;

import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * A search suggestion, from the "tip" answer: name, and count, the number of products it finds.
 */
public class Keyword {

    private String name;
    private String countString;

    private Keyword(JSONObjectProxy json) {
        name = json.getStringOrNull("name");
        countString = json.optString("count");
    }

    /**
     * A null array gives an empty list.
     */
    public static ArrayList<Keyword> toList(JSONArrayPoxy array, int type) {
        ArrayList<Keyword> list = new ArrayList<Keyword>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new Keyword(array.getJSONObjectOrNull(i)));
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getCountString() {
        return countString;
    }
}
