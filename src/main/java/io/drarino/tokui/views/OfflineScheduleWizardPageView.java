/*
 * Base for each page of the offline-schedule wizard: a LinearLayout that reports its events
 * through one PublishSubject. Value changes, next clicks and done clicks each push an Event to
 * whoever subscribed through getObservable. Subclasses override isValueSet, onPageSelected, start,
 * stop and the other hooks, which do nothing here. The next and done buttons may be absent from a
 * page's layout, so the enable, title and show methods check for null.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.scheduler.OfflineScheduleEvent;

public class OfflineScheduleWizardPageView extends LinearLayout {

    public enum Event {VALUE_CHANGED, NEXT_PAGE, DONE};

    /**
     * A PublishSubject delivers only to current subscribers, so events emitted before someone
     * subscribes are lost.
     */
    private final PublishSubject<Event> mEventSubject = PublishSubject.create();
    @Bind(R.id.offline_schedule_next_button)    Button mNextButton;
    @Bind(R.id.offline_schedule_done_button)    Button mDoneButton;

    public OfflineScheduleWizardPageView(Context context) {
        super(context);
    }

    public OfflineScheduleWizardPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineScheduleWizardPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableDone(boolean enable) {
        if (mDoneButton != null) {
            mDoneButton.setEnabled(enable);
        }
    }

    public void enableNext(boolean enable) {
        if (mNextButton != null) {
            mNextButton.setEnabled(enable);
        }
    }

    public Observable<Event> getObservable() {
        return mEventSubject;
    }

    /**
     * By default a page reports that it has no value; pages with input override this.
     */
    public boolean isValueSet() {
        return false;
    }

    public void notifyValueChanged() {
        mEventSubject.onNext(Event.VALUE_CHANGED);
    }

    public void onOfflineScheduleUpdate(OfflineScheduleEvent offlineScheduleUpdate) {}

    public void onPageSelected() {}

    @SuppressWarnings("unused")
    @OnClick(R.id.offline_schedule_done_button)
    void onClickDone() {
        // Done and next only emit events; the subscriber decides what finishing or moving to the
        // next page means.
        mEventSubject.onNext(Event.DONE);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.offline_schedule_next_button)
    void onClickNext() {
        mEventSubject.onNext(Event.NEXT_PAGE);
    }

    public void setNextTitle(String title) {
        if (mNextButton != null) {
            // The title is inserted into the format string resource, and the result is upper-cased
            // in the default locale.
            String fmt = getContext().getString(R.string.offline_schedule_next_format);
            String text = String.format(fmt, title);
            mNextButton.setText(text.toUpperCase());
        }
    }

    public void showDoneButton() {
        if (mDoneButton != null) {
            mDoneButton.setVisibility(VISIBLE);
            mNextButton.setVisibility(GONE);
        }
    }

    public void showNextButton() {
        if (mNextButton != null) {
            mNextButton.setVisibility(VISIBLE);
            mDoneButton.setVisibility(GONE);
        }
    }

    public OfflineScheduleWizardPageView start() {
        return this;
    }

    public void stop() {}

    public void updateScheduleModel() {}
}
