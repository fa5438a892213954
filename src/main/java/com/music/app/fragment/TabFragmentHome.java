/*
 * Shows the app's home tab: a list whose header is an auto-turning image banner and whose rows are
 * section headers, paired cards, a shortcut row and activity entries, all built from one home
 * response. requestHttpNetwork posts the home request; onHttpSuccess stores the response and
 * caches its raw body, and onHttpFailure falls back to that cache when nothing is loaded yet.
 * setDatas splits the response into per-type lists, refills the banner and hands a mixed row list
 * to HomePageAdapter, then queues an icon request through mHandler. The icon response fills the
 * shortcut row, and returning from ShortCutActivity with RESULT_OK fetches the icons again.
 */
package com.music.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.music.app.activity.Home;
import com.music.app.activity.MingJiaActivity;
import com.music.app.activity.MoreActivity;
import com.music.app.activity.ShortCutActivity;
import com.music.app.adapter.HomePageAdapter;
import com.music.app.utils.Constants;
import com.music.app.utils.SharedUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeFengCaiActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeMingJiaActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKePinDaoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeZhuanTiActivity;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;
import com.wellavex.xueshenggongkaike.network.Protocol.ProtocolType;
import com.wellavex.xueshenggongkaike.network.response.ApiHomeDatasEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiHomeDatasEntity.ActivDataItem;
import com.wellavex.xueshenggongkaike.network.response.ApiHomeDatasEntity.LibDataItem;
import com.wellavex.xueshenggongkaike.network.response.ApiHomeDatasEntity.MediaDataItem;
import com.wellavex.xueshenggongkaike.network.response.ApiHomeDatasEntity.TopDataItem;
import com.wellavex.xueshenggongkaike.network.response.ApiHomeDatasEntity.UnitDataItem;
import com.wellavex.xueshenggongkaike.network.response.ApiIconEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreActEntity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 首页界面
 */
public class TabFragmentHome extends BaseHttpFragment {
    /**
     * Request code for ShortCutActivity, checked in onActivityResult so that only that screen's
     * RESULT_OK triggers an icon reload.
     */
    private static final int ORDER_ICON = 100;

    /**
     * Auto-turn interval passed to the banner on every onResume; because it is public, static and
     * mutable, a change takes effect at the next resume.
     */
    public static int  TURNTIME = 3000;

    /** 首页总布局 */
    private ListView mListView;

    /**
     * Last home response; it stays non-null once loaded, so a view rebuilt later reuses it instead
     * of requesting again, and failures only fall back to the cache while it is null.
     */
    private ApiHomeDatasEntity entity;
    /**
     * Latest icon response; setDatas reads its result for the shortcut row, which is null until an
     * icon request has succeeded.
     */
    private ApiIconEntity iconEntity;

    /**
     * Static, so it is shared by every instance; set true when the shortcut order may have
     * changed, and cleared only by a successful icon response.
     */
    public static boolean needRefreshIcon = true;
    private SwipeRefreshLayout swipeRefreshLayout;

    /** 图片下载 */
    private DisplayImageOptions imageOptions;

    /** 首页广告模块布局 */
    private ConvenientBanner<TopDataItem> convenientBanner;
    /**
     * Backing list for the banner pages, cleared and refilled in place by setDatas before
     * updateTopBanner rebinds it.
     */
    private List<TopDataItem> topBanners = new ArrayList<TopDataItem>();

    private HomePageAdapter mAdapter;
    /**
     * Per-type buckets filled by setDatas; each is cleared before refilling, so a second response
     * replaces rather than appends.
     */
    private List<UnitDataItem> gongkaikeItems = new ArrayList<ApiHomeDatasEntity.UnitDataItem>();
    private List<UnitDataItem> zuopinkeItems = new ArrayList<ApiHomeDatasEntity.UnitDataItem>();
    private List<MediaDataItem> mediaDataItems = new ArrayList<ApiHomeDatasEntity.MediaDataItem>();

    private List<ActivDataItem> activDataItems = new ArrayList<ApiHomeDatasEntity.ActivDataItem>();

    private List<LibDataItem> fengcaiItems = new ArrayList<ApiHomeDatasEntity.LibDataItem>();
    private List<LibDataItem> zhuantiItems = new ArrayList<ApiHomeDatasEntity.LibDataItem>();
    private List<LibDataItem> mingjiaItems = new ArrayList<ApiHomeDatasEntity.LibDataItem>();

