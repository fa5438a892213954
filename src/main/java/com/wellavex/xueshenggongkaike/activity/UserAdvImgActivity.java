/*
 * Shows a full-screen splash with an advertising picture, then opens Home. onCreate shows the
 * picture URL that an earlier successful reply saved in preferences. It then schedules
 * MSG_STOP_SPLASH on mHandler and posts the API_USER_ADV request. The timer alone decides when
 * Home opens. A successful reply saves the new picture URL, contact phone and new-message flag,
 * and redraws the picture while the splash is still visible.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.music.app.activity.Home;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.Protocol.ProtocolType;
import com.wellavex.xueshenggongkaike.network.response.ApiUserAdvEntity;
import com.wellavex.xueshenggongkaike.tools.PreferenceSettings;
import com.wellavex.xueshenggongkaike.tools.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class UserAdvImgActivity extends BaseHttpFragmentActivity {
    private Handler mHandler;
    private final static int MSG_STOP_SPLASH = 1;
    /**
     * Splash delay in milliseconds: 3 * 1000 = 3000. It is read once, when onCreate posts the
     * delayed message.
     */
    protected int _splashTime = 3 * 1000; // 闪屏时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title and fullscreen
        // settings come first.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        super.getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_adv);

        updateAdvImgView();
        bindHandler();
        // bindHandler has to run before this line, because mHandler stays null until it does.
        mHandler.sendEmptyMessageDelayed(MSG_STOP_SPLASH, _splashTime);

        // The timer does not wait for this request: Home opens after 3000 ms whether or not a
        // reply has come.
        requestHttpNetwork();
    }

    private void updateAdvImgView() {
        // RGB_565 uses 2 bytes per pixel, the image is reduced by a whole-number sample factor,
        // and there is no memory cache, which keeps this one-off full-screen image light. The disk
        // cache lets a later launch show it without downloading it again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .build();

        ImageView img = (ImageView) findViewById(R.id.user_adv_img);

        String cachedAdvImg = PreferenceSettings.getSettingString(mContext,
                PreferenceSettings.SettingsField.CACHED_ADV_IMG, null);
        // On first launch, or until a reply has stored a URL, nothing is loaded and the layout's
        // own content stays.
        if (!TextUtils.isEmpty(cachedAdvImg)) {
            ImageLoader.getInstance().displayImage(cachedAdvImg, img, options);
        }
    }

    @Override
    protected void requestHttpNetwork() {
        super.requestHttpNetwork();

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("osType", "4");
        requestHttpPost(ProtocolType.API_USER_ADV, requestParams, ApiUserAdvEntity.class);
        setProgressShown(true);
    }

    private void bindHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_STOP_SPLASH) {
                    Intent intent = new Intent(UserAdvImgActivity.this, Home.class);
                    UiUtils.startActivity(UserAdvImgActivity.this, intent);
                    // finish takes the splash off the back stack, so Back from Home does not
                    // return to it.
                    finish();
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // A splash left with Back before its time opens no Home.
        mHandler.removeMessages(MSG_STOP_SPLASH);
        super.onDestroy();
    }

    @Override
    protected void onHttpSuccess(ProtocolType urlType, String responseBody) {

        super.onHttpSuccess(urlType, responseBody);
    }

    @Override
    protected void onHttpSuccess(ProtocolType urlType, Object responseObj) {
        super.onHttpSuccess(urlType, responseObj);
        // This screen's own request is API_USER_ADV, so the parsed object is taken as an
        // ApiUserAdvEntity without looking at urlType.
        ApiUserAdvEntity entity = (ApiUserAdvEntity) responseObj;


        // Code 1 marks success. Any other code, or a null entity, leaves all three stored values
        // as they were.
        if (entity != null && entity.code == 1) {
            PreferenceSettings.setSettingString(mContext, PreferenceSettings.SettingsField.CACHED_ADV_IMG,
                    entity.result.pic);
            PreferenceSettings.setSettingString(mContext, PreferenceSettings.SettingsField.CONTACT_PHONE,
                    entity.result.tel);
            PreferenceSettings.setSettingBoolean(mContext, PreferenceSettings.SettingsField.NEW_MESSAGE,
                    entity.result.msg);
            // Redraws the picture from the URL just saved.
            updateAdvImgView();
        }
    }
}
