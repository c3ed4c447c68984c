/*
 * Keeps one shopping cart in memory, shared by static methods, and mirrors it into two local
 * tables, one for products and one for packs. At startup initDisk2Memory fills the cart from both
 * tables on a background thread. Each single change (add, delete a type, cut one, add a pack) runs
 * as an AddProductOrPackTaskList chain: a local limit check, then for products the canBuy and
 * stock server queries, then a final step. That step changes memory, writes the table on a new
 * thread, posts the cart icon count and calls the listener. syncShoppingCart sends the whole cart
 * to the server, and a ParseJsonObjecTaskList rebuilds the cart from the reply, clears both tables
 * and rewrites them, waiting on the stored deletion threads before inserting.
 */
package com.weltetia.common.controller;

import android.text.TextUtils;

import com.weltetia.app.tv.MainActivity;
import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.database.DB_CartTable;
import com.weltetia.app.tv.database.DB_PacksTable;
import com.weltetia.app.tv.entity.Pack;
import com.weltetia.app.tv.entity.Product;
import com.weltetia.app.tv.entity.ShoppingCart;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.http.HttpGroup.HttpError;
import com.weltetia.app.tv.http.HttpGroup.HttpGroupSetting;
import com.weltetia.app.tv.http.HttpGroup.HttpGroupaAsynPool;
import com.weltetia.app.tv.http.HttpGroup.HttpResponse;
import com.weltetia.app.tv.http.HttpGroup.HttpSetting;
import com.weltetia.app.tv.http.HttpGroup.HttpSettingParams;
import com.weltetia.app.tv.http.HttpGroup.OnCommonListener;
import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.common.utils.MyHandlerList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartController {
    private static final String TAG = "ShoppingCartController";

    /**
     * Load states: not started, in progress, done. The background loader sets the done state only
     * after products and then packs have been read.
     */
    private static final int INIT_DISK2MEMORY_State_N = 0;
    private static final int INIT_DISK2MEMORY_State_I = 1;
    private static final int INIT_DISK2MEMORY_State_Y = 2;

    /**
     * Codes returned by checkAddProductOrPackType or set by LocalCheckTask; Final's switches act
     * on 0 to 3, and -1 comes with an error message, so Final reports failure instead.
     */
    private static final int STATE_CODE_ADD_TYPE = 0;
    private static final int STATE_CODE_ADD_NUM = 1;
    private static final int STATE_CODE_DEL_TYPE = 2;
    private static final int STATE_CODE_CUT_NUM = 3;
    private static final int STATE_CODE_OVER_PROOF = -1;

    /**
     * The cart every method reads and changes. ParseJsonObjecTaskList.Init assigns a new object
     * here, so a reference taken earlier from getShoppingCart keeps pointing at the previous cart.
     */
    static ShoppingCart shoppingCart = new ShoppingCart();

    private static int initDisk2Memory = INIT_DISK2MEMORY_State_N;

    /**
     * The table deletions that the latest initShoppingCart started; a sync's insertion waits for
     * them.
     */
    private static volatile Thread packsDeletion = new Thread(), cartDeletion = new Thread();

    /**
     * Called once per operation; on failure the message holds text for the user from the task
     * list, while the sync path passes null.
     */
    public interface ShoppingCartListener {
        void onFinish(boolean isSuccess, String message);
    }

    /**
     * 从本地数据库加载购物车到内存
     */
    public synchronized static void initDisk2Memory() {
        if (Log.D) {
            Log.d(TAG, "initDisk2Memory() initDisk2Memory -->> " + initDisk2Memory);
        }
        // Only the done state skips loading; otherwise one thread loads products first, then
        // packs, then marks the load done.
        if (INIT_DISK2MEMORY_State_Y != initDisk2Memory) {
            initDisk2Memory = INIT_DISK2MEMORY_State_I;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initDisk2MemoryWithProduct();
                    initDisk2MemoryWithPack();
                    initDisk2Memory = INIT_DISK2MEMORY_State_Y;
                }
            }).start();
        }
    }

    private static void initDisk2MemoryWithProduct() {
        if (Log.D) {
            Log.d(TAG, "initDisk2MemoryWithProduct() -->> ");
        }
        try {
            // Each stored product row is added to memory as its own type; an exception while
            // reading or adding ends the loop and keeps whatever was added before it.
            List<Product> tempProductList = DB_CartTable.getCartList();
            for (int i = 0; i < tempProductList.size(); i++) {
                shoppingCart.addProductType2Memory(tempProductList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void initDisk2MemoryWithPack() {
        if (Log.D) {
            Log.d(TAG, "initDisk2MemoryWithPack() -->> ");
        }
        try {
            // Same pattern as the product load: each stored pack is added as its own type, and an
            // exception stops the loop but keeps earlier entries.
            List<Pack> tempPackList = DB_PacksTable.getPacksList();
            if (Log.D)
                Log.d(TAG, "tempPackList.size() -->> " + tempPackList.size());
            for (int i = 0; i < tempPackList.size(); i++) {
                shoppingCart.addPackType2Memory(tempPackList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 如果存在 返回 STATE_CODE_ADD_NUM
     * 如果不存在 且 小于50种 返回填 STATE_CODE_ADD_TYPE
     * 如果不存在 且 不小于50种 返回填 STATE_CODE_OVER_PROOF
     */
    public static int checkAddProductOrPackType(Long productOrPackId) {
        if (Log.D)
            Log.d(TAG, "checkAddProductType() -->> ");
        // Example: an id already in the cart gives 1 (add number) whatever the type count; a new
        // id with 49 types gives 0 (add type); a new id with 50 types gives -1.
        return shoppingCart.hasProductOrPackId(productOrPackId) ?
                STATE_CODE_ADD_NUM : shoppingCart.getTypeCount() < 50 ? STATE_CODE_ADD_TYPE : STATE_CODE_OVER_PROOF;
    }

    /**
     * 验证商品的个数是否超过1000件
     */
    public static boolean checkCount(int num) {
        if (Log.D)
            Log.d(TAG, "checkCount() -->> ");
        // Inclusive limit: with 999 items, num 1 makes 1000 and passes; with 1000 items it fails.
        // LocalCheckTask always passes 1.
        return shoppingCart.getProductCount() + num <= 1000 ? true : false;
    }

    /**
     * 增加一个商品
     */
    public static void addProduct(Product product, MyActivity myActivity,
                                  ShoppingCartListener shoppingCartListener) {
        // A fresh task list per call; setProduct keeps product.getSimpleClone() rather than the
        // passed object, and start throws unless exactly one of product or pack is set.
        AddProductOrPackTaskList taskList = new AddProductOrPackTaskList();
        if (Log.D)
            Log.d(TAG, "addProduct() -->> product.getNum()" + product.getNum());
        taskList.setProduct(product);
        taskList.setMyActivity(myActivity);
        taskList.setMode(AddProductOrPackTaskList.MODE_ADD);
        taskList.setShoppingCartListener(shoppingCartListener);
        taskList.start();
    }

    /**
     * 删除一种商品
     */
    public static void delProduct(Product product, MyActivity myActivity,
                                  ShoppingCartListener shoppingCartListener) {
        // The delete mode skips the count check, and both server queries only run for a new type,
        // so this chain goes from LocalCheckTask straight to Final.
        AddProductOrPackTaskList taskList = new AddProductOrPackTaskList();
        if (Log.D)
            Log.d(TAG, "delProduct() -->> product.getNum()" + product.getNum());
        taskList.setProduct(product);
        taskList.setMyActivity(myActivity);
        taskList.setMode(AddProductOrPackTaskList.MODE_DEL_TYPE);
        taskList.setShoppingCartListener(shoppingCartListener);
        taskList.start();
    }

    /**
     * 减少一个商品
     */
    public static void cutOneProduct(Product product, MyActivity myActivity,
                                     ShoppingCartListener shoppingCartListener) {
        // LocalCheckTask refuses the cut when only one of this product is in the cart, so this
        // path never takes the count below one.
        AddProductOrPackTaskList taskList = new AddProductOrPackTaskList();
        if (Log.D)
            Log.d(TAG, "cutProduct() -->> product.getNum()" + product.getNum());
        taskList.setProduct(product);
        taskList.setMyActivity(myActivity);
        taskList.setMode(AddProductOrPackTaskList.MODE_CUT_NUM);
        taskList.setShoppingCartListener(shoppingCartListener);
        taskList.start();
    }

    /**
     * 增加一个套装
     */
    public static void addPack(Pack pack, MyActivity myActivity,
                               ShoppingCartListener shoppingCartListener) {
        // Packs get no server queries: start adds only LocalCheckTask and Final when pack is set.
        AddProductOrPackTaskList taskList = new AddProductOrPackTaskList();
        taskList.setPack(pack);
        taskList.setMyActivity(myActivity);
        taskList.setMode(AddProductOrPackTaskList.MODE_ADD);
        taskList.setShoppingCartListener(shoppingCartListener);
        taskList.start();
    }

    /**
     * 清空购物车 同时更新角标
     */
    public static void clearShoppingCart(MyActivity myActivity) {
        // The memory reset and the icon post happen now; the two table deletions run on their own
        // threads and may end after this returns.
        initShoppingCart();
        updateCartIcon(myActivity);
    }

    /**
     * 初始化购物车，并在后台线程清空本地数据库
     */
    private static void initShoppingCart() {
        // Resets the current cart object, then starts one deletion thread per table and stores
        // them in the volatile fields, so a later sync's insert can join them before writing.
        shoppingCart.initShoppingCart();

        (packsDeletion = new Thread(new Runnable() {
            @Override
            public void run() {
                DB_PacksTable.delAllPacksCart();
            }
        })).start();
        (cartDeletion = new Thread(new Runnable() {
            @Override
            public void run() {
                DB_CartTable.delAllCart();
            }
        })).start();
    }

    /**
     * 更新购物车图标
     */
    public static void updateCartIcon(MyActivity myActivity) {
        // With a null activity nothing is posted. The count is read when the posted runnable runs,
        // so it shows the cart as it is then, not at the time of this call.
        if (myActivity != null) {
            myActivity.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.setCartIconNum(shoppingCart.getProductCount());
                }
            });
        }
    }

    /**
     * Posts the cart to the "cart" function with the same group type as the task lists. A reply
     * goes to a ParseJsonObjecTaskList, and the listener hears success only from that list's Final
     * step.
     */
    public static void syncShoppingCart(final MyActivity myActivity,
                                        final ShoppingCartListener parseJsonListener) {

        HttpGroupSetting httpGroupSetting = new HttpGroupSetting();
        httpGroupSetting.setType(1000);
        httpGroupSetting.setMyActivity(myActivity);


        HttpGroup httpGroup = new HttpGroupaAsynPool(httpGroupSetting);

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("cart");
        httpSetting.setListener(new OnCommonListener() {
                                    @Override
                                    public void onReady(HttpSettingParams settingParams) {
                                        // The arrays are built here in onReady rather than when
                                        // this method runs, from whatever cart object the field
                                        // holds at that moment.
                                        settingParams.putJsonParam("TheSkus", shoppingCart.getProductJsonArray());
                                        settingParams.putJsonParam("ThePacks", shoppingCart.getPackJsonArray());
                                    }

                                    // A failed request reports failure and leaves the cart as it is.
                                    @Override
                                    public void onError(HttpError error) {
                                        parseJsonListener.onFinish(false, null);
                                    }

                                    @Override
                                    public void onEnd(HttpResponse response) {
                                        // Any of cartInfo, imageDomain and message may be null;
                                        // only a null cartInfo makes the parse list report
                                        // failure, in its start method.
                                        JSONObjectProxy jsonObject = response.getJSONObject();
                                        ParseJsonObjecTaskList parseJsonObjecTaskList = new ParseJsonObjecTaskList();
                                        parseJsonObjecTaskList.setMyActivity(myActivity);
                                        parseJsonObjecTaskList.setJsonObjectProxy
                                                (jsonObject.getJSONObjectOrNull("cartInfo")
                                                );
                                        parseJsonObjecTaskList.setImageDomain
                                                (jsonObject.getStringOrNull("imageDomain")
                                                );
                                        parseJsonObjecTaskList.setFreightMessage(jsonObject
                                                .getStringOrNull("message"));
                                        parseJsonObjecTaskList.setParseJsonListener(parseJsonListener);
                                        parseJsonObjecTaskList.start();
                                    }

                                }
        );

        httpSetting.setNotifyUser(true);

        httpGroup.add(httpSetting);
    }

    /**
     * Runs as a MyHandlerList chain whose steps each end by calling doNext: Init builds the new
     * cart, optional steps add Skus, Gifts and Suits entries to it, and Final writes the tables
     * and reports. The three arrays are read once in start and shared by the steps.
     */
    static class ParseJsonObjecTaskList extends MyHandlerList {
        private JSONObjectProxy jsonObjectProxy;
        private MyActivity myActivity;
        private JSONArrayPoxy skusJSONArrayPoxy;
        private JSONArrayPoxy giftsJSONArrayPoxy;
        private JSONArrayPoxy suitsJSONArrayPoxy;
        private String imageDomain;
        private String freightMessage;
        private ShoppingCartListener parseJsonListener;

        public ParseJsonObjecTaskList() {
            super(true);
        }

        public ParseJsonObjecTaskList(boolean multiThread) {
            super(multiThread);
        }

        public String getImageDomain() {
            return imageDomain;
        }

        public void setParseJsonListener(ShoppingCartListener shoppingCartListener) {
            this.parseJsonListener = shoppingCartListener;
        }

        public void setImageDomain(String imageDomain) {
            this.imageDomain = imageDomain;
        }

        public void setJsonObjectProxy(JSONObjectProxy jsonObjectProxy) {
            this.jsonObjectProxy = jsonObjectProxy;
        }

        public JSONObjectProxy getJsonObjectProxy() {
            return jsonObjectProxy;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

        public void setMyActivity(MyActivity myActivity) {
            this.myActivity = myActivity;
        }

        public void setFreightMessage(String freightMessage) {
            this.freightMessage = freightMessage;
        }

        public String getFreightMessage() {
            return freightMessage;
        }

        @Override
        public void start() {
            // A reply without cartInfo leaves the cart as it is and reports failure.
            if (getJsonObjectProxy() == null) {
                parseJsonListener.onFinish(false, null);
                return;
            }
            // Each array is optional and its step is only added when present; a reply with only
            // Skus runs Init, ParseSkus, Final.
            skusJSONArrayPoxy = getJsonObjectProxy().getJSONArrayOrNull("Skus");
            giftsJSONArrayPoxy = getJsonObjectProxy().getJSONArrayOrNull("Gifts");
            suitsJSONArrayPoxy = getJsonObjectProxy().getJSONArrayOrNull("Suits");

            // Init must be first, since it assigns the new cart object that the later steps add to
            // and starts the deletions Final waits for.
            add(new Init());

            if (skusJSONArrayPoxy != null) {
                add(new ParseSkus());
            }

            if (giftsJSONArrayPoxy != null) {
                add(new ParseGift());
            }

            if (suitsJSONArrayPoxy != null) {
                add(new ParseSuits());
            }

            add(new Final());

            super.start();
        }

        /**
         * Adds nothing to the parent's doNext; this list has no error skip like
         * AddProductOrPackTaskList.
         */
        @Override
        public void doNext() {
            super.doNext();
        }

        //1
        private class Init implements MyHandler {
            @Override
            public void run() {
                // 得到数据,初始化购物车
                JSONObjectProxy jsonObjectProxy = getJsonObjectProxy();
                // The cart is assigned before initShoppingCart is called, so that call resets this
                // new object and starts fresh deletion threads, which Final's writer later joins.
                shoppingCart = new ShoppingCart(jsonObjectProxy);
                shoppingCart.setFreightMessage(getFreightMessage());

                initShoppingCart();

                doNext();
            }
        }

        //1.1
        private class ParseSkus implements MyHandler {
            @Override
            public void run() {
                JSONObjectProxy tempJSONObjectProxy = new JSONObjectProxy();
                for (int i = 0; i < skusJSONArrayPoxy.length(); ++i) {
                    tempJSONObjectProxy = skusJSONArrayPoxy.getJSONObjectOrNull(i);
                    // Each Skus entry becomes a product built with the reply's imageDomain and is
                    // added to memory as its own type.
                    Product tempProduct = new Product(tempJSONObjectProxy, 9,
                            new Object[]{getImageDomain()});
                    shoppingCart.addProductType2Memory(tempProduct);
                }
                doNext();
            }
        }

        //1.2
        private class ParseGift implements MyHandler {
            @Override
            public void run() {
                Product temp = null;
                for (int i = 0; i < giftsJSONArrayPoxy.length(); ++i) {
                    JSONObjectProxy tempJSONObjectProxy = giftsJSONArrayPoxy.getJSONObjectOrNull(i);
                    // Each Gifts entry carries a MainSku that becomes the cart product, a Num used
                    // as its count, and an inner Gifts array attached to it as its gift list.
                    JSONObjectProxy muainSkuJsonObjectProxy = tempJSONObjectProxy.getJSONObjectOrNull("MainSku");

                    JSONArrayPoxy giftsJsonArrayProxy = tempJSONObjectProxy.getJSONArrayOrNull("Gifts");
                    if (muainSkuJsonObjectProxy != null) {
                        temp = new Product(muainSkuJsonObjectProxy, 9, new Object[]{getImageDomain()});
                        temp.setNum(tempJSONObjectProxy.getIntOrNull("Num"));
                    } else {
                        // An entry without its main product has nothing to enter the cart.
                        continue;
                    }

                    // Without an inner Gifts array the main product is still added, just with no
                    // gift list set.
                    if (giftsJsonArrayProxy != null) {
                        ArrayList<Product> giftsList = Product.toList(giftsJsonArrayProxy, 9, new Object[]{getImageDomain()});
                        temp.setGiftList(giftsList);
                    }
                    shoppingCart.addProductType2Memory(temp);
                }

                doNext();
            }
        }

        //1.3
        private class ParseSuits implements MyHandler {

            @Override
            public void run() {
                if (suitsJSONArrayPoxy != null) {
                    for (int k = 0; k < suitsJSONArrayPoxy.length(); k++) {
                        try {

                            // Entries without SuitType are skipped and only SuitType 10 is used.
                            // Its Skus are added one by one as separate product types, not as a
                            // Pack, and other types add nothing.
                            if (suitsJSONArrayPoxy.getJSONObject(k).getIntOrNull("SuitType") == null) {
                                continue;
                            } else {
                                if (suitsJSONArrayPoxy.getJSONObject(k).getInt("SuitType") == 10) {
                                    //转成商品对象
                                    JSONArrayPoxy jsonSkusOfSuites = suitsJSONArrayPoxy.getJSONObject(k)
                                            .getJSONArrayOrNull("Skus");
                                    if (jsonSkusOfSuites != null) {
                                        ArrayList<Product> packList = Product.toList(jsonSkusOfSuites, 9, new Object[]{getImageDomain()});
                                        for (int i = 0; packList != null && i < packList.size(); i++) {
                                            shoppingCart.addProductType2Memory(packList.get(i));
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            if (Log.D)
                                Log.d(TAG, " ParseSuits-->> " + e);
                        }
                    }
                }
                doNext();
            }
        }

        //final
        class Final implements MyHandler {
            @Override
            public void run() {
                // Both tables are rewritten from the rebuilt cart on one background thread, packs
                // before products, once Init's deletions have ended. The icon update and the
                // listener do not wait for this write.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The fields are read when this thread runs, so it waits for the most
                            // recently started deletions; if interrupted, the inserts still go
                            // ahead.
                            packsDeletion.join();
                            cartDeletion.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Reads the lists from whatever object the shoppingCart field holds at
                        // this point.
                        DB_PacksTable.insertAllPacksCart(shoppingCart.getPackList());
                        DB_CartTable.insertAllCart(shoppingCart.getProductList());
                    }
                }).start();
                updateCartIcon(getMyActivity());
                // This step does not call doNext, so the chain ends here. No step in this list
                // reports failure, so the listener only ever hears success from it; failure comes
                // from start or from the request.
                parseJsonListener.onFinish(true, null);
            }
        }
    }


    /**
     * Returns the current object; after a sync this is a different object than callers got before
     * it.
     */
    public static ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

    public static JSONObject getShoppingCartJsonObject() {
        // This returns a JSONObject holding the same TheSkus and ThePacks arrays
        // the sync request sends. If a put fails, whatever was added before the failure is
        // returned.
        JSONObject shoppingCartJsonObject = new JSONObject();
        try {

            shoppingCartJsonObject.put("TheSkus", shoppingCart.getProductJsonArray());
            shoppingCartJsonObject.put("ThePacks", shoppingCart.getPackJsonArray());
        } catch (JSONException e) {
            if (Log.D) {
                Log.d(TAG, " getShoppingCartJsonObject-->> " + e.getMessage());
                e.printStackTrace();
            }
        }
        return shoppingCartJsonObject;
    }

    //提交添加一个产品到服务器
    public static class AddProductOrPackTaskList extends MyHandlerList {
        /**
         * Modes set by the public helpers; LocalCheckTask acts on add, delete a type and cut one.
         */
        public static final int MODE_ADD = 1;
        public static final int MODE_DEL_TYPE = 2;
        public static final int MODE_CUT_NUM = 3;
        public static final int MODE_EASY = 4;
        private HttpGroup httpGroup;
        /**
         * Starts at -1, which Final's switches treat as no change; LocalCheckTask replaces it when
         * the local check passes.
         */
        private int shoppingCartState = -1;
        /**
         * Id of the product or pack, copied in start; used for the type check and for deleting the
         * product row.
         */
        long id;
        Product product;
        private MyActivity myActivity;
        Pack pack;
        private int mode;
        private String message;
        /**
         * Set only by setErrorMessage; once true, doNext jumps to the last step, Final.
         */
        private boolean isLastError;
        private ShoppingCartListener shoppingCartListener;

        private AddProductOrPackTaskList() {
            super(true);
        }

        private AddProductOrPackTaskList(boolean multiThread) {
            super(multiThread);
        }

        private boolean isLastError() {
            return isLastError;
        }

        public void setShoppingCartListener(ShoppingCartListener shoppingCartListener) {
            this.shoppingCartListener = shoppingCartListener;
        }

        /**
         * Creates one async pool on first use and shares it between the canBuy and stock requests.
         * It takes myActivity at that moment, so setMyActivity must come before start.
         */
        public HttpGroup getHttpGroup() {
            if (httpGroup == null) {
                HttpGroupSetting setting = new HttpGroupSetting();
                setting.setType(1000);
                setting.setMyActivity(myActivity);
                httpGroup = new HttpGroupaAsynPool(setting);
            }
            return httpGroup;
        }

        @Override
        public void start() {
            // Exactly one of product and pack must be set, else start throws before any step is
            // added.
            if ((product == null && pack == null) || ((product != null && pack != null))) {
                throw new RuntimeException(
                        "product is null and pack is null or product not null and pack not null");
            }
            if (product != null) {
                id = product.getId();
            } else if (pack != null) {
                id = pack.getId();
            }

            // Step order: LocalCheckTask, then for products QueryCanBuyTask and QueryStock, then
            // Final. A pack add runs only LocalCheckTask then Final.
            add(new LocalCheckTask());
            if (product != null) {
                add(new QueryCanBuyTask());
                add(new QueryStock());
            }
            add(new Final());
            super.start();
        }

        // 出错后跳过剩余检查，直接执行最后一步
        @Override
        public void doNext() {
            // After an error the remaining checks are skipped. Example: LocalCheckTask sets
            // over_cart, doNext calls doLast, and Final reports failure with that message without
            // any server query.
            if (isLastError()) {
                super.doLast();
            } else {
                super.doNext();
            }
        }

        /**
         * Last step of the chain; it does not call doNext.
         */
        class Final implements MyHandler {
            @Override
            public void run() {
                // Memory and tables change only when no step set an error; on failure the listener
                // gets the stored message and the cart stays as it was.
                if (!isLastError()) {
                    if (product != null) {
                        productSuccess();
                    } else if (pack != null) {
                        packSuccess();
                    }

                    if (shoppingCartListener != null) {
                        shoppingCartListener.onFinish(true, null);
                    }

                } else {
                    if (shoppingCartListener != null) {
                        shoppingCartListener.onFinish(false, getMessage());
                    }
                }
            }

            private void packSuccess() {
                // Packs handle only the add type and add number states; any other state falls to
                // default and changes nothing. Memory changes on this thread, so the icon posted
                // next already counts the change.
                switch (shoppingCartState) {
                    case STATE_CODE_ADD_TYPE://0
                        shoppingCart.addPackType2Memory(pack);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DB_PacksTable.insertPacksCart(pack);
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                    case STATE_CODE_ADD_NUM://1
                        shoppingCart.addPackNum2Memory(pack);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The cart's own entry, holding the summed count, is looked up
                                // when the thread runs and written, not the clone that was passed
                                // in.
                                DB_PacksTable.updatePacksCart(shoppingCart.getPackReference(pack));
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                    default:
                        break;
                }
            }

            private void productSuccess() {
                // Each branch changes memory now, writes the table on a new thread and posts the
                // icon count; the table write may finish after the listener has been told.
                switch (shoppingCartState) {
                    case STATE_CODE_ADD_TYPE://0
                        shoppingCart.addProductType2Memory(product);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Log.D) {
                                    Log.d(TAG, "DB_CartTable.insertCart new add 1  -->> " + product.getName());
                                }
                                DB_CartTable.insertCart(product);
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                    case STATE_CODE_ADD_NUM://1
                        // The product type is already present, so its stored count in memory goes
                        // up by one, and the row is updated from the cart's entry.
                        shoppingCart.addOneProductNum2Memory(product);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Log.D) {
                                    Log.d(TAG, "DB_CartTable.updateCart update +1 -->> " + product.getName());
                                }
                                DB_CartTable.updateCart(shoppingCart
                                        .getProductReference(product));
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                    case STATE_CODE_DEL_TYPE://2
                        shoppingCart.delProductType2Memory(product);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Log.D)
                                    Log.d(TAG, "DB_CartTable.delCart  -->> " + product.getName());
                                // Deletes by the id copied in start, while memory deletes by the
                                // product clone.
                                DB_CartTable.delCart(id);
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                    case STATE_CODE_CUT_NUM://3
                        // The count drops by one; LocalCheckTask has already made sure the result
                        // stays at least one.
                        shoppingCart.cutOneProductNum2Memory(product);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Log.D)
                                    Log.d(TAG, "DB_CartTable.updateCart update -1 -->> " + product.getName());
                                DB_CartTable.updateCart(shoppingCart
                                        .getProductReference(product));
                            }
                        }).start();
                        updateCartIcon(getMyActivity());
                        break;
                    default:
                        break;
                }
            }
        }

        class QueryCanBuyTask implements MyHandler {
            @Override
            public void run() {
                // The server is asked only for a new product type; adding to an existing type,
                // deleting and cutting go straight to the next step.
                if (AddProductOrPackTaskList.this.shoppingCartState != STATE_CODE_ADD_TYPE) {
                    AddProductOrPackTaskList.this.doNext();
                } else {
                    HttpSetting httpSetting = new HttpSetting();
                    httpSetting.setFunctionId("canBuy");
                    httpSetting.putJsonParam("skuId", "" + product.getId());
                    httpSetting
                            .setListener(new OnCommonListener() {

                                             @Override
                                             public void onError(HttpError error) {
                                                 // A failed request fails the add with server_busy;
                                                 // doNext then jumps to Final.
                                                 setErrorMessage(MyApplication
                                                         .getInstance().getString(R.string.server_busy));//服务器繁忙~~
                                                 AddProductOrPackTaskList.this.doNext();
                                             }


                                             @Override
                                             public void onEnd(HttpResponse response) {
                                                 JSONObjectProxy canBuyJSONObject = response.getJSONObject()
                                                         .getJSONObjectOrNull("canBuy");
                                                 if (canBuyJSONObject == null) {
                                                     setErrorMessage(MyApplication
                                                             .getInstance().getString(R.string.server_busy));//服务器繁忙~~
                                                     AddProductOrPackTaskList.this.doNext();
                                                 } else {
                                                     Boolean isCanBuy = canBuyJSONObject
                                                             .getBooleanOrNull("Flag");
                                                     String message = canBuyJSONObject
                                                             .getStringOrNull("Message");
                                                     // A missing or false Flag fails the add, using the
                                                     // server's Message when it is not empty, else
                                                     // server_busy. A true Flag sets no error, and the
                                                     // chain goes on to QueryStock.
                                                     if (isCanBuy == null || !isCanBuy) {
                                                         if (!TextUtils.isEmpty(message)) {
                                                             setErrorMessage(message);
                                                         } else {
                                                             setErrorMessage(MyApplication
                                                                     .getInstance().getString(R.string.server_busy));//服务器繁忙~~
                                                         }
                                                     }
                                                     AddProductOrPackTaskList.this.doNext();
                                                 }
                                             }

                                             @Override
                                             public void onReady(
                                                     HttpSettingParams settingParams) {

                                             }
                                         }
                    );
                    httpSetting.setNotifyUser(true);
                    getHttpGroup().add(httpSetting);
                }
            }
        }

        class QueryStock implements MyHandler {

            @Override
            public void run() {
                // A product already flagged as in stock for its province skips the stock query,
                // even for a new type.
                Boolean provinceStockFlag = product.getProvinceStockFlag();
                if (provinceStockFlag != null && provinceStockFlag) {
                    doNext();
                } else {
                    if (AddProductOrPackTaskList.this.shoppingCartState != STATE_CODE_ADD_TYPE) {
                        AddProductOrPackTaskList.this.doNext();
                    } else {
                        HttpSetting httpSetting = new HttpSetting();
                        httpSetting.setFunctionId("stock");
                        httpSetting.putJsonParam("skuId",
                                "" + product.getId());
                        httpSetting.putJsonParam("provinceId",
                                "" + product.getProvinceID());
                        httpSetting.setListener(new OnCommonListener() {
                            @Override
                            public void onError(HttpError error) {
                                setErrorMessage(MyApplication
                                        .getInstance().getString(R.string.server_busy));//服务器繁忙~~
                                AddProductOrPackTaskList.this.doNext();
                            }

                            @Override
                            public void onEnd(HttpResponse httpResponse) {
                                JSONObjectProxy jsonObject = httpResponse.getJSONObject();
                                // A missing body fails with server_busy; a body whose lowercase
                                // flag is missing or false fails with product_no_stock instead.
                                if (jsonObject == null) {
                                    setErrorMessage(MyApplication
                                            .getInstance().getString(R.string.server_busy));//服务器繁忙~~
                                    AddProductOrPackTaskList.this.doNext();
                                } else {
                                    Boolean isStock = jsonObject.getBooleanOrNull("flag");
                                    if (isStock == null || !isStock) {
                                        setErrorMessage(MyApplication
                                                .getInstance().getString(R.string.product_no_stock));
                                    }
                                    AddProductOrPackTaskList.this.doNext();
                                }
                            }

                            @Override
                            public void onReady(
                                    HttpSettingParams settingParams) {

                            }

                        }
                        );
                        httpSetting.setNotifyUser(true);
                        getHttpGroup().add(httpSetting);
                    }
                }
            }

        }

        private class LocalCheckTask implements MyHandler {
            @Override
            public void run() {
                // Each case either sets the state or records an error; doNext is always called
                // afterwards, so an error here leads straight to Final.
                switch (mode) {
                    case MODE_ADD:
                        // The total count is checked before type slots. Example: 1000 items gives
                        // over_cart_single_item; 999 items with a new id and 50 types gives
                        // over_cart.
                        if (ShoppingCartController.checkCount(1)) {
                            AddProductOrPackTaskList.this.shoppingCartState = ShoppingCartController.checkAddProductOrPackType(id);
                            if (STATE_CODE_OVER_PROOF == AddProductOrPackTaskList.this.shoppingCartState) {
                                setErrorMessage(MyApplication.getInstance().getString(R.string.over_cart));
                            }
                        } else {
                            setErrorMessage(MyApplication.getInstance().getString(R.string.over_cart_single_item));
                        }
                        break;
                    case MODE_DEL_TYPE:
                        AddProductOrPackTaskList.this.shoppingCartState = STATE_CODE_DEL_TYPE;
                        break;
                    case MODE_CUT_NUM:
                        // Example: the cart holds 2, num becomes 1, and the state is set to cut;
                        // it holds 1, num becomes 0, an error is set and the state stays -1.
                        int num = shoppingCart
                                .getProductReference(product).getNum();
                        num--;
                        if (num < 1) {
                            setErrorMessage(MyApplication.getInstance().getString(R.string.over_cart_single_one));

                        } else {
                            AddProductOrPackTaskList.this.shoppingCartState = STATE_CODE_CUT_NUM;
                        }
                        break;
                    default:
                        break;
                }
                doNext();
            }
        }

        /**
         * Marks the list failed; since doNext then jumps to Final, the first step to call this
         * normally supplies the message the listener gets.
         */
        public void setErrorMessage(String message) {
            this.message = message;
            this.isLastError = true;
        }

        public String getMessage() {
            return message;
        }

        public Product getProduct() {
            return product;
        }

        public void setProduct(Product product) {
            // Keeps product.getSimpleClone(), not the caller's object; a null product throws
            // NullPointerException here, before start runs.
            this.product = product.getSimpleClone();
        }

        public Pack getPack() {
            return pack;
        }

        public void setPack(Pack pack) {
            // Same as setProduct: the pack's getSimpleClone() is stored, and a null pack throws
            // here.
            this.pack = pack.getSimpleClone();
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public MyActivity getMyActivity() {
            return myActivity;
        }

        public void setMyActivity(MyActivity myActivity) {
            this.myActivity = myActivity;
        }
    }
}
