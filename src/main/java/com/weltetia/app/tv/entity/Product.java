package com.weltetia.app.tv.entity;

import com.weltetia.app.tv.constant.Constants;
import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A product as one of the server's answers gives it. The type passed to the constructor names
 * the answer's form:
 * TYPE_LIST (0) a product grid item: id, name, imageurl, adWord, jdPrice, martPrice, and the
 * provinceStockFlag/provinceId that the add-to-cart stock check reads;
 * TYPE_ORDER_WARE (6) a ware of an order: id, name, imageurl, jdPrice, num;
 * TYPE_FAVORITE (7) a favourite: fid and the grid item's fields;
 * TYPE_MESSAGE (8) a message: msgType, msgFlag ("0" unread), sMsgId, id (the product of a consult
 * reply), orderId, msgTypeName, msgBody, msgTime, sMsgReplyBody, sMsgUpdateTime;
 * TYPE_CART_SKU (9) a SKU of the cart: Id, Name, Num, ImgUrl (joined to extra[0], the image
 * domain), Price and Discount (per unit).
 * Ids are numbers; the other values are strings.
 */
public class Product implements Serializable {

    private static final long serialVersionUID = -2406519224437305713L;

    private static final int TYPE_LIST = 0;
    private static final int TYPE_ORDER_WARE = 6;
    private static final int TYPE_FAVORITE = 7;
    private static final int TYPE_MESSAGE = 8;
    private static final int TYPE_CART_SKU = 9;

    private Long id;
    private Integer num;
    private String name;
    private String imageUrl;
    private String adWord;
    private String jdPrice;
    private String martPrice;
    private String price;
    private String discount;
    private Boolean provinceStockFlag;
    private String provinceID;
    private ArrayList<Product> giftList;

    private String fid;

    private String msgType;
    private String msgFlag;
    private String sMsgId;
    private String msgTypeName;
    private String msgBody;
    private String msgTime;
    private String sMsgReplyBody;
    private String sMsgUpdateTime;

    private String orderId;
    private String orderStatus;
    private String orderSubtime;
    private String orderPrice;

    /**
     * A product known only by id and count, as the local cart keeps it.
     */
    public Product(Long id, Integer num) {
        this.id = id;
        this.num = num;
    }

    public Product(JSONObjectProxy json, int type, Object... extra) {
        switch (type) {
        case TYPE_CART_SKU:
            id = getLongOrNull(json, "Id");
            name = json.getStringOrNull("Name");
            num = json.getIntOrNull("Num");
            imageUrl = json.getStringOrNull("ImgUrl");
            if (imageUrl != null && extra[0] != null) {
                imageUrl = extra[0] + imageUrl;
            }
            price = json.getStringOrNull("Price");
            discount = json.getStringOrNull("Discount");
            break;
        case TYPE_MESSAGE:
            id = getLongOrNull(json, "id");
            msgType = json.getStringOrNull("msgType");
            msgFlag = json.getStringOrNull("msgFlag");
            sMsgId = json.getStringOrNull("sMsgId");
            orderId = json.getStringOrNull("orderId");
            msgTypeName = json.getStringOrNull("msgTypeName");
            msgBody = json.getStringOrNull("msgBody");
            msgTime = json.getStringOrNull("msgTime");
            sMsgReplyBody = json.getStringOrNull("sMsgReplyBody");
            sMsgUpdateTime = json.getStringOrNull("sMsgUpdateTime");
            break;
        case TYPE_ORDER_WARE:
            id = getLongOrNull(json, "id");
            name = json.getStringOrNull("name");
            imageUrl = json.getStringOrNull("imageurl");
            jdPrice = json.getStringOrNull("jdPrice");
            num = json.getIntOrNull("num");
            break;
        case TYPE_FAVORITE:
            fid = json.getStringOrNull("fid");
            // A favourite carries the grid item's fields as well.
        case TYPE_LIST:
        default:
            id = getLongOrNull(json, "id");
            name = json.getStringOrNull("name");
            imageUrl = json.getStringOrNull("imageurl");
            adWord = json.getStringOrNull("adWord");
            jdPrice = json.getStringOrNull("jdPrice");
            martPrice = json.getStringOrNull("martPrice");
            provinceStockFlag = json.getBooleanOrNull("provinceStockFlag");
            provinceID = json.getStringOrNull("provinceId");
            break;
        }
    }

    /**
     * Reads each object of the array in the given form. A null array gives an empty list.
     */
    public static ArrayList<Product> toList(JSONArrayPoxy array, int type, Object... extra) {
        ArrayList<Product> list = new ArrayList<Product>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new Product(array.getJSONObjectOrNull(i), type, extra));
        }
        return list;
    }

    private static Long getLongOrNull(JSONObjectProxy json, String key) {
        return json.isNull(key) ? null : Long.valueOf(json.optLong(key));
    }

    /**
     * A copy of what the cart and its checks need: id, count, name and the stock fields.
     */
    public Product getSimpleClone() {
        Product product = new Product(id, num);
        product.name = name;
        product.provinceStockFlag = provinceStockFlag;
        product.provinceID = provinceID;
        return product;
    }

    public void addNum(int n) {
        num = num + n;
    }

    public void cutNum(int n) {
        num = num - n;
    }

    /**
     * The unit price less the unit discount, in yuan. A missing value counts as 0.
     */
    public String getPriceForAfterDiscount() {
        return Constants.REN_MIN_BI + new DecimalFormat("0.00").format(toFloat(price) - toFloat(discount));
    }

    private static float toFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public Long getId() {
        return id;
    }

    /**
     * The id shown to the server for the product's comments.
     */
    public Long getShowId() {
        return id;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAdWord() {
        return adWord;
    }

    public String getJdPrice() {
        return jdPrice;
    }

    public String getMartPrice() {
        return martPrice;
    }

    public String getPrice() {
        return price;
    }

    public Boolean getProvinceStockFlag() {
        return provinceStockFlag;
    }

    public String getProvinceID() {
        return provinceID;
    }

    public ArrayList<Product> getGiftList() {
        return giftList;
    }

    public void setGiftList(ArrayList<Product> giftList) {
        this.giftList = giftList;
    }

    public String getFid() {
        return fid;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgFlag() {
        return msgFlag;
    }

    public String getsMsgId() {
        return sMsgId;
    }

    public String getMsgTypeName() {
        return msgTypeName;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public String getsMsgReplyBody() {
        return sMsgReplyBody;
    }

    public String getsMsgUpdateTime() {
        return sMsgUpdateTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderSubtime() {
        return orderSubtime;
    }

    public void setOrderSubtime(String orderSubtime) {
        this.orderSubtime = orderSubtime;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }
}
