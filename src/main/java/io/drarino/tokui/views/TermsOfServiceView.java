/*
 * Shows a terms-of-service page in a web view with accept and sign-out buttons, and reports the
 * user's choice as a stream. newInstance inflates the layout, attaches it to the parent and stores
 * the page address. Inflation calls onFinishInflate, which binds the child views. onResume then
 * loads the stored address. Each button tap pushes an ACCEPT or SIGNOUT action into a
 * PublishSubject, which callers read through getResultObservable.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.tokui.controllers.TermsOfServiceController;

public class TermsOfServiceView extends LinearLayout {


    @Bind(R.id.signout_tos) Button                  mSignOutTos;
    @Bind(R.id.accept_tos)  Button                  mAcceptTos;
    @Bind(R.id.tos_webview) WebView                 mWebView;

    private String                      mUrl;
    /**
     * A PublishSubject does not replay past items, so a caller must subscribe before the user taps
     * or that action is lost.
     */
    private PublishSubject<TermsOfServiceController.TermsAction> mEventSubject = PublishSubject.create();


    public TermsOfServiceView(Context context) {
        super(context);
    }

    public TermsOfServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TermsOfServiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static TermsOfServiceView newInstance(ViewGroup parent, String url) {
        TermsOfServiceView view = (TermsOfServiceView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_terms_of_service, parent, false);
        parent.addView(view);
        // This is set after inflation, so mUrl is still null inside onFinishInflate. It is first
        // read in onResume, which must therefore follow newInstance.
        view.mUrl = url;
        return view;
    }

    public Observable<TermsOfServiceController.TermsAction> getResultObservable() {
        return mEventSubject;
    }

    @OnClick(R.id.accept_tos)
    void onClickAccept(View view) {
        mEventSubject.onNext(TermsOfServiceController.TermsAction.ACCEPT);
    }

    @OnClick(R.id.signout_tos)
    void onClickSignout(View view) {
        mEventSubject.onNext(TermsOfServiceController.TermsAction.SIGNOUT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void onPause() {
    }

    public void onResume() {
        mWebView.loadUrl(mUrl);
    }


}
