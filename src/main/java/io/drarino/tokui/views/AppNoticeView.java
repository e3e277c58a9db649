/*
 * Shows a notice as styled HTML in a transparent web view, with a button to dismiss it.
 * newInstance inflates the layout, adds the view to the given container and returns it, while
 * onFinishInflate binds the children and loads the page. Tapping the button records in app
 * preferences that the notice was shown, then completes the observable; completion is the only
 * signal it sends. Callers then use stop to detach the view.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.tokui.prefs.AppPreferences;

public class AppNoticeView extends LinearLayout {

    private PublishSubject mEventSubject = PublishSubject.create();

    @Bind(R.id.app_notice_webview) WebView mWebView;

    public AppNoticeView(Context context) {
        super(context);
    }

    public AppNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static AppNoticeView newInstance(ViewGroup container) {

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // attachToRoot is false, so the container supplies the layout params without adding the
        // view; the view is added on the next step.
        AppNoticeView view = (AppNoticeView) inflater.inflate(R.layout.view_app_notice, container, false);

        container.addView(view);

        return view;
    }

    public Observable getObservable() {
        return mEventSubject;
    }

    @OnClick(R.id.app_notice_button)
    void onClickButton(View v) {
        AppPreferences.setAppNoticeDisplayed(getContext(), true);
        // Completes the stream without emitting any item, so subscribers see only onCompleted.
        mEventSubject.onCompleted();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // A fully transparent background lets the parent show through behind the page.
        mWebView.setBackgroundColor(0x00000000);

        // Masking with 0xffffff drops the alpha byte, so %06x yields exactly six hex digits; for
        // example 0xff1e88e5 becomes #1e88e5.
        String linkHex = String.format("#%06x",
                ContextCompat.getColor(getContext(), R.color.colors_brand_color_01) & 0xffffff);
        String textHex = String.format("#%06x",
                ContextCompat.getColor(getContext(), R.color.colors_primary_foreground_01) & 0xffffff);

        // Format HTML for display
        StringBuffer sb = new StringBuffer("<!DOCTYPE html><html><head>")
                .append("<style type=\"text/css\">")
                .append("body{color: " + textHex + ";margin:20px;" +"}")
                .append("h1{font-size:16px;}")
                .append("p{font-size:12px;}")
                .append("a{color: " + linkHex + ";text-decoration: none;" + "}")
                .append("</style></head>")
                .append(getResources().getString(R.string.app_notice_message_html))
                .append("</html>");

        // A null base URL with an explicit UTF-8 charset renders the page built above straight
        // from memory.
        mWebView.loadDataWithBaseURL(null, sb.toString(), "text/html; charset=utf-8", "UTF-8", null);
    }

    public void stop() {
        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }
}
