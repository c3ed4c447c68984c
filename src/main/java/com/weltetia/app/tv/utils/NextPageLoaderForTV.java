/*
 * Pages a list through a GridView and keeps the bottom fragment's page-up and page-down buttons
 * enabled to match. Items come from a list handed in and paged locally, or from HTTP requests to
 * functionId that carry page number and size parameters. A request goes out through HttpGroup.
 * onEnd converts the answer with the subclass's toList and, on the activity handler, either shows
 * it through getNextPageData or keeps it as the preloaded next page; showing a full page starts
 * the preload of the page after it. Pages fetched one at a time are appended to allItemList, so
 * showPreviousPage and later forward steps replay them from memory. pageNum is the server page and
 * currentPage the shown page, and flags such as firstLoad, preLoaded, isHistory, downloadedAll and
 * allDownloaded carry state between these calls.
 */
package com.weltetia.app.tv.utils;

import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.http.HttpGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply toList to turn a response into items, createAdapter to build the grid adapter
 * and showError for failed requests. The activity must provide a handler and destroy callbacks, an
 * HttpGroup pool in network mode, and a static bottom fragment that holds the paging buttons.
 */
public abstract class NextPageLoaderForTV implements HttpGroup.OnAllListener, MyActivity.DestroyListener, HttpGroup.OnStopHttpListener{

    public static final String TAG = "NextPageLoaderForTV";

    public interface ModifyDataRunnable {
         void modifyData(ArrayList<Object> downloadidList);
    }
    /**
     * Joins the two private callbacks so outside code can implement both through one public type.
     */
    public interface FirstAndLastPageListener extends FirstPageListener, LastPageListener {
    }
    
    private interface LastPageListener {
        void isLastPage(boolean isLast);
    }

    private interface FirstPageListener {
        void isFirstPage(boolean isFirst);
    }

    private MyActivity myActivity;
    private GridView  gridView;
    
    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public boolean isNeedHttpCache() {
        return needHttpCache;
    }

    public void setNeedHttpCache(boolean needHttpCache) {
        this.needHttpCache = needHttpCache;
    }


    public boolean isSwitchChannel() {
        return switchChannel;
    }

    public void setSwitchChannel(boolean switchChannel) {
        this.switchChannel = switchChannel;
    }

    /**
     * When set, showCurrentPage binds the adapter to the grid again and then clears the flag.
     */
    private boolean switchChannel = false;

    /**
     * 保存接口名称
     */
    protected String  functionId;
    /**
     * 开始页码数
     */
    protected Integer pageNum = 1;
    /**
     * 一页所放内容的数量
     */
    protected Integer pageSize = 9;
    /**
     * 页码数 传入参数
     */
    protected String  pageNumParamKey  = "page";
    /**
     * 页面内容数 传入参数
     */
    protected String  pageSizeParamKey = "pagesize";
    /**
     * 设置第一页的判断值
     */
    private boolean firstPage = false;

