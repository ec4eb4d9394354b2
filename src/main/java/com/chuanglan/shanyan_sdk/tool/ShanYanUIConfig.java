/*
 * Carries the auth page's privacy-text, clause, layout and custom-view settings, which can only be
 * set through the Builder. The Builder writes straight into one private instance and build()
 * returns that same object, so builder calls made after build() still change the config already
 * handed out. Every view added by addCustomView, addCLCustomView or setRelativeCustomView is also
 * kept in layoutViews, which removeUiConfigView walks to detach those views from their parents.
 * The getters return the live lists, not copies.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.view.View;
import android.view.ViewGroup;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.view.CustomViewHolder;

import java.util.ArrayList;

/**
 * 授权页UI配置，由 Builder 构建
 */
public class ShanYanUIConfig {

    /**
     * Pieces of the privacy line, all set together by setPrivacyText and null until it is called.
     */
    private String privacyTextHead, privacyTextMidOne, privacyTextMidTwo, privacyTextMidThree, privacyTextEnd;
    // 未设置的协议名称为 ""：协议文字的定位会取缺省协议名称的长度
    private String clauseName = "", clauseNameTwo = "", clauseNameThree = "";
    /**
     * Each URL stays null until its matching setAppPrivacy call.
     */
    private String clauseUrl, clauseUrlTwo, clauseUrlThree;
    private String[] privacyTitleArray;
    private boolean privacySmhHidden;
    private boolean operatorPrivacyAtLast;
    private boolean privacyNameUnderline;
    private boolean privacyOffsetGravityLeft;
    private boolean privacyGravityHorizontalCenter;
    /**
     * -1 until setPrivacyWidth is called.
     */
    private int privacyWidth = -1;
    /**
     * On by default; only setPrivacyActivityEnabled turns it off.
     */
    private boolean privacyActivityEnabled = true;
    /**
     * These holders and settings survive removeUiConfigView, which clears only layoutViews and the
     * relative holder.
     */
    private ArrayList<CustomViewHolder> customViews = new ArrayList<>();
    private ArrayList<CLCustomViewSetting> clCustomViews = new ArrayList<>();
    /**
     * At most one; a second setRelativeCustomView replaces the holder, but the earlier view stays
     * in layoutViews.
     */
    private CustomViewHolder relativeCustomView;
    // 授权页布局中的全部自定义控件
    private ArrayList<View> layoutViews = new ArrayList<>();

    private ShanYanUIConfig() {
    }

    public String getPrivacyTextHead() {
        return privacyTextHead;
    }

    public String getPrivacyTextMidOne() {
        return privacyTextMidOne;
    }

    public String getPrivacyTextMidTwo() {
        return privacyTextMidTwo;
    }

    public String getPrivacyTextMidThree() {
        return privacyTextMidThree;
    }

    public String getPrivacyTextEnd() {
        return privacyTextEnd;
    }

    public String getClauseName() {
        return clauseName;
    }

    public String getClauseNameTwo() {
        return clauseNameTwo;
    }

    public String getClauseNameThree() {
        return clauseNameThree;
    }

    public String getClauseUrl() {
        return clauseUrl;
    }

    public String getClauseUrlTwo() {
        return clauseUrlTwo;
    }

    public String getClauseUrlThree() {
        return clauseUrlThree;
    }

    public String[] getPrivacyTitleArray() {
        return privacyTitleArray;
    }

    public boolean isPrivacySmhHidden() {
        return privacySmhHidden;
    }

    public boolean isOperatorPrivacyAtLast() {
        return operatorPrivacyAtLast;
    }

    public boolean isPrivacyNameUnderline() {
        return privacyNameUnderline;
    }

    public boolean isPrivacyOffsetGravityLeft() {
        return privacyOffsetGravityLeft;
    }

    public boolean isPrivacyGravityHorizontalCenter() {
        return privacyGravityHorizontalCenter;
    }

