package com.milelix.calclib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milelix.calclib.CalcEngine;
import com.milelix.calclib.CalcHistory;
import com.milelix.calclib.R;
import com.milelix.shared.Display;
import com.milelix.shared.debug.Logr;

/**
 * Built on ScrollView as a container for a TextView that stays put.  Supports
 * resizing the display to show a calculation history.
 */
public class CalcDisplay extends ScrollView {

    private final static String TAG = "CalcDisplay";

    /** The open height of the view.  Not final because we're setting it from the calling code. */
    private static int OPEN_HEIGHT = (Display.getScreenHeight() - Display.getDp(95));
    /** The minimum y value to classify as open height */
    private static final int MIN_OPEN_HEIGHT = Display.getDp(100);

    /** The actual text display */
    private TextView textDisplay;
    /** The height of the display before a gesture has started */
    private int originalDisplayHeight = 0;
    /** Flag indicating we're actively in a gesture */
    private boolean inGesture;
    /** The system-managed history */
    private CalcHistory history = null;
    /** The Y value of the last touch down event */
    private float downY;
    /** Flag indicating if this gesture is intending to open or close the display */
    private boolean opening;
    /** The history text we're displaying */
    private CharSequence historyText;
    /** The current expression the TextView was displaying, before showing history */
    private CharSequence currentExpression = "";
    /** The parent calculator's scroller.  Used for scroll locking */
    private UnscrollableScrollView scroller;
    /** Listener for click events on the history display */
    private HistoryClickListener clickListener;
    /** Max lines setting for text display.  A bit hacky */
    private int maxLinesSet = 1;

    public interface HistoryClickListener {
        public void onExpressionSelected(String exp);
        public void onResultSelected(String res);
    }

    public CalcDisplay(Context context) {
        super(context);
        init(context);
    }

    public CalcDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalcDisplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All constructors end here. Every later use of textDisplay depends on it being found after
     * the layout is inflated into this view.
     */
    private void init(Context context) {

        // Inflate the view shell here
        LayoutInflater.from(context).inflate(R.layout.calcdisplay, this);

        // We use a ScrollView so we don't push it around, but we always use its
        // children as a whole, so keep the scroll bars as an inside overlay
        textDisplay = (TextView) findViewById(R.id.edittext);

        textDisplay.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        // Fill viewport stretches the single child to at least this view's height, so short text
        // still covers the whole area.
        setFillViewport(true);

        // Don't allow the background to shine through, otherwise the text can
        // render incorrectly
        setBackgroundColor(getResources().getColor(R.color.calculation_bg));
    }

    /** Set the height of the expanded view */
    public void setOpenHeight(int openHeight) {
        // Set it to the requested height minus the collapsed display height
        OPEN_HEIGHT = (int) (openHeight - getResources().getDimension(R.dimen.calc_display_height));

    }

    public void setHistoryClickListener(HistoryClickListener listener) {
        clickListener = listener;
    }

    public String getText() {
        String val = "";
        if (textDisplay != null) {
            val = textDisplay.getText().toString();
        }
        return val;
    }

    public void setText(CharSequence c) {
        setText(c, false);
    }
    /**
     * History text is shown but never stored as currentExpression, so closing can put back what
     * was shown before the pull.
     */
    private void setText(CharSequence c, boolean isHistory) {

        if (textDisplay != null) {
            textDisplay.setText(c, TextView.BufferType.SPANNABLE);
            // LinkMovementMethod is what delivers taps to ClickableSpans. Without it the history
            // spans cannot be clicked.
            textDisplay.setMovementMethod(LinkMovementMethod.getInstance());
            if (!isHistory) {
                currentExpression = c;
            }
        }

        // Captures the collapsed height once, on the first call made after layout. While
        // getHeight() is still 0 it retries on every later call. The close animation shrinks back
        // to this value.
        if (originalDisplayHeight == 0) {
            originalDisplayHeight = this.getHeight();
        }
    }

    public Typeface getTypeface() {
        if (textDisplay != null)
            return textDisplay.getTypeface();
        else
            return Typeface.DEFAULT;
    }

    public float getTextSize() {
        if (textDisplay != null)
            return textDisplay.getTextSize();
        else
            return 0;
    }

    /**
     * Set the history on the calculator
     */
    public void setHistory (CalcHistory h) {
        // Must be set before the first touch down, because buildHistory reads it without a null
        // check.
        history = h;
    }

