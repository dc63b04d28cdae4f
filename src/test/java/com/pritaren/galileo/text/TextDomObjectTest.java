/*
 * Tests TextDomObject's text layout: the helper runs the three layout phases in order and takes
 * the resulting Android Layout from getExtra. The cases cover the default size and width, a line
 * limit with an ellipsis, the ellipsizeText helper, and link detection.
 */
package com.pritaren.galileo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextDomObjectTest {

    private Layout layout(TextDomObject dom, float width) {
        dom.layoutBefore();
        dom.calculateLayout(width);
        dom.layoutAfter();
        // The Layout built for the given width is only read after layoutAfter has run.
        return (Layout) dom.getExtra();
    }

    private TextDomObject text(String value) {
        TextDomObject dom = new TextDomObject();
        dom.getAttrs().put("value", value);
        return dom;
    }

    @Test
    public void measuresToTheTextAndRelaysOutAcrossTheStretchedWidth() {
        TextDomObject dom = text("hello");
        dom.layoutBefore();
        dom.calculateLayout(1000);
        assertTrue(dom.getLayoutHeight() > 0);
        dom.layoutAfter();
        // Measuring gives the text's height, but the final layout spans the full 1000 given, not
        // just the width of "hello".
        assertEquals(1000, ((Layout) dom.getExtra()).getWidth());
        // unsized text is drawn at 32 px
        Spanned spanned = (Spanned) ((Layout) dom.getExtra()).getText();
        // Text with no font-size style must carry a 32 px AbsoluteSizeSpan from its first
        // character.
        assertEquals(32, spanned.getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
    }

    @Test
    public void linesCutTheTextWithAnEllipsisOnTheLastLine() {
        TextDomObject dom = text("aaa\nbbb\nccc\nddd");
        dom.getStyles().put("lines", 2);
        dom.getStyles().put("textOverflow", "ellipsis");
        Layout layout = layout(dom, 300);
        assertEquals(2, layout.getLineCount());
        // The text is cut after "bbb" and the ellipsis U+2026 appended, so the laid-out text
        // itself changes, not only its drawing.
        assertEquals("aaa\nbbb\u2026", layout.getText().toString());
    }

    @Test
    public void ellipsizeKeepsTheLongestPrefixOnOneLine() {
        TextDomObject dom = new TextDomObject();
        android.text.TextPaint paint = new android.text.TextPaint();
        // Width 300 keeps "ab"; with a TruncateAt the cut ends in an ellipsis, with null it is cut
        // without one, and empty input stays empty.
        assertEquals("ab\u2026", dom.ellipsizeText("ab\ncd", paint, 300, android.text.TextUtils.TruncateAt.END));
        assertEquals("ab", dom.ellipsizeText("ab\ncd", paint, 300, null));
        assertEquals("", dom.ellipsizeText("", paint, 300, null));
    }

    @Test
    public void findsLinksOfTheKnownSchemesOnly() {
        Layout layout = layout(text("go xygame://open/1 or mailto:x@y or https://b.example"), 2000);
        // without a link or text color, links are drawn in the text's black
        assertEquals(0xFF000000, layout.getPaint().linkColor);
        Spanned spanned = (Spanned) layout.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        java.util.Set<String> found = new java.util.TreeSet<>();
        for (ClickableSpan link : links) {
            found.add(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
        }
        // mailto is not linked; the TreeSet sorts the link texts, so the expected string does not
        // depend on span order.
        assertEquals("[https://b.example, xygame://open/1]", found.toString());
    }
}
