package com.weltetia.app.tv.entity;

import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * A category, from the "catelogyList" answer: cid, name, and at level 0 level2, the names of its
 * second level joined into one text.
 */
public class Catelogy {

    private String cId;
    private String name;
    private String level2;

    private Catelogy(JSONObjectProxy json) {
        cId = json.optString("cid");
        name = json.getStringOrNull("name");
        level2 = json.getStringOrNull("level2");
    }

    /**
     * A null array gives an empty list.
     */
    public static ArrayList<Catelogy> toList(JSONArrayPoxy array, int type) {
        ArrayList<Catelogy> list = new ArrayList<Catelogy>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new Catelogy(array.getJSONObjectOrNull(i)));
        }
        return list;
    }

    public String getcId() {
        return cId;
    }

    public String getName() {
        return name;
    }

    public String getLevel2() {
        return level2;
    }
}
