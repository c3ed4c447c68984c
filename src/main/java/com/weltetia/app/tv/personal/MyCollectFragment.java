/*
 * Shows the logged-in user's favorite products as a paged grid of three columns and nine items per
 * page, fed by a NextPageLoaderForTV that requests the "favoriteList" function with the user's
 * pin. Each fetched product is written to the local database as favorited. Deleting an item asks
 * for confirmation, sends "cancelFavorite" with the product's fid, marks the product in the
 * database and then removes it from the loader's shown list on the UI thread. The view must be
 * created before the page callbacks run, because realCreateViewMethod builds the grid and then
 * getCollectData creates the loader that onPageDown and onPageUp use. The nested task module
 * creates this screen and asks to reopen it after a successful login.
 */
package com.weltetia.app.tv.personal;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.constant.Constants;
import com.weltetia.app.tv.database.DBHelperUtil;
import com.weltetia.app.tv.entity.Product;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.navigation.BottomFragment;
import com.weltetia.app.tv.product.ProductDetailActivity;
import com.weltetia.app.tv.utils.BitmapUtil;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.JDToast;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;
import com.weltetia.app.tv.utils.NextPageLoaderForTV;
import com.weltetia.app.tv.utils.ui.DialogController;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.NeedLoginTaskModule;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen built on MyActivity that listens for page-up and page-down events from the bottom
 * navigation. It relies on the grid and loader fields being filled in during view creation.
 */
public class MyCollectFragment extends MyActivity implements BottomFragment.OnPageChangeListener{

    /**
     * Grid created in realCreateViewMethod; the loader, the adapter's sizing and the focus routing
     * all read it.
     */
    private GridView gridView;

    private TextView nodata;

    private DBHelperUtil dbHelperUtil;

    private boolean first = true;

    private boolean firstInit = true;

    private static final String TAG = "MyCollectFragment";

    private View viewForInitFocus = null;

    /**
     * Function id given to the loader; toList reads the response array under the same key.
     */
    private static final String FUNCTION_ID_FAVORITE_LIST = "favoriteList";

    /**
     * Copies this class's grid reference into the inherited field of the same name. The value is
     * read at call time, so calling this before realCreateViewMethod copies null.
     */
    @Override
    public void setGridView() {
        super.gridView = gridView;
    }

    @Override
    public void setNextPageLoader() {
        super.nextPageLoader = this.nextPageLoader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Database helper shared by toList, which records fetched favorites, and cancelFavorites,
        // which records removals.
        dbHelperUtil = new DBHelperUtil(getMainActivity());
    }

