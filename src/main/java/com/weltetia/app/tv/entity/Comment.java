package com.weltetia.app.tv.entity;

import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * A review of a product, from the "commentInfoList" answer: title, userName, insertTime, pros,
 * cons, content (strings) and score (a number of stars).
 */
public class Comment {

    private String title;
    private String userName;
    private String insertTime;
    private String pros;
    private String cons;
    private String content;
    private int score;

    private Comment(JSONObjectProxy json) {
        title = json.getStringOrNull("title");
        userName = json.getStringOrNull("userName");
        insertTime = json.getStringOrNull("insertTime");
        pros = json.getStringOrNull("pros");
        cons = json.getStringOrNull("cons");
        content = json.getStringOrNull("content");
        score = json.optInt("score");
    }

    /**
     * The score asked for is the server's filter; every item is read the same way. A null array
     * gives an empty list.
     */
    public static ArrayList<Comment> toList(JSONArrayPoxy array, int score) {
        ArrayList<Comment> list = new ArrayList<Comment>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new Comment(array.getJSONObjectOrNull(i)));
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public String getPros() {
        return pros;
    }

    public String getCons() {
        return cons;
    }

    public String getContent() {
        return content;
    }

    public int getScore() {
        return score;
    }
}
