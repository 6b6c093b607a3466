/*
 * A ScrollView that never handles touches itself, so it cannot be dragged, and whose child
 * measuring depends on the allowContentScroll flag. When the flag is set, ScrollView measures the
 * child its own way; otherwise the child is measured against this view's own spec.
 */
package com.milelix.calclib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView that ignores touch events and, unless content scrolling is
 * allowed, measures its child within its own bounds.
 */
public class UnscrollableScrollView extends ScrollView {
  private boolean allowContentScroll = false;

  /**
   * Nothing here asks for a new layout, so a changed flag only takes effect at the next measure
   * pass.
   */
  public void setAllowContentScroll(boolean allowContentScroll) {
    this.allowContentScroll = allowContentScroll;
  }
  
    public UnscrollableScrollView(Context context) {
      this(context, null);
    }

    public UnscrollableScrollView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public UnscrollableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning false here and in onTouchEvent leaves every touch to the children and never starts
     * a drag scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
    
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec,
                               int heightUsed) {
      if (this.allowContentScroll) {
          super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
      } else {
        // Padding and margins are passed as 0, so each child spec comes only from this view's spec
        // and the child's layout params.
        final ViewGroup.LayoutParams lp = child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                0, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                0, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
      }
  }
}
