/*
 * A popup telling the user there is no network. Tapping retry fades the view out and publishes it
 * on the retry observable. setRetry shows or hides that button, and dismiss notifies the
 * registered listener.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.utils.Analytics;

public class NoNetworkView extends FrameLayout implements PopupViewDismissable {

    @Bind(R.id.no_network_retry_button)
    Button mRetryButton;

    private PopupViewDismissListener mOnDismissListener;

    private PublishSubject<NoNetworkView> mSubject = PublishSubject.create();

    public NoNetworkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoNetworkView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        Analytics.track("No Network");
    }

    public Observable<NoNetworkView> getRetryObservable() {
        return mSubject;
    }

    @OnClick(R.id.no_network_retry_button)
    void onClickRetry(View view) {
        // The fade runs over 300 ms but is not awaited. The event is emitted at once, and the view
        // stays in place with alpha 0 unless a subscriber removes it.
        animate().alpha(0.0f).setDuration(300);
        mSubject.onNext(this);
    }

    @Override
    public void setOnDismissListener(PopupViewDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * With retry off the button is GONE, so no retry event can be emitted.
     */
    public void setRetry(boolean enableRetry) {
        mRetryButton.setVisibility(enableRetry ? View.VISIBLE : View.GONE);
    }

    /**
     * If no dismiss listener has been set, nothing happens.
     */
    public void dismiss() {
        if (mOnDismissListener != null) {
            mOnDismissListener.onComplete();
        }
    }
}
