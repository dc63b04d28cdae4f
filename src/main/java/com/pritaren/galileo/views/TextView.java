/*
 * Extends the Weex text view to report taps on clickable spans to a listener held by a weak
 * reference. On touch down over a span, the span's text is selected; on touch up, its text is
 * stored in selectedLink and sent to the listener; down or up touches off a link clear both. Link
 * touches are consumed, and all others go to the normal handling.
 */
package com.pritaren.galileo.views;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;

import com.taobao.weex.ui.view.WXTextView;

import java.lang.ref.WeakReference;

public class TextView extends WXTextView {
  /**
   * Weak, so this view does not keep the listener alive; once the listener is collected, link
   * handling stops.
   */
  private WeakReference<LinkListener> linkDelegate;
  public String selectedLink = null;

  public TextView(Context context) {
    super(context);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return handleLinkTouch(event) || super.onTouchEvent(event);
  }

  /**
   * Handle touch link logic
   */
  public boolean handleLinkTouch(MotionEvent event) {
    int action = event.getAction();

    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
      if (linkDelegate == null) {
        return false;
      }

      LinkListener delegate = linkDelegate.get();
      if (delegate == null) {
        return false;
      }

      int x = (int) event.getX();
      int y = (int) event.getY();

      // Converts view coordinates to layout coordinates by removing padding and adding scroll.
      // Example: touch x 50 with left padding 10 and no scroll gives 40.
      x -= getPaddingLeft();
      y -= getPaddingTop();

      x += getScrollX();
      y += getScrollY();

      Layout layout = getTextLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);

      // The layout text must be Spannable, or this cast throws.
      Spannable buffer = (Spannable) layout.getText();
      ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

      if (link.length != 0) {
        if (action == MotionEvent.ACTION_UP) {
          // When spans overlap at the offset, only the first one is used.
          int start = buffer.getSpanStart(link[0]);
          int end = buffer.getSpanEnd(link[0]);
          selectedLink = buffer.subSequence(start, end).toString();

          // Tell listener.
          delegate.didSelectedLink(selectedLink);
        } else if (action == MotionEvent.ACTION_DOWN) {
          Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
              buffer.getSpanEnd(link[0]));
        }
        // Returning true on both down and up keeps super.onTouchEvent from seeing link taps.
        return true;
      } else {
        selectedLink = null;
        Selection.removeSelection(buffer);
      }
    }

    return false;
  }

  public void setLinkDelegate(LinkListener delegate) {
    linkDelegate = new WeakReference<TextView.LinkListener>(delegate);
  }

  public static interface LinkListener {
    void didSelectedLink(String link);
  }
}
