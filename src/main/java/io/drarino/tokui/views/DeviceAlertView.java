/*
 * A card overlay for one device alert. Setters fill in the device name, the title and the HTML
 * message, pick the badge icon and title colour from an alert level, and configure an optional
 * action button with an integer action code. show fades and scales the card in. Tapping either
 * button animates it out, and the action button also emits its stored code through
 * getActionButtonObservable.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.tokui.presenters.DeviceCardPresenter;
import io.drarino.tokui.util.VisibilityRunnable;

import org.sufficientlysecure.htmltextview.HtmlTextView;

class DeviceAlertView extends FrameLayout {

    @Bind(R.id.device_alert_badge)
    ImageView mBadgeView;

    @Bind(R.id.device_name)
    TextView mDeviceNameText;

    @Bind(R.id.device_alert_title)
    TextView mTitleText;

    @Bind(R.id.device_alert_message)
    HtmlTextView mMessageText;

    @Bind(R.id.device_alert_button)
    Button mActionButton;

    private DeviceCardPresenter.AlertInfo.Level mAlertLevel;

    /**
     * Code emitted when the action button is tapped; it stays 0 until setActionButton is called
     * with a non-zero resId.
     */
    private int mActionButtonAction;

    private PublishSubject<Integer> mActionButtonEventSubject = PublishSubject.create();


    public DeviceAlertView(Context context) {
        super(context);
    }

    public DeviceAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Observable<Integer> getActionButtonObservable() {
        return mActionButtonEventSubject;
    }

    /**
     * The animated path shrinks the view to 75% and fades it out over 200 ms, then hands the end
     * of the animation to a VisibilityRunnable with GONE. The view keeps that alpha and scale
     * until show resets them.
     */
    public void hide(boolean animated) {
        if (animated) {
            animate()
                    .setDuration(200)
                    .scaleX(0.75f)
                    .scaleY(0.75f)
                    .alpha(0f)
                    .withEndAction(new VisibilityRunnable(this, GONE));
        } else
            setVisibility(GONE);
    }

    @OnClick(R.id.device_alert_button)
    void onClickAction() {
        hide(true);
        // Hides before emitting; a PublishSubject delivers the code only to observers subscribed
        // at this moment.
        mActionButtonEventSubject.onNext(mActionButtonAction);
    }

    @OnClick(R.id.device_alert_close)
    void onClickClose() {
        hide(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setActionButton(int resId, int action) {
        // A resId of 0 hides the button and keeps whatever action code was stored before.
        if (resId != 0) {
            mActionButton.setText(resId);
            mActionButtonAction = action;
            mActionButton.setVisibility(VISIBLE);
        } else
            mActionButton.setVisibility(GONE);
        mActionButton.forceLayout();
    }

    public void setAlertLevel(DeviceCardPresenter.AlertInfo.Level alertLevel) {
        mAlertLevel = alertLevel;
        mBadgeView.setImageResource(alertLevel.getIconRes());
        mTitleText.setTextColor(ContextCompat.getColor(getContext(), alertLevel.getColorRes()));
    }

    public void setDeviceName(String name) {
        mDeviceNameText.setText(name);
    }

    public void setTitleAndMessage(int titleResId, int messageResId) {
        // A zero resource id leaves the current title or message text as it was.
        if (titleResId != 0)
            mTitleText.setText(titleResId);

        if (messageResId != 0) {
            String styledText = getResources().getString(messageResId);
            mMessageText.setHtml(styledText);
            mMessageText.forceLayout();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // set starting states
        setAlpha(0f);
        setScaleX(0.75f);
        setScaleY(0.75f);
        // Animates back to full size and opacity over 200 ms, the reverse of an animated hide.
        // Because the start values are reset first, every show runs the same way, however the view
        // was last hidden.
        animate()
            .setDuration(200)
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f);
    }
}
