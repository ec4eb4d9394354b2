/*
 * Builds the agreement sentence shown on the authorization page, makes the operator agreement name
 * and up to three extra agreement names tappable, and lays out the view that holds the sentence.
 * applyPrivacyText assembles the sentence from the config's five text pieces (or built-in
 * defaults) and the names, in one of four shapes chosen by whether book-title brackets are shown
 * and whether the operator agreement comes first or last. It then finds each name in the finished
 * string and places a ClickableSpan over it. A tap goes through notifyPrivacyClick, which reports
 * to the listeners held in SdkGlobal and may open the built-in agreement page. Context, config and
 * page tag live in static fields that each applyPrivacyText call overwrites and that are read at
 * tap time, so a tap on text from an earlier call reports the values of the latest call.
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

public class PrivacyTextBuilder {

    /**
     * Full sentence from the latest applyPrivacyText call; every span position is found by
     * searching names inside this string, so it must match exactly what goes into
     * privacySpannable.
     */
    private static String privacyText;
    /**
     * Segment for custom agreement one, including its separator and brackets when shown; an empty
     * string means the clause is absent, and the span-placing code checks this before adding that
     * clause's span.
     */
    private static String clauseOneText;
    /**
     * Segment for custom agreement two, built and checked the same way as clauseOneText.
     */
    private static String clauseTwoText;
    /**
     * Segment for custom agreement three, built and checked the same way as clauseOneText.
     */
    private static String clauseThreeText;
    /**
     * Builder holding privacyText plus the clickable spans; it is recreated on each call and
     * emptied in the finally block.
     */
    private static SpannableStringBuilder privacySpannable;
    /**
     * Config from the latest call; notifyPrivacyClick reads it at tap time to decide whether to
     * open the built-in agreement page.
     */
    private static ShanYanUIConfig uiConfig;
    /**
     * Context from the latest call, used at tap time to start the built-in agreement page.
     */
    private static Context context;
    /**
     * Page tag from the latest call, passed to the SdkGlobal listeners on every tap.
     */
    private static String authPageTag;

    /**
     *
     * @param config UI 配置类
     * @param context 应用上下文
     * @param tv 嵌入的协议 TextView
     * @param privacyName 运营商协议名称
     * @param clauseName 自定义隐私协议一名称（用于定位点击区域）
     * @param clauseNameTwo 自定义隐私协议二名称（用于定位点击区域）
     * @param clauseNameThree 自定义隐私协议三名称（用于定位点击区域）
     * @param privacyUrl 运营商协议url
     * @param clauseUrl 自定义协议一url
     * @param clauseUrlTwo 自定义协议二url
     * @param clauseUrlThree 自定义协议三url
     * @param clauseColor 协议名称（可点击部分）颜色
     * @param privacyColor 协议其余文本颜色
     * @param view 嵌入的 布局View
     * @param spaceTop 嵌入布局距离上侧偏移量
     * @param spaceEnd 嵌入布局距离下侧偏移量
     * @param space 嵌入布局距离两侧偏移量
     * @param authPageTag 授权页标识
     */
    public static void applyPrivacyText(ShanYanUIConfig config, final Context context, TextView tv, final String privacyName, final String clauseName, final String clauseNameTwo, final String clauseNameThree, final String privacyUrl, final String clauseUrl, final String clauseUrlTwo, final String clauseUrlThree, int clauseColor, int privacyColor, View view, int spaceTop, int spaceEnd, final int space, String authPageTag) {
        // Any exception thrown while building is caught and printed. Steps already done, such as
        // layout params, stay applied, and the TextView keeps its previous text if setText was not
        // reached.
        try {
            // These statics must be set before any span can be tapped, because the click handlers
            // reach them only through notifyPrivacyClick.
            PrivacyTextBuilder.context = context;
            uiConfig = config;
            PrivacyTextBuilder.authPageTag = authPageTag;
            String privacyTextHead = "";
            String privacyTextMidOne = "";
            String privacyTextMidTwo = "";
            String privacyTextMidThree = "";
            String privacyTextEnd = "";
            // Defaults are used only when all five pieces are empty. If even one piece is set, all
            // five are taken from config as they are, so the unset ones are not filled with
            // defaults.
            if (StringUtils.isEmpty(config.getPrivacyTextHead()) && StringUtils.isEmpty(config.getPrivacyTextMidOne()) && StringUtils.isEmpty(config.getPrivacyTextMidTwo()) && StringUtils.isEmpty(config.getPrivacyTextMidThree()) && StringUtils.isEmpty(config.getPrivacyTextEnd())) {// 未自定义协议一致性文本
                privacyTextHead = "同意";
                privacyTextMidOne = "和";
                privacyTextMidTwo = "、";
                privacyTextMidThree = "、";
                // The operator's display name from SimCardTool is placed inside the default
                // closing phrase.
                privacyTextEnd = "并授权" + SimCardTool.getOperatorName(context) + "获取本机号码";
            } else {// 自定义协议一致性文本
                privacyTextHead = config.getPrivacyTextHead();
                privacyTextMidOne = config.getPrivacyTextMidOne();
                privacyTextMidTwo = config.getPrivacyTextMidTwo();
                privacyTextMidThree = config.getPrivacyTextMidThree();
                privacyTextEnd = config.getPrivacyTextEnd();
            }
            // Four shapes: brackets shown or hidden, each with the operator agreement first or
            // last. With default text, brackets shown, operator first, privacyName "P" and only
            // clause one "A", the result is "同意《P》和《A》" followed by the closing phrase.
            if (!config.isPrivacySmhHidden()) {
                if (!config.isOperatorPrivacyAtLast()) {
                    // Operator first: each separator goes before its clause, so the clauses follow
                    // the operator name in order one, two, three.
                    if (StringUtils.isNotEmpty(config.getClauseName())) {
                        clauseOneText = privacyTextMidOne + "《" + config.getClauseName() + "》";
                    } else {
                        clauseOneText = "";
                    }

                    if (StringUtils.isNotEmpty(config.getClauseNameTwo())) {
                        clauseTwoText = privacyTextMidTwo + "《" + config.getClauseNameTwo() + "》";
                    } else {
                        clauseTwoText = "";
                    }

                    if (StringUtils.isNotEmpty(config.getClauseNameThree())) {
                        clauseThreeText = privacyTextMidThree + "《" + config.getClauseNameThree() + "》";
                    } else {
                        clauseThreeText = "";
                    }
                    //完整的协议文本
                    privacyText = privacyTextHead + "《" + privacyName + "》" + clauseOneText + clauseTwoText + clauseThreeText + privacyTextEnd;
                } else {
                    if (StringUtils.isNotEmpty(config.getClauseName())) {
                        clauseOneText = "《" + config.getClauseName() + "》" + privacyTextMidOne;
                    } else {
                        clauseOneText = "";
                    }

                    if (StringUtils.isNotEmpty(config.getClauseNameTwo())) {
                        clauseTwoText = "《" + config.getClauseNameTwo() + "》" + privacyTextMidTwo;
                    } else {
                        clauseTwoText = "";
                    }

                    if (StringUtils.isNotEmpty(config.getClauseNameThree())) {
                        clauseThreeText = "《" + config.getClauseNameThree() + "》" + privacyTextMidThree;
                    } else {
                        clauseThreeText = "";
                    }
                    //完整的协议文本
                    privacyText = privacyTextHead + clauseOneText + clauseTwoText + clauseThreeText + "《" + privacyName + "》" + privacyTextEnd;
                }
            } else {
                // Same two orders as above but without 《》, so the later spans cover only the bare
                // names.
                if (!config.isOperatorPrivacyAtLast()) {
                    if (StringUtils.isNotEmpty(config.getClauseName())) {
                        clauseOneText = privacyTextMidOne + config.getClauseName();
                    } else {
                        clauseOneText = "";
                    }

                    if (StringUtils.isNotEmpty(config.getClauseNameTwo())) {
                        clauseTwoText = privacyTextMidTwo + config.getClauseNameTwo();
                    } else {
                        clauseTwoText = "";
                    }

                    if (StringUtils.isNotEmpty(config.getClauseNameThree())) {
                        clauseThreeText = privacyTextMidThree + config.getClauseNameThree();
                    } else {
                        clauseThreeText = "";
                    }
                    //完整的协议文本
                    privacyText = privacyTextHead + privacyName + clauseOneText + clauseTwoText + clauseThreeText + privacyTextEnd;
                } else {
                    if (StringUtils.isNotEmpty(config.getClauseName())) {
                        clauseOneText = config.getClauseName() + privacyTextMidOne;
                    } else {
                        clauseOneText = "";
                    }

                    if (StringUtils.isNotEmpty(config.getClauseNameTwo())) {
                        clauseTwoText = config.getClauseNameTwo() + privacyTextMidTwo;
                    } else {
                        clauseTwoText = "";
                    }

                    if (StringUtils.isNotEmpty(config.getClauseNameThree())) {
                        clauseThreeText = config.getClauseNameThree() + privacyTextMidThree;
                    } else {
                        clauseThreeText = "";
                    }
                    //完整的协议文本
                    privacyText = privacyTextHead + clauseOneText + clauseTwoText + clauseThreeText + privacyName + privacyTextEnd;
                }
            }

            // A fresh builder on each call, so spans from a previous sentence are not carried
            // over.
            privacySpannable = new SpannableStringBuilder(); //new一个新的SpannableStringBuilder对象，用来存储文字
            privacySpannable.append(privacyText);
            //协议文本点击事件
            final ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        notifyPrivacyClick(privacyUrl, privacyName, 1, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShanYanLogger.error("ExceptionShanYanTask", "clickableSpan1 Exception_e=", e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        // Each span draws in clauseColor and is underlined only when config asks.
                        // The shadow is cleared, and the rest of the text keeps the privacyColor
                        // set on the TextView.
                        if (null != config && config.isPrivacyNameUnderline()) {
                            ds.setUnderlineText(true);//下划线
                        } else {
                            ds.setUnderlineText(false);//无下划线
                        }
                        ds.setColor(clauseColor);//设置文本颜色
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Span for custom agreement one, reported as index 1.
            final ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        String name = clauseName;
                        // A privacy title array from config overrides the reported name by
                        // position: entry 0 for clause one, 1 for clause two, 2 for clause three.
                        // With an array of length 1, only clause one is renamed and the other
                        // clauses fall back to the names passed in.
                        if (null != config.getPrivacyTitleArray() && config.getPrivacyTitleArray().length > 0) {
                            name = config.getPrivacyTitleArray()[0];
                        }
                        // Type is 1 for every span here, and index tells which agreement was
                        // tapped.
                        notifyPrivacyClick(clauseUrl, name, 1, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShanYanLogger.error("ExceptionShanYanTask", "clickableSpan2 Exception_e=", e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        if (null != config && config.isPrivacyNameUnderline()) {
                            ds.setUnderlineText(true);//下划线
                        } else {
                            ds.setUnderlineText(false);//无下划线
                        }
                        ds.setColor(clauseColor);//设置文本颜色
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Span for custom agreement two, reported as index 2 and renamed by title array entry
            // 1 when present.
            final ClickableSpan clickableSpan3 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        String name = clauseNameTwo;
                        if (null != config.getPrivacyTitleArray() && config.getPrivacyTitleArray().length > 1) {
                            name = config.getPrivacyTitleArray()[1];
                        }

                        notifyPrivacyClick(clauseUrlTwo, name, 1, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShanYanLogger.error("ExceptionShanYanTask", "clickableSpan3 Exception_e=", e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        if (null != config && config.isPrivacyNameUnderline()) {
                            ds.setUnderlineText(true);//下划线
                        } else {
                            ds.setUnderlineText(false);//无下划线
                        }
                        ds.setColor(clauseColor);//设置文本颜色
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Span for custom agreement three, reported as index 3 and renamed by title array
            // entry 2 when present.
            final ClickableSpan clickableSpan4 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        String name = clauseNameThree;
                        if (null != config.getPrivacyTitleArray() && config.getPrivacyTitleArray().length > 2) {
                            name = config.getPrivacyTitleArray()[2];
                        }
                        notifyPrivacyClick(clauseUrlThree, name, 1, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShanYanLogger.error("ExceptionShanYanTask", "clickableSpan4 Exception_e=", e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        if (null != config && config.isPrivacyNameUnderline()) {
                            ds.setUnderlineText(true);//下划线
                        } else {
                            ds.setUnderlineText(false);//无下划线
                        }
                        ds.setColor(clauseColor);//设置文本颜色
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            //配置点击区域文字
            if (!config.isPrivacySmhHidden()) {// 显示书名号，点击区域包含书名号

                // Brackets shown: start is the name's index minus 1 and end adds 2, so each span
                // also covers 《 and 》. For "同意《A》和《P》…" with clause name "A", indexOf gives 3, so
                // the span runs from 2 to 5 and covers "《A》". The operator-last chain is used only
                // when clause one is present; otherwise the else branch below places the spans.
                if (config.isOperatorPrivacyAtLast() && null != clauseOneText && clauseOneText.length() != 0) {// 运营商协议位于尾部且有自定义协议一
                    int startOne = privacyText.indexOf(clauseName) - 1;
                    privacySpannable.setSpan(clickableSpan2, startOne, startOne + clauseName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (null != clauseTwoText && clauseTwoText.length() > 0) {
                        // Each search starts just past the previous name, so a later name is not
                        // matched at an earlier spot where the same text already appears.
                        int startTwo = privacyText.indexOf(clauseNameTwo, startOne + clauseName.length()) - 1;
                        privacySpannable.setSpan(clickableSpan3, startTwo, startTwo + clauseNameTwo.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (null != clauseThreeText && clauseThreeText.length() > 0) {
                            int startThree = privacyText.indexOf(clauseNameThree, startTwo + clauseNameTwo.length()) - 1;
                            privacySpannable.setSpan(clickableSpan4, startThree, startThree + clauseNameThree.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // With all three clauses present, the operator name is found last,
                            // after clause three.
                            int startFour = privacyText.indexOf(privacyName, startThree + clauseNameThree.length()) - 1;
                            privacySpannable.setSpan(clickableSpan1, startFour, startFour + privacyName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            int startThree = privacyText.indexOf(privacyName, startTwo + clauseNameTwo.length()) - 1;
                            privacySpannable.setSpan(clickableSpan1, startThree, startThree + privacyName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        // Only clause one is present here, so the operator name is searched right
                        // after it.
                        int startTwo = privacyText.indexOf(privacyName, startOne + clauseName.length()) - 1;
                        privacySpannable.setSpan(clickableSpan1, startTwo, startTwo + privacyName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    // The operator span is placed first by searching from the start of the text,
                    // then each present clause is searched after it.
                    int startOne = privacyText.indexOf(privacyName) - 1;
                    privacySpannable.setSpan(clickableSpan1, startOne, startOne + privacyName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // These stay 0 when a clause is missing, so the next search begins near the
                    // start of the text and not after the missing clause.
                    int startTwo = 0;
                    if (null != clauseOneText && clauseOneText.length() > 0) {
                        startTwo = privacyText.indexOf(clauseName, startOne + privacyName.length()) - 1;
                        privacySpannable.setSpan(clickableSpan2, startTwo, startTwo + clauseName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    int startThree = 0;
                    if (null != clauseTwoText && clauseTwoText.length() > 0) {
                        // Clause two is searched from past clause one's position; if clause one
                        // was absent, that offset counts from index 0.
                        startThree = privacyText.indexOf(clauseNameTwo, startTwo + clauseName.length()) - 1;
                        privacySpannable.setSpan(clickableSpan3, startThree, startThree + clauseNameTwo.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (null != clauseThreeText && clauseThreeText.length() > 0) {
                        int startFour = privacyText.indexOf(clauseNameThree, startThree + clauseNameTwo.length()) - 1;
                        privacySpannable.setSpan(clickableSpan4, startFour, startFour + clauseNameThree.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

            } else { // 不显示书名号

                // Brackets hidden: the same search chains as above, but without the -1 and +2, so
                // each span covers exactly the name. If a name is not in the text, indexOf returns
                // -1, setSpan throws, and the outer catch prints it before setText is reached.
                if (config.isOperatorPrivacyAtLast() && null != clauseOneText && clauseOneText.length() != 0) {// 运营商协议位于尾部且有自定义协议一
                    int startOne = privacyText.indexOf(clauseName);
                    privacySpannable.setSpan(clickableSpan2, startOne, startOne + clauseName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (null != clauseTwoText && clauseTwoText.length() > 0) {
                        int startTwo = privacyText.indexOf(clauseNameTwo, startOne + clauseName.length());
                        privacySpannable.setSpan(clickableSpan3, startTwo, startTwo + clauseNameTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (null != clauseThreeText && clauseThreeText.length() > 0) {
                            int startThree = privacyText.indexOf(clauseNameThree, startTwo + clauseNameTwo.length());
                            privacySpannable.setSpan(clickableSpan4, startThree, startThree + clauseNameThree.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            int startFour = privacyText.indexOf(privacyName, startThree + clauseNameThree.length());
                            privacySpannable.setSpan(clickableSpan1, startFour, startFour + privacyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            int startThree = privacyText.indexOf(privacyName, startTwo + clauseNameTwo.length());
                            privacySpannable.setSpan(clickableSpan1, startThree, startThree + privacyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        int startTwo = privacyText.indexOf(privacyName, startOne + clauseName.length());
                        privacySpannable.setSpan(clickableSpan1, startTwo, startTwo + privacyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    // Operator first with brackets hidden: the first occurrence of privacyName is
                    // taken as the operator span.
                    int startOne = privacyText.indexOf(privacyName);
                    privacySpannable.setSpan(clickableSpan1, startOne, startOne + privacyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int startTwo = 0;
                    int startThree = 0;
                    if (null != clauseOneText && clauseOneText.length() > 0) {
                        startTwo = privacyText.indexOf(clauseName, startOne + privacyName.length());
                        privacySpannable.setSpan(clickableSpan2, startTwo, startTwo + clauseName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (null != clauseTwoText && clauseTwoText.length() > 0) {
                        startThree = privacyText.indexOf(clauseNameTwo, startTwo + clauseName.length());
                        privacySpannable.setSpan(clickableSpan3, startThree, startThree + clauseNameTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (null != clauseThreeText && clauseThreeText.length() > 0) {
                        int startFour = privacyText.indexOf(clauseNameThree, startThree + clauseNameTwo.length());
                        privacySpannable.setSpan(clickableSpan4, startFour, startFour + clauseNameThree.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

            }


            // The int offsets are widened to float here; -1 in spaceTop or space acts as an
            // "unset" marker inside applyLayoutParams.
            applyLayoutParams(context, view, spaceTop, spaceEnd, space, config);
            //设置点击事件生效
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            //设置整条text的默认字体颜色
            tv.setTextColor(privacyColor);
            //去除点击后的背景颜色
            tv.setHighlightColor(Color.TRANSPARENT);
            //设置文本对齐方式，默认:居中对齐
            if (config.isPrivacyOffsetGravityLeft()) {// 协议靠左对齐
                tv.setGravity(Gravity.LEFT);
            } else {// 协议居中对齐
                tv.setGravity(Gravity.CENTER);
            }
            //将内容显示到textview上
            tv.setText(privacySpannable);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not an exception was caught, removing both the characters and the
            // spans from the shared builder.
            privacySpannable.clear();
            privacySpannable.clearSpans();
        }

    }

    /**
     * 隐私协议回调通知
     *
     * @param clauseUrl 协议url
     * @param clauseName 协议名称
     * @param type 事件类型
     * @param index 协议序号
     */
    private static void notifyPrivacyClick(String clauseUrl, String clauseName, int type, int index) {
        // Tells up to three optional global listeners in a fixed order, skipping each one that is
        // null, then may open the built-in page. Appending "" turns a null name into the text
        // "null". The action listener gets the name and tag joined by "|", so name "A" with tag
        // "T" becomes "A|T".
        if (null != SdkGlobal.privacyStatusListener) {
            SdkGlobal.privacyStatusListener.getOnClickPrivacyStatus(index, clauseName + "", authPageTag);
        }
        if (null != SdkGlobal.authPageActionListener) {
            SdkGlobal.authPageActionListener.setAuthPageActionListener(type, index, clauseName + "|" + authPageTag);
        }
        if (null != SdkGlobal.privacyClickListener) {
            SdkGlobal.privacyClickListener.onClick(clauseUrl, clauseName);
        }

        //SDK  内置协议页 开启开关
        if (uiConfig.isPrivacyActivityEnabled()) {// 内置协议页开启
            ActivityUtils.startPrivacyActivity(context, clauseUrl, clauseName);
        }
    }

    //给嵌入的协议部分设置布局
    private static void applyLayoutParams(Context context, View view, float mtop, float mbottom, float mside, ShanYanUIConfig config) {
        // -1 in mtop or mside means unset. mbottom is used only when mtop is -1, which anchors the
        // view to the parent's bottom; otherwise mtop anchors it to the top. Width and height are
        // forced to WRAP_CONTENT before the margin params copy them.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.MarginLayoutParams relativeMarginParams = new ViewGroup.MarginLayoutParams(layoutParams);
        int top = dpToPx(context, mtop);
        int bottom = dpToPx(context, mbottom);
        int side = dpToPx(context, mside);
        // Four cases set top and bottom margins. For example, mside -1 with mtop 20 gives a top
        // margin of 20dp and no bottom margin.
        if (mside == -1 && mtop == -1) {
            relativeMarginParams.setMargins(0, 0, 0, bottom);
        } else if (mside != -1 && mtop == -1) {
            relativeMarginParams.setMargins(side, 0, 0, bottom);
        } else if (mside == -1 && mtop != -1) {
            relativeMarginParams.setMargins(0, top, 0, 0);
        } else if (mside != -1 && mtop != -1) {
            relativeMarginParams.setMargins(side, top, 0, 0);
        }
        // The RelativeLayout params copy the size and margins set above, and the branches below
        // then overwrite the left and right margins.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(relativeMarginParams);

        // Without a side offset, fixed margins of 40dp left and 60dp right are used and the view
        // is centered horizontally. With a side offset, both sides get mside, and the view is
        // centered only when config asks; otherwise it is aligned to the parent's left edge.
        if (mside == -1 && mtop == -1) {
            relativeParams.leftMargin = DisplayUtils.dp2px(context, 40.0F);
            relativeParams.rightMargin = DisplayUtils.dp2px(context, 60.0F);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (mside != -1 && mtop == -1) {
            relativeParams.leftMargin = DisplayUtils.dp2px(context, mside);
            relativeParams.rightMargin = DisplayUtils.dp2px(context, mside);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (null != config && config.isPrivacyGravityHorizontalCenter()) {
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        } else if (mside == -1 && mtop != -1) {
            relativeParams.leftMargin = DisplayUtils.dp2px(context, 40.0F);
            relativeParams.rightMargin = DisplayUtils.dp2px(context, 60.0F);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (mside != -1 && mtop != -1) {
            relativeParams.leftMargin = DisplayUtils.dp2px(context, mside);
            relativeParams.rightMargin = DisplayUtils.dp2px(context, mside);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (null != config && config.isPrivacyGravityHorizontalCenter()) {
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }
        // A privacy width other than -1 replaces WRAP_CONTENT with a fixed width in dp.
        if (null != config && config.getPrivacyWidth() != -1) {
            relativeParams.width = DisplayUtils.dp2px(context, config.getPrivacyWidth());
        }
        view.setLayoutParams(relativeParams);
    }

    /**
     * 根据手机的分辨率从dp转成px
     */
    private static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 gives 28. The cast truncates toward zero, so -1 at
        // density 3.0 gives -2.5 and becomes -2.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
