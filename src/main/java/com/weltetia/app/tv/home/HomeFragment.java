/*
 * The home screen of a TV shopping app, built on MyActivity. On creation it inflates and sizes the
 * title bar and grid, sends an indexContent request, and starts auto login when the stored user
 * asks for it. The response fills the title tabs and uses the first usable entry to start a paged
 * loader. Focusing a tab later swaps loaders through loaderData, which caches one loader per
 * functionId behind a soft reference. Page up and page down from the bottom bar go to whichever
 * loader is current. Product pages show a three-column grid and news pages a two-column grid; both
 * wire D-pad focus to the tabs and the bottom bar.
 */
package com.weltetia.app.tv.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltetia.app.tv.MainActivity;
import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.constant.Constants;
import com.weltetia.app.tv.entity.HomeLayout;
import com.weltetia.app.tv.entity.JdNews;
import com.weltetia.app.tv.entity.Product;
import com.weltetia.app.tv.entity.ProductShow;
import com.weltetia.app.tv.entity.User;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.login.LoginActivity;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.navigation.BottomFragment;
import com.weltetia.app.tv.navigation.NavigationFragment;
import com.weltetia.app.tv.product.ProductDetailActivity;
import com.weltetia.app.tv.utils.BitmapUtil;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;
import com.weltetia.app.tv.utils.NextPageLoaderForTV;
import com.weltetia.app.tv.utils.ui.DialogController;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.TaskModule;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页
 *
 */
