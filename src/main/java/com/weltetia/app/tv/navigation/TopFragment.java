/*
 * Builds the top search bar for the TV navigation: a text field, a search button and an icon, with
 * live keyword suggestions shown in a list view owned by the main activity. Each text change
 * clears that list and sends a "tip" request through the HTTP pool. The response is attached only
 * if refreshToken still holds the value captured when that request started, so only the newest
 * request's results appear. Clicking the button, submitting the hint or picking a suggestion all
 * end in searchSubmit, which opens the product list. Focus loss triggers a one-second handler
 * check that hides the suggestions, and focus-down navigation switches between the list and a
 * target set from outside.
 */
package com.weltetia.app.tv.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.drawable.DividerDrawable;
import com.weltetia.app.tv.entity.Keyword;
import com.weltetia.app.tv.home.HomeFragment;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.listener.EditTextOnKeyListener;
import com.weltetia.app.tv.product.ProductListActivity;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;
import com.weltetia.app.tv.utils.MyTextUtils;
import com.weltetia.common.core.ApplicationManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TopFragment extends MyActivity {
    public static final String TAG = "TopFragment";
    /** 检查搜索辅助控件是否需要隐藏 */
    public static final int CHECK_SEARCH_VISIABLE = 101;
    /** 自动补全控件 */
    private EditText autoCompleteTextView;
    /** 放大镜按钮 */
    private ImageButton searchButton;
    /** 搜索框右侧图标 */
    private ImageView imageModel;
    private InputMethodManager imm;
    /** 自动补全信息显示控件 */
    private ListView listView;

    private View topView;
    /** top页面顶部标题栏 */
    private RelativeLayout navigation_top_bar;
    /** search键的nextFocusDown属性 */
    private int searchButtonNextFocusDownId = View.NO_ID;

    public ImageButton getSearchButton() {
        return searchButton;
    }

    /**
     * Stamp of the latest suggestion request or submit. A response is shown only when the stamp
     * captured at its onStart still equals this field, so a newer keystroke or a submit discards
     * it.
     */
    private long refreshToken = System.currentTimeMillis();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to the container. The base class decides where the returned
        // view goes.
        topView = inflater.inflate(R.layout.navigation_top, container, false);
        if (Log.D) {
            Log.d("Temp", "TopFragment navigation_top() -->> ");
        }
        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        navigation_top_bar = (RelativeLayout) topView.findViewById(R.id.navigation_top_bar);
        ViewGroup.LayoutParams lp = navigation_top_bar.getLayoutParams();
        // Fixes the bar height through the DPI helper, so the bar scales with the screen rather
        // than the layout XML.
        lp.height = DPIUtil.dip2pxByMultiples(18.0f);
        navigation_top_bar.setLayoutParams(lp);
        initAutoCompleteView();
        return topView;
    }

    private void initAutoCompleteView() {
        autoCompleteTextView = (EditText) topView.findViewById(R.id.homeActivity_autoComplete);
        searchButton = (ImageButton) topView.findViewById(R.id.search_btn);

        imageModel = (ImageView) topView.findViewById(R.id.search_model);

        // These casts assume the three views sit in a parent whose layout params carry margins.
        // Otherwise they throw ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageModel
                .getLayoutParams();
        lp.rightMargin = DPIUtil.dip2pxByMultiples(8.75f);

        ViewGroup.MarginLayoutParams lpEditText = (ViewGroup.MarginLayoutParams) autoCompleteTextView
                .getLayoutParams();
        lpEditText.rightMargin = DPIUtil.dip2pxByMultiples(8.75f);

        ViewGroup.MarginLayoutParams lpbutton = (ViewGroup.MarginLayoutParams) searchButton
                .getLayoutParams();
        lpbutton.rightMargin = DPIUtil.dip2pxByMultiples(7.5f);

        // The field and the icon get the same size, so the icon can sit over the field's area.
        changeViewSize(autoCompleteTextView, 82.5f, 12.5f);
        changeViewSize(imageModel, 82.5f, 12.5f);

        // Pressing left from the button moves back into the text field.
        searchButton.setNextFocusLeftId(autoCompleteTextView.getId());
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        searchButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                HomeFragment homeFragment = null;
                try {
                    homeFragment = (HomeFragment) getCurrentMyActivity();
                } catch (Exception e) {
                }

                if (hasFocus && homeFragment != null) {
                    searchButton.setNextFocusDownId(homeFragment.getTitleLayout().getId());
                }
                else {
                    searchButton.setNextFocusDownId(0);
                }
            }
        });

        // While the field has focus, the root layout is not counted as a scroll container. That
        // affects how the window adjusts when the soft keyboard opens. Leaving the field restores
        // this and schedules the hide check.
        autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Log.D) {
                    Log.d(TAG, "autoCompleteTextView setScrollContainer-->> " + v);
                    Log.d(TAG, "autoCompleteTextView setScrollContainer-->> " + hasFocus);
                }
                if (hasFocus) {
                    getMainActivity().getRootLayout().setScrollContainer(false);
                }
                else {
                    getMainActivity().getRootLayout().setScrollContainer(true);
                    // Hiding is deferred rather than done at once. Focus moving to the list or the
                    // button within the second keeps the suggestions visible, because handler
                    // re-checks all three views.
                    handler.sendEmptyMessageDelayed(CHECK_SEARCH_VISIABLE, 1000);
                }
            }

        });
        // Installs the custom key listener only when the configuration property is true. Otherwise
        // the field keeps default key handling.
        if (Configuration.getBooleanProperty("displaySoftKeyboardByManual")) {
            autoCompleteTextView.setOnKeyListener(new EditTextOnKeyListener(this));
        }
        // On losing focus, the button schedules the same delayed visibility check as the text
        // field.
        searchButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    handler.sendEmptyMessageDelayed(CHECK_SEARCH_VISIABLE, 1000);
                }
            }
        });

        // Touching the field requests focus and then returns false, so the EditText's own touch
        // handling (cursor placement, keyboard) still runs.
        autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                autoCompleteTextView.requestFocus();
                return false;
            }
        });

        autoCompleteTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // searchSubmit clears needTip just before it sets the field text. This call resets
                // the flag and returns, so the programmatic text does not fire a suggestion
                // request for the word being submitted.
                if (!needTip) {
                    needTip = true;
                    return;
                }
                // The shared list is set up lazily on the first text change, when the field and
                // the top view already have measured sizes. If the main activity has no list yet,
                // nothing happens and setup is retried on the next change.
                if (listView == null) {
                    listView = MyApplication.getInstance().getMainActivity().getListView();
                    if (listView == null) {
                        return;
                    }
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    // The suggestion list matches the field's width, and its height follows its
                    // rows.
                    params.width = autoCompleteTextView.getWidth();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // 设置信息框显示的小图标的高度
                    ViewGroup.LayoutParams modelParams = imageModel.getLayoutParams();
                    // Sizes the icon so it reaches from half-way down the field to the bottom of
                    // the top view, minus a small scaled offset. For example, a 120 px top view
                    // with a field at top 30 px and 40 px high gives 70 px, less the offset.
                    modelParams.height = topView.getHeight()
                            - autoCompleteTextView.getTop() - autoCompleteTextView.getHeight() / 2
                            - DPIUtil.dip2pxByMultiples(0.7f);
                    imageModel.setLayoutParams(modelParams);

                    // 设置searchButton为autoCompleteTextView的支持按钮
                    // 所以设置其paddingRight为按钮的宽
                    autoCompleteTextView.setPadding(autoCompleteTextView.getPaddingLeft(),
                            autoCompleteTextView.getPaddingTop(), searchButton.getWidth(),
                            autoCompleteTextView.getPaddingBottom());

                    // Losing focus from the list hides the suggestions at once, without the
                    // one-second delay used for the field and the button.
                    listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                disableSearchPlugs();
                            }
                        }
                    });
                }

                if (listView != null) {
                    // Old suggestions are removed and hidden before each request, so a request
                    // that returns no rows leaves the list hidden.
                    listView.setAdapter(null);
                    disableSearchPlugs();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("keyword", s.toString());
                    } catch (JSONException e) {
                        if (Log.V) {
                            Log.v(TAG, e.getMessage());
                        }
                    }
                    // Stamps this request as the newest. The listener copies the stamp in onStart
                    // and compares it again before attaching results.
                    refreshToken = System.currentTimeMillis();
                    HttpGroup.HttpSetting httpSetting = new HttpGroup.HttpSetting();
                    httpSetting.setFunctionId("tip");
                    httpSetting.setJsonParams(jsonObject);
                    httpSetting.setEffect(0);
                    httpSetting.setListener(new HttpGroup.OnAllListener() {
                        long token;

                        @Override
                        public void onStart() {
                            token = refreshToken;
                        }

                        @Override
                        public void onEnd(HttpGroup.HttpResponse httpResponse) {
                            try {
                                JSONArrayPoxy jsonArray = httpResponse.getJSONObject()
                                        .getJSONArray("tip");
                                // An empty tip array adds nothing, so the list stays hidden from
                                // the clearing step above.
                                if (jsonArray.length() >= 1) {
                                    ArrayList<Keyword> list = Keyword.toList(jsonArray, 0);
                                    // Each row binds the keyword's name and countString to the two
                                    // text views of the item layout.
                                    final MySimpleAdapter arrayAdapter = new MySimpleAdapter(
                                            TopFragment.this,
                                            list,
                                            R.layout.top_auto_complete_item,
                                            new String[] {
                                                    "name", "countString"
                                            },
                                            new int[] {
                                                    R.id.home_auto_complete_item_name,
                                                    R.id.home_auto_complete_item_num
                                            }) {
                                        @Override
                                        public View getView(int position, View convertView,
                                                ViewGroup parent) {
                                            // The divider background is set on every getView call,
                                            // including reused convert views.
                                            View view = super.getView(position, convertView,
                                                    parent);
                                            View dividerImage = view
                                                    .findViewById(R.id.home_auto_complete_item_divider);
                                            dividerImage.setBackgroundDrawable(new DividerDrawable(
                                                    1));
                                            return view;
                                        }
                                    };
                                    // Posting to the list runs the adapter swap on the UI thread.
                                    // The token check there drops responses that a later keystroke
                                    // or submit has superseded.
                                    listView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 只显示最近一次请求的结果
                                            if (token - refreshToken == 0) {
                                                listView.setAdapter(arrayAdapter);
                                                enabelSearchPlugs();
                                            }
                                        }
                                    });

                                    // This click listener is installed whenever results arrive,
                                    // even when the token check drops the adapter.
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                                            Adapter adapter = parent.getAdapter();
                                            // The adapter's items are the Keyword objects built
                                            // from the response, so the cast holds for rows from
                                            // this adapter.
                                            Keyword keyWord = (Keyword) adapter.getItem(position);
                                            disableSearchPlugs();
                                            searchSubmit(keyWord.getName());
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                if (Log.V) {
                                    Log.v("HomeActivity", e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(HttpGroup.HttpError error) {
                            if (Log.D) {
                                Log.d("Temp", "error -->> " + error);
                            }
                        }

                        @Override
                        public void onProgress(int max, int progress) {
                            if (Log.D) {
                                Log.d("Temp", "max -->> " + max);
                            }
                            if (Log.D) {
                                Log.d("Temp", "progress -->> " + progress);
                            }
                        }
                    });
                    // Requests go through the asynchronous pool, so several can be in flight. The
                    // token comparison decides which one wins.
                    getHttpGroupaAsynPool().add(httpSetting);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A "keyword" argument is put into the field 50 ms later. This fires the text watcher and
        // requests suggestions for it.
        if (getArguments() != null) {
            String keyword = getArguments().getString("keyword");

            post(new Runnable() {
                @Override
                public void run() {
                    autoCompleteTextView.setText(keyword);
                }
            }, 50);
        }
    }

    public EditText getAutoCompleteTextView() {
        return autoCompleteTextView;
    }

    /**
     * 执行搜索
     */
    protected void search() {
        // With an empty field, the hint is searched instead. This is the hot word from setHotWord,
        // skipped when it is empty or equals the default placeholder text after trimming.
        String keyword = autoCompleteTextView.getText().toString();
        if (keyword == null || keyword.length() == 0) {
            keyword = autoCompleteTextView.getHint() + "";
            if (!MyTextUtils.isEmpty(keyword)
                    && !keyword.trim().equals(
                            getMainActivity().getString(R.string.homeActivity_autoComplete)
                                    .trim())) {
                searchSubmit(keyword);
            }
        }
        else {
            searchSubmit(keyword);
        }
    }

    /**
     * Set false only by searchSubmit, and set back to true by the next text change.
     */
    private boolean needTip = true;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_SEARCH_VISIABLE:
                    // Hides the suggestions only if none of the field, the list or the button
                    // holds focus when the delayed message arrives. It also does nothing before
                    // the list has been set up.
                    if (autoCompleteTextView != null && listView != null
                            && !autoCompleteTextView.hasFocus() && !listView.hasFocus()
                            && searchButton != null && !searchButton.hasFocus()) {
                        disableSearchPlugs();
                    }
                    break;
            }
        };
    };

    private void searchSubmit(String keyWord) {
        // Updating the stamp first discards any pending suggestion response, even when the keyword
        // is then rejected as blank.
        refreshToken = System.currentTimeMillis();
        if (MyTextUtils.isEmpty(keyWord) || keyWord.trim().length() == 0) {

            // An empty or blank keyword shows a red error on the field and keeps focus there
            // instead of navigating.
            autoCompleteTextView.setError(Html
                    .fromHtml("<font color='red'>"
                            + getMainActivity().getString(R.string.empty_search_keywords)
                            + "</font>"));
            autoCompleteTextView.requestFocus();
        }
        else {
            // Must precede setText so the watcher skips the suggestion request for this
            // programmatic change.
            needTip = false;
            autoCompleteTextView.setText(keyWord);
            // Hides the soft keyboard before leaving this screen.
            imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
            Bundle bundle = new Bundle();
            bundle.putString("keyWord", keyWord);
            ProductListActivity.ProductListTM listTM = new ProductListActivity.ProductListTM();
            listTM.setBundle(bundle);
            disableSearchPlugs();
            // The keyword travels to the product list in the bundle under "keyWord".
            ApplicationManager.go(listTM);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public int getHeight() {
        // Relies on getView being non-null, so callers must wait until the view is created. Before
        // layout the size is 0.
        int height = getView().getHeight();
        if (Log.D) {
            Log.d(TAG, "height -->> " + height);
        }
        return height;
    }

    public int getWidth() {
        int width = getView().getWidth();
        if (Log.D) {
            Log.d(TAG, "width -->> " + width);
        }
        return width;
    }

    /**
     * 设置热词
     * 
     * @param defaultHotWord
     *            热词
     */
    public void setHotWord(String defaultHotWord) {
        // Ignored before the view exists or when the word is empty. Then the previous hint stays,
        // and search falls back to it.
        if (autoCompleteTextView != null) {
            if (!MyTextUtils.isEmpty(defaultHotWord)) {
                autoCompleteTextView.setHint(defaultHotWord);
            }
        }
    }

    /**
     * 由外部调用，请求禁用搜索辅助功能
     */
    public void notifyDisableSearchPlugs() {
        disableSearchPlugs();
    }

    /**
     * Besides hiding the list and the icon, this points focus-down from both the field and the
     * button back to the stored target. Pressing down then leaves the search bar instead of
     * entering the hidden list.
     */
    private void disableSearchPlugs() {
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (imageModel != null) {
            imageModel.setVisibility(View.GONE);
        }
        if (autoCompleteTextView != null) {
            // searchButtonNextFocusDownId is View.NO_ID unless setSearchButtonNextFocusDownId stored an
            // id. View.NO_ID gives the default focus search.
            autoCompleteTextView.setNextFocusDownId(searchButtonNextFocusDownId);
        }
        if (searchButton != null) {
            searchButton.setNextFocusDownId(searchButtonNextFocusDownId);
        }
    }

    /**
     * Called only from the posted token check, after a current response has attached rows.
     * Pressing down from the field or the button then enters the suggestion list.
     */
    private void enabelSearchPlugs() {
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            if (autoCompleteTextView != null) {
                autoCompleteTextView.setNextFocusDownId(listView.getId());
                searchButton.setNextFocusDownId(listView.getId());
            }
        }
        if (imageModel != null) {
            imageModel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置搜索框的NextFocusDown属性
     * 
     * @param nextFocusDownId
     * @hide
     */
    public void setSearchButtonNextFocusDownId(int nextFocusDownId) {
        // Does nothing, and stores nothing, until the view has been created. Down and right on the
        // button, and down and left on the field, all lead to the given id.
        if (searchButton != null) {
            searchButton.setNextFocusDownId(nextFocusDownId);
            searchButton.setNextFocusRightId(nextFocusDownId);
            autoCompleteTextView.setNextFocusDownId(nextFocusDownId);
            autoCompleteTextView.setNextFocusLeftId(nextFocusDownId);
            searchButtonNextFocusDownId = nextFocusDownId;
        }
    }

    /**
     * 重置NextFocusDown属性
     */
    public void resetSearchButtonNextFocusDownId() {
        // Resetting to View.NO_ID returns down, right and left navigation to the default
        // focus search.
        searchButtonNextFocusDownId = View.NO_ID;
        // The field is updated only alongside the button, so before the view exists only the
        // stored id is reset.
        if (searchButton != null) {
            searchButton.setNextFocusDownId(searchButtonNextFocusDownId);
            searchButton.setNextFocusRightId(searchButtonNextFocusDownId);
            autoCompleteTextView.setNextFocusDownId(searchButtonNextFocusDownId);
            autoCompleteTextView.setNextFocusLeftId(searchButtonNextFocusDownId);
        }
    }

}
