/*
 * Shows a full-screen web page for the add flow and reports back when the page's script says it is
 * done. Inflation binds the views, configures the WebView, registers a script bridge and loads the
 * authorize page. The chrome client fades a loading overlay in and out as progress changes. A
 * finish() call from the page reaches onWebFinish through a weakly held bridge and completes the
 * subject, which subscribers see on the main thread.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.prefs.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class AddNestView extends FrameLayout implements ScreenController
{
    @Bind(R.id.webview) WebView mWebView;
    @Bind(R.id.web_progress) ProgressBar mProgress;
    @Bind(R.id.web_loading_container) View mLoadingContainer;


    /**
     * Emits no items; the only signal it ever carries is completion from onWebFinish.
     */
    private PublishSubject<AddNestView> mSubject = PublishSubject.create();

    public static AddNestView newInstance(ViewGroup parent) {
        // Inflates with attachToRoot false so the cast gets the inflated view itself rather than
        // the parent, then attaches it by hand.
        AddNestView v = (AddNestView)LayoutInflater.from(parent.getContext()).inflate(R.layout.view_add_virtual, parent, false);
        parent.addView(v);
        return v;
    }

    public AddNestView(Context context) {
        super (context);
    }

    public AddNestView(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    public AddNestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super (context, attrs, defStyleAttr);
    }


    /**
     * Gets an observable for this view that will complete when this view finishes
     *
     * @return Observable
     */
    public Observable<AddNestView> getObservable() {
        // Bridge methods run on a WebView background thread, so completion is moved to the main
        // thread before subscribers react.
        return mSubject.observeOn(AndroidSchedulers.mainThread());
    }

    private void onWebFinish() {
        mSubject.onCompleted();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the caller; AddOtherDeviceView handles back by
        // stopping this view.
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must run before the setup below, since every mWebView and mProgress call depends on the
        // bound fields.
        ButterKnife.bind(this);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);

        // Page script reaches the bridge as DrarinoApp, so calling DrarinoApp.finish() there
        // triggers completion.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "DrarinoApp");

        WebSettings webSettings = mWebView.getSettings();
        // Script must be enabled or the page could never call the bridge; the two viewport
        // settings make a wide page fit the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        mWebView.setWebViewClient(new DrarinoWebClient());
        mWebView.setWebChromeClient(new DrarinoChromeClient());


        // The token goes in the request's Authorization header, so it stays out of the URL.
        String url = DrarinoClient.getBaseUrl() + "/authorize/?platform=ANDROID";
        mWebView.loadUrl(url, Collections.singletonMap("Authorization", "Bearer " + AppPreferences.getBearerToken(getContext())));

        mProgress.setIndeterminate(true);            
    }


    private class DrarinoWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets every link load inside this WebView instead of handing it to
            // another app.
            return false;
        }
    }

    private class DrarinoChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Analytics.log("AddVirtualDeviceView: consoleMessage=" + consoleMessage.message() + ", source=" + consoleMessage.sourceId() + ", line=" + consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Anything below 100 counts as still loading; exactly 100 means the page has finished.
            if (newProgress < 100) {
                // The visibility checks start one fade per transition, not one per tick: ticks of
                // 10, 40 and 80 start a single fade-in.
                if (mProgress.getVisibility() == View.INVISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                    mLoadingContainer.setVisibility(View.VISIBLE);
                    mLoadingContainer.setAlpha(0);
                    mLoadingContainer.animate()
                            .setDuration(300)
                            .alpha(1);
                }

            } else {
                if (mProgress.getVisibility() == View.VISIBLE) {
                    mProgress.setVisibility(View.INVISIBLE);
                    mLoadingContainer.setAlpha(1);
                    mLoadingContainer.animate()
                            .setDuration(300)
                            .alpha(0)
                            .withEndAction(new Runnable() {
                                public void run() {
                                    // Visibility changes only after the 300 ms fade ends, so the
                                    // overlay fades out instead of vanishing at once.
                                    mLoadingContainer.setVisibility(View.INVISIBLE);
                                }
                            });
                }
            }
        }
    }

    /**
     * Uses a WeakReference to hold our reference to the view
     * to prevent keeping our view in memory
     */
    public static class WebAppInterface {

        /**
         * Weak so the page's bridge object doesn't keep a removed view alive; get() returns null
         * once the view is collected.
         */
        WeakReference<AddNestView> mViewRef;

        WebAppInterface(AddNestView view) {
            mViewRef = new WeakReference<>(view);
        }

        @JavascriptInterface
        public void finish() {
            AddNestView view = mViewRef.get();
            if (view != null) {
                // An exception from completing the subject is logged instead of propagating back
                // into the page's script call.
                try {
                    view.onWebFinish();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
        }
    }
}