    /**
     * Computed once in onCreate as a 16:9 height for a half-screen-wide card.
     */
    int imgHeight;

    /**
     * Static reference to the hosting activity, set in onCreateView and used by some banner click
     * cases to build intents.
     */
    static Context mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the same placeholder drawable for an empty URI, while loading and on failure; uses
        // RGB_565 bitmaps and caches on disk but not in memory.
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.scanner_default)
                .showImageOnLoading(R.drawable.scanner_default)
                .showImageOnFail(R.drawable.scanner_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .build();
        // Example, if dip2px(15) returns 45 on a 1080 px wide screen: (1080 - 45) / 2 = 517 in
        // integer math, then 517 * 9 / 16 = 290.
        imgHeight = (Utils.getScreenWidth(getActivity()) - Utils.dip2px(15)) / 2 * 9 / 16;
        // The adapter is created here rather than in onCreateView, so it survives view recreation;
        // it starts empty and gets its rows from setDatas.
        mAdapter = new HomePageAdapter(getActivity(), null);
        mAdapter.setShortCutMoreClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result comes back to onActivityResult under ORDER_ICON.
                startActivityForResult(new Intent(getActivity(), ShortCutActivity.class), ORDER_ICON);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_home, null);

        mContext = getActivity();
        mListView = (ListView) view.findViewById(R.id.listView);

        // The banner is inflated on its own and given AbsListView.LayoutParams because it becomes
        // a list header, not a child of the fragment layout.
        convenientBanner = (ConvenientBanner<TopDataItem>) inflater.inflate(R.layout.home_item_convenientbanner, null);
        // Banner height is 9/16 of screen width; for 1080 px that is 1080 * 9 / 16 = 607 after
        // integer truncation.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, Utils.getScreenWidth(getActivity()) * 9 / 16);
        convenientBanner.setLayoutParams(lp);
        // The header is added here, before onViewCreated calls setAdapter, which older ListView
        // versions require.
        mListView.addHeaderView(convenientBanner);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        mListView.setAdapter(mAdapter);
        // A kept entity means the fragment is reattaching a new view, so the rows are rebuilt from
        // memory with no network call.
        if (entity == null) {
            requestHttpNetwork();
        } else {
            setDatas();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /** 初始化列表 */
    private void initViews() {
        // Uses getView(), so this must run after onCreateView has returned, which holds when it is
        // called from onViewCreated.
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the full home request; onHttpSuccess or onHttpFailure
                // stops the spinner.
                requestHttpNetwork();
            }
        });

        // Configure the refreshing colors
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
    }

    @Override
    void requestHttpNetwork() {
        Map<String, String> requestParams = new HashMap<String, String>();
        // Sent as a fixed parameter on every home request.
        requestParams.put("osType", "4");
        requestHttpPost(ProtocolType.API_HOME, requestParams, ApiHomeDatasEntity.class);
        // Progress is shown after the request is queued; the response arrives in onHttpSuccess
        // under API_HOME.
        setProgressShown(true);
    }

    void getIcon() {
        Map<String, String> requestParams = new HashMap<String, String>();
        // Icon request with no parameters; handled in onHttpSuccess under API_ICON.
        requestHttpPost(ProtocolType.API_ICON, requestParams, ApiIconEntity.class);
    }

    @Override
    protected void onHttpSuccess(ProtocolType protocolType, Object responseObj, String responseBody) {
        super.onHttpSuccess(protocolType, responseObj);
        if(protocolType.equals(ProtocolType.API_HOME)){
            // Raw body is stored so onHttpFailure can rebuild the screen from it when the network
            // is unavailable.
            SharedUtils.cacheHome(getActivity(), responseBody);

            swipeRefreshLayout.setRefreshing(false);
            entity = (ApiHomeDatasEntity) responseObj;
            setDatas();
        } else if (protocolType.equals(ProtocolType.API_ICON)) {
            iconEntity = (ApiIconEntity) responseObj;
            // Only a response with code 1 clears the refresh flag and updates the shortcut row;
            // any other result leaves needRefreshIcon set, so the next setDatas asks again.
            if (iconEntity != null && iconEntity.code == 1) {
                needRefreshIcon = false;
                mAdapter.setShortCut(iconEntity.result);
            }
        }
    }

    @Override
    protected void onHttpFailure(int statusCode, Throwable throwable) {
        super.onHttpFailure(statusCode, throwable);
        // Stops the pull-to-refresh spinner on failure too, so it never stays spinning.
        swipeRefreshLayout.setRefreshing(false);
        if (entity == null) {
            // Falls back to the cached home body only when nothing is loaded; a failed refresh
            // keeps the current data on screen.
            entity = SharedUtils.getHomeCacheEntity(getActivity());
            if (entity != null) {
                setDatas();
            }
        }
        // Hides the base class's no-network view whenever some data, fresh, kept or cached, is
        // available.
        if (entity != null) {
            noNetView.setVisibility(View.GONE);
        }
    }

    /**
    * 设置数据
    */
    private void setDatas() {
        // Any response code other than 1 leaves the banner, list and adapter unchanged.
        if (entity.code == 1) {
            noNetView.setVisibility(View.GONE);
            //处理顶部广告
            topBanners.clear();
            if (entity.result != null) {
                topBanners.addAll(entity.result.top);
            }
            updateTopBanner();

            // Mixed row list for the adapter: a shortcut map, then for each section a header
            // string followed by its rows, and finally the activity items; it stays empty when
            // result or unit is null.
            List<Object> mList = new ArrayList<Object>();
            if (entity.result != null && entity.result.unit != null) {

                //处理图标
                int index;
                Map<String, Object> mapSort = new HashMap<String, Object>();
                // The shortcut row is always first; its value is null until an icon response has
                // arrived, and setShortCut later fills it in.
                mapSort.put("shortcut", iconEntity == null ? null : iconEntity.result);
                mList.add(mapSort);

                //处理公开课
                gongkaikeItems.clear();
                zuopinkeItems.clear();
                for (index = 0; index < entity.result.unit.size(); index++) {
                    UnitDataItem dataItem = entity.result.unit.get(index);
                    // Unit items of type 1 and 2 go to separate sections; any other type is
                    // dropped from the list.
                    if (dataItem.type == 1) {
                        gongkaikeItems.add(dataItem);                    
                    } else if (dataItem.type == 2) {
                        zuopinkeItems.add(dataItem);
                    }
                }

                fengcaiItems.clear();
                zhuantiItems.clear();
                mingjiaItems.clear();
                for (index = 0; index < entity.result.lib.size(); index++) {
                    LibDataItem dataItem = entity.result.lib.get(index);
                    // Lib types 0, 1 and 2 share one bucket, 3 and 4 each get their own, and any
                    // other type is not shown.
                    if (dataItem.type == 0 || dataItem.type == 1 || dataItem.type == 2) {
                        mingjiaItems.add(dataItem);
                    }else if (dataItem.type == 3) {
                        fengcaiItems.add(dataItem);
                    }else if (dataItem.type == 4) {
                        zhuantiItems.add(dataItem);
                    }
                }
                
                mList.add("公开课");
                int i;
                // Items are grouped two per row; for 5 items the rows hold indices (0,1), (2,3)
                // and (4), so an odd count leaves a single-item last row.
                for (i = 0; i < gongkaikeItems.size(); i += 2) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    List<UnitDataItem> list = new ArrayList<ApiHomeDatasEntity.UnitDataItem>();
                    list.add(gongkaikeItems.get(i));
                    if (i + 1 < gongkaikeItems.size()) {
                        list.add(gongkaikeItems.get(i + 1));
                    }
                    // The string key tags which item type the row's list holds: "3" for unit pairs
                    // here, "5" for media and "4" for lib pairs below.
                    map.put("3", list);
                    mList.add(map);
                }

                mList.add("作品库");
                for (i = 0; i < zuopinkeItems.size(); i += 2) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    List<UnitDataItem> list = new ArrayList<ApiHomeDatasEntity.UnitDataItem>();
                    list.add(zuopinkeItems.get(i));
                    if (i + 1 < zuopinkeItems.size()) {
                        list.add(zuopinkeItems.get(i + 1));
                    }
                    map.put("3", list);
                    mList.add(map);
                }

                mediaDataItems.clear();
                // Media items are copied without filtering by type.
                mediaDataItems.addAll(entity.result.media);

                mList.add("学声频道");
                for (i = 0; i < mediaDataItems.size(); i += 2) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    List<MediaDataItem> list = new ArrayList<ApiHomeDatasEntity.MediaDataItem>();
                    list.add(mediaDataItems.get(i));
                    if (i + 1 < mediaDataItems.size()) {
                        list.add(mediaDataItems.get(i + 1));
                    }
                    map.put("5", list);
                    mList.add(map);
                }

                //名家库
                mList.add("名家库");
                for (i = 0; i < mingjiaItems.size(); i += 2) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    List<LibDataItem> list = new ArrayList<ApiHomeDatasEntity.LibDataItem>();
                    list.add(mingjiaItems.get(i));
                    if (i + 1 < mingjiaItems.size()) {
                        list.add(mingjiaItems.get(i + 1));
                    }
                    map.put("4", list);
                    mList.add(map);
                }

                //风采展示
                mList.add("风采展示");
                for (i = 0; i < fengcaiItems.size(); i += 2) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    List<LibDataItem> list = new ArrayList<ApiHomeDatasEntity.LibDataItem>();
                    list.add(fengcaiItems.get(i));
                    if (i + 1 < fengcaiItems.size()) {
                        list.add(fengcaiItems.get(i + 1));
                    }
                    map.put("4", list);
                    mList.add(map);
                }

                //专题
                mList.add("专题");
                for (i = 0; i < zhuantiItems.size(); i += 2) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    List<LibDataItem> list = new ArrayList<ApiHomeDatasEntity.LibDataItem>();
                    list.add(zhuantiItems.get(i));
                    if (i + 1 < zhuantiItems.size()) {
                        list.add(zhuantiItems.get(i + 1));
                    }
                    map.put("4", list);
                    mList.add(map);
                }

                //活动
                mList.add("活动");
                // Activity items are added one per row, not paired and not wrapped in a map.
                mList.addAll(entity.result.activ);
                // The icon request is posted to the handler, so it runs after this pass has handed
                // the list to the adapter. A successful icon response then fills the shortcut row
                // through setShortCut.
                if (iconEntity == null || needRefreshIcon) {
                    // Sends message 0, which mHandler turns into getIcon.
                    mHandler.sendEmptyMessage(0);
                }
            }
            // The adapter receives a new list object each time, followed by a notify so the
            // ListView redraws.
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 fetches icons and 1 repeats the home request; other values are ignored.
            if (msg.what == 0) {
                getIcon();
            } else if (msg.what == 1) {
                requestHttpNetwork();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Turning runs only while the fragment is resumed; onPause stops it.
        convenientBanner.startTurning(TURNTIME);
    }

    @Override
    public void onPause() {
        super.onPause();
        convenientBanner.stopTurning();
    }

    /**
     * Banner page holder: builds one page view and binds a banner item to it, with a click action
     * chosen by the item's type.
     */
    public class NetworkImageHolderView implements Holder<TopDataItem> {

        private ImageView imageView;
        private TextView titleView;

        @SuppressLint("RtlHardcoded")
        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            RelativeLayout layout = new RelativeLayout(context);
            // Title strip sits over the bottom of the image on a translucent black background.
            titleView = new TextView(context);
            titleView.setTextColor(Color.WHITE);
            titleView.setBackgroundColor(Color.parseColor("#50000000"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setGravity(Gravity.LEFT);
            int padding = Constants.dip2px(context, 5);
            titleView.setPadding(padding, padding, padding, padding);
            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imageView = new ImageView(context);
            imageView.setScaleType(ScaleType.CENTER_CROP);
            // Placeholder until ImageLoader replaces it in UpdateUI.
            imageView.setImageResource(R.drawable.scanner_default);
            layout.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layout.addView(titleView, p);
            return layout;
        }

        @Override
        public void UpdateUI(final Context context, final int position, final TopDataItem course) {
            // Called for each bound page; it reuses the views from createView and replaces the
            // click listener each time.
            titleView.setText(course.title);
            // Uses the fragment's imageOptions, so failed or empty picture URLs show the
            // placeholder drawable.
            ImageLoader.getInstance().displayImage(course.pic, imageView, imageOptions);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each type opens a different screen; types without a case, including 0, do
                    // nothing on tap.
                    switch (course.type) {
                        case 1:
                            // Type 1 goes through play, which chooses the audio or video screen
                            // from cate.
                            play(course.id, course.cate);
                            break;
                        case 2:
                            Intent intent2 = new Intent(mContext, GongKaiKePinDaoActivity.class);
                            intent2.putExtra("unit_id", course.id);
                            UiUtils.startActivity(getActivity(), intent2);
                            break;
                        case 3:
                            Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                            intent1.putExtra("from", "act");
                            intent1.putExtra("url", course.href);
                            // Builds a CateItem from the banner fields and passes it along with
                            // the URL for the web view.
                            ApiMoreActEntity.CateItem entity = new ApiMoreActEntity().new CateItem();
                            entity.href = course.href;
                            entity.title = course.title;
                            entity.pic = course.pic;
                            intent1.putExtra("entity", entity);
                            UiUtils.startActivity(getActivity(), intent1);
                            break;
                        case 4:
                            Intent intent4 = new Intent(mContext, GongKaiKeMingJiaActivity.class);
                            intent4.putExtra("unit_id", course.id);
                            UiUtils.startActivity(getActivity(), intent4);
                            break;
                        case 5:
                            Intent intent5 = new Intent(getActivity(), MoreActivity.class);
                            // Type 5 passes the item's own course_type; types 7, 8 and 9 send
                            // fixed type strings to the same MoreActivity.
                            intent5.putExtra("type",course.course_type+"");
                            intent5.putExtra("c_id", course.c_id+"");
                            startActivity(intent5);
                            break;
                        case 6:
                            Intent intent6 = new Intent(context, MingJiaActivity.class);
                            intent6.putExtra("type", "1");
                            intent6.putExtra("c_id", course.c_id+"");
                            context.startActivity(intent6);
                            break;
                        case 7:
                            Intent intent7 = new Intent(getActivity(), MoreActivity.class);
                            intent7.putExtra("type", "3");
                            intent7.putExtra("c_id", course.c_id+"");
                            startActivity(intent7);
                            break;
                        case 8:
                            Intent intent8 = new Intent(getActivity(), MoreActivity.class);
                            intent8.putExtra("type", "5");
                            intent8.putExtra("c_id", course.c_id+"");
                            startActivity(intent8);
                            break;
                        case 9:
                            Intent intent9 = new Intent(getActivity(), MoreActivity.class);
                            intent9.putExtra("type", "4");
                            intent9.putExtra("c_id", course.c_id+"");
                            startActivity(intent9);
                            break;
                        case 10:
                            Intent intent = new Intent(context, GongKaiKeFengCaiActivity.class);
                            // Type 10 boxes id into an Integer extra and casts the context to
                            // Activity, so it relies on the banner being given an Activity
                            // context.
                            intent.putExtra("unit_id", Integer.valueOf(course.id));
                            UiUtils.startActivity((Activity) context, intent);
                            break;
                        case 11:
                            Intent intent11 = new Intent(getActivity(), GongKaiKeZhuanTiActivity.class);
                            intent11.putExtra("unit_id", course.id);
                            startActivity(intent11);
                            break;
                        case 12:
                            Intent intent12 = new Intent(context, WebViewActivity.class);
                            intent12.putExtra("url", course.href);
                            UiUtils.startActivity((Activity) context, intent12);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void updateTopBanner() {
        // Rebinds the pages to the shared topBanners list, with a new holder per page and a
        // two-drawable indicator for normal and focused pages.
        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, topBanners).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
        convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
    }

    /**
     * Picks the player screen from cate: cate 1 records unit and cate in Home's static fields and
     * opens the audio screen; any other value opens the video screen.
     */
    private void play(int unitId, int cate) {
        Intent intent = new Intent(getActivity(), GongKaiKeVideoActivity.class);
        intent.putExtra("unit_id", unitId);
        if (cate == 1) {
            Home.lastUnitId = unitId;
            Home.lastCate = cate;
            // Replaces the video intent built above, so its extras must be added again.
            intent = new Intent(getActivity(), GongKaiKeAudioActivity.class);
            intent.putExtra("unit_id", unitId);
        }
        UiUtils.startActivity(getActivity(), intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the shortcut screen reloads icons; needRefreshIcon stays
        // true until that request succeeds.
        if(requestCode == ORDER_ICON && resultCode == Activity.RESULT_OK){
            needRefreshIcon = true;
            getIcon();
        }
    }
}