public class HomeFragment extends MyActivity implements
        BottomFragment.OnPageChangeListener {
    private static final String TAG = "HomeFragment";
    /**
     * Hides the superclass field of the same name; setGridView copies this reference up, and the
     * code in this class reads this copy.
     */
    private GridView gridView;
    /**
     * Loader now shown in the grid, or null until the first tab of type 0 or 4 is loaded; replaced
     * only by loaderData, which copies it up through loaderChanged.
     */
    private NextPageLoaderForTV nextPageLoader;
    private TitleLayout titleLayout = null;
    private TitleScrollView titleScroll = null;
    /**
     * Tabs parsed from the indexContent response, in the order given to titleLayout.setTitles;
     * null until that response has been handled.
     */
    private ArrayList<HomeLayout> homeLayoutList = null;
    /**
     * Set in onAttach and passed to each ProductShow built while binding product items.
     */
    private MainActivity mActivity;
    /**
     * One loader per functionId; soft references let the garbage collector drop idle loaders,
     * after which loaderData builds a fresh one. Entries are only put or overwritten here, never
     * removed.
     */
    private HashMap<String, SoftReference<NextPageLoaderForTV>> cacheMap = new HashMap<String, SoftReference<NextPageLoaderForTV>>();
    private FrameLayout home_titlebar_layout;
    /**
     * Grid spacing in the unscaled units DPIUtil.dip2pxByMultiples takes; applied to the grid and
     * subtracted again in the product adapter's changeSize so items fit between the gaps.
     */
    private int spaceHorizontal;

    private int spaceVertical;
    /**
     * Reacts to focus moving to a title tab. Type 0 selects a product loader and type 4 a news
     * loader. Any other type, or one that fails to parse and stays -1, keeps the current loader,
     * and the grid then shows page one of that loader, or nothing while there is none yet.
     */
    private TitleLayout.OnChangeItemListener changeItemlistener =
            new TitleLayout.OnChangeItemListener() {
                @Override
                public void onFocusItem(int position, View v) {
                    if (Log.I) Log.i(TAG, "onFocusItem ");
                    setAllowToRequestFocus(false);
                    HomeLayout homeLayout = null;
                    if (homeLayoutList != null) {
                        // The tabs were set from this same list, so a focused tab's position
                        // indexes it directly.
                        homeLayout = homeLayoutList.get(position);
                    }
                    if (homeLayout != null) {
                        int type = -1;
                        try {
                            type = Integer.parseInt(homeLayout.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (Log.V) Log.v(TAG, "onFocusItem() type = " + type);
                        switch (type) {
                            case 0:
                                loaderData(homeLayout.getFunctionId(), true);
                                break;
                            case 4:
                                loaderData(homeLayout.getFunctionId(), false);
                                break;
                        }
                        // Runs even when the type chose no new loader, so refocusing any tab puts
                        // the grid back into the superclass and restarts the current loader at
                        // page one.
                        if (gridView != null) {
                            setGridView();
                            getBottomFragment().showPageTurningButton();
                            // Still null when no tab of type 0 or 4 has been loaded yet, so only
                            // the page buttons change.
                            if (nextPageLoader != null) {
                                nextPageLoader.showPageOne();
                            }
                        } else {
                            if (Log.E) Log.e(TAG, "onFocusItem() gridView == null!");
                        }
                    } else {
                        if (Log.E) Log.e(TAG, "onFocusItem() homeLayout == null");
                    }

                }
            };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called before showing a loader's first page so the superclass sees the same grid this class
     * configured.
     */
    public void setGridView() {
        super.gridView = gridView;
        if (Log.D) Log.d(TAG, " setGridView()-->> ");
    }

    /**
     * Reached only through loaderChanged, right after loaderData has picked the current loader.
     */
    public void setNextPageLoader() {
        super.nextPageLoader = nextPageLoader;
    }

    /**
     * Called by both loaders once a load completes; the update is posted rather than run inline,
     * and the bottom bar gets the grid's item count as read when the runnable runs.
     */
    public void notifyBottomTextChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                getBottomFragment().notifyTextChanged(gridView.getCount());
            }
        });

    }

    @Override
    protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup viewGroup) {
        // Not attached to viewGroup here; the inflated root is returned for the caller to attach.
        View home = inflater.inflate(R.layout.home_activity, viewGroup, false);
        View title_left = home.findViewById(R.id.title_left);
        View title_background = home.findViewById(R.id.title_background);
        title_background.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.home_titlebar_bg_default));
        View title_right = home.findViewById(R.id.title_right);

        // title_left and title_right get identical size arguments so the two arrow views match.
        changeViewSize(title_left, 10, 8.75f);
        changeViewSize(title_background, -1, 12.5f);
        changeViewSize(title_right, 10, 8.75f);

        /*titleLayout*/
        titleScroll = (TitleScrollView) home.findViewById(R.id.title_scroll);
        changeViewSize(titleScroll, -1, 5f);
        setMargin(titleScroll, 3.75f, -1, 3.75f, -1);

        titleLayout = (TitleLayout) home.findViewById(R.id.title_layout);
        changeViewSize(titleLayout, -1, 14.25f);

        // The scroll view and the tab layout reference each other, so both links are set before
        // the focus listener can fire.
        titleLayout.setTitleScrollView(titleScroll);
        titleScroll.setTitleLayout(titleLayout);
        titleLayout.setOnChangeItemListener(changeItemlistener);
        titleLayout.setDirectionView(title_left, title_right, title_background);
        addDestroyListener(titleScroll);

        /*home_titlebar_layout*/
        home_titlebar_layout = (FrameLayout) home.findViewById(R.id.home_titlebar_layout);
        changeViewSize(home_titlebar_layout, -1, 18.75f);

        /*gridView*/
        gridView = (GridView) home.findViewById(R.id.home_grid_view);
        // Hides the grid's own highlight; focus shows through the tv_item_selector background each
        // adapter sets on its items.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setFocusable(true);
        gridView.setPadding(DPIUtil.dip2pxByMultiples(10),
                DPIUtil.dip2pxByMultiples(1),
                DPIUtil.dip2pxByMultiples(10),
                DPIUtil.dip2pxByMultiples(1));
        // Kept in fields because the product adapter's changeSize subtracts the same spacing when
        // it sizes items.
        spaceHorizontal = 10;
        spaceVertical = 0;

        gridView.setHorizontalSpacing(DPIUtil.dip2pxByMultiples(spaceHorizontal));
        gridView.setVerticalSpacing(DPIUtil.dip2pxByMultiples(spaceVertical));

        // Asynchronous; the tabs and first loader arrive in its onEnd, independent of the login
        // below.
        doHomeLayout();
        //自动登录
        final User user = LoginControl.queryUser();
        if (user.isAutoLogin()) {
            // Status text stays up until loginCompleted clears it, whatever the login result.
            post(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getInstance().getMainActivity().setStateText(
                            getMainActivity().getString(R.string.auto_login));
                }
            });

            LoginControl.login(user, new LoginControl.LoginListener() {

                @Override
                public void loginCompletedNotify(LoginControl.LoginResult loginResult) {
                    final User user = loginResult.getUser();
                    // Result code 1 queues a dialog that leads to the login page; every other code
                    // goes straight on, and both paths reach loginCompleted.
                    switch (loginResult.getResultCode()) {
                        case 1:
                            final DialogController dialogController = new DialogController() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        // BUTTON3 is the platform's older name for the neutral
                                        // button, the only button set on this dialog.
                                        case DialogInterface.BUTTON3:
                                            if (Log.D)
                                                Log.d(TAG,
                                                        "auto login password failure and click ok to login page -->> ");
                                            LoginActivity.LoginActivityTM login = new LoginActivity.LoginActivityTM();
                                            ApplicationManager.go(login);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            };
                            dialogController.setTitle(getMainActivity().getString(
                                    R.string.app_name));
                            dialogController.setMessage(getMainActivity().getString(
                                    R.string.alert_message_error_login));
                            dialogController.setNeutralButton(getMainActivity().getString(
                                    R.string.ok));
                            // The dialog is initialised against the main activity before show is
                            // posted.
                            dialogController.init(MyApplication.getInstance()
                                    .getMainActivity());
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    dialogController.show();
                                }
                            });
                            break;

                        default:
                            break;
                    }
                    // Reached for every result code, after any dialog has been queued, so the auto
                    // login status text is cleared even when login fails.
                    loginCompleted(user);
                }
            });
        } else {
            loginCompleted(user);
        }
        return home;
    }

    /**
     * The user argument is not used; this only posts a clear of the main activity's status text.
     */
    private void loginCompleted(final User user) {
        post(new Runnable() {
            @Override
            public void run() {
                MyApplication.getInstance().getMainActivity().setStateText("");
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosting this fragment in any activity other than MainActivity makes this cast throw
        // ClassCastException.
        mActivity = (MainActivity) activity;
    }

    private NextPageLoaderForTV getNewsPageLoader(String functionId, GridView gridView) {
        return new NextPageLoaderForTV(HomeFragment.this, gridView, functionId, 10) {
            // Holds the last parsed news array for this loader instance.
            private JSONArrayPoxy reportJsonArray;

            @Override
            protected ArrayList<?> toList(final HttpGroup.HttpResponse httpResponse) {
                reportJsonArray = httpResponse.getJSONObject()
                        .getJSONArrayOrNull("jdnewsList");
                // A response without jdnewsList yields null instead of an empty list.
                return reportJsonArray == null ? null : JdNews.toList(reportJsonArray, 0);
            }

            @Override
            protected void showError() {
            }

            @Override
            public void setNumColumns() {
                // Sets the column count on the grid directly; the product loader calls
                // super.setNumColumns instead.
                numColums = 2;
                gridView.setNumColumns(numColums);
            }

            @Override
            protected void initFocusWhenLoadedComplete() {
                // Focus is requested before the bottom text is updated, the reverse of the product
                // loader.
                HomeFragment.this.requestFocus();
                HomeFragment.this.notifyBottomTextChanged();
            }

            @Override
            protected MySimpleAdapter createAdapter(MyActivity myActivity,
                                                    final ArrayList<?> itemList) {

                return new MySimpleAdapter(HomeFragment.this, itemList,
                        R.layout.home_report_item, new String[]{"title"},
                        new int[]{R.id.title}) {
                    @Override
                    public View getView(final int position, View convertView,
                                        ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // With two columns, positions 0 and 1 form the top row, so up moves to the
                        // tabs.
                        if (position < 2) {
                            view.setNextFocusUpId(R.id.title_layout);
                        } else {
                            view.setNextFocusUpId(0);
                        }
                        // Only the last two positions move down to back_navigation; with 10 items
                        // these are 8 and 9.
                        if (position > getCount() - 3 && position < getCount()) {
                            view.setNextFocusDownId(R.id.back_navigation);
                        } else {
                            view.setNextFocusDownId(View.NO_ID);
                        }

                        // Odd positions are the right column, so right leaves the grid for the
                        // bottom bar; the last item does too when it ends a row on the left, as
                        // position 8 of 9 does.
                        if ((position + 1) % 2 == 0) {
                            view
                                    .setNextFocusRightId(getBottomFragment()
                                            .getFocusableId());
                        } else if (position == getCount() - 1) {
                            view.setNextFocusRightId(getBottomFragment()
                                    .getFocusableId());
                        } else {
                            view.setNextFocusRightId(View.NO_ID);
                        }

                        ImageView dg = (ImageView) view.findViewById(R.id.index_icon);
                        // The digit drawn is the 1-based position, so position 0 shows 1.
                        HomeFragment.this.drawDigital(dg, position + 1);

                        // Taken per bind so the click handler below opens the news item shown in
                        // this view.
                        final JdNews jdNews = ((JdNews) getItem(position));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Records the clicked position in the superclass field before
                                // leaving the screen.
                                HomeFragment.this.currentFocusId = position;
                                NewsFragment.NewsTM newsTM = new NewsFragment.NewsTM();
                                Bundle bundle = new Bundle();
                                // The id is passed as a string under jdNewsId.
                                bundle.putString("jdNewsId", jdNews.getJdNewsId() + "");
                                newsTM.setBundle(bundle);
                                ApplicationManager.go(newsTM);
                            }
                        });
                        view.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.tv_item_selector));

                        return view;
                    }

                    @Override
                    protected void changeSize(View v) {
                        int i = (gridView.getHeight() * numColums / getCurrentPageSize())
                                - DPIUtil.dip2pxByMultiples(spaceVertical);
                        ViewGroup.LayoutParams lp = v.getLayoutParams();
                        // Each news row gets the same fixed height, whatever the grid height.
                        lp.height = DPIUtil.dip2pxByMultiples(23);//改变item高
                        v.setLayoutParams(lp);

                        ImageView dg = (ImageView) v.findViewById(R.id.index_icon);
                        lp = dg.getLayoutParams();
                        lp.height = DPIUtil.dip2pxByMultiples(Constants.digitalGuideWidth);
                        lp.width = DPIUtil.dip2pxByMultiples(Constants.digitalGuideWidth);
                    }
                };
            }
        };
    }

    /**
     * Product pages use a different constructor from the news loader and set their own page size
     * below.
     */
    private NextPageLoaderForTV getProductPageLoader(String functionId, GridView gridView) {
        return new NextPageLoaderForTV(HomeFragment.this, gridView, functionId, true, 5 * 60 * 1000L) {
            @Override
            protected ArrayList<?> toList(final HttpGroup.HttpResponse httpResponse) {
                return Product.toList(httpResponse.getJSONObject()
                        .getJSONArrayOrNull("wareInfoList"), 0);
            }

            @Override
            protected void setCurrentPageSize() {
                // Nine items with three columns gives three rows per page.
                currentPageSize = 9;
            }

            @Override
            protected void showError() {
            }

            @Override
            public void setNumColumns() {
                // The column count is set before super.setNumColumns runs.
                numColums = 3;
                super.setNumColumns();
            }

            @Override
            protected void initFocusWhenLoadedComplete() {
                if (Log.D)
                    Log.d("NextPageLoaderForTV", "initFocusWhenLoadedComplete -->> ");
                HomeFragment.this.notifyBottomTextChanged();
                HomeFragment.this.requestFocus();
            }

            @Override
            protected MySimpleAdapter createAdapter(final MyActivity myActivity,
                                                    final ArrayList<?> itemList) {
                return new MySimpleAdapter(HomeFragment.this,
                        itemList, R.layout.product_list_item, new String[]{"imageurl", "name", "adWord"}, new int[]{
                        R.id.product_item_image, R.id.product_item_name, R.id.product_item_adword}) {
                    @Override
                    public View getView(final int position, View convertView,
                                        ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);

                        // With three columns, positions 0 to 2 form the top row and move up to the
                        // tabs.
                        if (position < 3) {
                            view.setNextFocusUpId(R.id.title_layout);
                        } else {
                            view.setNextFocusUpId(View.NO_ID);
                        }

                        if (Log.D)
                            Log.d("NextPageLoaderForTV", "getCount() -->> " + getCount());
                        if (Log.D)
                            Log.d("NextPageLoaderForTV", "position() -->> " + position);
                        // The last three positions move down to the bottom bar; with 9 items these
                        // are 6, 7 and 8.
                        if (position > getCount() - 4 && position < getCount()) {
                            view.setNextFocusDownId(getBottomFragment().getFocusableId());
                        } else {
                            view.setNextFocusDownId(View.NO_ID);
                        }

                        // Positions 2, 5 and 8 end a row, and the last item also moves right, to
                        // the bottom bar's focusable view.
                        if ((position + 1) % 3 == 0) {
                            view.setNextFocusRightId(getBottomFragment().getFocusableId());
                        } else if (position == getCount() - 1) {
                            view.setNextFocusRightId(getBottomFragment().getFocusableId());
                        } else {
                            view.setNextFocusRightId(View.NO_ID);
                        }

                        TextView adwordTextView = (TextView) view.findViewById(R.id.product_item_adword);
                        // The ad word is held to one line only when the configured partner
                        // property equals this value.
                        if ("philipsTV1".equals(Configuration.getProperty("partner"))) {
                            adwordTextView.setSingleLine(true);
                        } else {
                            adwordTextView.setSingleLine(false);
                        }

                        ImageView dg = (ImageView) view.findViewById(R.id.product_list_item_digital_guide);
                        HomeFragment.this.drawDigital(dg, position + 1);

                        final Product product = ((Product) getItem(position));
                        TextView name = (TextView) view.findViewById(R.id.product_item_name);
                        // High-density screens get extra bottom padding, plus a bottom margin when
                        // checkUseOtherMeasure is true.
                        if (DPIUtil.isHigh()) {
                            name.setPadding(2, 2, 2, DPIUtil.dip2pxByMultiples(0.5f));
                            if (HomeFragment.this.checkUseOtherMeasure()) {
                                HomeFragment.this.setMargin(name, -1, -1, -1, 2);
                            }
                        } else {
                            name.setPadding(2, 1, 2, 1);
                        }
                        // The size is taken as raw pixels, already scaled by dip2pxByMultiples.
                        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(4.5f));

                        TextView adword = (TextView) view.findViewById(R.id.product_item_adword);
                        adword.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(3.75f));

                        // Supplies the market price text set below.
                        ProductShow productShow = new ProductShow(mActivity, product);

                        TextView productJdPriceView = (TextView) view.findViewById(R.id.product_item_jdPrice);
                        final TextView productMartPriceView = (TextView) view.findViewById(R.id.product_item_martPrice);
                        // An empty or null price shows an empty string instead of the formatted
                        // resource text.
                        String s = TextUtils.isEmpty(product.getJdPrice()) ? "" : getMainActivity().getString(R.string.pg_home_jdpirce, product.getJdPrice());
                        productJdPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(4.5f));
                        productJdPriceView.setText(s);

                        productMartPriceView.setText(productShow.getMarketPrice());

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Log.D)
                                    Log.d("NextPageLoaderForTV", "currentFocusId view -->> " + v);
                                // Records the clicked position in the superclass field before
                                // opening the detail screen.
                                HomeFragment.this.currentFocusId = position;
                                ProductDetailActivity.ProductDetailActivityTM productDetailActivity = new ProductDetailActivity.ProductDetailActivityTM();
                                Bundle args = new Bundle();
                                // The product id goes to the detail screen as a long under id.
                                args.putLong("id", product.getId());

                                if (Log.D)
                                    Log.d("NextPageLoaderForTV", "product.getId() -->> " + product.getId());
                                productDetailActivity.setBundle(args);
                                ApplicationManager.go(productDetailActivity);
                            }
                        });
                        view.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.tv_item_selector));
                        return view;
                    }

                    @Override
                    protected void changeSize(View v) {
                        // Inner height; the width takes the left padding twice because the left
                        // and right grid paddings set above are equal.
                        int h = gridView.getHeight() - gridView.getPaddingBottom() - gridView.getPaddingTop();
                        int w = gridView.getWidth() - (gridView.getPaddingLeft() * 2);
                        // Rows per page are page size divided by columns, all in integer division;
                        // with 9 items, 3 columns and h of 600, itemH is 600 / 3 = 200 minus the
                        // scaled vertical spacing.
                        int itemH = (h / (getCurrentPageSize() / numColums)) - DPIUtil.dip2pxByMultiples(spaceVertical);//改变item高
                        int itemW = (w / numColums) - DPIUtil.dip2pxByMultiples(spaceHorizontal);
                        ViewGroup.LayoutParams lp = v.getLayoutParams();
                        lp.height = itemH;
                        lp.width = itemW;
                        v.setLayoutParams(lp);

                        if (Log.D)
                            Log.d("NextPageLoaderForTV", "h -->> " + h);
                        if (Log.D)
                            Log.d("NextPageLoaderForTV", "getCHeight() -->> " + getCHeight());

                        if (Log.D)
                            Log.d("NextPageLoaderForTV", "w -->> " + w);
                        if (Log.D)
                            Log.d("NextPageLoaderForTV", "itemH -->> " + itemH);
                        if (Log.D)
                            Log.d("NextPageLoaderForTV", "itemW -->> " + itemW);

                        ImageView product_item_image = (ImageView) v
                                .findViewById(R.id.product_item_image);
                        lp = product_item_image.getLayoutParams();
                        // The image is a square half the item width less twice its left padding;
                        // with itemW 380 and padding 10 each side is 170.
                        lp.height = itemW / 2 - product_item_image.getPaddingLeft() * 2;
                        lp.width = itemW / 2 - product_item_image.getPaddingLeft() * 2;
                        product_item_image.setLayoutParams(lp);


                        // The digit badge is a fixed square sized from
                        // Constants.digitalGuideWidth.
                        ImageView dg = (ImageView) v.findViewById(R.id.product_list_item_digital_guide);
                        lp = dg.getLayoutParams();
                        lp.height = DPIUtil.dip2pxByMultiples(Constants.digitalGuideWidth);
                        lp.width = DPIUtil.dip2pxByMultiples(Constants.digitalGuideWidth);
                        dg.setLayoutParams(lp);
                    }


                };
            }
        };
    }


    /**
     * Posted, and does nothing once a loader exists, so a loader already chosen by tab focus is
     * kept.
     */
    private void initNextPageLoader(final int type, final String functionId) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (nextPageLoader == null) {
                        switch (type) {
                            case 0:
                                loaderData(functionId, true);
                                break;
                            case 4:
                                loaderData(functionId, false);
                                break;
                        }
                        setGridView();
                        // Callers pass only types 0 and 4, so a loader is set unless loaderData
                        // failed; any exception here is caught and printed only when debug logging
                        // is on.
                        nextPageLoader.showPageOne();

                    }
                } catch (Exception e) {
                    if (Log.D)
                        e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns the cached loader for functionId while its soft reference still holds, otherwise
     * builds a product or news loader and caches it; either way it becomes the current loader and
     * is copied to the superclass.
     */
    private NextPageLoaderForTV loaderData(String functionId, boolean isProduct) {
        NextPageLoaderForTV loaderForTV = null;
        try {
            SoftReference<NextPageLoaderForTV> softReference = cacheMap.get(functionId);
            if (softReference != null) {
                Log.v(TAG, "softReference != null");
                loaderForTV = softReference.get();
            }
            if (loaderForTV == null) {
                if (isProduct) {
                    loaderForTV = getProductPageLoader(functionId, gridView);
                } else {
                    loaderForTV = getNewsPageLoader(functionId, gridView);
                }
                // Also replaces an entry whose reference was cleared by the garbage collector.
                cacheMap.put(functionId, new SoftReference<NextPageLoaderForTV>(loaderForTV));
                if (Log.D) Log.d(TAG, " -->> cacheMap size:" + cacheMap.size());

            } else {
                // Only a reused loader gets setSwitchChannel(true); a new one is left as
                // constructed.
                loaderForTV.setSwitchChannel(true);
            }

            nextPageLoader = loaderForTV;

            loaderChanged();
        } catch (Exception e) {
            if (Log.D)
                e.printStackTrace();
        }
        // Callers in this class ignore the returned loader and read nextPageLoader instead.
        return loaderForTV;
    }

    public void loaderChanged() {
        setNextPageLoader();
    }

    /**
     * Called by the bottom bar's page buttons; does nothing until a loader exists.
     */
    @Override
    public void onPageDown() {
        if (nextPageLoader != null) {
            nextPageLoader.showNextPage();
        }
    }

    @Override
    public void onPageUp() {
        if (nextPageLoader != null) {
            nextPageLoader.showPreviousPage();
        }
    }

    /**
     * Requests the home content. The first entry of type 0 or 4 with a non-empty functionId
     * starts the initial loader, and the loop stops there.
     */
    private void doHomeLayout() {
        HttpGroup.HttpSetting httpSetting = new HttpGroup.HttpSetting();
        httpSetting.setFunctionId("indexContent");
        httpSetting.setListener(new HttpGroup.OnAllListener() {
            @Override
            public void onEnd(HttpGroup.HttpResponse httpResponse) {
                try {
                    JSONObjectProxy objectProxy = httpResponse.getJSONObject();
                    // May be null; it is passed to the top bar as is.
                    final String hotword = objectProxy.getStringOrNull("hotword");

                    JSONArrayPoxy arrayPoxy = objectProxy.getJSONArrayOrNull("contentList");
                    homeLayoutList = HomeLayout.toList(arrayPoxy);

                    if (homeLayoutList != null) {
                        // Declared outside the loop, so when parsing throws they keep the previous
                        // entry's values.
                        String functionId = "";
                        int type = -1;
                        for (int i = 0; i < homeLayoutList.size(); i++) {
                            try {
                                HomeLayout homeLayout = homeLayoutList.get(i);
                                type = Integer.parseInt(homeLayout.getType());
                                functionId = homeLayout.getFunctionId();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Stale values from a failed parse are a pair that already failed this
                            // test, so a bad entry is skipped; for types 3, 0 and 4 with ids a,
                            // empty and b, entry three with b starts the loader.
                            if ((type == 0 || type == 4) && functionId.length() > 0) {
                                initNextPageLoader(type, functionId);
                                break;
                            }
                        }
                    }

                    // Posted after any initNextPageLoader post, so the loader's runnable is queued
                    // before the tabs are set.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            getTopFragment().setHotWord(hotword);
                            titleLayout.setTitles(homeLayoutList);
                        }
                    });
                } catch (Exception e) {
                    if (Log.D)
                        e.printStackTrace();
                }

            }

            @Override
            public void onError(HttpGroup.HttpError error) {
            }

            @Override
            public void onProgress(int max, int progress) {
            }

            @Override
            public void onStart() {
            }
        });
        // Queued on the async pool; onEnd above runs when the response arrives.
        getHttpGroupaAsynPool().add(httpSetting);
    }

    /**
     * doInit creates the fragment and stores the Home navigation flag in the arguments before they are
     * attached; doShow only swaps it in.
     */
    public static class HomeTM extends TaskModule {
        /**
         * Created in doInit and shown in doShow, so doShow depends on doInit having run first.
         */
        private HomeFragment home;

        @Override
        public void doInit() {
            home = new HomeFragment();
            getBundle().putInt(NavigationFragment.NAVIGATION_FLAG, NavigationFragment.HOME_FLAG);
            home.setArguments(getBundle());
        }

        @Override
        public void doShow() {
            replaceAndCommit(home);
        }
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Down from the search button goes to the tabs while this screen is resumed; onPause
        // undoes the link.
        getTopFragment().setSearchButtonNextFocusDownId(titleLayout.getId());
    }

    @Override
    public void onPause() {
        super.onPause();
        getTopFragment().resetSearchButtonNextFocusDownId();
    }

}
