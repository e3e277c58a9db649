/*
 * Screen that hosts the offline-schedule wizard: a ViewPager whose pages come from an
 * ItemPagerAdapter, driven by an OfflineSchedulePresenter. One of the start overloads must run
 * first. Both call preStart, which registers a page-change listener and creates the presenter, and
 * then hand the device model to the presenter. The back button, the close button and the system
 * back key each either step back a page or end the wizard through the presenter's complete.
 * Callers watch that completion through getObservable.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.functions.Action1;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.adapters.ItemPagerAdapter;
import io.drarino.tokui.presenters.OfflineSchedulePresenter;

public class OfflineScheduleWizardView extends ScreenView {

    @Bind(R.id.scheduler_wizard_viewpager)          ViewPager   mViewPager;
    @Bind(R.id.scheduler_back)                      View        mBackButton;

    private ItemPagerAdapter mPagerAdapter;
    private OfflineSchedulePresenter mPresenter;

    public OfflineScheduleWizardView(Context context) {
        super(context);
    }

    public OfflineScheduleWizardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineScheduleWizardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static OfflineScheduleWizardView newInstance(View parentView) {
        return (OfflineScheduleWizardView)ScreenView.inflateView(R.layout.view_offline_schedule_wizard, parentView);
    }

    /**
     * mPagerAdapter is set only by setPagerAdapter, so that must run before pages are added.
     */
    public void addPage(ItemPagerAdapter.PageItem pageItem) {
        mPagerAdapter.addItem(pageItem);
    }

    public Observable<Object> getObservable() {
        // Valid only after start, since the presenter is created in preStart.
        return mPresenter.getCompletion();
    }

    public int getPagerPosition() {
        return mViewPager.getCurrentItem();
    }

    public void nextPage() {
        // ViewPager clamps the index to its adapter's range, so calling this on the last page
        // leaves the pager there. Likewise prevPage stays on page 0.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
    }

    private boolean onFirstPage() {
        return mViewPager.getCurrentItem() == 0;
    }

    /**
     * Always returns true, so the back key is consumed here. On a later page it steps back one
     * page. On page 0 it completes the wizard directly, without the confirmation that close shows.
     */
    @Override
    public boolean onBackPressed() {
        if (!onFirstPage()) {
            onClickBack();
        }
        else {
            mPresenter.complete();
        }

        return true;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.scheduler_back)
    void onClickBack() {
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem > 0) {
            // Scrolls back one page with animation; onFirstPage and this check make the first page
            // a no-op.
            mViewPager.setCurrentItem(--currentItem, true);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.scheduler_close)
    void onClickClose() {
        // Once a start time has been chosen, closing asks for confirmation first; otherwise the
        // wizard completes at once.
        if (mPresenter.hasStartTime()) {
            showConfirmCancelDialog();
        }
        else {
            mPresenter.complete();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        Analytics.trackView("OfflineScheduleWizardView");
    }

    private void preStart() {
        // The listener reads mPresenter only when a page changes, and the presenter is assigned
        // just below, before any start call can move the pager.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPresenter.selectPage(position);
                // INVISIBLE rather than GONE keeps the button's space, so the header does not
                // shift when the user leaves page 0.
                mBackButton.setVisibility(position != 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mPresenter = new OfflineSchedulePresenter(this);
    }

    public void prevPage() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
    }

    public void setOffscreenPageLimit(int offscreenLimit) {
        mViewPager.setOffscreenPageLimit(offscreenLimit);
    }

    public void setPagerAdapter(ItemPagerAdapter pagerAdapter) {
        mPagerAdapter = pagerAdapter;
        mViewPager.setAdapter(pagerAdapter);
    }

    private void showConfirmCancelDialog() {
        PopupDialog.create(this).setMessage(R.string.offline_schedule_wizard_cancel_confirmation).
                addButton(R.id.cancel_button, R.string.button_title_cancel_all_caps).
                addButton(R.id.ok_button, R.string.button_title_continue).show().getObservable().subscribe(new Action1<View>() {
            @Override
            public void call(View view) {
                // Only the cancel button ends the wizard; choosing continue leaves the wizard as
                // it is.
                if (view.getId() == R.id.cancel_button) {
                    mPresenter.complete();
                }
            }
        });
    }

    public void start(DeviceModel deviceModel) {
        preStart();
        mPresenter.start(deviceModel);
    }

    /**
     * Starts from preset values; the start and end times are in seconds and, like clickMode, are
     * passed as given to the presenter's startPreset.
     */
    public void start(DeviceModel deviceModel, int startTimeSeconds, int endTimeSeconds, int clickMode) {
        preStart();
        mPresenter.startPreset(deviceModel, startTimeSeconds, endTimeSeconds, clickMode);
    }

    @Override
    public void stop() {
        // The presenter is stopped before the screen's own stop.
        mPresenter.stop();

        super.stop();
    }
}
