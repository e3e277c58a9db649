/*
 * Runs a paged wizard that builds offline schedule events for a device and writes them to it.
 * Pages are a day picker, a start-time page, and one page per control: either the linked
 * power-mode, climate and fan-speed controls or the schedulable controls of the first presentation
 * group. The pager adapter holds only the pages reached so far. updateNextTitles trims it after
 * the current page, appends enabled pages up to the first one without a value, then sets each
 * page's next title and the last flag. On DONE, saveSchedule commits each enabled page into the
 * shared ScheduleState, adds one event per chosen day, writes them to the device and completes the
 * completion observable. startPreset fills in the day and time before start so those pages are
 * skipped.
 */
package io.drarino.tokui.presenters;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.ApplyParams;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.tokui.adapters.ItemPagerAdapter;
import io.drarino.tokui.controls.ControlFactory;
import io.drarino.tokui.controls.ControlType;
import io.drarino.tokui.model.DeviceActionControlModel;
import io.drarino.tokui.model2.DisplayRulesApplier;
import io.drarino.tokui.views.OfflineScheduleAttributeView;
import io.drarino.tokui.views.OfflineScheduleDayPickerView;
import io.drarino.tokui.views.OfflineScheduleStartTimeView;
import io.drarino.tokui.views.OfflineScheduleWizardPageView;
import io.drarino.tokui.views.OfflineScheduleWizardView;

import java.util.ArrayList;
import java.util.Calendar;

public class OfflineSchedulePresenter {

    /**
     * Shared by every page view, which fills it in through commitSchedule. A null field means the
     * value has not been chosen yet. startPreset fills in days and time in advance.
     */
    public class ScheduleState {
        public ArrayList<Integer> days;
        public Integer startHour;
        public Integer startMinute;
        public Integer endHour;
        public SparseArray<AttributeValue> attributeValues;
    }

    /**
     * Builds its view lazily and keeps it while the pager recycles the page, so entered values
     * persist. position records where the pager last placed it.
     */
    private abstract static class WizardPage implements ItemPagerAdapter.PageItem {
        OfflineScheduleWizardPageView pageView;
        String nextTitle;
        boolean last;
        // -2: the page is not currently placed in the pager
        int position = -2;

        abstract OfflineScheduleWizardPageView createPageView(ViewGroup container);

        /**
         * The first call builds the view. Later calls re-add the existing view only if it has been
         * detached, then apply any next title stored before the view existed.
         */
        @Override
        public View createView(ViewGroup container, int position) {
            this.position = position;

            if(pageView == null) {
                pageView = createPageView(container);
            }
            else if(pageView.getParent() == null) {
                container.addView(pageView);
            }

            if(nextTitle != null) {
                pageView.setNextTitle(nextTitle);
            }
            return pageView;
        }

        /**
         * The title is stored as well, so a view created later still gets it.
         */
        WizardPage setNextTitle(String title) {
            this.nextTitle = title;
            if(pageView != null) {
                pageView.setNextTitle(title);
            }
            return this;
        }

        public String getTitle() {
            return "";
        }

        @Override
        public void recycleView(View view) {
            position = -2;
        }

        public void onScheduleUpdate(OfflineScheduleEvent entry) {

        }

        public void setLast(boolean last) {
            this.last = last;
        }

        /**
         * A page whose view does not exist yet counts as enabled. Control pages override this with
         * their display rules.
         */
        public boolean isEnabled() {
            return (pageView == null) || pageView.isEnabled();
        }

        /**
         * False until the view exists and reports a value. updateNextTitles uses this to stop the
         * pager at the first unanswered page.
         */
        public boolean hasValue() {
            return pageView != null && pageView.isValueSet();
        }

        public void commitSchedule() {
            if(pageView != null) {
                pageView.updateScheduleModel();
            }
        }

        public boolean isLast() {
            return last;
        }

        public void onPageSelected() {
            if(pageView != null) {
                pageView.onPageSelected();
            }
        }
    }