    public int getPrivacyWidth() {
        return privacyWidth;
    }

    public boolean isPrivacyActivityEnabled() {
        return privacyActivityEnabled;
    }

    public ArrayList<CustomViewHolder> getCustomViews() {
        return customViews;
    }

    public ArrayList<CLCustomViewSetting> getCLCustomViews() {
        return clCustomViews;
    }

    public CustomViewHolder getRelativeCustomView() {
        return relativeCustomView;
    }

    /**
     * 释放配置持有的布局
     */
    public void removeUiConfigView() {
        // Null entries and views without a ViewGroup parent are skipped; a view added twice is
        // detached on its first visit and skipped on the second.
        for (View view : layoutViews) {
            if (null != view && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        // Drops the config's references to the detached views and the relative holder; customViews
        // and clCustomViews keep their entries.
        layoutViews.clear();
        relativeCustomView = null;
    }

    public static class Builder {

        /**
         * One instance per Builder; build() hands this object out without copying it.
         */
        private final ShanYanUIConfig config = new ShanYanUIConfig();

        public Builder setPrivacyText(String head, String midOne, String midTwo, String midThree, String end) {
            config.privacyTextHead = head;
            config.privacyTextMidOne = midOne;
            config.privacyTextMidTwo = midTwo;
            config.privacyTextMidThree = midThree;
            config.privacyTextEnd = end;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            // Name and URL are set as a pair, and a second call overwrites both.
            config.clauseName = name;
            config.clauseUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            config.clauseNameTwo = name;
            config.clauseUrlTwo = url;
            return this;
        }

        public Builder setAppPrivacyThree(String name, String url) {
            config.clauseNameThree = name;
            config.clauseUrlThree = url;
            return this;
        }

        public Builder setPrivacyTitleArray(String[] titles) {
            config.privacyTitleArray = titles;
            return this;
        }

        public Builder setPrivacySmhHidden(boolean hidden) {
            config.privacySmhHidden = hidden;
            return this;
        }

        public Builder setOperatorPrivacyAtLast(boolean atLast) {
            config.operatorPrivacyAtLast = atLast;
            return this;
        }

        public Builder setPrivacyNameUnderline(boolean underline) {
            config.privacyNameUnderline = underline;
            return this;
        }

        public Builder setPrivacyOffsetGravityLeft(boolean left) {
            config.privacyOffsetGravityLeft = left;
            return this;
        }

        public Builder setPrivacyGravityHorizontalCenter(boolean center) {
            config.privacyGravityHorizontalCenter = center;
            return this;
        }

        public Builder setPrivacyWidth(int width) {
            config.privacyWidth = width;
            return this;
        }

        public Builder setPrivacyActivityEnabled(boolean enabled) {
            config.privacyActivityEnabled = enabled;
            return this;
        }

        /**
         * The view goes into a new holder and also into layoutViews, so removeUiConfigView can
         * later detach it.
         */
        public Builder addCustomView(View view, ShanYanCustomInterface customInterface) {
            CustomViewHolder holder = new CustomViewHolder();
            holder.view = view;
            holder.customInterface = customInterface;
            config.customViews.add(holder);
            config.layoutViews.add(view);
            return this;
        }

        public Builder addCLCustomView(CLCustomViewSetting setting) {
            config.clCustomViews.add(setting);
            // getView() is read now, so a view set on the setting later is not in layoutViews.
            config.layoutViews.add(setting.getView());
            return this;
        }

        public Builder setRelativeCustomView(View view, ShanYanCustomInterface customInterface) {
            // Each call builds a fresh holder and replaces the previous one.
            config.relativeCustomView = new CustomViewHolder();
            config.relativeCustomView.view = view;
            config.relativeCustomView.customInterface = customInterface;
            config.layoutViews.add(view);
            return this;
        }

        public ShanYanUIConfig build() {
            // Returns the builder's own instance, so calling build() twice yields the same object.
            return config;
        }
    }
}
