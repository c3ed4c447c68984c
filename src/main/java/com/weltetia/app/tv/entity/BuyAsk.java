package com.weltetia.app.tv.entity;

import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * A question about a product and its answer, from the "consultationList" answer: userId, content,
 * creationTime, replyContent and replyTime. A missing value reads as empty text.
 */
public class BuyAsk {

    private String userId;
    private String content;
    private String creationTime;
    private String replyContent;
    private String replyTime;

    private BuyAsk(JSONObjectProxy json) {
        userId = json.optString("userId");
        content = json.optString("content");
        creationTime = json.optString("creationTime");
        replyContent = json.optString("replyContent");
        replyTime = json.optString("replyTime");
    }

    /**
     * A null array gives an empty list.
     */
    public static ArrayList<BuyAsk> toList(JSONArrayPoxy array, int type) {
        ArrayList<BuyAsk> list = new ArrayList<BuyAsk>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new BuyAsk(array.getJSONObjectOrNull(i)));
        }
        return list;
    }

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }
}
