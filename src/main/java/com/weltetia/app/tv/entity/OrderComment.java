package com.weltetia.app.tv.entity;

import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 * A customer's order comment (a show of the bought product). The "orderCommentList" answer gives
 * id, title, creationTime and userId; update takes the "commentDetail" answer: the content of
 * "orderCommentInfo" and the image URLs of "imagPath".
 */
public class OrderComment {

    private String id;
    private String title;
    private String creationTime;
    private String userId;
    private String content;
    /** Null until update has run; then the first image, or empty text. */
    private String imageUrl;
    private ArrayList<Image> imageList = new ArrayList<Image>();

    /**
     * One image of the comment; the picture window shows "big".
     */
    public static class Image {

        private String big;

        Image(String big) {
            this.big = big;
        }

        public String getBig() {
            return big;
        }
    }

    private OrderComment(JSONObjectProxy json) {
        id = json.optString("id");
        title = json.getStringOrNull("title");
        creationTime = json.getStringOrNull("creationTime");
        userId = json.getStringOrNull("userId");
    }

    /**
     * A null array gives an empty list.
     */
    public static ArrayList<OrderComment> toList(JSONArrayPoxy array, int type) {
        ArrayList<OrderComment> list = new ArrayList<OrderComment>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new OrderComment(array.getJSONObjectOrNull(i)));
        }
        return list;
    }

    /**
     * Takes the comment's detail; either part may be null.
     */
    public void update(JSONObjectProxy info, JSONArrayPoxy images, int type, Object extra) {
        content = info == null ? "" : info.optString("content");
        for (int i = 0; images != null && i < images.length(); i++) {
            imageList.add(new Image(images.optString(i)));
        }
        imageUrl = imageList.isEmpty() ? "" : imageList.get(0).getBig();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<Image> getImageList() {
        return imageList;
    }
}
