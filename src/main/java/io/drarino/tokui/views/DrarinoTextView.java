/*
 * Text view with an attribute-driven typeface and theme text color, which also colors the spans
 * marked with link tags in its initial text. During construction any "<link>text</link>" markers
 * are stripped and the remaining link text gets the link color; tags are removed only when every
 * entry splits cleanly. After inflation the stored theme area and role set the text color. setHtml
 * replaces the text with parsed HTML.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.util.FontLoader;
import io.drarino.tokui.util.ThemeColors;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrarinoTextView extends TextView implements ColorAreaAdaptable {
    /**
     * Reluctant match, so two tags on one line become two separate matches instead of one spanning
     * both.
     */
    private static final Pattern LINK_REGEX = Pattern.compile("<link>(.+?)</link>");
    private static final String KEY_SEP = "..<>..";
    private ThemeColors.ColorArea mColorArea = ThemeColors.ColorArea.primary;
    private ThemeColors.ColorRole mColorAreaLayer = ThemeColors.ColorRole.foreground_01;

    public DrarinoTextView(Context context) {
        super(context);
        init(null);
    }

    public DrarinoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DrarinoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Null defaults replace the field initializers, so a view without these attributes keeps
        // its XML text color, since setColorArea then does nothing.
        mColorArea = ThemeColors.readAreaOr(getContext(), attrs, null);
        mColorAreaLayer = ThemeColors.readRoleOr(getContext(), attrs, null);
        setTypeface(FontLoader.loadFromAttributes(getResources(), attrs));

        // check for embedded link tags
        int linkColor = ContextCompat.getColor(getContext(), R.color.colors_text_link);
        // The superclass constructor has already applied the XML text, so this is the text from
        // the layout.
        String originText = getText().toString();


        if (originText.contains("<link>")) {

            // 0: matching <link>a string</link> and
            // 1: a string
            ArrayList<String>links = new ArrayList<>();
            ArrayList<Integer> linkStarts = new ArrayList<>();

            // parse for all the link items and build up a string string to determine if it is valid
            Matcher m = LINK_REGEX.matcher(originText);
            while (m.find()) {
                // Each match's start is mapped into the stripped text, where each earlier link
                // removed 13 tag characters. For "a <link>b</link> c <link>dd</link>" this gives
                // 2, then 19 - 13 = 6 for "dd".
                linkStarts.add(m.start() - (m.group(0).length() - m.group(1).length()) * links.size());
                links.add(String.format("%s..<>..%s", m.group(0), m.group(1)));
            }


            boolean isValidText = true;
            String newText = originText;

            for (String s : links) {
                String[] arr = s.split(KEY_SEP);
                if (arr.length != 2) {
                    isValidText = false;
                    break;
                }
                // replace swaps every copy, so repeated identical links are all stripped on the
                // first pass.
                newText = newText.replace(arr[0], arr[1]);
            }

            if (isValidText) {
                SpannableString spannableString = new SpannableString(newText);
                int linkIndex = 0;
                for (String s : links) {
                    String[] arr = s.split(KEY_SEP);
                    if (arr.length != 2) {
                        isValidText = false;
                        break;
                    }

                    String linkChunk = arr[1];

                    int start = linkStarts.get(linkIndex++);
                    int end = start + linkChunk.length();

                    // Only color is applied; the span is not clickable.
                    spannableString.setSpan(new ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_INTERMEDIATE);
                }

                if (isValidText) {
                    setText(spannableString, TextView.BufferType.SPANNABLE);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setColorArea(mColorArea);
    }

    @Override
    public boolean setColorArea(ThemeColors.ColorArea area) {
        if ((area != null) && (mColorAreaLayer != null)) {
            setTextColor(ThemeColors.resolveColor(getContext(), area, mColorAreaLayer));
        }
        // Always reports success, even when area or role is null and nothing changed.
        return true;
    }

    public void setHtml(String htmlText) {
        Spanned spanned;
        // FROM_HTML_MODE_LEGACY on API 24 and up matches the older single-argument parsing used
        // below that level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            spanned =  Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
        else
            spanned = Html.fromHtml(htmlText);

        setText(spanned);
    }
}
