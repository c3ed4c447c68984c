/*
 * Holds a pack's id, count and product count, the values the packs table stores; only the count
 * can change after construction.
 */
package com.weltetia.app.tv.entity;

import java.io.Serializable;

/**
 * A set of products sold together. The cart counts num packs as num * productCount products.
 */
public class Pack implements Serializable {

    private static final long serialVersionUID = 5216804517373046791L;

    private Long id;
    private Integer num;
    private Integer productCount;

    public Pack(Long id, Integer num, Integer productCount) {
        this.id = id;
        this.num = num;
        this.productCount = productCount;
    }

    public Pack getSimpleClone() {
        return new Pack(id, num, productCount);
    }

    public void addNum(int n) {
        // n may be negative to lower the count; num must not be null, as it is unboxed here.
        num = num + n;
    }

    public Long getId() {
        return id;
    }

    public Integer getNum() {
        return num;
    }

    public Integer getProductCount() {
        return productCount;
    }
}
