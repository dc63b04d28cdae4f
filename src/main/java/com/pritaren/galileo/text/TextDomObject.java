/*
 * A Weex DOM node for text that measures and lays out its string as an Android StaticLayout for
 * the flex layout engine, and hands the finished layout to the view through getExtra. Styles and
 * attributes are read into fields and then turned into spans over the text by toSpanned. The
 * static measureFunction builds a pending layout during measurement; layoutAfter rebuilds it when
 * the content width changed, and commitLayout publishes it to appliedLayout. Text beyond the lines
 * style is cut and its last line ellipsized, and a maxDisplayHeight attribute caps the measured
 * height unless showAll is set. URLs found in the text get clickable spans. Style and attribute
 * updates commit any pending layout first, so a layout computed before the change is published
 * rather than dropped.
 */
package com.pritaren.galileo.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.pritaren.galileo.views.TextView;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.dom.WXAttr;
import com.taobao.weex.dom.WXCustomStyleSpan;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.dom.WXLineHeightSpan;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.dom.flex.CSSConstants;
import com.taobao.weex.dom.flex.CSSNode;
import com.taobao.weex.dom.flex.FloatUtil;
import com.taobao.weex.dom.flex.MeasureOutput;
import com.taobao.weex.ui.component.WXTextDecoration;
import com.taobao.weex.utils.WXDomUtils;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXResourceUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextDomObject extends WXDomObject {
    //记录是否有自定义color颜色
    private boolean hasColor = false;
    //记录是否进行过measure
    private boolean measured = false;

    /**
     * A value of -1 means the style is unset. createSpans adds the matching span only for a set
     * value, and a maxLines of -1 means no line limit.
     */
    private int fontStyle = -1;
    private int fontWeight = -1;
    /**
     * Used only while hasColor is true.
     */
    private int color;
    private int maxLines = -1;
    private int fontSize = -1;
    private int lineHeight = -1;
    /**
     * 0 means no linkColor style; createLayout then falls back to the text color or black.
     */
    private int linkColor;

    /**
     * Width of the last built layout. It stays NaN until the first layout is built, and
     * createLayout and layoutAfter compare against it.
     */
    private float layoutWidth = Float.NaN;
    /**
     * In pixels, converted from the attribute by the viewport width. 0 or less means no cap.
     */
    public float maxDisplayHeight;//最大显示高度
    /**
     * The full measured height, before any maxDisplayHeight cap.
     */
    public float lastHeight;//上一份的高度

    public boolean showAll;//是否显示全部
    public boolean stale;

    private String fontFamily = null;
    private Spanned spannedText;
    private String text = null;

    private WXTextDecoration textDecoration = WXTextDecoration.NONE;
    /**
     * Shared by measurement and layout building. commitLayout replaces it with a copy, so later
     * linkColor changes do not reach the layout already published.
     */
    private TextPaint paint = new TextPaint();
    private Layout.Alignment alignment;
    private TextUtils.TruncateAt ellipsize;
    /**
     * The layout the view draws. A clone shares this same reference object, so a commit on either
     * node is seen by both.
     */
    private AtomicReference<Layout> appliedLayout = new AtomicReference<>();
    /**
     * Built by measure or relayout but not yet visible; null after commitLayout.
     */
    private Layout pendingLayout;
    /**
     * [start, end) character offsets into text, one pair per URL found by findLinks.
     */
    private List<int[]> linkRanges = new ArrayList<>();
    /**
     * A shared, bitmap-less canvas used only to test-draw layouts in canDraw.
     */
    private static final Canvas measureCanvas = new Canvas();

    public TextDomObject() {
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Every instance uses the one static measureFunction, which casts the node back to
        // TextDomObject.
        setMeasureFunction(measureFunction);
    }

    @Override
    public Object getExtra() {
        //返回text布局
        return getLayout();
    }

    @Override
    public void layoutBefore() {
        // measured is reset so that layoutAfter can tell whether measure ran during this pass. The
        // node is then marked dirty so the flex engine measures it again with the rebuilt spans.
        measured = false;
        readAttributes();
        spannedText = toSpanned(text);
        super.dirty();
        super.layoutBefore();

    }

    @Override
    public void layoutAfter() {
        if (measured) {
            // Measure already built a layout; it is rebuilt only when the final content width
            // differs from the width it was built with.
            if (pendingLayout != null && !FloatUtil.floatsEqual(WXDomUtils.getContentWidth(this), layoutWidth)) {
                relayout();
            }
        } else {
            // Measure did not run in this pass, so the layout is built here at the content width.
            readAttributes();
            relayout();
        }
        measured = false;
        // From API 19 on, a new layout is drawn once onto measureCanvas. Failures are only logged,
        // and the layout is committed either way.
        if (pendingLayout != null && !pendingLayout.equals(appliedLayout.get())){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                // test-draw the new layout
                canDraw(pendingLayout);
            }
        }
        commitLayout();
        super.layoutAfter();
    }

    public Layout getLayout() {
        return appliedLayout.get();
    }

    /**
     * Only the first key present among value, maxDisplayHeight and showAll is read, in that order.
     * For example, an update carrying both value and showAll sets only text in this method.
     */
    @Override
    public void updateAttr(Map<String, Object> attrs) {
        commitLayout();
        super.updateAttr(attrs);
        if (attrs.containsKey("value")) {
            text = WXAttr.getValue(attrs);
            findLinks();
        } else if (attrs.containsKey("maxDisplayHeight")) {
            this.maxDisplayHeight = WXViewUtils.getRealPxByWidth(WXUtils.getFloat(attrs.get("maxDisplayHeight")), getViewPortWidth());
        } else if (attrs.containsKey("showAll")) {
            this.showAll = WXUtils.getBoolean(attrs.get("showAll"), false);
        }
    }

    @Override
    public void updateStyle(Map<String, Object> styles) {
        commitLayout();
        super.updateStyle(styles);
        applyStyles(styles);
    }

    @Override
    protected void dirty() {
        super.dirty();
        stale = false;
    }

    /**
     * Copies the base fields and the text state. appliedLayout and spannedText are shared rather
     * than rebuilt, so a commit on the copy changes the layout the original returns. If
     * construction throws, null is returned; if copyFields throws, the partly copied node is
     * returned. Either error is logged only in debug builds.
     */
    @Override
    public TextDomObject clone() {
        TextDomObject dom = null;
        try {
            dom = new TextDomObject();
            copyFields(dom);
            dom.measured = this.measured;
            dom.appliedLayout = this.appliedLayout;
            dom.lastHeight = lastHeight;
            dom.maxDisplayHeight = maxDisplayHeight;
            dom.showAll = showAll;
            dom.stale = stale;
        } catch (Exception e) {
            if (WXEnvironment.isApkDebugable()) {
                WXLogUtils.e("TextDomObject clone error: ", e);
            }
        }
        if (dom != null) {
            dom.spannedText = this.spannedText;
        }
        return dom;
    }

    /**
     * An undefined width falls back to the node's maxWidth style, and measureWidth then narrows it
     * to the text's desired width. A width of 0, as with empty text, reports 0 by 0 and builds no
     * layout. Otherwise the pending layout's size is reported, with the height capped at
     * maxDisplayHeight unless showAll: a 600 px layout under maxDisplayHeight 400 reports 400,
     * while lastHeight keeps 600.
     */
    static final CSSNode.MeasureFunction measureFunction = new CSSNode.MeasureFunction() {
        @Override
        public void measure(CSSNode node, float width, MeasureOutput measureOutput) {
            TextDomObject textContainer = (TextDomObject) node;
            if (CSSConstants.isUndefined(width)) {
                width = node.cssstyle.maxWidth;
            }

            if (textContainer.measureWidth(textContainer.paint, width, false) > 0) {
                // With forceWidth false, the layout is only as wide as the text needs, up to
                // width.
                textContainer.pendingLayout = textContainer.createLayout(width, false, null);
                textContainer.measured = true;
                textContainer.layoutWidth = textContainer.pendingLayout.getWidth();
                measureOutput.height = textContainer.pendingLayout.getHeight();
                measureOutput.width = textContainer.layoutWidth;
                textContainer.lastHeight = measureOutput.height;

                if(textContainer.maxDisplayHeight > 0 && textContainer.maxDisplayHeight < measureOutput.height){
                    if(!textContainer.showAll) {
                        measureOutput.height = textContainer.maxDisplayHeight;
                    }
                }
            } else {
                measureOutput.height = 0;
                measureOutput.width = 0;
            }
        }
    };

    /**
     * Rebuilds at the exact content width (forceWidth true). spannedText is first rebuilt from the
     * full text, because createLayout may have left it holding ellipsized text. When the content
     * width is 0 or less, nothing changes.
     */
    private void relayout() {
        float width = WXDomUtils.getContentWidth(this);
        if (width > 0) {
            spannedText = toSpanned(text);
            pendingLayout = createLayout(width, true, pendingLayout);
            layoutWidth = pendingLayout.getWidth();
        }
    }

    /**
     * Reads styles and attributes before measure and layout.
     */
    private void readAttributes() {
        // text is read before findLinks, because the link ranges are offsets into it.
        applyStyles(getStyles());
        text = WXAttr.getValue(getAttrs());
        findLinks();

        Map<String, Object> attrs = getAttrs();
        if(attrs.containsKey("maxDisplayHeight")){
            this.maxDisplayHeight = WXViewUtils.getRealPxByWidth(WXUtils.getFloat(attrs.get("maxDisplayHeight")), getViewPortWidth());
        }

        if(attrs.containsKey("showAll")){
            this.showAll = WXUtils.getBoolean(attrs.get("showAll"), false);
        }
        stale = false;
    }

    private void applyStyles(Map<String, Object> styles) {
        if (null != styles) {
            if (styles.containsKey("lines")) {
                int lines = WXStyle.getLines(styles);
                // A lines value of 0 or less keeps the previous maxLines.
                if (lines > 0) {
                    maxLines = lines;
                }
            }
            if (styles.containsKey("fontSize")) {
                fontSize = WXStyle.getFontSize(styles, getViewPortWidth());
            }
            if (styles.containsKey("fontWeight")) {
                fontWeight = WXStyle.getFontWeight(styles);
            }
            if (styles.containsKey("fontStyle")) {
                fontStyle = WXStyle.getFontStyle(styles);
            }
            if (styles.containsKey("color")) {
                color = WXResourceUtils.getColor(WXStyle.getTextColor(styles));
                // A result of Integer.MIN_VALUE counts as no color, which turns the custom color
                // span off.
                hasColor = color != Integer.MIN_VALUE;
            }
            if (styles.containsKey("textDecoration")) {
                textDecoration = WXStyle.getTextDecoration(styles);
            }

            if (styles.containsKey("fontFamily")) {
                fontFamily = WXStyle.getFontFamily(styles);
            }

            if (styles.containsKey("linkColor")){
                Object value = styles.get("linkColor");
                if (value != null){
                    linkColor = WXResourceUtils.getColor(value.toString());
                }
            }
            // Alignment and overflow are read on every call, even when the map lacks those keys. A
            // line height of -1 keeps the previous value.
            alignment = WXStyle.getTextAlignment(styles);
            ellipsize = WXStyle.getTextOverflow(styles);
            int newLineHeight = WXStyle.getLineHeight(styles, getViewPortWidth());
            if(newLineHeight!= -1){
                //have add or change
                lineHeight = newLineHeight;
            }
        }
    }

    private Layout createLayout(float width, boolean forceWidth, Layout preLayout) {
        float textWidth = measureWidth(paint, width, forceWidth);

        // ClickableSpan draws links with the paint's linkColor; without a linkColor style they take
        // the text's color, black unless a color style is set.
        paint.linkColor = linkColor != 0 ? linkColor : (hasColor ? color : Color.BLACK);
        //reuse the prelayout
        if(!FloatUtil.floatsEqual(layoutWidth,textWidth) || preLayout == null){
            // The layout alignment stays ALIGN_NORMAL; text-align comes from the AlignmentSpan
            // added in createSpans. A spacing multiplier of 1 with extra 0 leaves line height to
            // the font and any WXLineHeightSpan.
            preLayout = new StaticLayout(spannedText, paint, (int) Math.ceil(textWidth), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        }

        if (maxLines != -1 && maxLines > 0 && maxLines < preLayout.getLineCount()) {
            int lineStart = preLayout.getLineStart(maxLines -1);
            int lineEnd = preLayout.getLineEnd(maxLines -1);
            if(lineStart < lineEnd) {
                // The last visible line is shortened to the layout's own width.
                String ellipsized = ellipsizeText(text.substring(lineStart, lineEnd), paint, preLayout.getWidth(), ellipsize);

                String newText = text.subSequence(0, lineStart).toString() + ellipsized;
                spannedText = toSpanned(newText);
                return new StaticLayout(spannedText, paint, (int) Math.ceil(textWidth), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            }
        }
        return preLayout;
    }

    /**
     * Drops characters from the end one at a time, adding an ellipsis when type is non-null, until
     * the candidate lays out on a single line at width. For example, if "abcdef" fits only as
     * "abc…", it tries "abcdef…", "abcde…" and "abcd…", then returns "abc…". Beyond the null
     * check, the kind of TruncateAt is not used. Empty input, or no prefix that fits, gives "".
     * Each try builds a new StaticLayout.
     */
    public String ellipsizeText(String text, TextPaint paint, int width, TextUtils.TruncateAt type) {
        if (!TextUtils.isEmpty(text)) {
            for (int i = text.length(); i > 0; i--) {
                StringBuilder newText = new StringBuilder(i + 1);
                newText.append(text, 0, i);
                if (type != null) {
                    newText.append("\u2026");
                }
                Spanned spannedText = toSpanned(newText.toString());

                StaticLayout layout = new StaticLayout(spannedText, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
                if (layout.getLineCount() <= 1) {
                    return spannedText.toString();
                }
            }
        }
        return "";
    }

    /**
     * Without forceWidth, returns the text's desired single-line width when the limit is undefined
     * or larger than it, and otherwise the limit. A desired width of 120 gives 120 under a limit
     * of 300 and 80 under a limit of 80. With forceWidth, the given width comes back unchanged.
     */
    float measureWidth(TextPaint paint, float width, boolean forceWidth) {
        if (!forceWidth) {
            float desired = Layout.getDesiredWidth(spannedText, paint);
            if (CSSConstants.isUndefined(width) || desired < width) {
                width = desired;
            }
        }
        return width;
    }

    protected Spanned toSpanned(String text) {
        int flags = Spannable.SPAN_INCLUSIVE_EXCLUSIVE;
        Spannable spannable;
        if (!TextUtils.isEmpty(text)) {
            spannable = new SpannableString(text);
            applySpans(spannable, flags);
        } else {
            // Null or empty text gives an empty SpannableString with no spans.
            spannable = new SpannableString("");
        }
        return spannable;
    }

    protected void applySpans(Spannable spannable, final int flags) {
        List<SpanRange> spans = createSpans(spannable.length(), flags);
        // Without a fontSize style, a fixed 32 px size covers the whole text.
        if (fontSize == -1) {
            // apply default size if fontSize not set
            spans.add(
                    new SpanRange(
                            0,
                            spannable.length(),
                            new AbsoluteSizeSpan(32),
                            flags));
        }
        // Reversing means the spans added first in createSpans are set last, and the default size
        // span is set first.
        Collections.reverse(spans);
        for (SpanRange span : spans) {
            span.applyTo(spannable);
        }
    }

    private List<SpanRange> createSpans(int length, final int flags) {
        List<SpanRange> spanRanges = new LinkedList<>();
        // Every style span below covers the whole text [0, length); only the link spans use
        // narrower ranges.
        if (length < 0) {
            return spanRanges;
        }

        if (textDecoration == WXTextDecoration.UNDERLINE) {
            spanRanges.add(new SpanRange(0, length, new UnderlineSpan(), flags));
        }
        if (textDecoration == WXTextDecoration.LINETHROUGH) {
            spanRanges.add(new SpanRange(0, length, new StrikethroughSpan(), flags));
        }
        if (hasColor){
            spanRanges.add(new SpanRange(0, length, new ForegroundColorSpan(color), flags));
        }
        if (fontSize != -1) {
            spanRanges.add(new SpanRange(0, length, new AbsoluteSizeSpan(fontSize), flags));
        }
        if (fontStyle != -1 || fontWeight != -1 || fontFamily != null) {
            spanRanges.add(new SpanRange(0, length, new WXCustomStyleSpan(fontStyle,fontWeight,fontFamily), flags));
        }
        // Always added, carrying whatever alignment applyStyles last read.
        spanRanges.add(new SpanRange(0, length, new AlignmentSpan.Standard(alignment), flags));

        if (lineHeight != -1){
            spanRanges.add(new SpanRange(0, length, new WXLineHeightSpan(lineHeight), flags));
        }

        if (linkRanges.size() > 0){
            for (int[] position : linkRanges){
                // The click handler requires the widget to be com.pritaren.galileo.views.TextView.
                spanRanges.add(new SpanRange(position[0], position[1], new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        System.out.println("click:" + ((TextView)widget).selectedLink);
                    }
                },flags));
            }
        }
        return spanRanges;
    }

    /**
     * Publishes pendingLayout and clears it, so a second call does nothing. The paint is copied so
     * the published layout keeps the paint object it was built with.
     */
    private void commitLayout(){
        if(pendingLayout != null){
            appliedLayout.set(pendingLayout);
            pendingLayout = null;
            paint = new TextPaint(paint);
        }
    }
    /**
     * Draws onto the shared blank canvas so that a layout that throws while drawing is caught and
     * logged here; such a failure returns false. layoutAfter does not read the result.
     */
    private boolean canDraw(Layout layout){
        boolean ret = false;
        try {
            layout.draw(measureCanvas);
            ret = true;
        }catch (Exception e){
            WXLogUtils.eTag("TextDomObject",e);
        }

        return ret;
    }

    /**
     * Records [start, end) offsets for each URL with an http, https, ftp, file or xygame scheme,
     * matched case-insensitively. A match starts at a word boundary or right after a character
     * outside 0x00–0xFF, and does not end on ?, !, :, comma, period or semicolon. For empty text
     * the previous ranges stay in place.
     */
    private void findLinks(){
        if (!TextUtils.isEmpty(text)) {
            String strPattern = "(\\b|(?<=[^\\x00-\\xff]))(https?|ftp|file|xygame)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
            final Pattern p = Pattern.compile(strPattern, Pattern.CASE_INSENSITIVE);
            final Matcher m = p.matcher(text);
            final List<int[]> ranges = new ArrayList<>();
            while (m.find()) {
                ranges.add(new int[]{m.start(), m.end()});
            }
            linkRanges = ranges;
        }
    }

    /**
     * Pairs a span object with the range and flags it will be set with.
     */
    private static class SpanRange {
        protected final int start;
        protected final int end;
        protected final Object span;
        protected final int flags;

        SpanRange(int start, int end, Object span, int flags) {
            this.start = start;
            this.end = end;
            this.span = span;
            this.flags = flags;
        }

        public void applyTo(Spannable spannable) {
            if (!TextUtils.isEmpty(spannable)) {
                final int length = spannable.length();
                // Clamps the range into the current text, so ranges computed on a longer text,
                // such as link offsets after ellipsizing, still apply. With length 10, a range of
                // 8..15 becomes 8..10, and 12..15 becomes 9..10. An empty spannable gets no span.
                int start = this.start < 0 ? 0 : this.start;
                start = start >= length ? length - 1 : start;
                int end = this.end < start ? start : this.end;
                // the span end is exclusive, so it may reach the text length
                end = end > length ? length : end;
                spannable.setSpan(span, start, end, flags);
            }
        }
    }
}