    @Override
    protected View realCreateViewMethod(LayoutInflater inflater,
            ViewGroup container) {
        View view = inflater.inflate(R.layout.my_collect, null);
        gridView = (GridView) view.findViewById(R.id.my_collect_gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setFocusable(true);

        ViewGroup.LayoutParams lp = gridView.getLayoutParams();
        // Fits the grid inside the container minus equal padding on both sides, e.g. a container
        // height of 1000 with paddingTop 20 gives 960.
        lp.height = getCHeight() - gridView.getPaddingTop() * 2;
        lp.width = getCWidth() - gridView.getPaddingLeft() * 2;
        gridView.setLayoutParams(lp);
        nodata = (TextView)view.findViewById(R.id.no_data_text);
        JSONObject params = new JSONObject();
        try {
            // The pin identifies whose favorites the server returns; the task module below routes
            // through a login check before this screen is shown.
            params.put("pin",LoginControl.getLoginUser().getPin());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Loading starts while the view is still being built, so page one is requested as soon as
        // the grid exists.
        getCollectData(params);
        return view;
    }

    /**
     * Each call replaces the loader with a new one for the given parameters and immediately shows
     * its first page.
     */
    public void getCollectData(JSONObject params){
        nextPageLoader = new NextPageLoaderForTV(MyCollectFragment.this,gridView,FUNCTION_ID_FAVORITE_LIST,params,getMainActivity().getString(R.string.no_collect_hint)) {

            // Left empty, so a failed page load shows no error from this loader.
            @Override
            protected void showError() {
            }

            @Override
            public void setNumColumns() {
                // numColums is also read by changeSize to work out item widths and the rows per
                // page.
                numColums = 3;
                MyCollectFragment.this.gridView.setNumColumns(numColums);
            }

            @Override
            public void setOpenPageTurning() {
                this.openPageTurning = true;
            }

            @Override
            protected void setCurrentPageSize() {
                // Nine items per page means three rows of three; changeSize divides the grid
                // height by 9 / 3 = 3.
                this.currentPageSize = 9;
            }

            @Override
            protected MySimpleAdapter createAdapter(MyActivity activity,
                    ArrayList<?> imageItemList) {
                // Binds the map keys "imageurl", "name" and "adWord" to the item's image, name and
                // ad-word views, in that order.
                return new MySimpleAdapter(MyCollectFragment.this, imageItemList,
                        R.layout.my_collect_item, new String[] { "imageurl",
                                "name", "adWord" }, new int[] {
                                R.id.product_item_image_collect,
                                R.id.product_item_name_collect,
                                R.id.product_item_adword_collect }) {

                    @Override
                    public View getView(final int position, View convertView,
                            ViewGroup parent) {

                        View view = super.getView(position, convertView, parent);

                        RelativeLayout contentView = (RelativeLayout) view.findViewById(R.id.product_list_item_entity_collect);

                        LinearLayout deleteButton = (LinearLayout) view.findViewById(R.id.my_collect_item_delete);

                        ImageView dg = (ImageView) view.findViewById(R.id.product_list_item_digital_guide_collect);
                        // The small number badge counts from 1, so position 0 shows 1.
                        drawDigital(dg, position + 1);

                        TextView adwordTextView =(TextView) view.findViewById(R.id.product_item_adword_collect);

                        // The ad word is hidden only when the "partner" configuration property
                        // equals "philipsTV1".
                        if("philipsTV1".equals(Configuration.getProperty("partner"))){
                            adwordTextView.setVisibility(View.GONE);
                        }else{
                            adwordTextView.setVisibility(View.VISIBLE);
                        }

                        final Product product = (Product) getItem(position);


                        TextView productNameTextView = (TextView) view
                                .findViewById(R.id.product_item_name_collect);

                        // Text sizes are given in raw pixels, scaled by the helper from the given
                        // multiple.
                        productNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                DPIUtil.dip2pxByMultiples(4.5f));

                        TextView productADWordTextView = (TextView) view
                                .findViewById(R.id.product_item_adword_collect);

                        productADWordTextView.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                DPIUtil.dip2pxByMultiples(3.75f));

                        TextView productJdPriceView = (TextView) view
                                .findViewById(R.id.product_item_jdPrice_collect);
                        // An empty price string gives an empty label rather than the formatted
                        // resource with a blank value.
                        String priceText = TextUtils.isEmpty(product.getJdPrice()) ? "" : (getMainActivity().getString(R.string.pg_home_jdpirce,product.getJdPrice()));

                        productJdPriceView.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                DPIUtil.dip2pxByMultiples(4.5f));
                        productJdPriceView.setText(priceText);

                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the positive button cancels the favorite; the negative
                                // button just closes the dialog.
                                DialogController controller = new DialogController() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                cancelFavorites(product);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:

                                                break;
                                        }

                                    }
                                };
                                controller.setTitle(getMainActivity().getString(R.string.favorite_cancel_confirm));
                                controller.setMessage(getMainActivity().getString(R.string.favorite_cancel_confirm_message));
                                controller.setNegativeButton(getMainActivity().getString(R.string.cancel));
                                controller.setPositiveButton(getMainActivity().getString(R.string.ok));

                                // The dialog is built against the hosting activity and shown only
                                // if it is not already showing, so repeated presses do not open a
                                // second one.
                                controller.init(MyCollectFragment.this.getActivity());
                                if (!controller.isShowing())
                                    controller.show();

                            }
                        });
                        view.setTag(product);

                        contentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Remembers the clicked position in currentFocusId before opening
                                // the detail page.
                                MyCollectFragment.this.currentFocusId = position;
                                goTopProductDetail(product);
                            }
                        });

                        contentView.setBackgroundDrawable("philipsTV1".equals(Configuration.getProperty("partner"))
                                ? BitmapUtil.getDrawable(R.drawable.tv_philips_item_selector) : BitmapUtil.getDrawable(
                                R.drawable.tv_item_selector));
                        // Down from the delete button goes to the back navigation for the last
                        // three positions, e.g. with 8 items positions 5, 6 and 7 qualify.
                        if (position > getCount() - 4 && position < getCount()) {
                            deleteButton.setNextFocusDownId(R.id.back_navigation);
                        } else {
                            deleteButton.setNextFocusDownId(View.NO_ID);
                        }

                        // Right from an item leaves the grid for the bottom fragment at each
                        // column end (positions 2, 5, 8) and at the last item, e.g. with 7 items
                        // at positions 2, 5 and 6.
                        if ((position + 1) % 3 == 0) {
                            contentView.setNextFocusRightId(getBottomFragment().getFocusableId());
                            deleteButton.setNextFocusRightId(getBottomFragment().getFocusableId());
                        } else if (position == getCount() - 1) {
                            contentView.setNextFocusRightId(getBottomFragment().getFocusableId());
                            deleteButton.setNextFocusRightId(getBottomFragment().getFocusableId());
                        } else {
                            contentView.setNextFocusRightId(View.NO_ID);
                            deleteButton.setNextFocusRightId(View.NO_ID);
                        }

                        return view;
                    }

                    @Override
                    protected void changeSize(View v) {
                        // Sizes each cell from the grid's current measured size, so the results
                        // only make sense once the grid has been laid out.
                        LinearLayout deleteButton = (LinearLayout) v.findViewById
                                (R.id.my_collect_item_delete);
                        int h = MyCollectFragment.this.gridView.getHeight();
                        int w = MyCollectFragment.this.gridView.getWidth();
                        // Cell height is the grid height over the rows per page, less a small
                        // margin, e.g. 900 / (9 / 3) = 300 before the margin.
                        int itemH = h
                                / (getCurrentPageSize() / numColums) - DPIUtil.dip2pxByMultiples(2);
                        // Cell width is the grid width over three columns, less a larger margin
                        // that leaves a gap between columns.
                        int itemW = w
                                / (numColums ) - DPIUtil.dip2pxByMultiples(10);
                        ViewGroup.LayoutParams lp = v.getLayoutParams();
                        lp.height = itemH;
                        lp.width = itemW;
                        v.setLayoutParams(lp);


                        if (Log.D) {
                            Log.d("NextPageLoaderForTV", "h -->> " + h);
                            Log.d("NextPageLoaderForTV", "getCHeight() -->> " + getCHeight());
                            Log.d("NextPageLoaderForTV", "w -->> " + w);

                            Log.d("NextPageLoaderForTV", "itemH -->> " + itemH);
                            Log.d("NextPageLoaderForTV", "itemW -->> " + itemW);
                        }

                        ImageView product_item_image = (ImageView) v
                                .findViewById(R.id.product_item_image_collect);
                        lp = product_item_image.getLayoutParams();
                        // The product image is square, half the cell width less twice its left
                        // padding.
                        lp.height = itemW / 2 - product_item_image.getPaddingLeft() * 2;
                        lp.width = itemW / 2 - product_item_image.getPaddingLeft() * 2;
                        product_item_image.setLayoutParams(lp);

                        ImageView dg = (ImageView) v
                                .findViewById(R.id.product_list_item_digital_guide_collect);
                        lp = dg.getLayoutParams();
                        lp.height = DPIUtil
                                .dip2pxByMultiples(Constants.digitalGuideWidth);
                        lp.width = DPIUtil
                                .dip2pxByMultiples(Constants.digitalGuideWidth);
                        dg.setLayoutParams(lp);

                        lp = deleteButton.getLayoutParams();
                        // The delete button takes half the cell width; its height is a third of
                        // the cell for the "philipsTV1" partner and a quarter otherwise.
                        lp.width = itemW / 2;
                        lp.height = "philipsTV1".equals(Configuration.getProperty("partner"))
                                ? itemH / 3 : itemH / 4;
                        deleteButton.setLayoutParams(lp);

                    }

                };
            }

            @Override
            protected ArrayList<?> toList(HttpGroup.HttpResponse httpResponse) {
                // Parses the "favoriteList" array into products and records each one in the
                // database with the flag false; a JSON error returns null instead of a list.
                JSONObjectProxy jsonObject = httpResponse.getJSONObject();
                try {
                    ArrayList<Product> list = Product.toList(jsonObject.getJSONArray("favoriteList"),7);
                    for (Product product : list) {
                        dbHelperUtil.insertOrUpdateFavority(product.getId(),
                                product.getName(), false);
                    }
                    return list;
                } catch (JSONException e) {
                    if (Log.E)
                        e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void initFocusWhenLoadedComplete() {
                if(Log.D) Log.d("NextPageLoaderForTV","initFocusWhenLoadedComplete -->> ");
                /**
                 * 加载完成之后最后显示的焦点位置
                 */
                MyCollectFragment.this.requestFocus();
            }

            @Override
            public void noDataHint(boolean dataEmpty) {
                super.noDataHint(dataEmpty);
                if (dataEmpty) {
                    changeVisibility(MyCollectFragment.this.gridView,View.GONE);
                    nodata.setText(getMainActivity().getResources().getString(
                            R.string.no_collect_hint));
                    changeVisibility(nodata,View.VISIBLE);
                } else {
                    changeVisibility(nodata,View.GONE);
                    changeVisibility(MyCollectFragment.this.gridView,View.VISIBLE);
                }
            }

        };

        // Page one is requested at once; later pages come from onPageDown and onPageUp.
        nextPageLoader.showPageOne();
    }

    /**
     * <p>
     * Title: cancelFavorites
     * </p>
     * <p>
     * Description: 取消收藏
     * </p>
     * 
     * @param product
     */
    private void cancelFavorites(final Product product) {
        // Cancelling uses the product's fid, not its id, which is used for the database and the
        // detail page.
        JSONObject params = new JSONObject();
        try {
            params.put("fid", product.getFid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpGroup.HttpSetting httpSetting = new HttpGroup.HttpSetting();
        httpSetting.setFunctionId("cancelFavorite");
        httpSetting.setJsonParams(params);
        httpSetting.setListener(new HttpGroup.OnAllListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpGroup.HttpResponse httpResponse) {
                // Runs only when the response holds JSON. The server message is toasted whether or
                // not the flag is set, and focus is requested in every case.
                if (httpResponse.getJSONObject() != null) {
                    JSONObjectProxy jsonObjectProxy =    httpResponse
                            .getJSONObject();

                    try {
                        if (jsonObjectProxy.getBoolean("flag")) {


                            // The database entry is updated with the flag true, the opposite of
                            // the value toList writes.
                            dbHelperUtil.insertOrUpdateFavority(product.getId(),
                                    product.getName(), true);

                            // The list change is posted to the UI thread because the adapter's
                            // backing list is modified.
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    nextPageLoader.modifyData(new NextPageLoaderForTV.ModifyDataRunnable() {

                                        @Override
                                        public void modifyData(
                                                ArrayList<Object> showItemList) {
                                            if (showItemList != null) {
                                                // Removal uses list equality against the same
                                                // Product instance that was bound to the clicked
                                                // item.
                                                showItemList.remove(product);
                                            }

                                        }
                                    });
                                }
                            });
                        }
                        showToast(jsonObjectProxy
                                .getString("message"));
                    } catch (JSONException e) {
                        if (Log.E)
                            e.printStackTrace();
                    }

                }
                MyCollectFragment.this.requestFocus();
            }

            @Override
            public void onError(HttpGroup.HttpError error) {
                // A network error shows a fixed message and leaves the list and the database
                // unchanged.
                showToast(getMainActivity().getString(
                        R.string.error_cancel_collect));
            }

            @Override
            public void onProgress(int max, int progress) {

            }
        });

        getHttpGroupaAsynPool().add(httpSetting);
    }

    private void showToast(String msg) {
        // Toasts through the helper using the hosting activity, so it can be called from the
        // network callbacks.
        JDToast.toastOnUIThread(getActivity(), msg, Toast.LENGTH_SHORT);
    }




    /**
     * Opens the product detail task with the product id and name as the title in its bundle.
     */
    private void goTopProductDetail(Product product) {
        ProductDetailActivity.ProductDetailActivityTM activityTM = new ProductDetailActivity.ProductDetailActivityTM();
        Bundle bundle = new Bundle();
        bundle.putLong("id", product.getId());
        bundle.putString("title", product.getName());
        activityTM.setBundle(bundle);
        ApplicationManager.go(activityTM);
    }

    /**
     * Task module that creates the screen, passes its own bundle as the arguments and shows it by
     * replacing the current fragment.
     */
    public static class MyCollectFragmentTM extends NeedLoginTaskModule {

        private MyCollectFragment myCollectFragment;

        @Override
        protected void doInit() {
            myCollectFragment = new MyCollectFragment();
            myCollectFragment.setArguments(getBundle());
        }

        @Override
        protected void doShow() {
            replaceAndCommit(myCollectFragment);
        }

        /**
         * Registers an action that reopens this same module after a successful login, then defers
         * to the base class's decision.
         */
        @Override
        public boolean premise() {
            /**
             * <p>
             * Title: run
             * </p>
             * <p>
             * Description: 登录成功之后重新打开页面
             * </p>
             * 
             * @see java.lang.Runnable#run()
             */
            Runnable action = new Runnable() {

                @Override
                public void run() {
                    ApplicationManager.go(MyCollectFragmentTM.this);
                }
            };
            setLoginSuccessBackRunnable(action);

            return super.premise();
        }

    }

    /**
     * Page events from the bottom navigation move the loader one page forward.
     */
    @Override
    public void onPageDown() {
        nextPageLoader.showNextPage();
    }

    /**
     * Moves the loader one page back; like onPageDown, this needs the loader that getCollectData
     * created.
     */
    @Override
    public void onPageUp() {
        nextPageLoader.showPreviousPage();
    }
}
