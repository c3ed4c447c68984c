/*
 * Keeps a shopping cart in memory, holding each kind of item twice: in a list that keeps insertion
 * order for JSON export, and in a map keyed by id for lookups. It also keeps running counts of
 * distinct entries and total units. The add, remove and per-unit methods update list, map and
 * counters together under the object's lock, and initShoppingCart resets all of them. Summary
 * values from a server response are stored as strings by the second constructor; the price getters
 * parse them as floats and format them with the currency prefix.
 */
package com.weltetia.app.tv.entity;

import com.weltetia.app.tv.constant.Constants;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.app.tv.utils.Log;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCart implements Serializable {

    private static final long serialVersionUID = 3430467660681819655L;

    /**
     * The list and map of each kind hold the same instances, so an object fetched from the map can
     * be removed from the list by reference.
     */
    private List<Pack> packList = new ArrayList<Pack>();
    private List<Product> productList = new ArrayList<Product>();

    /**
     * Adding an id twice leaves two list entries but one map entry, and typeCount counts both
     * additions.
     */
    private Map<Long, Product> productMap = new HashMap<Long, Product>();
    private Map<Long, Pack> packMap = new HashMap<Long, Pack>();

    private int typeCount;// 总的商品种类
    /**
     * Counts units, where a pack contributes its num times its product count.
     */
    private int productCount;// 总的商品数目

    private Integer num;
    private String Discount;
    private String price;
    private Boolean IsEmpty;// 购物车是否为空
    private String PriceShow;

    private String freightMessage;

    private String rePrice;

    private static final String TAG = "ShoppingCart";

    public ShoppingCart() {

    }

    /**
     * Reads only summary values; the item lists and counters start empty. A field stays null
     * wherever the proxy returns null.
     */
    public ShoppingCart(JSONObjectProxy object) {
        setNum(object.getIntOrNull("Num"));
        setDiscount(object.getStringOrNull("Discount"));
        setPrice(object.getStringOrNull("Price"));
        setIsEmpty(object.getBooleanOrNull("IsEmpty"));
        setPriceShow(object.getStringOrNull("PriceShow"));
        setRePrice(object.getStringOrNull("RePrice"));
    }

    /**
     * 将商品添加到内存中(添加一类商品)
     * 
     * @param Product
     *            类 的实例
     */
    public synchronized void addProductType2Memory(Product Product) {
        if (Log.D)
            Log.d(TAG, "addProductType2Memory() -->> ");

        productList.add(Product);
        productMap.put(Product.getId(), Product);
        typeCount++;
        // A product with num 3 raises productCount by 3; a null num throws NullPointerException on
        // intValue.
        productCount = productCount + Product.getNum().intValue();
    }

    /**
     * 将商品从内存中移去(删除一类商品)
     * 
     * @param Product
     *            类的实例
     */
    public synchronized void delProductType2Memory(Product Product) {
        if (Log.D)
            Log.d(TAG, "delProductType2Memory() -->> ");

        // Uses the stored instance for this id, so removal works even when the caller passes a
        // different object with the same id. If the id is absent, temp is null and temp.getId()
        // below throws NullPointerException.
        Product temp = getProductReference(Product);

        productList.remove(temp);
        productMap.remove(temp.getId());
        typeCount--;
        // Subtracts the stored entry's unit count, not the argument's.
        productCount = productCount - temp.getNum();

    }

    /**
     * 增加一个购物车中的商品数目
     */
    public synchronized void addOneProductNum2Memory(Product Product) {
        if (Log.D)
            Log.d(TAG, "addProductNum2Memory() -->> ");
        // Mutates the stored instance, which is also the list entry. An unknown id throws
        // NullPointerException here.
        productMap.get(Product.getId()).addNum(1);
        productCount++;
    }

    /**
     * 删除一个购物车中的商品数目
     */
    public synchronized void cutOneProductNum2Memory(Product Product) {
        if (Log.D)
            Log.d(TAG, "cutProductNum2Memory() -->> ");
        productMap.get(Product.getId()).cutNum(1);
        productCount--;
    }

    /**
     * 将服务添加到内存中(添加一类服务)
     * 
     * @param pack
     *            类 的实例
     */
    public synchronized void addPackType2Memory(Pack pack) {
        if (Log.D)
            Log.d(TAG, "addPackType2Memory() -->> ");
        packList.add(pack);
        packMap.put(pack.getId(), pack);
        typeCount++;
        // With num 2 and a product count of 3, productCount rises by 6.
        productCount = productCount + (pack.getNum().intValue() * pack.getProductCount().intValue());
    }

    /**
     * 增加购物车中对一类服务的数目
     * 
     * @param pack
     */
    public synchronized void addPackNum2Memory(Pack pack) {
        if (Log.D)
            Log.d(TAG, "addPackNum2Memory() -->> ");

        // Adds the argument's num to the stored pack. For a stored num of 1 and an argument num of
        // 2 with product count 3, the stored num becomes 3 and productCount rises by 6.
        packMap.get(pack.getId()).addNum(pack.getNum());
        productCount = productCount + (pack.getNum().intValue() * pack.getProductCount().intValue());

    }

    /**
     * 判断当前购物车是否有产品或者服务
     * 
     * @param productOrPackId
     *            对应的产品|服务Id
     */
    public boolean hasProductOrPackId(Long productOrPackId) {
        // Product and pack ids are checked against both maps, so the result is true if either map
        // has the key.
        return productMap.containsKey(productOrPackId) || packMap.containsKey(productOrPackId);
    }

    /**
     * @return the typeCount
     */
    public int getTypeCount() {
        return typeCount;
    }

    /**
     * @param typeCount
     *            the typeCount to set
     */
    public synchronized void setTypeCount(int typeCount) {
        // Overwrites the counter without touching the lists, so the two can drift apart.
        this.typeCount = typeCount;
    }

    /**
     * @return the productCount
     */
    public int getProductCount() {
        return productCount;
    }

    /**
     * @param productCount
     *            the productCount to set
     */
    public synchronized void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    /**
     * 返回被添加到此购物车内某种服务的引用
     * 
     * @param pack
     */
    public Pack getPackReference(Pack pack) {
        return packMap.get(pack.getId());
    }

    /**
     * 返回被添加到此购物车内某种商品的引用
     * 
     * @param Product
     */
    public Product getProductReference(Product Product) {
        return productMap.get(Product.getId());
    }

    /**
     * 将商品列表中商品转化成JSONArray对象
     * 
     * @return JSONArray对象
     */
    public JSONArray getProductJsonArray() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                // Values are written as strings; a null num becomes the text "null".
                jsonObject.put("Id", "" + product.getId());
                jsonObject.put("num", "" + product.getNum());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public List<Product> getProductList() {
        // Returns the live list; edits made through it bypass the map and the counters.
        return productList;
    }

    public JSONArray getPackJsonArray() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < packList.size(); i++) {
            Pack pack = packList.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Id", "" + pack.getId());
                jsonObject.put("num", "" + pack.getNum());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public List<Pack> getPackList() {
        return packList;
    }

    /**
     * 初始化购物车，清空所有商品和服务：列表、按id的映射和计数一起清空
     */
    public void initShoppingCart() {
        if (Log.D)
            Log.d(TAG, "initShoppingCart() -->> " + "initShoppingCart()");
        productList.clear();
        packList.clear();
        productMap.clear();
        packMap.clear();
        productCount = 0;
        typeCount = 0;
    }

    /**
     * 获取购物车总价
     * 
     * @return String
     */
    public String getPrice() {
        return price;
    }

    /**
     * 计算优惠后的价格
     */
    public String getOriginalPrice() {
        // Parsing stops at the first failure, and any value not yet parsed stays 0. A null price
        // or Discount fails inside Float.valueOf and is caught here.
        float jdp = 0, jddis = 0;
        try {
            jdp = Float.valueOf(price);
            jddis = Float.valueOf(Discount);
        } catch (Exception e) {
            if (Log.D)
                Log.d("Temp", " getOriginalPrice 转换错误 -->> " + e);
        }
        float temp_jd = jdp - jddis;

        // Price "100.5" with Discount "20" yields the prefix plus "80.50"; a result of zero or
        // less returns the fixed placeholder text.
        return (temp_jd <= 0) ? "暂无报价" : Constants.REN_MIN_BI + new DecimalFormat("0.00").format(temp_jd);

    }

    /**
     * 计算总价格（总价减去优惠和显示价格）
     */
    public String getTotalCost() {
        float jdp = 0, jddis = 0, jdrep = 0;
        try {
            jdp = Float.valueOf(price);
            jddis = Float.valueOf(Discount);
            jdrep = Float.valueOf(rePrice);
        } catch (Exception e) {
            if (Log.D)
                Log.d("Temp", " getOriginalPrice 转换错误 -->> " + e);
        }
        // Price 100, Discount 20 and rePrice 30 give the prefix plus "50.00". If rePrice fails to
        // parse after the first two succeed, it counts as 0.
        float temp_jd = jdp - jddis - jdrep;

        return (temp_jd <= 0) ? "暂无报价" : Constants.REN_MIN_BI + new DecimalFormat("0.00").format(temp_jd);

    }

    /**
     * 设置购物车总价
     * 
     * @param rePrice
     *            String
     */
    public void setPrice(String rePrice) {
        // Stores into price, whatever the parameter is called.
        this.price = rePrice;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getDiscount() {
        return Discount;
    }

    public void setDiscount(String discount) {
        Discount = discount;
    }

    public Boolean getIsEmpty() {
        return IsEmpty;
    }

    public void setIsEmpty(Boolean isEmpty) {
        IsEmpty = isEmpty;
    }

    public String getPriceShow() {
        return PriceShow;
    }

    public void setPriceShow(String priceShow) {
        PriceShow = priceShow;
    }

    public void setFreightMessage(String freightMessage) {
        this.freightMessage = freightMessage;
    }

    public String getFreightMessage() {
        return freightMessage;
    }

    /**
     * 设置显示的价格(包括全部的)
     * 
     * @param rePrice
     */
    public void setRePrice(String rePrice) {
        this.rePrice = rePrice;
    }

    /**
     * 获取显示的活动价格(包括全部的 价格)
     * 
     * @return 活动总价
     */
    public String getRePrice() {
        // A null or unparsable rePrice shows as the prefix plus "0.00" instead of the placeholder,
        // and negative values are formatted as they are. For example, "12.5" becomes the prefix
        // plus "12.50".
        Float f = 0f;
        try {
            if (rePrice != null)
                f = Float.valueOf(rePrice);
        } catch (NumberFormatException e) {// 无法解析时按0显示

        }

        return Constants.REN_MIN_BI + new DecimalFormat("0.00").format(f);
    }
}