    private class WizardPagerAdapter extends ItemPagerAdapter {
        WizardPagerAdapter(int size) {
            super(size);
        }

        /**
         * Removes items from the end down to pointerPos + 1. For example, with 5 items and
         * pointerPos 1, indexes 4, 3 and 2 are removed. The pager is notified only when something
         * was removed.
         */
        void removePagesAfter(int pointerPos) {
            boolean didChange = false;

            int pos = items.size();

            while(--pos > pointerPos) {
                items.remove(pos);
                didChange = true;
            }

            if(didChange) {
                notifyDataSetChanged();
            }
        }

        // -1: position unchanged, -2: page no longer in the adapter
        @Override
        public int getItemPosition(Object object) {
            // Each view's tag must be its WizardPage. When the page's index has moved, the new
            // index is stored in page.position and returned. For example, a page stored at 3 and
            // now found at 2 returns 2.
            WizardPage page = (WizardPage) ((View) object).getTag();
            int pos = items.indexOf(page);

            if(pos != -1) {
                if(pos != page.position) {
                    pos = page.position = pos;
                }
                else {
                    pos = -1;
                }
            }
            else {
                pos = -2;
            }

            return pos;
        }


        public WizardPage getPage(int position) {
            return (WizardPage) items.get(position);
        }
    }


    /**
     * Never emits items. It only completes, either after a save or through complete().
     */
    private final PublishSubject<Object> completionSubject = PublishSubject.create();
    private final OfflineScheduleWizardView wizardView;
    private final ScheduleState scheduleState;
    private final DeviceActionControlModel ruleEditor;
    /**
     * Edited through ruleEditor, which every control page shares, so display rules see values
     * chosen on other pages.
     */
    private final DeviceRules.DeviceAction deviceAction = new DeviceRules.DeviceAction();
    private final WizardPagerAdapter pagerAdapter;
    private final OfflineSchedule scheduleController;
    private final ArrayList<WizardPage> pages = new ArrayList<>();


