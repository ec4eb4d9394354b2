/*
 * Holds the login-screen UI configs as a process-wide singleton: a default config, an optional
 * portrait config and an optional landscape config. setConfigs sets all three, while setUiConfig
 * replaces only the default. getCurrentConfig prefers the portrait config. releaseViews tears down
 * each non-null config in a fixed order: default, then landscape, then portrait. It leaves all
 * three fields null, so both getters return null until configs are set again.
 */
package com.chuanglan.shanyan_sdk.tool;

import com.chuanglan.shanyan_sdk.utils.ShanYanLogger;
import com.chuanglan.shanyan_sdk.utils.ViewUtils;
import com.chuanglan.shanyan_sdk.view.CustomViewHolder;

import java.util.ArrayList;

public class UIConfigManager {


    /**
     * Volatile for the same double-checked locking pattern used in getInstance.
     */
    private static volatile UIConfigManager instance = null;

    private ShanYanUIConfig uiConfig;
    private ShanYanUIConfig landConfig = null;
    private ShanYanUIConfig portraitConfig = null;

    public static UIConfigManager getInstance() {
        if (instance == null) {
            synchronized (UIConfigManager.class) {
                if (instance == null) {
                    instance = new UIConfigManager();
                }
            }
        }
        return instance;
    }




    /**
     * Leaves the portrait and landscape configs untouched, so a portrait config set earlier still
     * wins in getCurrentConfig.
     */
    public void setUiConfig(ShanYanUIConfig config) {
        this.uiConfig = config;
    }

    /**
     * The argument order is portrait, landscape, default. Passing null for portrait makes
     * getCurrentConfig fall back to the default config.
     */
    public void setConfigs(ShanYanUIConfig portraitConfig,ShanYanUIConfig landConfig,ShanYanUIConfig config) {
        this.uiConfig = config;
        this.portraitConfig=portraitConfig;
        this.landConfig= landConfig;
    }


    /**
     * For example, after setConfigs(null, land, base), this returns base, while setConfigs(p,
     * land, base) returns p.
     */
    public ShanYanUIConfig getCurrentConfig() {
        if(null!=portraitConfig){
            return portraitConfig;

        }else{
            return uiConfig;
        }

    }

    /**
     * Null unless setConfigs supplied a landscape config, and null again after releaseViews.
     */
    public ShanYanUIConfig getLandConfig() {

        return landConfig;

    }



