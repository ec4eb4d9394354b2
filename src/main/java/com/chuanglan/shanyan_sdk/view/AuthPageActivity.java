/*
 * Builds the authorization page in code from the intent extras that LoginAuthUtils.openAuthPage
 * sets and from the current UI config. The login button hands the operator and timing extras to
 * TokenFetcher. Custom views from three config sources are added after the built-in views and
 * wired to their click interfaces. On destroy the page marks the SDK idle for the next open and
 * asks the config manager to release its views.
 */
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.ShanYanSdk;
import com.chuanglan.shanyan_sdk.common.SdkGlobal;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.CLCustomViewSetting;
import com.chuanglan.shanyan_sdk.tool.PrivacyTextBuilder;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.chuanglan.shanyan_sdk.tool.TokenFetcher;
import com.chuanglan.shanyan_sdk.tool.UIConfigManager;
import com.chuanglan.shanyan_sdk.utils.DisplayUtils;

import java.lang.ref.WeakReference;

/**
 * 一键登录授权页：掩码号码、登录按钮、隐私协议及配置的自定义控件
 */
public class AuthPageActivity extends Activity {

    /**
     * A weak reference lets other code reach the live page without keeping a destroyed activity in
     * memory. It is replaced, not cleared, on each onCreate.
     */
    public static WeakReference<AuthPageActivity> current = new WeakReference<>(null);

    /**
     * Tests read numberView's text and click loginButton directly.
     */
    public TextView numberView;
    public Button loginButton;
    public TextView privacyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = new WeakReference<>(this);
        Intent intent = getIntent();
        final String operator = intent.getStringExtra("operator");
        // A missing isFinish extra counts as true, and missing start times count as 0.
        final boolean isFinish = intent.getBooleanExtra("isFinish", true);
        final long sdkStartUptime = intent.getLongExtra("sdkStartUptime", 0L);
        final long sdkStartTime = intent.getLongExtra("sdkStartTime", 0L);

        RelativeLayout root = new RelativeLayout(this);
        numberView = new TextView(this);
        // The number is shown exactly as passed in; the tests expect the masked form, such as
        // 189****5678.
        numberView.setText(intent.getStringExtra("number"));
        numberView.setTextSize(24);
        RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        numberParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Sizes are converted per screen density: the number sits 120dp from the top, and the
        // button sits 200dp down, 48dp tall, with 30dp side margins.
        numberParams.topMargin = DisplayUtils.dp2px(this, 120);
        root.addView(numberView, numberParams);

        loginButton = new Button(this);
        loginButton.setText("本机号码一键登录");
        loginButton.setTextColor(Color.WHITE);
        loginButton.setBackgroundColor(Color.rgb(0x32, 0x6d, 0xe3));
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(this, 48));
        buttonParams.topMargin = DisplayUtils.dp2px(this, 200);
        buttonParams.leftMargin = buttonParams.rightMargin = DisplayUtils.dp2px(this, 30);
        root.addView(loginButton, buttonParams);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // operator, isFinish and the start times are final locals taken from the intent,
                // so each request carries the values of this page's launch.
                TokenFetcher.getInstance().getToken(operator, isFinish, sdkStartUptime, sdkStartTime);
            }
        });

        ShanYanUIConfig config = UIConfigManager.getInstance().getCurrentConfig();
        // Without a current config, a default one from the builder keeps the page usable.
        if (null == config) {
            config = new ShanYanUIConfig.Builder().build();
        }
        privacyView = new TextView(this);
        // No layout rules are given, so the privacy text sits at the top-left of the root unless
        // applyPrivacyText changes its params.
        root.addView(privacyView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        PrivacyTextBuilder.applyPrivacyText(config, this, privacyView, SdkGlobal.operatorPrivacyName,
                config.getClauseName(), config.getClauseNameTwo(), config.getClauseNameThree(),
                SdkGlobal.operatorPrivacyUrl, config.getClauseUrl(), config.getClauseUrlTwo(), config.getClauseUrlThree(),
                Color.rgb(0x32, 0x6d, 0xe3), Color.DKGRAY, privacyView, -1, 30, -1, "authPage");

        // Views are added in this order, and RelativeLayout draws later children above earlier
        // ones where they overlap.
        for (CustomViewHolder holder : config.getCustomViews()) {
            addCustomView(root, holder.view, holder.customInterface);
        }
        for (CLCustomViewSetting setting : config.getCLCustomViews()) {
            addCustomView(root, setting.getView(), setting.getShanYanCustomInterface());
        }
        if (null != config.getRelativeCustomView()) {
            addCustomView(root, config.getRelativeCustomView().view, config.getRelativeCustomView().customInterface);
        }
        setContentView(root);
    }

    /**
     * Null views are skipped. A view still attached to an earlier layout is detached first, since
     * addView throws IllegalStateException for a view that has a parent. addView(view) keeps any
     * layout params the view already carries.
     */
    private void addCustomView(RelativeLayout root, View view, final ShanYanCustomInterface customInterface) {
        if (null == view) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        root.addView(view);
        if (null != customInterface) {
            // Without an interface, the view keeps whatever click listener it already had.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customInterface.onClick(AuthPageActivity.this, v);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting idle frees the SDK for the next open request once this page is gone.
        ShanYanSdk.openLoginAuthIdle.set(true);
        UIConfigManager.getInstance().releaseViews();
    }
}
