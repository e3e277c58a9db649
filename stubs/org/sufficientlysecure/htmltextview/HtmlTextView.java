/*
 * Stand-in for the HtmlTextView library (org.sufficientlysecure:html-textview), which no registry
 * here serves: only the members this project calls.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows an HTML snippet as styled text with clickable links.
 */
public class HtmlTextView extends TextView {

    private boolean mRemoveFromHtmlSpace;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Renders the HTML with android.text.Html; a null string shows nothing.
     */
    public void setHtml(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
        if (mRemoveFromHtmlSpace) {
            // Html ends block elements (<p>, <div>, ...) with blank lines; drop the trailing ones.
            int end = text.length();
            while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
                end--;
            }
            text.delete(end, text.length());
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * When true, setHtml trims the blank lines that Html leaves after the last block.
     */
    public void setRemoveFromHtmlSpace(boolean removeFromHtmlSpace) {
        mRemoveFromHtmlSpace = removeFromHtmlSpace;
    }
}
