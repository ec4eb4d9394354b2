/*
 * Builds the authorization page's privacy agreement sentence, makes the operator agreement and up
 * to three configured clause names clickable, and positions the agreement view. setPrivacyText
 * assembles privacyText from the config's text pieces, attaches one ClickableSpan per present name
 * by searching the text in order, calls updateViewLayout, then sets the styled text on the
 * TextView. Clicking a span goes through notifyPrivacyClick, which passes the click to the
 * listeners held in SdkGlobal and may start the privacy activity. State is kept in static fields,
 * so setPrivacyText must run before any span is clicked, and each call replaces the context,
 * config and tag used by every earlier span.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.common.SdkGlobal;
import com.chuanglan.shanyan_sdk.utils.ActivityUtils;
import com.chuanglan.shanyan_sdk.utils.DisplayUtils;
import com.chuanglan.shanyan_sdk.utils.ShanYanLogger;
import com.chuanglan.shanyan_sdk.utils.StringUtils;

/**
 * 授权页隐私协议文字及点击处理
 */
public class PrivacySpanHelper {
    /**
     * Context saved by setPrivacyText and later used by notifyPrivacyClick to start the privacy
     * activity; because it is static, clicks use the context from the latest call.
     */
    private static Context context;
    /**
     * Config from the latest setPrivacyText call; notifyPrivacyClick reads
     * isPrivacyActivityEnabled from it, and it stays null until setPrivacyText has run once.
     */
    private static ShanYanUIConfig uiConfig;
    /**
     * Clause fragments with their connectors, and the full sentence built from them; the span pass
     * checks each clause fragment for emptiness to decide whether that name gets a span.
     */
    private static String clauseOne, clauseTwo, clauseThree, privacyText;
    /**
     * Tag passed to setPrivacyText and sent with every click callback.
     */
    private static String authTag;
    /**
     * Builder holding privacyText plus its spans; it is recreated on each call and emptied in the
     * finally block.
     */
    private static SpannableStringBuilder spannable;
    /**
     * 此方法添加协议隐私
     *
     * @param config    配置信息
     * @param context   上下文
     * @param textView  协议显示的TextView对象
     * @param nameOne   条款名称
     * @param nameTwo   条款名称
     * @param nameThree 条款名称
     * @param urlOne    条款URL
     * @param urlTwo    条款URL
     * @param urlThree  条款URL
     * @param colorOne  条款名称色值
     * @param colorTwo  协议文字一般色值
     * @param compoundButton 需要调整位置的协议布局
     * @param tvPrivacyTopYScale 距顶部的偏移
     * @param tvPrivacyBeforeYScale 距底部的偏移
     * @param tvPrivacyXScale 水平偏移
     * @param tag 点击回调中附带的标识
     */
    public static void setPrivacyText(ShanYanUIConfig config, Context context, TextView textView, String nameOne, String nameTwo, String nameThree, String urlOne, String urlTwo, String urlThree, int colorOne,
                                      int colorTwo, View compoundButton, int tvPrivacyTopYScale, int tvPrivacyBeforeYScale, int tvPrivacyXScale, String tag) {
        // Static state is set first so the spans created below, which call notifyPrivacyClick, see
        // this call's context, config and tag.
        try {
            PrivacySpanHelper.context = context;
            PrivacySpanHelper.uiConfig = config;
            PrivacySpanHelper.authTag = tag;

            String midOne;
            String midTwo;
            String midThree;
            String textHead;
            String textEnd;
            // Built-in connectors and wording, with the operator name from SimCardTool in the
            // ending, are used only when all five text pieces are empty; setting any one piece
            // makes all five come from the config.
            if (StringUtils.isEmpty(config.getPrivacyTextHead()) && StringUtils.isEmpty(config.getPrivacyTextMidOne()) && StringUtils.isEmpty(config.getPrivacyTextMidTwo()) && StringUtils.isEmpty(config.getPrivacyTextMidThree())
                    && StringUtils.isEmpty(config.getPrivacyTextEnd())) {
                midOne = "和";
                midTwo = "、";
                midThree = "、";
                textHead = "同意";
                textEnd = "并授权" + SimCardTool.getOperatorName(context) + "获取本机号码";
            } else {
                midOne = config.getPrivacyTextMidOne();
                midTwo = config.getPrivacyTextMidTwo();
                midThree = config.getPrivacyTextMidThree();
                textHead = config.getPrivacyTextHead();
                textEnd = config.getPrivacyTextEnd();
            }


            // Four layouts: isPrivacySmhHidden() false wraps every name in 《》 and true leaves
            // names bare, while isOperatorPrivacyAtLast() puts the operator agreement first or
            // last. An empty clause name gives an empty fragment, so that clause and its connector
            // drop out.
            if (!config.isPrivacySmhHidden()) {
                //隐私条款整体配置是否显示运营商协议最后显示
                if (!config.isOperatorPrivacyAtLast()) {
                    // Operator first: each connector goes before its clause. Example with head 同意,
                    // operator name O, clauses A and B, connectors 和 and 、: the result is
                    // 同意《O》和《A》、《B》 followed by the ending.
                    if (StringUtils.isNotEmpty(config.getClauseName())) {
                        clauseOne = midOne + "《" + config.getClauseName() + "》";
                    } else {
                        clauseOne = "";
                    }
                    if (StringUtils.isNotEmpty(config.getClauseNameTwo())) {
                        clauseTwo = midTwo + "《" + config.getClauseNameTwo() + "》";
                    } else {
                        clauseTwo = "";

                    }
                    if (StringUtils.isNotEmpty(config.getClauseNameThree())) {
                        clauseThree = midThree + "《" + config.getClauseNameThree() + "》";

                    } else {
                        clauseThree = "";
                    }
                    // The operator agreement name comes from SdkGlobal, not from the config.
                    privacyText = textHead + "《" + SdkGlobal.operatorPrivacyName + "》" + clauseOne + clauseTwo + clauseThree + textEnd;
                } else {
                    // Operator last: each connector goes after its clause, so the same example
                    // gives 同意《A》和《B》、《O》 plus the ending, and the last clause's connector sits
                    // before the operator name.
                    if (StringUtils.isNotEmpty(config.getClauseName())) {
                        clauseOne = "《" + config.getClauseName() + "》" + midOne;
                    } else {
                        clauseOne = "";
                    }
                    if (StringUtils.isNotEmpty(config.getClauseNameTwo())) {
                        clauseTwo = "《" + config.getClauseNameTwo() + "》" + midTwo;
                    } else {
                        clauseTwo = "";

                    }
                    if (StringUtils.isNotEmpty(config.getClauseNameThree())) {
                        clauseThree = "《" + config.getClauseNameThree() + "》" + midThree;

                    } else {
                        clauseThree = "";
                    }
                    privacyText = textHead + clauseOne + clauseTwo + clauseThree + "《" + SdkGlobal.operatorPrivacyName + "》" + textEnd;

                }
            } else {
                // Same two orders as above without the brackets, which is why the span ranges for
                // this case later use the bare name length.
                if (!config.isOperatorPrivacyAtLast()) {
                    if (StringUtils.isNotEmpty(config.getClauseName())) {
                        clauseOne = midOne + config.getClauseName();
                    } else {
                        clauseOne = "";

                    }
                    if (StringUtils.isNotEmpty(config.getClauseNameTwo())) {
                        clauseTwo = midTwo + config.getClauseNameTwo();
                    } else {
                        clauseTwo = "";

                    }
                    if (StringUtils.isNotEmpty(config.getClauseNameThree())) {
                        clauseThree = midThree + config.getClauseNameThree();

                    } else {
                        clauseThree = "";
                    }
                    privacyText = textHead + SdkGlobal.operatorPrivacyName + clauseOne + clauseTwo + clauseThree + textEnd;
                } else {
                    if (StringUtils.isNotEmpty(config.getClauseName())) {
                        clauseOne = config.getClauseName() + midOne;
                    } else {
                        clauseOne = "";

                    }
                    if (StringUtils.isNotEmpty(config.getClauseNameTwo())) {
                        clauseTwo = config.getClauseNameTwo() + midTwo;
                    } else {
                        clauseTwo = "";

                    }
                    if (StringUtils.isNotEmpty(config.getClauseNameThree())) {
                        clauseThree = config.getClauseNameThree() + midThree;

                    } else {
                        clauseThree = "";

                    }
                    privacyText = textHead + clauseOne + clauseTwo + clauseThree + SdkGlobal.operatorPrivacyName + textEnd;
                }
            }
            // Spans are attached to this builder by character range, so privacyText must not
            // change between here and the setSpan calls.
            spannable = new SpannableStringBuilder();
            spannable.append(privacyText);
            // Span for the operator agreement; it reports index 0 and takes its URL and name from
            // SdkGlobal.
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        notifyPrivacyClick(SdkGlobal.operatorPrivacyUrl, SdkGlobal.operatorPrivacyName, 1,0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShanYanLogger.error("ExceptionShanYanTask","clickableSpan1 Exception_e=",e);
                    }
                }

                // Draws the linked text in colorOne, underlined only when the config asks for it,
                // and removes any shadow; each of the four spans repeats this styling.
                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        if (null != config && config.isPrivacyNameUnderline()) {
                            ds.setUnderlineText(true);
                        } else {
                            ds.setUnderlineText(false);
                        }
                        ds.setColor(colorOne);
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        // The title for clause one is privacyTitleArray[0] when the array has that
                        // entry, otherwise the name shown in the text; the click is reported as
                        // index 1.
                        String name = null;
                        if (null != config.getPrivacyTitleArray() && config.getPrivacyTitleArray().length > 0) {
                            name = config.getPrivacyTitleArray()[0];
                        } else {
                            name = nameOne;
                        }
                        notifyPrivacyClick(urlOne, name, 1,1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShanYanLogger.error("ExceptionShanYanTask","clickableSpan2 Exception_e=",e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        if (null != config && config.isPrivacyNameUnderline()) {
                            ds.setUnderlineText(true);
                        } else {
                            ds.setUnderlineText(false);
                        }
                        ds.setColor(colorOne);
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ClickableSpan clickableSpan3 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        String name = null;
                        // Same pattern for clause two: title array entry 1 if present, else
                        // nameTwo, reported as index 2.
                        if (null != config.getPrivacyTitleArray() && config.getPrivacyTitleArray().length > 1) {
                            name = config.getPrivacyTitleArray()[1];
                        } else {
                            name = nameTwo;
                        }
                        notifyPrivacyClick(urlTwo, name, 1,2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShanYanLogger.error("ExceptionShanYanTask","clickableSpan3 Exception_e=",e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        if (null != config && config.isPrivacyNameUnderline()) {
                            ds.setUnderlineText(true);
                        } else {
                            ds.setUnderlineText(false);
                        }
                        ds.setColor(colorOne);
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ClickableSpan clickableSpan4 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        String name = null;
                        // Clause three uses title array entry 2 if present, else nameThree,
                        // reported as index 3.
                        if (null != config.getPrivacyTitleArray() && config.getPrivacyTitleArray().length > 2) {
                            name = config.getPrivacyTitleArray()[2];
                        } else {
                            name = nameThree;
                        }
                        notifyPrivacyClick(urlThree, name, 1,3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShanYanLogger.error("ExceptionShanYanTask","clickableSpan4 Exception_e=",e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        if (null != config && config.isPrivacyNameUnderline()) {
                            ds.setUnderlineText(true);
                        } else {
                            ds.setUnderlineText(false);
                        }
                        ds.setColor(colorOne);
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Spans are placed by searching privacyText for each name in the order it appears,
            // each search starting past the previous match, so a name that also occurs earlier in
            // the sentence is found at the right place.
            if (!config.isPrivacySmhHidden()) {
                // Operator-last order with a first clause present: the clauses come first, then
                // the operator name. With no first clause, the else branch below handles the text,
                // starting with the operator name.
                if (config.isOperatorPrivacyAtLast() && null != clauseOne && clauseOne.length() != 0) {

                    // Bracketed case: the span starts one character before the name to take in 《
                    // and ends one past it to take in 》. Example: in 同意《X》和… indexOf(X) is 3, so
                    // the span runs from 2 to 5 (exclusive) and covers 《X》.
                    int firstIndex = privacyText.indexOf(nameOne)-1;
                    spannable.setSpan(clickableSpan2, firstIndex, firstIndex + nameOne.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int secondIndex=0;
                    int thirdIndex=0;
                    int fourthIndex=0;
                    if (null != clauseTwo && clauseTwo.length() > 0) {
                         // Clause three is searched only when clause two exists; the operator name
                         // is then searched after whichever clause matched last.
                         secondIndex = privacyText.indexOf(nameTwo, firstIndex + nameOne.length())-1;
                        spannable.setSpan(clickableSpan3, secondIndex, secondIndex + nameTwo.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (null != clauseThree && clauseThree.length() > 0) {
                             thirdIndex = privacyText.indexOf(nameThree, secondIndex + nameTwo.length())-1;
                            spannable.setSpan(clickableSpan4, thirdIndex, thirdIndex + nameThree.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            fourthIndex = privacyText.indexOf(SdkGlobal.operatorPrivacyName, thirdIndex + nameThree.length())-1;
                            spannable.setSpan(clickableSpan1, fourthIndex, fourthIndex + SdkGlobal.operatorPrivacyName.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }else {
                            thirdIndex = privacyText.indexOf(SdkGlobal.operatorPrivacyName, secondIndex + nameTwo.length())-1;
                            spannable.setSpan(clickableSpan1, thirdIndex, thirdIndex + SdkGlobal.operatorPrivacyName.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        // Only clause one is present, so the operator name is searched right after
                        // it.
                        secondIndex = privacyText.indexOf(SdkGlobal.operatorPrivacyName, firstIndex + nameOne.length())-1;
                        spannable.setSpan(clickableSpan1, secondIndex, secondIndex + SdkGlobal.operatorPrivacyName.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {

                    // Operator-first order, or operator-last with no first clause: the operator
                    // name is searched from the start of the text, then each present clause in
                    // turn.
                    int firstIndex = privacyText.indexOf(SdkGlobal.operatorPrivacyName)-1;
                    spannable.setSpan(clickableSpan1, firstIndex, firstIndex + SdkGlobal.operatorPrivacyName.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int secondIndex=0;
                    int thirdIndex=0;
                    int fourthIndex=0;
                    if (null != clauseOne && clauseOne.length() > 0) {
                        secondIndex = privacyText.indexOf(nameOne, firstIndex + SdkGlobal.operatorPrivacyName.length())-1;
                        spannable.setSpan(clickableSpan2, secondIndex, secondIndex + nameOne.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    if (null != clauseTwo && clauseTwo.length() > 0) {
                        // When clause one is empty, secondIndex stays 0, so this search starts at
                        // nameOne's length and not after the operator name.
                        thirdIndex = privacyText.indexOf(nameTwo, secondIndex + nameOne.length())-1;
                        spannable.setSpan(clickableSpan3, thirdIndex, thirdIndex + nameTwo.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }


                    if (null != clauseThree && clauseThree.length() > 0) {
                         // Clause three is searched past the clause-two offset; if clause two is
                         // empty, that offset is 0 plus nameTwo's length.
                         fourthIndex = privacyText.indexOf(nameThree, thirdIndex + nameTwo.length())-1;
                        spannable.setSpan(clickableSpan4, fourthIndex, fourthIndex + nameThree.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }
            } else {


                // Bare-name layout: the search order is the same as above, but each span covers
                // exactly the name, with no adjustment for brackets.
                if (config.isOperatorPrivacyAtLast() && null != clauseOne && clauseOne.length() != 0) {

                    int firstIndex = privacyText.indexOf(nameOne);
                    spannable.setSpan(clickableSpan2, firstIndex, firstIndex + nameOne.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int secondIndex=0;
                    int thirdIndex=0;
                    int fourthIndex=0;
                    if (null != clauseTwo && clauseTwo.length() > 0) {
                         secondIndex = privacyText.indexOf(nameTwo, firstIndex + nameOne.length());
                        spannable.setSpan(clickableSpan3, secondIndex, secondIndex + nameTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (null != clauseThree && clauseThree.length() > 0) {
                             thirdIndex = privacyText.indexOf(nameThree, secondIndex + nameTwo.length());
                            spannable.setSpan(clickableSpan4, thirdIndex, thirdIndex + nameThree.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            fourthIndex = privacyText.indexOf(SdkGlobal.operatorPrivacyName, thirdIndex + nameThree.length());
                            spannable.setSpan(clickableSpan1, fourthIndex, fourthIndex + SdkGlobal.operatorPrivacyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }else {
                            thirdIndex = privacyText.indexOf(SdkGlobal.operatorPrivacyName, secondIndex + nameTwo.length());
                            spannable.setSpan(clickableSpan1, thirdIndex, thirdIndex + SdkGlobal.operatorPrivacyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        secondIndex = privacyText.indexOf(SdkGlobal.operatorPrivacyName, firstIndex + nameOne.length());
                        spannable.setSpan(clickableSpan1, secondIndex, secondIndex + SdkGlobal.operatorPrivacyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                } else {

                    // The operator name is searched first when it is not placed last, or when
                    // there is no first clause.
                    int firstIndex = privacyText.indexOf(SdkGlobal.operatorPrivacyName);
                    spannable.setSpan(clickableSpan1, firstIndex, firstIndex + SdkGlobal.operatorPrivacyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int secondIndex=0;
                    int thirdIndex=0;
                    int fourthIndex=0;

                    if (null != clauseOne && clauseOne.length() > 0) {
                         secondIndex = privacyText.indexOf(nameOne, firstIndex + SdkGlobal.operatorPrivacyName.length());
                        spannable.setSpan(clickableSpan2, secondIndex, secondIndex + nameOne.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    if (null != clauseTwo && clauseTwo.length() > 0) {
                         thirdIndex = privacyText.indexOf(nameTwo, secondIndex + nameOne.length());
                        spannable.setSpan(clickableSpan3, thirdIndex, thirdIndex + nameTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }


                    if (null != clauseThree && clauseThree.length() > 0) {
                         fourthIndex = privacyText.indexOf(nameThree, thirdIndex + nameTwo.length());
                        spannable.setSpan(clickableSpan4, fourthIndex, fourthIndex + nameThree.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // Positioning is applied to compoundButton, not to textView; the int offsets widen to
            // float for updateViewLayout.
            updateViewLayout(context, compoundButton, tvPrivacyTopYScale, tvPrivacyBeforeYScale, tvPrivacyXScale, config);
            // A ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setTextColor(colorTwo);
            // A transparent highlight stops a tapped span from showing a colored press background.
            textView.setHighlightColor(Color.TRANSPARENT);
            if (config.isPrivacyOffsetGravityLeft()) {
                textView.setGravity(Gravity.LEFT);
            } else {
                textView.setGravity(Gravity.CENTER);
            }
            textView.setText(spannable);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The shared builder is emptied after setText, whether or not an exception was thrown.
            spannable.clear();
            spannable.clearSpans();
        }
    }

    /**
     * Passes a click to up to three SdkGlobal listeners, skipping any that are unset, then starts
     * the privacy activity if the config allows it. status is 1 at every call shown; index is 0
     * for the operator agreement and 1 to 3 for the clauses.
     */
    private static void notifyPrivacyClick(String url, String name,int status,int index) {
        if (null != SdkGlobal.privacyStatusListener) {
            // The empty-string prefix makes a null name arrive as the text null, not as a null
            // reference.
            SdkGlobal.privacyStatusListener.getOnClickPrivacyStatus(index, "" + name,authTag);
        }
        if(null!= SdkGlobal.authPageActionListener) {
            // The action listener gets the name and tag joined by |, so name A and tag t give A|t.
            SdkGlobal.authPageActionListener.setAuthPageActionListener(status,index, name + "|"+authTag);
        }
        if (null != SdkGlobal.privacyClickListener) {
            SdkGlobal.privacyClickListener.onClick(url, name);
        }
        // Uses the static context and uiConfig from the latest setPrivacyText call.
        if (uiConfig.isPrivacyActivityEnabled()) {
            // 启动该隐私页
            ActivityUtils.startPrivacyActivity(context, url, name);
        }
    }


    /**
     * 更改协议的位置
     */
    private static void updateViewLayout(Context context, View compoundButton, float tvPrivacyTopYScale,
                                         float tvPrivacyBeforeYScale, float tvPrivacyXScale, ShanYanUIConfig config) {
        // Width and height are set to WRAP_CONTENT on the view's existing params before they are
        // copied, so both copies below inherit them.
        ViewGroup.LayoutParams params = compoundButton.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(params);
        int topYPosition = dipToPx(context, tvPrivacyTopYScale);
        int bottomYPosition = dipToPx(context, tvPrivacyBeforeYScale);
        int xPosition = dipToPx(context, tvPrivacyXScale);
        // -1 marks an offset as unset. A set top offset hangs the view from the top; otherwise it
        // sits at the bottom with the bottom offset as its margin. A set horizontal offset becomes
        // the left margin.
        if (tvPrivacyXScale == -1 && tvPrivacyTopYScale == -1) {
            marginParams.setMargins(0, 0, 0, bottomYPosition);
        } else if (tvPrivacyXScale != -1 && tvPrivacyTopYScale == -1) {
            marginParams.setMargins(xPosition, 0, 0, bottomYPosition);
        } else if (tvPrivacyXScale == -1 && tvPrivacyTopYScale != -1) {
            marginParams.setMargins(0, topYPosition, 0, 0);
        } else if (tvPrivacyXScale != -1 && tvPrivacyTopYScale != -1) {
            marginParams.setMargins(xPosition, topYPosition, 0, 0);
        }
        // Copying into RelativeLayout params keeps the margins set above, so the alignment rules
        // below can be added to them.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(marginParams);
        // These left and right margins replace the left margin set above: 40dp and 60dp when no
        // horizontal offset is given, otherwise the horizontal offset on both sides, converted
        // with DisplayUtils.dp2px.
        if (tvPrivacyXScale == -1 && tvPrivacyTopYScale == -1) {
            relativeParams.leftMargin = DisplayUtils.dp2px(context, 40);
            relativeParams.rightMargin = DisplayUtils.dp2px(context, 60);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (tvPrivacyXScale != -1 && tvPrivacyTopYScale == -1) {
            relativeParams.leftMargin = DisplayUtils.dp2px(context, tvPrivacyXScale);
            relativeParams.rightMargin = DisplayUtils.dp2px(context, tvPrivacyXScale);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // With a horizontal offset, the view is centered only when
            // isPrivacyGravityHorizontalCenter is true; otherwise it is pinned to the parent's
            // left.
            if (null != config && config.isPrivacyGravityHorizontalCenter()) {
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        } else if (tvPrivacyXScale == -1 && tvPrivacyTopYScale != -1) {
            relativeParams.leftMargin = DisplayUtils.dp2px(context, 40);
            relativeParams.rightMargin = DisplayUtils.dp2px(context, 60);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (tvPrivacyXScale != -1 && tvPrivacyTopYScale != -1) {
            relativeParams.leftMargin = DisplayUtils.dp2px(context, tvPrivacyXScale);
            relativeParams.rightMargin = DisplayUtils.dp2px(context, tvPrivacyXScale);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (null != config && config.isPrivacyGravityHorizontalCenter()) {
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }
        // A privacy width other than -1 replaces WRAP_CONTENT with a fixed width given in dp.
        if (null != config && config.getPrivacyWidth() != -1) {
            relativeParams.width = DisplayUtils.dp2px(context, config.getPrivacyWidth());
        }

        // Setting RelativeLayout params assumes compoundButton sits in a RelativeLayout, because
        // the rules above only apply there.
        compoundButton.setLayoutParams(relativeParams);
    }

    /**
     * Converts dp to pixels using the screen density and rounds by adding 0.5 before truncating:
     * 10dp at density 2.75 gives 27.5 + 0.5 = 28px, while -1 at density 2 gives -1.5, which
     * truncates to -1.
     */
    private static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

}
