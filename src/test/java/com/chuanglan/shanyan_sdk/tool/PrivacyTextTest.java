/*
 * Checks the privacy line built by PrivacyTextBuilder.applyPrivacyText and by
 * PrivacySpanHelper.setPrivacyText. It covers the text formed from the operator agreement and up
 * to three app clauses, one clickable span per name, the listeners and agreement page a tap
 * reaches, and the margins and RelativeLayout rules set on the view. setUp gives each test a ready
 * SIM, a reset SDK and a placeholder operator agreement "P"/"uP" in SdkGlobal. apply renders a
 * config into a fresh TextView and flattens its text and span texts into one string for the
 * asserts; layout flattens that view's layout params.
 */
package com.chuanglan.shanyan_sdk.tool;

import static com.chuanglan.shanyan_sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.common.SdkGlobal;
import com.chuanglan.shanyan_sdk.view.PrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTextTest {
    private static final String END = "并授权中国电信获取本机号码";
    /**
     * Builder with three app clauses. Tests chain setters on it, so each setter changes it for
     * every later assert in the same test; JUnit makes a new instance, and so a new builder, per
     * test.
     */
    private final ShanYanUIConfig.Builder abc = new ShanYanUIConfig.Builder()
            .setAppPrivacyOne("A", "uA").setAppPrivacyTwo("B", "uB").setAppPrivacyThree("C", "uC");
    /**
     * tv and spans are set by apply, then read by layout and by the tests that tap spans.
     */
    private TextView tv;
    private ClickableSpan[] spans;

    @Before
    public void setUp() {
        sim("46011", "18912345678");
        initSdk();
        SdkGlobal.operatorPrivacyName = "P";
        SdkGlobal.operatorPrivacyUrl = "uP";
    }

    /** Puts the line into a TextView in a RelativeLayout as the auth page does; gives "text|span|span…", spans in text order. */
    private String apply(boolean spanHelper, ShanYanUIConfig.Builder b, int top, int bottom, int side) {
        ShanYanUIConfig c = b.build();
        tv = new TextView(app());
        // The view is added with RelativeLayout params so that layout() can cast whatever params
        // it ends up with to RelativeLayout.LayoutParams.
        new RelativeLayout(app()).addView(tv, new RelativeLayout.LayoutParams(1, 1));
        if (spanHelper) {
            // The helper gets no operator name or URL;
            // spanHelperTakesOperatorAgreementFromSdkGlobal shows it reads them from SdkGlobal.
            PrivacySpanHelper.setPrivacyText(c, app(), tv, c.getClauseName(), c.getClauseNameTwo(), c.getClauseNameThree(),
                    c.getClauseUrl(), c.getClauseUrlTwo(), c.getClauseUrlThree(), 1, 2, tv, top, bottom, side, "tag");
        } else {
            PrivacyTextBuilder.applyPrivacyText(c, app(), tv, SdkGlobal.operatorPrivacyName, c.getClauseName(), c.getClauseNameTwo(),
                    c.getClauseNameThree(), SdkGlobal.operatorPrivacyUrl, c.getClauseUrl(), c.getClauseUrlTwo(), c.getClauseUrlThree(),
                    1, 2, tv, top, bottom, side, "tag");
        }
        Spanned t = (Spanned) tv.getText();
        spans = t.getSpans(0, t.length(), ClickableSpan.class);
        // Spans are sorted by their start so that spans[i] is the i-th name in the line. The tap
        // tests rely on that index.
        Arrays.sort(spans, Comparator.comparingInt(t::getSpanStart));
        // Example: text "同意《P》和《A》…" with spans on 《P》 and 《A》 gives "同意《P》和《A》…|《P》|《A》".
        StringBuilder s = new StringBuilder(t);
        for (ClickableSpan span : spans) {
            s.append('|').append(t, t.getSpanStart(span), t.getSpanEnd(span));
        }
        return s.toString();
    }

    /** Margins top bottom left right, width, then the RelativeLayout rules set (9 left, 10 top, 12 bottom, 14 centre). */
    private String layout() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        StringBuilder s = new StringBuilder(p.topMargin + " " + p.bottomMargin + " " + p.leftMargin + " " + p.rightMargin + " " + p.width);
        // getRule gives -1 (RelativeLayout.TRUE) for a set verb, so rules are tested against 0
        // rather than for a positive value.
        for (int verb = 0; verb < p.getRules().length; verb++) {
            s.append(0 != p.getRule(verb) ? " " + verb : "");
        }
        return s.toString();
    }

    @Test
    public void ctccLineTapOpensAgreementPage() {
        String[] ctcc = SimCardTool.getOperatorPrivacy("CTCC");
        SdkGlobal.operatorPrivacyName = ctcc[0];
        SdkGlobal.operatorPrivacyUrl = ctcc[1];
        assertEquals("同意《天翼账号服务与隐私协议》和《A》" + END + "|《天翼账号服务与隐私协议》|《A》",
                apply(false, new ShanYanUIConfig.Builder().setAppPrivacyOne("A", "uA"), -1, 30, -1));
        // A tap on the operator span starts PrivacyActivity. The started intent is built into a
        // real activity so that its web view URL and title can be compared with the pair.
        spans[0].onClick(tv);
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        assertEquals(ctcc[1], shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(ctcc[0], page.getTitle());
    }

    @Test
    public void textFormsSpanEachNameAndSkipEmptyClauses() {
        // By default the operator agreement comes first, joined to the first app clause by 和 and
        // to the rest by 、. Each name is in 《》 and END closes the line.
        assertEquals("同意《P》和《A》、《B》、《C》" + END + "|《P》|《A》|《B》|《C》", apply(false, abc, -1, 30, -1));
        // setOperatorPrivacyAtLast moves P after the app clauses while the joiners keep their
        // positions.
        assertEquals("同意《A》和《B》、《C》、《P》" + END + "|《A》|《B》|《C》|《P》", apply(false, abc.setOperatorPrivacyAtLast(true), -1, 30, -1));
        // setPrivacySmhHidden drops the 《》 from the text and from every span alike.
        assertEquals("同意A和B、C、P" + END + "|A|B|C|P", apply(false, abc.setPrivacySmhHidden(true), -1, 30, -1));
        assertEquals("同意P和A、B、C" + END + "|P|A|B|C", apply(false, abc.setOperatorPrivacyAtLast(false), -1, 30, -1));
        // setPrivacyText gives the opening, the joiners and the ending, which replaces END.
        // Clauses not set are skipped.
        ShanYanUIConfig.Builder custom = new ShanYanUIConfig.Builder().setPrivacyText("读", "与", "及", "及", "后登录");
        // With clauses one and three empty, P and B are joined by the third piece, 及, not the
        // second, 与. The last assert shows 与 before clause A when clause one is present.
        assertEquals("读《P》及《B》后登录|《P》|《B》", apply(false, custom.setAppPrivacyTwo("B", "uB"), -1, 30, -1));
        assertEquals("读《B》及《P》后登录|《B》|《P》", apply(false, custom.setOperatorPrivacyAtLast(true), -1, 30, -1));
        assertEquals("读P与A及C后登录|P|A|C", apply(false, new ShanYanUIConfig.Builder().setPrivacyText("读", "与", "及", "及", "后登录")
                .setAppPrivacyOne("A", "uA").setAppPrivacyThree("C", "uC").setPrivacySmhHidden(true), -1, 30, -1));
    }

    @Test
    public void tapTellsListenersInOrderWithTitleArrayNames() {
        StringBuilder seen = new StringBuilder();
        SdkGlobal.privacyStatusListener = (index, name, tag) -> seen.append(index).append(name).append(tag).append(' ');
        SdkGlobal.authPageActionListener = (type, index, message) -> seen.append(type).append(index).append(message).append(' ');
        SdkGlobal.privacyClickListener = (url, name) -> seen.append(url).append(name).append(", ");
        // setPrivacyActivityEnabled(false) keeps taps from starting the agreement page, as the
        // null at the end checks.
        apply(false, abc.setPrivacyTitleArray(new String[]{"T1", "T2"}).setPrivacyActivityEnabled(false), -1, 30, -1);
        for (ClickableSpan span : spans) {
            span.onClick(tv);
        }
        // Each tap makes three calls in order: the status listener (index, name, tag), the page
        // action listener (1, index, "name|tag"), and the click listener (url, name). Index counts
        // spans from 0. T1 and T2 replace the names of the first two app clauses; C, beyond the
        // array, keeps its own name.
        assertEquals("0Ptag 10P|tag uPP, 1T1tag 11T1|tag uAT1, 2T2tag 12T2|tag uBT2, 3Ctag 13C|tag uCC, ", seen.toString());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void layoutOffsetsAnchorAndMarginsInDp() {
        ShanYanUIConfig.Builder b = new ShanYanUIConfig.Builder();
        apply(false, b, -1, 30, -1);
        // At xhdpi (2 px per dp), bottom 30 gives bottomMargin 60. With no top or side offset the
        // left and right margins are 80 and 120 and the width is WRAP_CONTENT (-2), with rules
        // bottom (12) and centre (14).
        assertEquals("0 60 80 120 -2 12 14", layout());
        apply(false, b, 10, 30, -1);
        // A top offset of 10 (20 px) wins over the bottom one: bottomMargin drops to 0 and the
        // bottom rule becomes top (10).
        assertEquals("20 0 80 120 -2 10 14", layout());
        apply(false, b.setPrivacyWidth(200), -1, 30, 20);
        // setPrivacyWidth(200) gives 400 px. Side 20 gives 40 px on both sides and replaces the
        // centre rule with align left (9).
        assertEquals("0 60 40 40 400 9 12", layout());
        assertEquals(Gravity.CENTER, tv.getGravity());
        // With both flags set, the centre rule (14) comes back despite the side offset, and the
        // text gravity turns from CENTER to LEFT|TOP.
        apply(false, b.setPrivacyGravityHorizontalCenter(true).setPrivacyOffsetGravityLeft(true), 10, 30, 20);
        assertEquals("20 0 40 40 400 10 14", layout());
        assertEquals(Gravity.LEFT | Gravity.TOP, tv.getGravity());
    }

    @Test
    public void spanHelperTakesOperatorAgreementFromSdkGlobal() {
        assertEquals("同意《A》和《B》、《P》" + END + "|《A》|《B》|《P》",
                apply(true, new ShanYanUIConfig.Builder().setAppPrivacyOne("A", "uA").setAppPrivacyTwo("B", "uB")
                        .setOperatorPrivacyAtLast(true), 10, 30, 20));
        // At the default density (1 px per dp) the helper gives top 10, no bottom margin, 20 on
        // each side, WRAP_CONTENT, and rules left (9) and top (10).
        assertEquals("10 0 20 20 -2 9 10", layout());
        // spans[2] is P, last because of setOperatorPrivacyAtLast. Its page shows the URL and
        // title read from SdkGlobal.
        spans[2].onClick(tv);
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        assertEquals("uP", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("P", page.getTitle());
    }
}