    public OfflineSchedulePresenter(OfflineScheduleWizardView _view) {
        wizardView = _view;
        scheduleState = new ScheduleState();
        ruleEditor = new DeviceActionControlModel(deviceAction, true);
        pagerAdapter = new WizardPagerAdapter(5);
        scheduleController = new OfflineSchedule();
        // Schedule entries are delivered on the main thread to the page at the current pager
        // position. Only the day-picker page reacts; the base onScheduleUpdate does nothing.
        scheduleController.getEntryObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                public void onUpdate(OfflineScheduleEvent entry) {
                    pagerAdapter.getPage(wizardView.getPagerPosition()).onScheduleUpdate(entry);
        }

                @Override
                public void call(Object o) {
                    onUpdate((OfflineScheduleEvent) o);
                }
                });
    }

    /**
     * The attribute used for the enabled check is the first value in the control's attribute map.
     * An empty map makes iterator().next() throw NoSuchElementException while the page is being
     * built.
     */
    private void addControlPage(final DeviceModel model, final DeviceProfile.Control control) {
        WizardPage page = new WizardPage() {

            private final DisplayRulesApplier applier = new DisplayRulesApplier(control, ruleEditor, model);

            private final ApplyParams params = new ApplyParams();
            private final DeviceProfile.Attribute attribute = model.getAttributeById(control.getAttributeMap().values().iterator().next());

            @Override
            public String getTitle() {
                return ControlFactory.getControlLabel(control, model.getPresentation());
            }

            @Override
            public OfflineScheduleWizardPageView createPageView(ViewGroup container) {
                OfflineScheduleAttributeView wizardPageView = OfflineScheduleAttributeView.newInstance(container)
                        .start(scheduleState, model, ruleEditor, control)
                        ;

                // NEXT_PAGE moves the wizard forward and DONE saves the schedule. Other events are
                // ignored here.
                wizardPageView.getObservable().subscribe(new Action1() {
                    public void handleEvent(OfflineScheduleWizardPageView.Event event) {
                        switch(event) {
                            case NEXT_PAGE:
                                wizardView.nextPage();
                                break;

                            case DONE:
                                saveSchedule();
                                break;
                        }
                    }

                    @Override
                    public void call(Object o) {
                        handleEvent((OfflineScheduleWizardPageView.Event) o);
                    }
                });

                // The button is chosen when the view is built. Later changes arrive through the
                // setLast override below.
                if(isLast()) {
                    wizardPageView.showDoneButton();

                } else {
                    wizardPageView.showNextButton();

                }

                return wizardPageView;
            }

            @Override
            public void setLast(boolean isLast) {
                super.setLast(isLast);

                if(pageView != null) {
                    if(isLast()) {
                        pageView.showDoneButton();

                    } else {
                        pageView.showNextButton();

                    }
                }

            }

            // Display rules are evaluated on every call. The page is enabled when the ENABLED
            // parameter is absent or is Boolean true. A Boolean false, or a value of any other
            // type, disables it.
            @Override
            public boolean isEnabled() {
                applier.apply(params, attribute);
                Object enabled = params.get(DisplayRulesApplier.Mode.ENABLED.toString());
                return enabled == null || enabled instanceof Boolean && (Boolean) enabled;
            }
        };

        pages.add(page);
    }

    /**
     * Runs after every value change, so the pager only offers pages reachable from the current
     * one.
     */
    private void updateNextTitles() {
        WizardPage result = null;
        int pagesLength = pages.size();

        int pagerPosition = wizardView.getPagerPosition();

        WizardPage currentPage = pagerAdapter.getPage(pagerPosition);
        // When the current page is not in pages, indexOf gives -1, so the scan below starts at the
        // first page.
        int pointerPos = pages.indexOf(currentPage);
        pagerAdapter.removePagesAfter(pagerPosition);

        // The pager grows only once the current page has a value. Enabled pages are appended until
        // one without a value is added, so the user cannot move past an unanswered page.
        if(currentPage.hasValue()) {

            for(int ii = pointerPos + 1; ii < pagesLength; ii++) {
                WizardPage page = pages.get(ii);
                if(page.isEnabled()) {
                    pagerAdapter.addItem(page, false);

                    if(page.hasValue() == false) {
                        break;
                    }
                }
            }
        }

        pagerAdapter.notifyDataSetChanged();

        // Each enabled page gets the title of the next enabled page. Setting ii to jj - 1 resumes
        // the loop at that page. For example, with pages A enabled, B disabled and C enabled, A
        // gets C's title and the loop continues from C.
        for(int ii = Math.max(pointerPos, 0); ii < pagesLength - 1; ii++) {
            WizardPage page = pages.get(ii);
            page.setLast(false);

            if(page.isEnabled()) {
                String nextTitle = "";

                for(int jj = ii + 1; jj < pagesLength; jj++) {
                    WizardPage nextPage = pages.get(jj);
                    if(nextPage.isEnabled()) {
                        // After the loop, result holds the last enabled page found as a successor,
                        // which becomes the last page.
                        result = nextPage;

                        nextTitle = result.getTitle();
                        ii = jj - 1;
                        break;
                    }
                }

                page.setNextTitle(nextTitle);
            }
        }

        // set the last enabled page
        if(result == null) {
            result = pagerAdapter.getPage(pagerAdapter.getCount() - 1);
        }
        result.setLast(true);
    }

    private void saveSchedule() {
        // Taken before any event is added, so a device that had no events gets its schedule
        // enabled after the write.
        boolean isNew = scheduleController.getEventCount() == 0;

        // Cleared before committing, so values from an earlier save do not carry over. Disabled
        // pages are skipped and add nothing.
        if(scheduleState.attributeValues == null) {
            scheduleState.attributeValues = new SparseArray<>();

        } else {
            scheduleState.attributeValues.clear();

        }

        for(int ii = 0, count = pages.size(); ii < count; ii++) {
            WizardPage page = pages.get(ii);

            if(page.isEnabled()) {
                page.commitSchedule();
            }
        }

        // One event per chosen day, each with the same start time and attribute values. days,
        // startHour and startMinute must be set by now, or unboxing and iteration throw
        // NullPointerException.
        for(int dayOfWeek : scheduleState.days) {
            OfflineScheduleEvent offlineScheduleEntry = new OfflineScheduleEvent();
            // The event takes its day, hour and minute from the Calendar that toCalendar builds,
            // not directly from the raw inputs.
            Calendar calendar = OfflineSchedule.toCalendar(dayOfWeek, scheduleState.startHour, scheduleState.startMinute);

            offlineScheduleEntry.setDay(calendar.get(Calendar.DAY_OF_WEEK));
            offlineScheduleEntry.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            offlineScheduleEntry.setMinute(calendar.get(Calendar.MINUTE));

            for(int ii = 0, count = scheduleState.attributeValues.size(); ii < count; ii++) {
                int id = scheduleState.attributeValues.keyAt(ii);
                offlineScheduleEntry.putAttribute(id, scheduleState.attributeValues.get(id));
            }

            scheduleController.addEvent(offlineScheduleEntry);
        }

        scheduleController.writeToDevice();

        if(isNew) {
            scheduleController.setEnabled(true);
        }

        completionSubject.onCompleted();
    }

    /**
     * Each control is searched for only when the one before it was found. Pages are added only
     * when all three exist, in power-mode, climate, fan-speed order, and the return value reports
     * whether they were added.
     */
    private boolean addRelatedControlPages() {
        DeviceProfile profile;
        DeviceProfile.Presentation presentation;
        DeviceProfile.Control powerModeControl = null;
        DeviceProfile.Control climateControl = null;
        DeviceProfile.Control fanSpeedControl = null;
        DeviceModel deviceModel = scheduleController.getDeviceModel();
        boolean result = false;

        profile = deviceModel.getProfile();
        presentation = deviceModel.getPresentation();

        DeviceProfile.Attribute powerModeAttribute = profile.findAttributeWithSemanticType("Mode");
        if(powerModeAttribute != null) {
            powerModeControl = presentation.findControlThatReferencesAttribute(powerModeAttribute, ControlType.POWERMODE.toString());
        }

        if(powerModeControl != null) {
            DeviceProfile.Attribute climateAttribute = profile.findAttributeWithSemanticType("Desired Temperature");
            if(climateAttribute != null) {
                climateControl = presentation.findControlThatReferencesAttribute(climateAttribute, ControlType.CLIMATECONTROL.toString());
            }

        }

        if(climateControl != null) {
            DeviceProfile.Attribute fanSpeedAttribute = profile.findAttributeWithSemanticType("Fan Speed");
            if(fanSpeedAttribute != null) {
                fanSpeedControl = presentation.findControlThatReferencesAttribute(fanSpeedAttribute, ControlType.MENUCONTROL.toString());
            }
        }

        if(fanSpeedControl != null) {
            result = true;

            addControlPage(deviceModel, powerModeControl);
            addControlPage(deviceModel, climateControl);
            addControlPage(deviceModel, fanSpeedControl);
        }

        return result;
    }

    /**
     * Only the first presentation group is scanned. Ids that do not resolve to a control are
     * skipped.
     */
    private void addSchedulablePages() {
        DeviceProfile profile;
        DeviceProfile.Presentation presentation;
        DeviceModel deviceModel = scheduleController.getDeviceModel();

        profile = deviceModel.getProfile();
        presentation = deviceModel.getPresentation();

        if(presentation.getGroupCount() > 0) {

            int[] controlIds = presentation.getGroup(0).getControls();

            for(int id : controlIds) {
                DeviceProfile.Control control = presentation.getControlById(id);

                if(control != null) {
                    if(control.refersToSchedulableAttribute(profile, deviceModel.getId())) {
                        addControlPage(deviceModel, control);
                    }
                }
            }
        }

    }

    public void stop() {
        scheduleController.stop();
    }

    public void selectPage(int position) {
        pagerAdapter.getPage(position).onPageSelected();
    }

    /**
     * Call once per presenter. Each call subscribes to ruleEditor again and appends pages again.
     */
    public void start(final DeviceModel deviceModel) {
        wizardView.setPagerAdapter(pagerAdapter);

        scheduleController.setDeviceModel(deviceModel);
        scheduleController.start();

        // Any control change recomputes the pages reachable in the pager and their titles.
        ruleEditor.getUpdateObservable()
            .subscribe(new Action1() {
                    public void onControlUpdate(ControlModel controlModel) {
                        updateNextTitles();
                    }

                    @Override
                    public void call(Object o) {
                        onControlUpdate((ControlModel) o);
                    }
                });

        // The day page is built only when days were not preset. It goes to the wizard view
        // directly instead of into pages.
        if(scheduleState.days == null) {
            WizardPage page = new WizardPage() {
                @Override
                public OfflineScheduleWizardPageView createPageView(ViewGroup container) {
                    OfflineScheduleDayPickerView pageView = OfflineScheduleDayPickerView.newInstance(container)
                            .start(scheduleState, scheduleController)
                            ;

                    pageView.getObservable()
                            .subscribe(new Action1() {
                                public void handleEvent(OfflineScheduleWizardPageView.Event event) {
                                    switch(event) {
                                        case VALUE_CHANGED:
                                            updateNextTitles();
                                            break;

                                        case NEXT_PAGE:
                                            wizardView.nextPage();
                                            break;
                                    }
                                }

                                @Override
                                public void call(Object o) {
                                    handleEvent((OfflineScheduleWizardPageView.Event) o);
                                }
                            });

                    return pageView;
                }

                @Override
                public void onScheduleUpdate(OfflineScheduleEvent entry) {
                    if(pageView != null) {
                        pageView.onOfflineScheduleUpdate(entry);
                    }
                }
            };

            wizardView.addPage(page);
        }

        if(scheduleState.startHour == null) {
            WizardPage page = new WizardPage() {
                @Override
                public OfflineScheduleWizardPageView createPageView(ViewGroup container) {
                    OfflineScheduleStartTimeView pageView = OfflineScheduleStartTimeView.newInstance(container)
                            .start(scheduleState, scheduleController)
                            ;

                    pageView.getObservable()
                            .subscribe(new Action1() {
                                public void handleEvent(OfflineScheduleWizardPageView.Event event) {
                                    switch(event) {
                                        case VALUE_CHANGED:
                                            updateNextTitles();
                                            break;

                                        case NEXT_PAGE:
                                            wizardView.nextPage();
                                            break;
                                    }
                                }

                                @Override
                                public void call(Object o) {
                                    handleEvent((OfflineScheduleWizardPageView.Event) o);
                                }
                            });

                    return pageView;
                }
            };

            pages.add(page);
        }


        // The schedulable controls of the first group are used only when the power-mode, climate
        // and fan-speed set is not all present.
        if(addRelatedControlPages() == false) {
            // Add the schedulable attributes
            addSchedulablePages();
        }

        wizardView.setOffscreenPageLimit(pagerAdapter.getCount() + pages.size());

        // When the pager is still empty, the first page in pages is shown and the titles are
        // computed for it.
        if(pagerAdapter.getCount() == 0) {
            pagerAdapter.addItem(pages.get(0));
            updateNextTitles();
        }
    }

    /**
     * Fills in the day and start time first, so start builds neither the day page nor the
     * start-time page.
     */
    public void startPreset(final DeviceModel deviceModel, int dayOfWeek, int startHour, int startMinute) {
        scheduleState.days = new ArrayList<>(1);
        scheduleState.days.add(dayOfWeek);
        scheduleState.startHour = startHour;
        scheduleState.startMinute = startMinute;

        start(deviceModel);
    }

    public Observable<Object> getCompletion() {
        return completionSubject;
    }

    /**
     * Ends the wizard without saving anything.
     */
    public void complete() {
        completionSubject.onCompleted();
    }

    public boolean hasStartTime() {
        return scheduleState.startHour != null;
    }
}