    /**
     * The flag is mirrored into the bottom fragment, so page up is enabled only when this is not
     * the first page.
     */
    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
        MyActivity.getBottomFragment().setPageUpEnable(!firstPage);
    }

    /**
     * 设置最后一页的判断值
     */
    private boolean loadedLastPage = false;

    public boolean isLoadedLastPage() {
        return loadedLastPage;
    }

    /**
     * Mirrored the same way: page down is disabled once the last page is reached.
     */
    public void setLoadedLastPage(boolean loadedLastPage) {
        this.loadedLastPage = loadedLastPage;
        MyActivity.getBottomFragment().setPageDownEnable(!loadedLastPage);
    }

    /**
     * 设置是否使用了‘上下页’翻页button
     */
    protected boolean openPageTurning = false;

    /**
     * 保存传入的的参数
     */
    protected JSONObject  params            = new JSONObject();
    /**
     * 预加载的下一页数据
     */
    private ArrayList<Object> nextItemList    = null;
    /**
     * 展示的内容for 当前页
     */
    protected ArrayList<Object> showItemList     = new ArrayList<Object>();

    /**
     * 下载的全部内容
     */
    private ArrayList<Object> allItemList     = new ArrayList<Object>();
    /**
     * 下载的全部内容
     */
    private ArrayList<Object> downloadItemList = new ArrayList<Object>();

    /**
     * 设置下载完全部内容的判断值
     */

    protected boolean downloadedAll =false;

    /**
     * 设置下载完全部内容的判断值 for 网络传递的参数小于pageSize
     */

    protected boolean allDownloaded =false;
    /**
     * Clears downloadedAll; the network constructor calls it so that loading starts in
     * page-by-page mode.
     */
    public void setDownloadedAll(){
        downloadedAll = false;
    }
    public boolean isDownloadedAll() {
        return downloadedAll;
    }


    private MySimpleAdapter adapter;

    /**
     * Set by loadingLock when a request is sent and cleared by loadingUnLock in onEnd or
     * onStopHttp; realShowNextPage does nothing while it is set.
     */
    private boolean loading             = false;
    /**
     * Stays true until the first answer is handled. The first request keeps pageNum at 1 and is
     * not treated as a preload.
     */
    private boolean firstLoad           = true;
    /**
     * One-based index of the page on screen, 0 before anything is shown. While a preload is
     * pending, pageNum runs one ahead of it.
     */
    private Integer currentPage         = 0;
    private boolean needLoaded          = true;
    private boolean isNewData           = true;
    private boolean needEffect          = true;
    /**
     * Makes onStopHttp roll back once per request; onStart clears it.
     */
    private boolean stopFlag            = false;
    
    public MyActivity getMyActivity() {
        return myActivity;
    }

    public void setMyActivity(MyActivity myActivity) {
        this.myActivity = myActivity;
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /**
     * Page size used for slicing and for last-page checks. It is copied from pageSize only by
     * setCurrentPageSize, so setPageSize alone leaves it unchanged.
     */
    protected int currentPageSize  =   pageSize;
    protected int getCurrentPageSize() {
        return currentPageSize;
    }

    protected void setCurrentPageSize() {
        currentPageSize = pageSize;
        if(Log.D){
            Log.d(TAG, "currentPageSize -->> "+currentPageSize);
        }
    }

    /**
     * The activity's handler; onEnd and setAdapter post their UI work to it.
     */
    private Handler handler;

    protected abstract void showError();

    /**
     * May return null, which onEnd treats as the end of the data. An empty list also ends paging,
     * except for the first answer after reLoadData.
     */
    protected  abstract ArrayList<?> toList(HttpGroup.HttpResponse response);

    /**
     * 创建展示数据用的适配器
     * @param context Activity
     * @param appList 展示的list  数据
     */
    protected abstract MySimpleAdapter createAdapter(MyActivity context, ArrayList<?> appList);

    /**
     * Local mode: the given list is paged with no request. downloadedAll and noNeedToDownLoad are
     * set and firstLoad is cleared, so realShowNextPage goes straight to allDownloaded slicing.
     */
    public NextPageLoaderForTV(MyActivity myActivity, GridView gridView, List<?> downloadedItemList) {
        this.myActivity = myActivity;
        this.handler = this.myActivity.getHandler();
        this.myActivity.addDestroyListener(this);
        this.gridView = gridView;
        this.downloadedAll = true;
        setCurrentPageSize();
        setOpenPageTurning();
        setFirstPage(true);
        // A cast, not a copy: the caller's list must be an ArrayList, and later changes to it show
        // up in the next slice.
        downloadItemList = (ArrayList<Object>) downloadedItemList;
        noNeedToDownLoad = true;
        firstLoad = false;
    }
    
    /**
     * Network mode: requests go to functionId through the activity's async HttpGroup pool,
     * starting at page 1 with pageSize 9 unless a chained constructor changes the size.
     */
    public NextPageLoaderForTV(MyActivity myActivity, GridView gridView, String functionId) {
        this.myActivity = myActivity;
        this.handler = this.myActivity.getHandler();
        this.myActivity.addDestroyListener(this);
        this.httpGroup = this.myActivity.getHttpGroupaAsynPool();
        this.gridView = gridView;
        this.functionId = functionId;
        setDownloadedAll();
        setCurrentPageSize();
        setOpenPageTurning();
        setFirstPage(true);
        // Brings the paging buttons back if the bottom fragment had hidden them.
        if (MyActivity.getBottomFragment().isHide()) {
            MyActivity.getBottomFragment().showPageTurningButton();
        }
    }
    
    private long cacheTime = 0;
    private boolean needHttpCache = false;//默认不进行localFile缓存

    /**
     * The cache settings are applied after chaining and are read by loading each time it builds a
     * request.
     */
    public NextPageLoaderForTV(MyActivity myActivity, GridView gridView, String functionId,JSONObject params, boolean needHttpCache,long cacheTime) {
        this(myActivity,gridView,functionId,params);
        this.setNeedHttpCache(needHttpCache);
        this.setCacheTime(cacheTime);
    }

    public NextPageLoaderForTV(MyActivity myActivity, GridView gridView, String functionId,boolean needHttpCache,long cacheTime) {
        this(myActivity,gridView,functionId);
        this.setNeedHttpCache(needHttpCache);
        this.setCacheTime(cacheTime);
    }
    
    /**
     * The given JSONObject is used as it is; handleParamsBeforeLoading writes the paging keys into
     * this same object.
     */
    public NextPageLoaderForTV(MyActivity myActivity, GridView gridView, String functionId, JSONObject params) {
        this(myActivity, gridView, functionId);
        this.params = params;
    }

    /**
     * The size is set after chaining, and setCurrentPageSize runs again because the chained call
     * had copied the default of 9.
     */
    public NextPageLoaderForTV(MyActivity myActivity, GridView gridView, String functionId,int realPageSize) {
        this(myActivity, gridView, functionId);
        this.pageSize = realPageSize;
        setCurrentPageSize();
    }

    public NextPageLoaderForTV(MyActivity myActivity, GridView gridView, String functionId, JSONObject params, String noDataHint) {
        this(myActivity, gridView, functionId, params);
        this.noDataHint = noDataHint;
    }

    public NextPageLoaderForTV(MyActivity myActivity, GridView gridView, String functionId, JSONObject params, String noDataHint,int realPageSize) {
        this(myActivity, gridView, functionId, params, noDataHint);
        this.pageSize = realPageSize;
        setCurrentPageSize();
    }

    public NextPageLoaderForTV(MyActivity myActivity, GridView gridView, String functionId, JSONObject params, int realPageSize) {
        this(myActivity, gridView, functionId,params);
        this.pageSize = realPageSize;
        setCurrentPageSize();
    }

    protected HttpGroup httpGroup;


    /**
     * Switches to local mode with a new list. currentPage stays as it was, so showCurrentPage
     * steps back if the new list is shorter.
     */
    public void updateData(List<?> downloadedItemList){
        this.downloadItemList = (ArrayList<Object>) downloadedItemList;
        noNeedToDownLoad = true;
        downloadedAll = true;
    }

    protected int numColums  ;
    /**
     * Called from setAdapter's posted runnable. A grid nulled by onDestroy is skipped.
     */
    protected void setNumColumns() {
        if (gridView != null) {
            gridView.setNumColumns(numColums);
        }
    }



    /**
     * true  使用传入的数据，不再请求网络
     */
    private boolean noNeedToDownLoad = false;


    /**
     * 是否已经请求过第一页
     */
    private boolean hasShow = false;

    /**
     * 第一次展示数据  通过请求数据第一页来显示
     */
    public void showPageOne() {
        // Only the first call made while nothing is shown fetches or slices page one. Later calls
        // redraw the current page through showCurrentPage without moving currentPage.
        if(Log.D){
            Log.d(TAG,"show page one -->> ");
        }
        // Each constructor sets openPageTurning, so the buttons are shown unless the flag was
        // cleared later.
        if(openPageTurning){
            MyActivity.getBottomFragment().showPageTurningButton();
        }
        else{
            MyActivity.getBottomFragment().hidePageTurningButton();
        }
       if (myActivity != null) {
            if (showItemList.size() < 1 && !hasShow) {
                if(Log.D){
                    Log.d(TAG,"get page one -->> ");
                }
               hasShow = true;
                realShowNextPage();
            } else {
                showCurrentPage();
            }
        }
    }

    /**
     * Clears stopFlag when a request starts, so a cancel of that request can roll back its
     * counters.
     */
    @Override
    public void onStart() {
        if (Log.D) {
            Log.d(TAG,"onStart()-->> ");
        }
        stopFlag = false;
    }

    @Override
    public void onStopHttp() {
        if (Log.D) {
            Log.d(TAG,"onStopHttp()-->> ");
        }
        // onError also calls this method for failures, and the flag keeps the rollback to a single
        // run per request.
        if ( !stopFlag) {
            stopFlag = true;
            // Undoes the page increments made before the cancelled request, so the next attempt
            // asks for the same page. The first request did not raise pageNum, and a background
            // preload did not raise currentPage.
            if (!firstLoad) {
                pageNum--;
            }
            if (preLoaded) {
                preLoaded = false;
            } else {
                currentPage--;
            }
            // Releasing the lock lets the same page be requested again.
            checkFirstPage();
            loadingUnLock();
        }
    }

    protected void initFocusWhenLoadedComplete(){
    }

    /**
     * onEnd params:httpResponse  Http 请求返回的内容 以及 所完成的请求函数签名
     */
    public void onEnd(HttpGroup.HttpResponse httpResponse) {
        // toList runs where the answer arrives. Everything else runs in a runnable posted to the
        // activity's handler.
        final ArrayList<?> itemList = toList(httpResponse);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Released before any branch, so every return below leaves loading clear.
                loadingUnLock();
                // onDestroy sets isFinishing and nulls the lists and views, so an answer that
                // arrives after that is dropped.
                if (!isFinishing) {
                    // A null list ends paging: the items collected so far become the full list,
                    // and pageNum steps back to the last page that had data. On the first load the
                    // no-data state is shown instead.
                    if (itemList == null) {
                        setLoadedLastPage(true);
                        downloadedAll = true;
                        downloadItemList = allItemList;
                        pageNum--;
                        if (firstLoad) {
                            noDataHint(true);
                            return;
                        }
                    }
                    else {
                        if(firstLoad){
                            noDataHint(false);
                        }
                        // An empty first page disables both paging buttons through noDataHint.
                        if (itemList.size() == 0 && firstLoad){
                            noDataHint(true);
                        }
                        else {
                            noDataHint(false);
                        }
                        // Outside a reload, an empty page means the previous page was the last.
                        // Example: 18 items at 9 per page. The preload of page 3 returns nothing,
                        // so pageNum goes from 3 back to 2 and downloadItemList becomes the 18
                        // collected items.
                        if (itemList.size() == 0 && !reLoaded) {
                            if(Log.D){
                                Log.d(TAG,"loadedLastPage??-->> ");
                            }
                            setLoadedLastPage(true);
                            downloadedAll = true;
                            downloadItemList = allItemList;
                            pageNum--;
                            return;
                        }
                        else {
                            // Cleared by the first answer after a reload, whatever its size.
                            if(reLoaded){
                                reLoaded = false;
                            }
                            // More items than a page means the server sent the whole list at once,
                            // and later pages are sliced from it. Fewer than a page sets
                            // allDownloaded to mark the final page. Exactly a page sets neither
                            // flag.
                            if (itemList.size() > pageSize) {
                                downloadedAll = true;
                            }
                            else if(itemList.size() < pageSize){
                                allDownloaded = true;
                            }
                            if (Log.D) {
                                Log.d(TAG,"itemList.size() -->> "+itemList.size());
                            }
                            // A background preload is stored, not shown. It is appended to
                            // allItemList and kept in nextItemList, and page down stays enabled
                            // because a next page now exists. A whole-list answer never takes this
                            // branch.
                            if (preLoaded && !firstLoad  && !downloadedAll ) { // 预加载
                                nextItemList = (ArrayList<Object>) itemList;
                                allItemList.addAll(nextItemList);
                                if (Log.D) {
                                    Log.d(TAG,"load end nextItemList.size()-->> "+nextItemList.size());
                                    Log.d(TAG,"load end allItemList()-->> "+allItemList.size());
                                }
                                // When the preloaded page is short, downloadItemList points at
                                // allItemList, so allDownloaded slices over every collected item.
                                if (allDownloaded) {
                                    downloadItemList = allItemList;
                                }
                                setLoadedLastPage(false);
                                needPreLoaded = false;
                                preLoaded  = false;
                                isNewData = true;
                            } else { // 在第一次加载时，展示页面
                                if (firstLoad) {
                                    firstLoad = false;
                                }
                                // With the whole list in hand, allDownloaded cuts out the page for
                                // currentPage. The preload flags are cleared because no further
                                // request is needed.
                                if (downloadedAll) { // 显示所有数据的情况
                                    if(Log.D){
                                        Log.d(TAG,"allDownloaded!!!!-->> ");
                                    }
                                    downloadItemList = (ArrayList<Object>) itemList;
                                    if (Log.D) {
                                        Log.d(TAG,"load end downloadItemList.size()-->> "+downloadItemList.size());
                                    }
                                    preLoaded = false;
                                    needPreLoaded = false;
                                    allDownloaded();
                                }
                                else { //普通数据
                                    // A normal page is recorded and shown. getNextPageData starts
                                    // the next preload if needPreLoaded is set and the page is
                                    // full.
                                    needLoaded = false;
                                    isNewData = true;
                                    if (itemList.size() > 0) {
                                        allItemList.addAll(itemList);
                                    }
                                    else {
                                        preLoaded = false;
                                    }
                                    getNextPageData((ArrayList<Object>) itemList);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onError(HttpGroup.HttpError error) {
        // A message of "stop" marks a cancelled request, which onStopHttp has already handled, so
        // no error is shown. Any other failure is undone as a cancel is, so the page can be asked
        // for again.
        if("stop".equals(error.getMessage())){
            if (Log.D) {
                Log.d(TAG, "STOPHTTP  return-->> ");
            }
        }
        else{
            onStopHttp();
            showError();
        }
    }

    @Override
    public void onProgress(int cursize, int totalSize) {
    }

    @Override
    public void onDestroy() {
        // Registered with the activity by the constructors. Any answer that comes in later sees
        // isFinishing and returns without touching the nulled fields.
        isFinishing = true;
        myActivity = null;
        adapter = null;
        gridView = null;
        showItemList = null;
        nextItemList = null;
        allItemList = null;
        httpGroup = null;
        params = null;
    }

    /**
     * put the paging params before loading
     */
    protected void handleParamsBeforeLoading(){
        // Page number and size are written as strings. Once the whole list is downloaded, the keys
        // keep their last values.
        try {
            setPageSize(pageSize);
            if(!downloadedAll) {
                params.put(pageNumParamKey, "" + pageNum);
                params.put(pageSizeParamKey, "" + pageSize);
            }
        } catch (JSONException e) {
            if (Log.V) {
                Log.v("NextPageLoader", "JSONException -->> ", e);
            }
        }            
    }

    /**
     * Sends one request for the page in pageNum. In local mode it does nothing, so callers need no
     * check of their own.
     */
    protected void loading() {
        if(!noNeedToDownLoad){
            handleParamsBeforeLoading();
            HttpGroup.HttpSetting setting = new HttpGroup.HttpSetting();
            setting.setFunctionId(functionId);
            setting.setJsonParams(params);
            setting.setListener(this);
            setting.setNotifyUser(true);
            if(isNeedHttpCache()) {
                if(Log.D){
                    Log.d(TAG,"setLocalFileCache(true);-->> ");
                    Log.d(TAG,"setLocalFileCacheTime(true);-->> "+cacheTime);
                }
                setting.setLocalFileCache(true);
                setting.setLocalFileCacheTime(cacheTime);
            }
            // A background preload after the first load is sent with effect 0, and every other
            // request with effect 1.
            if (preLoaded && !firstLoad) {
                needEffect = false;
            }
            else {
                needEffect = true;
            }
            if (needEffect) {
                setting.setEffect(1);
            } else {
                setting.setEffect(0);
            }
            // Taken before the request is added, so realShowNextPage starts no other page until
            // onEnd or onStopHttp releases it.
            loadingLock();
            httpGroup.add(setting);
            if(Log.D){
                Log.d(TAG,"in loading -->> ");
            }
        }
    }

    public void showNextPage() {
        realShowNextPage();
    }

    /**
     * Set by reLoadData so that the next empty answer is not taken as the end of the data.
     */
    private boolean reLoaded =false;

    /**
     * Set when a page is shown through the network path; getNextPageData uses it up to start one
     * preload.
     */
    private boolean needPreLoaded = false;
    /**
     * True while the shown page lies before oldPage, so forward steps replay from allItemList
     * instead of using the preload.
     */
    private boolean isHistory     = false;
    private Integer oldPage       = -1;

    /**
     * Moves currentPage forward by one in one of three ways: it replays a page from allItemList
     * while in history, shows the preloaded page or requests one, or slices the full list. On the
     * last page, or while a request is running, it does nothing.
     */
    private void realShowNextPage() {
        // In full-list mode the last-page flag is first recomputed from the list size.
        if(this.downloadedAll && !firstLoad) {
            checkLastPage();
        }
        if (isLoadedLastPage()) {
            if (Log.D) {
                Log.d(TAG,"LastPage; -->> ");
            }
        }
        else if (loading) {
                if (Log.D) {
                    Log.d(TAG,"loadingLock; -->> ");
                }
            }
            else {
                setFirstPage(false);
                if (!downloadedAll && !allDownloaded) {
                    if (isHistory) {
                        ArrayList<Object> temp = new ArrayList<Object>();
                        // Replays the page after currentPage. Example: currentPage 2 at 9 per page
                        // takes items 18 to 26, which is page 3.
                        for (int i = pageSize * (currentPage); i < pageSize * (currentPage + 1); i++) {
                            if (i < allItemList.size()) {
                                temp.add(allItemList.get(i));
                            }
                        }
                        needLoaded = false;
                        getNextPageData(temp);
                    } else {
                        needLoaded = true;
                        needPreLoaded = true;
                        // No preload is waiting, as on the first load or after a cancel or a
                        // reload. pageNum is raised only after the first load, because the first
                        // request asks for page 1 as set.
                        if (nextItemList == null) { // next not download
                            if (Log.D) {
                                Log.d(TAG,"show \u9884\u52a0\u8f7d\u6570\u636e\u4e3a\u7a7a -->> ");
                            }
                            if (!firstLoad) {
                                if (Log.D) {
                                    Log.d(TAG,"realShowNextPage pageNum++-->> ");
                                }
                                pageNum++;
                            }
                            if (Log.D) {
                                Log.d(TAG,"realShowNextPage pageNum -->> "+pageNum);
                                Log.d(TAG,"realShowNextPage currentPage -->> "+currentPage);
                            }
                            loading();
                        } else {
                            if (Log.D) {
                                Log.d(TAG,"show do showNextPage -->> ");
                            }
                            // The waiting page is shown at once and needPreLoaded starts the next
                            // preload. Clearing nextItemList makes sure the page is used only
                            // once.
                            getNextPageData(nextItemList);
                            nextItemList = null;
                        }
                    }
                    // Raised even while the page is still being fetched; onStopHttp lowers it
                    // again if that request is cancelled.
                    currentPage++;
                    // Reaching oldPage ends the replay, so further steps use the preload or a new
                    // request.
                    if (currentPage == oldPage) { // next page is history 
                        checkLastPage();
                        isHistory = false;
                    }

                    checkFirstPage();
                    if (Log.D) {
                        Log.d(TAG,"currentPage; -->> "+currentPage);
                    }
                    if (Log.D) {
                        Log.d(TAG,"pageNum; -->> "+pageNum);
                    }
                } else { // all item  have  list
                    needLoaded = false;
                    currentPage++;
                    if (Log.D) {
                        Log.d(TAG,"downloadedAll; -->> "); 
                    }
                    checkFirstPage();
                    if (firstLoad) {
                        if (Log.D) {
                            Log.d(TAG,"downloadedAll  firstLoad; -->> ");
                        }
                        loading();
                    }
                    else {
                        allDownloaded();
                    }
                }
            }
        }

    /**
     * 取出currentPage对应的数据
     */
    public void showCurrentPage() {
        // Redraws currentPage without moving it. In local mode the page is sliced again from
        // downloadItemList; in network mode showItemList is shown as it stands.
        if(MyActivity.getBottomFragment().isHide()){
            MyActivity.getBottomFragment().showPageTurningButton();
        }
        if(noNeedToDownLoad) {
            if(showItemList == null){
                showItemList = new ArrayList<Object>();
            }
            else{
                showItemList.clear();
            }
            if(Log.D){
                Log.d(TAG,"noNeedToDownLoad  showCurrentPage -->> ");
            }
            // If the list has shrunk, steps back until a page has items. Example: 15 items at 9
            // per page with currentPage 3. Items 18 to 26 do not exist, so currentPage becomes 2
            // and items 9 to 14 are shown.
            if (downloadItemList.size() > 0) {
                do {
                    for (int i = getCurrentPageSize() * (currentPage - 1); i < getCurrentPageSize() * currentPage; i++) {
                        if(i < downloadItemList.size()) {
                            showItemList.add(downloadItemList.get(i));
                        }
                    }
                    if (showItemList.size() == 0) {
                        currentPage--;
                    }
                } while (showItemList.size() == 0);
            }
            checkLastPage();
            checkFirstPage();
        }
        // Creates the adapter on the first display; after that it only refreshes, or binds the
        // adapter again when switchChannel is set.
        if (adapter == null) {
            adapter = createAdapter(myActivity, showItemList);
            adapter.setNextPageLoader(this);
            setAdapter();
        }
        else{
            if(isSwitchChannel()){
                if(Log.D){
                    Log.d(TAG,"isSwitchChannel() -->> "+isSwitchChannel()+":"+showItemList.size());
                }
                setAdapter();
                setSwitchChannel(false);
                notifyDataSetChangedAndClearCache();
            }
            else{
                notifyDataSetChangedAndClearCache();
            }
        }
        // Passing the stored flag back through its setter applies it to the page-down button
        // again.
        setLoadedLastPage(isLoadedLastPage());
        checkFirstPage();
        initFocusWhenLoadedComplete();
    }

    /**
     * Posted to the handler so the grid is changed on its thread. The grid is made visible only
     * once the adapter has items.
     */
    private void setAdapter() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setNumColumns();
                if (getGridView() != null) {
                    if(adapter.getCount() > 0 && getGridView().getVisibility() != View.VISIBLE){
                        getGridView().setVisibility(View.VISIBLE);
                    }
                    getGridView().setAdapter(adapter);
                }
            }
        });
    }

    private void toastToShowLastPage() {
        JDToast.toastOnUIThread(MyApplication.getInstance().getMainActivity(), "已至最后一页", Toast.LENGTH_LONG);
    }
    
    /**
     * Set when a preload request is sent and cleared when its answer is stored or the request is
     * cancelled. onStopHttp reads it to know that currentPage was not raised for that request.
     */
    private boolean preLoaded = false;

    public Integer getCurrentPage() {
        return currentPage;
    }

    /**
     * Get the Next Page Data
     * @param itemList the data of next page
     */
    public void getNextPageData(ArrayList<?> itemList) {
        // showItemList is filled in place, not replaced; it is the list that createAdapter
        // received.
        showItemList.clear();
        showItemList.addAll(itemList);
        if(Log.D){
           Log.d(TAG,"getNextPageData showItemList.size() -->> "+showItemList.size());
        }
        // An empty page leaves the grid and the preload state unchanged.
        if (showItemList.size()==0){
            return;
        }
        if(needPreLoaded){
            if(Log.D){
                Log.d(TAG,"getNextPageData -->> ");
            }
            needPreLoaded = false;
            // A short page is the last one, so no preload starts. A full page raises pageNum and
            // requests the next page in the background. Example: page 1 shows 9 of 9 items, so
            // page 2 is requested with preLoaded set.
            if(itemList.size() < pageSize){
                if(Log.D){
                    Log.d(TAG,"loadedLastPage = true; -->> ");
                }
                setLoadedLastPage(true);
            }
            else { //预加载
                if(Log.D){
                    Log.d(TAG,"pageNum++ and loading -->> ");
                }
                pageNum++;
                preLoaded = true;
                loading();
            }
        }
        if (adapter == null) {
            if(Log.D){
                Log.d(TAG,"createAdapter -->> ");
            }
            adapter = createAdapter(myActivity, showItemList);
            adapter.setNextPageLoader(this);
            setAdapter();
        }
        else{
            if(Log.D){
                Log.d(TAG,"notifyDataSetChanged(); -->> ");
            }
            notifyDataSetChangedAndClearCache();
        }
        if(Log.D){
            Log.d(TAG, "initFocus getGridView()getChildCount() -->> " + getGridView().getChildCount());
        }
        initFocusWhenLoadedComplete();
    }

    private void clearImageCache(){
        adapter.clearImageCache();
    }

    /**
     * Shows the page for currentPage, cut from downloadItemList, which holds every item in
     * full-list and local modes.
     */
    public void allDownloaded() {
        if(Log.D){
            Log.d(TAG,"allDownloaded -->> ");
        }
        if (Log.D) {
            Log.d(TAG,"getCurrentPageSize() -->> " + getCurrentPageSize());
        }
        if (Log.D) {
            Log.d(TAG,"downloadItemList.size()() -->> " +downloadItemList.size());
        }
        ArrayList<Object> tempList = new ArrayList<Object>();
        if (Log.D) {
            Log.d(TAG,"downloadItemList  currentPage -->> " + currentPage);
        }


        // Indices run from (currentPage - 1) * size up to currentPage * size and stop at the end
        // of the list. Example: 20 items at 9 per page with currentPage 3 give items 18 and 19.
        for (int i = getCurrentPageSize() * (currentPage - 1); i < getCurrentPageSize() * currentPage && i < downloadItemList.size(); i++) {
            if (Log.D) {
                Log.d(TAG,"downloadItemList  i -->> " + i);
            }
            tempList.add(downloadItemList.get(i));
        }
        if (Log.D) {
            Log.d(TAG,"tempList -->> " + tempList.size());
        }
        if (tempList.size() > 0) {
            getNextPageData(tempList);
            checkLastPage();
        } else {
            // Past the end: the last page is marked and currentPage steps back, so the previous
            // page stays on screen. Example: 18 items at 9 per page with currentPage 3 give no
            // items, and currentPage goes back to 2.
            setLoadedLastPage(true);
            currentPage--;
            checkFirstPage();
        }
    }


    
    /**
     * load history data
     */
    public void showPreviousPage() {
        // Steps back one page using items already held; no request is made. If the shown page has
        // fewer items than a page, the adapter is told to recreate its item views.
        if(showItemList.size() < currentPageSize){
            adapter.setNeedRecreateItemView(true);
        }
        else{
            adapter.setNeedRecreateItemView(false);
        }
        if (Log.D) {
            Log.d(TAG,"showPreviousPage currentPage -->> " + currentPage);
        }
        // On the first page only a toast is shown and nothing changes.
        if (isFirstPage()) {
            JDToast.toast(MyApplication.getInstance().getMainActivity(), "已至第一页", Toast.LENGTH_LONG);
        }
        else {
            needLoaded = false;
            if(!isHistory){
                // oldPage keeps the furthest page reached, so forward paging knows where replay
                // stops. It is set only when entering history, so repeated back steps keep the
                // first value. A preload still in flight keeps its flag, so its answer is kept as
                // the next page and not shown.
                oldPage = currentPage;
                isHistory = true;
                if (!loading) {
                    preLoaded = false;
                }
            }
            ArrayList<Object> tempList = new ArrayList<Object>();
            if(!downloadedAll){
                // Cuts out the page before the shown one. Example: currentPage 3 at 9 per page
                // takes items 9 to 17, which is page 2. Indices below zero are skipped.
                for (int i = pageSize * (currentPage - 2); i < pageSize * (currentPage - 1); i++) {
                    if (i >= 0 && i < allItemList.size()) {
                        tempList.add(allItemList.get(i));
                    }
                }
                getNextPageData(tempList);
                currentPage--;
                if (Log.D) {
                    Log.d(TAG,"showPreviousPage  currentPage; -->> "+currentPage);
                }
                if (Log.D) {
                    Log.d(TAG,"showPreviousPage  pageNum; -->> "+pageNum);
                }
                // A page after this one now exists, so page down is enabled.
                setLoadedLastPage(false);
                checkFirstPage();
            }
            else{
                // In full-list mode, stepping back is a slice of downloadItemList at the new
                // currentPage.
                currentPage--;
                checkLastPage();
                checkFirstPage();
                allDownloaded();
            }
        }
    }

    /**
     * A currentPage of 0 or 1 both count as the first page.
     */
    public void checkFirstPage() {
        if (currentPage > 1) {
            if (Log.D) {
                Log.d(TAG,"not firstPage -->> ");
            }
            setFirstPage(false);
        }
        else{
            if (Log.D) {
                Log.d(TAG,"firstPage -->> ");
            }

            setFirstPage(true);
        }
    }

    /**
     * Only true has an effect: both paging buttons are disabled.
     */
    public void noDataHint(boolean isNoData) {
        if(isNoData){
            setLoadedLastPage(true);
            setFirstPage(true);
        }
    }

    /**
     * Sets the last-page flag by one of two rules, one for page-by-page mode and one for when the
     * whole list is known.
     */
    public void checkLastPage() {
        if(Log.D){
            Log.d(TAG,"checkLastPage() -->> ");
        }
        if (!downloadedAll && !noNeedToDownLoad) { //有下一页的数据 但没有下载的情况
            if(Log.D){
                Log.d(TAG,"showItemList.size() -->> "+showItemList.size());
            }
            // A short shown page marks the end. A full one leaves the flag unchanged.
            if (showItemList.size() < currentPageSize) {
                setLoadedLastPage(true);
            }
        } else { // 下载过全部数据的情况 即没有下一页的情况
            // The page count is the item count divided by the page size, rounded up. Example: 20
            // items at 9 per page give 20 % 9 = 2, so 20 / 9 + 1 = 3 pages; 18 items give exactly
            // 2.
            if(downloadItemList.size()%currentPageSize ==0 ){
                setLoadedLastPage(currentPage == downloadItemList.size()/currentPageSize);
            }
            else {
                setLoadedLastPage(currentPage == downloadItemList.size()/currentPageSize+1);
            }
        }
    }
    
    /**
     * Drops the shown page and everything after it, keeping the earlier pages, then fetches the
     * shown page again. History, preload and end-of-data state are reset before realShowNextPage
     * sends the request.
     */
    private void reLoadData(){ //异步请求数据
        reLoaded = true;
        currentPage --;
        // Reloading the first page sets pageNum to 0, which realShowNextPage raises to 1.
        if(currentPage == 0){
            pageNum = 0;
        }
        else if(downloadedAll){
            pageNum--;
        }
        else{
            // pageNum is set to the page before the shown one, whether or not a preload has moved
            // it past the shown page. Example: page 3 shown with page 4 preloaded gives pageNum 4
            // and currentPage 3. After this, currentPage is 2 and pageNum is 2, and
            // realShowNextPage below raises them to 3 and 3, so page 3 is requested again.
            pageNum = currentPage;
        }
        if (Log.D) {
            Log.d(TAG,"allItemList.size() -->> "+allItemList.size());
        }
        ArrayList<Object> temp = new ArrayList<Object>();
        // Keeps only the pages before the current one. With currentPage 2 and a page size of 9,
        // this keeps items 0 to 17, or those of them that allItemList holds.
        for(int i = 0; i < currentPage * currentPageSize && i < allItemList.size(); i++ ){
            temp.add(allItemList.get(i));
        }
        allItemList.clear();
        allItemList.addAll(temp);
        if (Log.D) {
            Log.d(TAG,"allItemList.size()2 -->> "+allItemList.size());
        }
        if(isHistory){
            isHistory = false;
        }
        if(allDownloaded){
            allDownloaded = false;
        }
        if(downloadedAll){
            downloadedAll = false;
        }
        // Page down is enabled, and the grid stays empty until the new answer arrives.
        setLoadedLastPage(false);
        showItemList.clear();
        notifyDataSetChangedAndClearCache();//刷新数据到界面
        // A preloaded page would belong to the old data, so it is discarded.
        nextItemList = null;//清空预加载数据
        realShowNextPage();//加载下一页数据
    }

    /**
     * Refreshes the data from the current page on by calling reLoadData.
     */
    public void modifyData(ModifyDataRunnable modifyDataRunnable) {
        reLoadData();
    }
    
    /**
     * 更新UI
     */
    public void notifyDataSetChanged(){
        notifyChanged();
    }
    
    /**
     * Posted through the activity, and skipped when no adapter exists yet.
     */
    private void notifyChanged() {
        this.myActivity.post(new Runnable() {

            @Override
            public void run() {
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    /**
     * 清除图片缓存并更新UI
     */
    
    public void notifyDataSetChangedAndClearCache() {
        // The image cache is cleared before the refresh, inside the posted runnable; with no
        // adapter nothing happens.
        this.myActivity.post(new Runnable() {
            @Override
            public void run() {
                if(adapter != null){
                    clearImageCache();
                    if(Log.D){
                        Log.d(TAG,"notifyDataSetChangedAndClearCache -->> ");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
       });
    }

    /**
     * Set only by onDestroy and read in onEnd's posted runnable.
     */
    private  boolean isFinishing;

    public boolean isFirstPage() {
        return firstPage;
    }

    /**
     *  控制下载锁的获取和释放
     */
    private synchronized boolean loadingLock() {
        // Sets loading and returns true only if it was clear; otherwise it returns false and
        // changes nothing.
        if (!loading) {
            loading = true;
            return loading;
        }
        return false;
    }

    private synchronized void loadingUnLock() {
        this.loading = false;
    }

    public void setPageNumParamKey(String pageNumParamKey) {
        this.pageNumParamKey = pageNumParamKey;
    }

    public void setPageSizeParamKey(String pageSizeParamKey) {
        this.pageSizeParamKey = pageSizeParamKey;
    }

    /**
     * Changes only pageSize; currentPageSize keeps its value until setCurrentPageSize runs.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public JSONObject getParams() {
        return params;
    }

    public boolean isOpenPageTurning() {
        return openPageTurning;
    }


    public void setOpenPageTurning() {
        openPageTurning = true;
    }

    public boolean isNeedEffect() {
        return needEffect;
    }

    public void setNeedEffect(boolean needEffect) {
        this.needEffect = needEffect;
    }
    
    protected String noDataHint ;

    private boolean page_Down_Button_State;
    private boolean page_Up_Button_State;

    /**
     * Records whether each paging button is enabled, for resetPageTurningButtonState to restore.
     */
    public void savePageTurningButtonState() {
        page_Up_Button_State = MyActivity.getBottomFragment().getPage_up().isEnabled();
        page_Down_Button_State = MyActivity.getBottomFragment().getPage_down().isEnabled();
    }

    public void resetPageTurningButtonState() {
        MyActivity.getBottomFragment().getPage_up().setEnabled(page_Up_Button_State);
        // A waiting preload means a next page exists, so page down is enabled instead of restored.
        if (nextItemList == null) {
        MyActivity.getBottomFragment().getPage_down().setEnabled(page_Down_Button_State);
        } else {
            MyActivity.getBottomFragment().getPage_down().setEnabled(true);
        }
    }
}
