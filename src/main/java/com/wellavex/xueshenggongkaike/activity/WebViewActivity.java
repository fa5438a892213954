/*
 * Shows a page in a WebView, either loaded from the KEY_URL extra or rendered from the HTML string
 * in KEY_WEB_DATA. The page sits under a bar with back and top-right buttons. The "from" extra
 * decides what the top-right button does. For act, yueke and yueke2 it opens a share popup, using
 * the title, subtitle, picture and link from the Serializable "entity" extra. For mine it becomes
 * a search button and can show a contact phone that is dialled after confirmation.
 * onShareItemClick sends the saved share fields to the platform picked in the popup.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import com.music.app.activity.GlobleSearchActivity;
import com.music.app.utils.ShareUtils;
import com.music.app.weiget.PhoneDialog;
import com.music.app.weiget.SharePopup;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreActEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiYueKeDatasEntity;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.PreferenceSettings;

public class WebViewActivity extends BaseHttpFragmentActivity implements SharePopup.OnShareItemClickListener {
    public static final String KEY_TITLE = "title";
    /**
     * Holds the same string as the literal that onCreate reads, so callers may use either.
     */
    public static final String KEY_FROM = "from";
    public static final String KEY_URL = "url";
    public static final String KEY_WEB_DATA = "web_data";

    WebView mWebView;
    String from ;
    /**
     * These four fields are filled only for act, yueke and yueke2, the same cases that attach
     * clickShare; otherwise they stay null.
     */
    String shareTitle;
    String shareSubTitle;
    String sharePic;
    String shareUrl;

    TextView titleTv;

    ImageView shareBtn;
    /**
     * Set when the share popup opens, not in onCreate; onShareItemClick relies on the popup having
     * been opened through clickShare first.
     */
    ShareUtils share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webview);
        mWebView = (WebView) findViewById(R.id.webview);
        shareBtn = (ImageView)findViewById(R.id.web_share);
        titleTv=(TextView)findViewById(R.id.titleTv);

        String urlString = getIntent().getStringExtra(KEY_URL);
        if (!TextUtils.isEmpty(urlString)) {
            D.loge(urlString);
            loadWebView(urlString);
        }
        String webData = getIntent().getStringExtra(KEY_WEB_DATA);
        // If both extras are given, this second load runs last and replaces the URL page in the
        // same WebView.
        if (!TextUtils.isEmpty(webData)) {
            loadWebViewFromData(webData);
        }
        bindClickEvent();

        from = getIntent().getStringExtra("from");
        if(from!=null) {
            if(from.equals("act")){
                shareBtn.setVisibility(View.VISIBLE);
                shareBtn.setOnClickListener(clickShare);
                // The class of the entity extra has to match the from value, since each branch
                // casts it to a different type.
                ApiMoreActEntity.CateItem entity = (ApiMoreActEntity.CateItem)getIntent().getSerializableExtra("entity");
                shareTitle = entity.title;
                shareSubTitle = entity.sub_title;
                shareSubTitle="";//分享时副标题为空
                sharePic = entity.pic;
                shareUrl = entity.href;
            }else if(from.equals("yueke")){
                shareBtn.setVisibility(View.VISIBLE);
                shareBtn.setOnClickListener(clickShare);
                ApiYueKeDatasEntity.TopBannerItem yuekeEntity = (ApiYueKeDatasEntity.TopBannerItem)getIntent().getSerializableExtra("entity");
                // act items supply their own title, while both yueke branches use a fixed app
                // title and put the item title in the subtitle.
                shareTitle = "【学声公开课】";
                shareSubTitle = yuekeEntity.title;
                sharePic = yuekeEntity.pic;
                shareUrl = yuekeEntity.href;
            }
            else if(from.equals("yueke2")){
                shareBtn.setVisibility(View.VISIBLE);
                shareBtn.setOnClickListener(clickShare);
                ApiYueKeDatasEntity.YueKeRecItem yuekeEntity = (ApiYueKeDatasEntity.YueKeRecItem)getIntent().getSerializableExtra("entity");
                shareTitle = "【学声公开课】";
                shareSubTitle = yuekeEntity.title;
                sharePic = yuekeEntity.pic;
                shareUrl = yuekeEntity.href;
            }
            else if(!from.equals("dynamic")){
                if(from.equals("copyright")){
                    shareBtn.setVisibility(View.GONE);
                }else if(from.equals("whole")){
                    shareBtn.setVisibility(View.GONE);
                }else if(from.equals("mine")){
                    // In mine the same button is reused as a shortcut to global search, with the
                    // caller's title shown in the bar.
                    shareBtn.setImageResource(R.drawable.home_search);
                    titleTv.setText(getIntent().getStringExtra(KEY_TITLE));

                    shareBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(WebViewActivity.this, GlobleSearchActivity.class));
                        }
                    });
                    // show_tel defaults to false, so the contact row appears only when the caller
                    // asks for it.
                    boolean isAccount = getIntent().getBooleanExtra("show_tel",false);
                    if(isAccount){
                        TextView contact = (TextView)findViewById(R.id.mine_phone);
                        contact.setVisibility(View.VISIBLE);
                        // This value comes from api/show1 (Splash). Until a successful response has
                        // stored it, the built-in number is shown and called.
                        final String num = PreferenceSettings.getSettingString(mContext,PreferenceSettings.SettingsField.CONTACT_PHONE,"+86(010)-55501234");
                        // An empty stored number leaves the label's layout text in place, although
                        // a click still opens the dialog.
                        if(!"".equals(num)){
                            contact.setText("咨询电话："+num);
                        }
                        contact.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The call starts only after the user confirms in PhoneDialog.
                                // ACTION_CALL dials without showing the dialer, which needs the
                                // call-phone permission.
                                PhoneDialog phoneDialog = new PhoneDialog(getActivity(), num);
                                phoneDialog.show();
                                phoneDialog.setOnConfirmClickListener(new PhoneDialog.OnConfirmClickListener() {
                                    @Override
                                    public void onConfirmClicked() {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+num));
                                        startActivity(callIntent);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
        else{
            // Without a from extra the button is hidden, and no share data is set.
            shareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Each tap builds a new popup, with the activity as its item listener, and fetches the
     * ShareUtils instance used by onShareItemClick.
     */
    private View.OnClickListener clickShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharePopup sp=new SharePopup(WebViewActivity.this);
            sp.setOnShareItemClickListener(WebViewActivity.this);
            share=ShareUtils.getInstance(WebViewActivity.this);
            sp.show();
        }
    };


    private void bindClickEvent() {
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Same setup as loadWebView, but the content is an HTML string decoded as UTF-8. With a null
     * base URL, relative links in the HTML have no page to resolve against.
     */
    private void loadWebViewFromData(String data) {
        if (mWebView != null) {
            // Clearing the cache and using LOAD_NO_CACHE make each open fetch fresh content rather
            // than a stored copy.
            mWebView.clearCache(true);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.getSettings().setJavaScriptEnabled(true); //设置WebView能与Javascript交互
            // Setting a client keeps link clicks inside this WebView. Both callbacks hide the
            // progress indicator, so it clears whether the page loads or fails.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    setProgressShown(false);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    setProgressShown(false);
                }
            });
            mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            // The indicator is shown once loading has started; the client callbacks above turn it
            // off.
            setProgressShown(true);
        }
    }

    private void loadWebView(String url) {
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.getSettings().setJavaScriptEnabled(true); //设置WebView能与Javascript交互
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    setProgressShown(false);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    setProgressShown(false);
                }
            });
            mWebView.loadUrl(url);
            setProgressShown(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the activity has been torn down.
        mWebView.destroy();
    }

    @Override
    public void onShareItemClick(int position) {
        // Positions follow the popup's item order. Sina gets the window's root view and no
        // picture, unlike the others. Positions outside 0 to 6 do nothing.
        switch (position) {
            case 0:
                View view = getWindow().getDecorView();
                share.shareSina(view, shareTitle, shareSubTitle, shareUrl);
                break;
            case 1:
                share.shareQQ(QZone.NAME, shareTitle, shareSubTitle, sharePic, shareUrl);
                break;
            case 2:
                share.shareQQ(QQ.NAME, shareTitle, shareSubTitle, sharePic, shareUrl);
                break;
            case 3:
                share.shareWeChat(Wechat.NAME, shareTitle, shareSubTitle, sharePic, shareUrl);
                break;
            case 4:
                share.shareWechatMoments(shareTitle, shareSubTitle, sharePic, shareUrl);
                break;
            case 5:
                share.shareWeChat(WechatFavorite.NAME, shareTitle, shareSubTitle, sharePic, shareUrl);
                break;
            case 6:
                // The last item opens the share link in whichever app handles it, such as a
                // browser.
                Uri uri = Uri.parse(shareUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }
    }
}