    /**
     * Sets the view to listen to touch events for resizing the display
     */
    public void setOnResizeView(View v, UnscrollableScrollView s) {
        // A null view leaves both the touch listener and scroller unset.
        if (v != null) {
            scroller = s;
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The offset moves the event into the parent's coordinates, so getY() below
                    // can be compared with CalcDisplay.this.getY().
                    try {
                        // Offset this so the co-ordinates are accurate no matter where on the display
                        // it's touched
                        event.offsetLocation(0, v.getY());
                        // Returning true on down is what keeps MOVE and UP events coming to this
                        // listener.
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            // We might be starting a gesture
                            inGesture = true;
                            // Allow content scrolls
                            scroller.setAllowContentScroll(true);
                            downY = event.getRawY();

                            // Show the history if it isn't shown yet
                            if (historyText == null) {
                                // Built only once per open cycle. onCloseHistory clears
                                // historyText, so the next down rebuilds it from the current
                                // history.
                                historyText = buildHistory();
                                setText(historyText, true);

                                // Fade the text out initially then fade it in. This gives it time to
                                // reflow and scroll to the bottom before we fade it in
                                textDisplay.setAlpha(0);
                                // The 1 ms delay lets the new text be laid out, so
                                // getMeasuredHeight() reflects it before scrolling to the bottom.
                                CalcDisplay.this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //ensure that it scrolls to the bottom
                                        CalcDisplay.this.scrollTo(0, textDisplay.getMeasuredHeight());
                                        textDisplay.setAlpha(1);
                                    }
                                }, 1);
                            }
                            return true;
                        }
                        // Only bother doing simple moves while in gesture
                        else if (inGesture) {
                            // See if we're scrolling up or down
                            if (event.getActionMasked() == MotionEvent.ACTION_MOVE &&
                                    Math.abs(downY - event.getRawY()) > 10) {
                                // Moves within 10 px of the down point are ignored. This is
                                // recomputed on every move, so only the last move before release
                                // counts: the finger must be more than MIN_OPEN_HEIGHT (100dp)
                                // below where it went down to open.
                                opening = event.getRawY() - downY > MIN_OPEN_HEIGHT;
                                // Resize the view to the current gesture.  Use GetY so we take into
                                // account the offset (current Y), then make sure that we've actually
                                // gotten some Y along the way
                                int newHeight = (int) (event.getY() - CalcDisplay.this.getY());
                                // Dragging never shrinks the view below its collapsed height.
                                // Smaller values are ignored.
                                if (newHeight > originalDisplayHeight) {
                                    ViewGroup.LayoutParams params = CalcDisplay.this.getLayoutParams();
                                    params.height = newHeight;
                                    CalcDisplay.this.setLayoutParams(params);
                                    // Also enable line wrapping as we set this to 1 while down
                                    if (maxLinesSet == 1) {
                                        // 9999 lets the text wrap with no practical limit.
                                        // onCloseHistory sets it back to 1, which this check
                                        // relies on.
                                        maxLinesSet = 9999;
                                        textDisplay.setMaxLines(maxLinesSet);
                                    }
                                    // Make sure we scroll as the height grows
                                    CalcDisplay.this.scrollTo(0, textDisplay.getMeasuredHeight());
                                }
                                return true;
                            }
                            // If the user releases, either open the history display or close it
                            else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                                // After starting an animation, UP still falls through to return
                                // false.
                                inGesture = false;
                                downY = 0;
                                if (opening)
                                    startOpenAnimation();
                                else
                                    startCloseAnimation();
                            }
                        }
                    } catch (Exception e) {
                        Logr.e(TAG, e);
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Generate the history, to display in the calculator view when the user pulls the display open
     */
    private CharSequence buildHistory() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        
        // Populate in reverse order, so oldest items are at the top and our cursor goes to the bottom naturally
        for (int x = (history.size() - 1); x >= 0; x--) {
            int start = ssb.length();
            String item = history.get(x);
            // Read per item and made final because the result span's updateDrawState captures it.
            final int accent = getResources().getColor(R.color.app_accent);

            // Skip anything that's just the equals sign
            if (item != null && !item.equals("=")) {
                // Replace * and / with actual display characters
                item = item.replaceAll("\\*", String.valueOf(CalcEngine.MULT_EXTERNAL));
                // "3*4=12" becomes "3×4" and "12", so listeners get the display characters. An
                // item with no "=" or a trailing "=" yields one part, so no "=" or result span is
                // added. Parts after a second "=" are dropped.
                final String[] parts = item.replaceAll("/", String.valueOf(CalcEngine.DIV_EXTERNAL)).split("=");
                // single clickable area for copying the text
                ssb.append(parts[0]);
                // SPAN_INCLUSIVE_EXCLUSIVE grows the span for text inserted at its start but not
                // at its end, so the following "=" stays outside it.
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (clickListener != null)
                                clickListener.onExpressionSelected(parts[0]);
                        } catch (Exception e) {
                            Logr.e(TAG, e);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // linkColor is set before super because ClickableSpan applies it as the
                        // paint color. Underline is turned off after super, which would otherwise
                        // turn it on.
                        ds.linkColor = Color.rgb(127, 127, 127);
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (parts.length > 1) {
                    ssb.append("=");
                    // Separate clickable area for equal signs
                    start = ssb.length();
                    ssb.append(parts[1]);
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (clickListener != null)
                                    clickListener.onResultSelected(parts[1]);
                            } catch (Exception e) {
                                Logr.e(TAG, e);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.linkColor = accent;
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    }, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

            }

            // Appended for every index, so null and "=" entries still leave an empty line.
            ssb.append("\n");
        }
        // Add the expression cursor at the end
        ssb.append("\n");
        // A blank line then the current text end the buffer, so scrolling to the bottom shows the
        // live expression under the history.
        ssb.append(getText());

        return ssb;
    }

    /**
     * Called by the parent when it detects a close gesture on the display
     */
    public void finishHistorySelection() {
        // Clearing inGesture makes later MOVE and UP events of the current touch be ignored, so
        // they cannot start a second animation.
        inGesture = false;
        downY = 0;
        startCloseAnimation();
    }

    /**
     * Start the open animation, expanding the display to its open height
     */
    private void startOpenAnimation() {
        // OPEN_HEIGHT is static, so the last setOpenHeight call from any instance sets the target
        // for all of them. For example, openHeight 1200 with a calc_display_height of 150 gives
        // 1050.
        ValueAnimator openValAnim = ValueAnimator.ofInt(this.getMeasuredHeight(), OPEN_HEIGHT);
        openValAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int intValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = CalcDisplay.this.getLayoutParams();
                layoutParams.height = intValue;
                CalcDisplay.this.setLayoutParams(layoutParams);
            }

        });
        openValAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is enabled only while open. onCloseHistory disables it again.
                CalcDisplay.this.setEnabled(true);
                // Allow wrap now that we're opened
                maxLinesSet = 9999;
                textDisplay.setMaxLines(maxLinesSet);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        openValAnim.setDuration(250);
        openValAnim.start();
    }

    /**
     * Called to close the history display
     */
    private void startCloseAnimation() {

        // Targets the height captured in setText. If that was never captured, this animates down
        // to 0.
        ValueAnimator closeValAnim = ValueAnimator.ofInt(this.getMeasuredHeight(), originalDisplayHeight);
        closeValAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int intValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = CalcDisplay.this.getLayoutParams();
                layoutParams.height = intValue;
                // Pinning the scroll to the bottom on each frame keeps the current expression line
                // in sight while shrinking.
                CalcDisplay.this.setLayoutParams(layoutParams);

                // As we close, reset the scroll Y to the bottom
                CalcDisplay.this.setScrollY(CalcDisplay.this.textDisplay.getMeasuredHeight());
            }

        });
        closeValAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // State is reset only when the animation ends. A down during these 250 ms still
                // sees historyText set and does not rebuild it.
                onCloseHistory();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        closeValAnim.setDuration(250);
        closeValAnim.start();
    }

    /**
     * Going through the public setText keeps currentExpression as it was.
     */
    private void onCloseHistory() {
        // Re-display the current text, not the history
        setText(currentExpression);

        // Reset some things
        inGesture = false;
        historyText = null;
        opening = false;
        // Disable wrapping
        maxLinesSet = 1;
        // Back to one line, matching the collapsed state that the drag checks for with maxLinesSet
        // == 1.
        textDisplay.setMaxLines(maxLinesSet);
        // Make sure we're closed
        setEnabled(false);
        if (null != scroller) {
            // Lock content scrolling again
            scroller.setAllowContentScroll(false);
        }
    }
}