    /**
     * For each config, the clean-up runs in this order. It detaches click listeners and drops the
     * view and callback references on every custom-view holder and setting, then empties both
     * lists. It then releases the relative custom view, calls removeUiConfigView and finally nulls
     * the field.
     */
    public void releaseViews() {
        if (uiConfig!=null) {
            ArrayList<CustomViewHolder> holders = uiConfig.getCustomViews();
            if (null != holders && holders.size() > 0) {
                // Each listener is detached before the view reference is dropped, because once it
                // is null the view can no longer be reached. The holder fields are nulled whether
                // or not a view was present.
                for(int i=0;i<holders.size();i++){
                    if(null!=holders.get(i).view) {

                        holders.get(i).view.setOnClickListener(null);

                    }

                    holders.get(i).view = null;
                    holders.get(i).customInterface = null;
                    ShanYanLogger.logTask("UIShanYanTask", "remove shanYanUIConfig CustomViews...",i);

                }

                // Clearing runs after the loop so indexes stay valid while iterating.
                holders.clear();
            }

            ArrayList<CLCustomViewSetting> clCustomViewSettings = uiConfig.getCLCustomViews();


            // Same clean-up for the second list kind, which is reached through getters and setters
            // rather than fields.
            if(null!=clCustomViewSettings&&clCustomViewSettings.size()>0){
                for(int i=0;i<clCustomViewSettings.size();i++){

                    if(null!=clCustomViewSettings.get(i).getView()){
                        clCustomViewSettings.get(i).getView().setOnClickListener(null);
                    }

                    clCustomViewSettings.get(i).setView(null);
                    clCustomViewSettings.get(i).setShanYanCustomInterface(null);
                    ShanYanLogger.logTask("UIShanYanTask", "remove shanYanUIConfig CLCustomViews...",i);



                }

                clCustomViewSettings.clear();



            }


            // The relative custom view is handed to ViewUtils instead of being handled inline like
            // the list entries.
            if (null != uiConfig&&null!=uiConfig.getRelativeCustomView()) {

                ViewUtils.releaseView(uiConfig.getRelativeCustomView().view);
            }



            // 清空布局


            uiConfig.removeUiConfigView();

            // Nulled only after removeUiConfigView has run on it, since that call needs the
            // reference.
            uiConfig = null;
        }


        // Same steps for the landscape config, independent of whether a default config existed.
        if(landConfig!=null){
            ArrayList<CustomViewHolder> holders = landConfig.getCustomViews();
            if (null != holders && holders.size() > 0) {
                for(int i=0;i<holders.size();i++){
                    if(null!=holders.get(i).view) {

                        holders.get(i).view.setOnClickListener(null);

                    }

                    holders.get(i).view = null;
                    holders.get(i).customInterface = null;
                    ShanYanLogger.logTask("UIShanYanTask", "remove shanYanLandUIConfig CustomViews...",i);

                }

                holders.clear();
            }

            ArrayList<CLCustomViewSetting> clCustomViewSettings = landConfig.getCLCustomViews();

            if(null!=clCustomViewSettings&&clCustomViewSettings.size()>0){
                for(int i=0;i<clCustomViewSettings.size();i++){

                    if(null!=clCustomViewSettings.get(i).getView()){
                        clCustomViewSettings.get(i).getView().setOnClickListener(null);
                    }

                    clCustomViewSettings.get(i).setView(null);
                    clCustomViewSettings.get(i).setShanYanCustomInterface(null);

                    ShanYanLogger.logTask("UIShanYanTask", "remove shanYanLandUIConfig CLCustomViews...",i);

                }

                clCustomViewSettings.clear();

            }



            if (null != landConfig&&null!=landConfig.getRelativeCustomView()) {

                ViewUtils.releaseView(landConfig.getRelativeCustomView().view);
            }




            landConfig.removeUiConfigView();

            // From here getLandConfig returns null.
            landConfig = null;
        }

        // Same steps for the portrait config, done last.
        if(portraitConfig!=null){
            ArrayList<CustomViewHolder> holders = portraitConfig.getCustomViews();
            if (null != holders && holders.size() > 0) {
                for(int i=0;i<holders.size();i++){
                    if(null!=holders.get(i).view) {

                        holders.get(i).view.setOnClickListener(null);

                    }

                    holders.get(i).view = null;
                    holders.get(i).customInterface = null;
                    ShanYanLogger.logTask("UIShanYanTask", "remove shanYanPortraitUIConfig CustomViews...",i);

                }

                holders.clear();
            }

            ArrayList<CLCustomViewSetting> clCustomViewSettings = portraitConfig.getCLCustomViews();
            if(null!=clCustomViewSettings&&clCustomViewSettings.size()>0){
                for(int i=0;i<clCustomViewSettings.size();i++){

                    if(null!=clCustomViewSettings.get(i).getView()){
                        clCustomViewSettings.get(i).getView().setOnClickListener(null);
                    }

                    clCustomViewSettings.get(i).setView(null);
                    clCustomViewSettings.get(i).setShanYanCustomInterface(null);
                    ShanYanLogger.logTask("UIShanYanTask", "remove shanYanPortraitUIConfig CLCustomViews...",i);

                }
                clCustomViewSettings.clear();



            }




            if (null != portraitConfig&&null!=portraitConfig.getRelativeCustomView()) {
                ViewUtils.releaseView(portraitConfig.getRelativeCustomView().view);
            }



            portraitConfig.removeUiConfigView();

            // With all three fields now null, getCurrentConfig returns null until new configs are
            // set.
            portraitConfig = null;
        }





    }


}
