package com.weltetia.app.tv.entity;

import android.text.TextUtils;

import com.weltetia.app.tv.MainActivity;
import com.weltetia.app.tv.R;

/**
 * The texts shown beside a product in a grid.
 */
public class ProductShow {

    private MainActivity mainActivity;
    private Product product;

    public ProductShow(MainActivity mainActivity, Product product) {
        this.mainActivity = mainActivity;
        this.product = product;
    }

    /**
     * The market price in the product_market_price format, or empty text when there is none.
     */
    public CharSequence getMarketPrice() {
        return TextUtils.isEmpty(product.getMartPrice()) ? ""
                : mainActivity.getString(R.string.product_market_price, product.getMartPrice());
    }
}
