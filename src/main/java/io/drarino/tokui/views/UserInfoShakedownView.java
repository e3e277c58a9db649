/*
 * A form screen where the user enters a first name, a last name and a phone number and saves them
 * through a UserInfoPresenter. onFinishInflate binds the views and builds a FormManager with
 * length filters and validators. start creates the presenter and shows the keyboard; stop clears
 * the form, unsubscribes the presenter and removes the view from its parent. showProgress and
 * hideProgress lock and unlock the inputs during a save. Results reach the caller as SIGNOUT or
 * DONE on the observable, which completes after either one. Call start before any back press,
 * update click or stop, because those use the presenter.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;
import rx.Observable;

import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.form.DrarinoFormEditText;
import io.drarino.tokui.form.FormManager;
import io.drarino.tokui.form.validators.EmptyValidator;
import io.drarino.tokui.form.validators.LengthRangeValidator;
import io.drarino.tokui.presenters.UserInfoPresenter;

public class UserInfoShakedownView extends FrameLayout
{
	/**
	 * Matches any single non-digit, so replacing its matches with "" turns "(555) 123-4567" into
	 * "5551234567".
	 */
	private static final String REGEX_NON_NUMERIC = "[^\\d]";

    @Bind(R.id.user_info_progress)
    ProgressBar         mProgress;

    @Bind(R.id.user_info_scroll_container)
    ScrollView          mScrollContainer;

    @Bind(R.id.title_bar)
    TitleBarView        mTitleBar;

    @Bind(R.id.user_info_first_name)
    DrarinoFormEditText   mFirstNameText;

    @Bind(R.id.user_info_last_name)
    DrarinoFormEditText   mLastNameText;

    @Bind(R.id.user_info_phone_number_text)
    DrarinoFormEditText   mPhoneNumberText;

    @Bind(R.id.user_info_update_button)
    Button              mUpdateUserInfoButton;

	private FormManager mForm;

    private UserInfoPresenter   mPresenter;

    /**
     * Caller-facing result stream; a PublishSubject delivers only to subscribers present when a
     * value is emitted, so subscribe before the user can act.
     */
    private final PublishSubject<Event> mEventSubject = PublishSubject.create();

    public UserInfoShakedownView(Context context) {
        super(context);
    }

    public UserInfoShakedownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoShakedownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflating with attachToRoot false makes inflate return the new view rather than the parent,
     * which makes the cast valid; the view is then added by hand.
     */
    public static UserInfoShakedownView newInstance(ViewGroup parent) {

        UserInfoShakedownView view = (UserInfoShakedownView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_user_info_shakedown, parent, false);
        parent.addView(view);
        return view;
    }

    public String getFirstName() {
        return mFirstNameText.getText().toString();
    }

    public String getLastName() {
        return mLastNameText.getText().toString();
    }

    public Observable<Event> getObservable() {
        return mEventSubject;
    }

    /**
     * Returns digits only, dropping the spaces and punctuation that the formatting watcher puts
     * into the field.
     */
    public String getPhoneNumber() {
        return mPhoneNumberText.getText().toString().replaceAll(REGEX_NON_NUMERIC, "");
    }

    public void hideProgress() {
        mFirstNameText.setEnabled(true);
        mLastNameText.setEnabled(true);
        mPhoneNumberText.setEnabled(true);
        mUpdateUserInfoButton.setEnabled(true);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Returns true while the presenter reports a save in progress. It needs start to have run,
     * since mPresenter is only set there.
     */
    public boolean onBackPressed() {
        return mPresenter.isSaving();
    }

    @OnClick(R.id.left_menu_button)
    void onClickCancel(View view) {
        // Emits SIGNOUT and then completes, so subscribers see the result before the stream ends;
        // stop then tears the screen down.
        mEventSubject.onNext(Event.SIGNOUT);
        mEventSubject.onCompleted();
        stop();
    }

    @OnClick(R.id.user_info_update_button)
    void onClickUpdateUserInfo() {
        // Saves only when mForm.validate(true) returns true; otherwise nothing is sent to the
        // presenter.
        if (mForm.validate(true)) {
            mPresenter.saveProfile();
        }
    }

	/**
	 * Emits DONE and completes the stream. Unlike onClickCancel it does not call stop, so the view
	 * stays in its parent.
	 */
	public void onDone() {
        mEventSubject.onNext(Event.DONE);
        mEventSubject.onCompleted();
    }

    @OnEditorAction(R.id.user_info_phone_number_text)
    boolean onEditorAction(DrarinoFormEditText v, int actionId, KeyEvent event) {
        // A done action on an empty field is ignored. True is returned in every case, so the
        // editor action is always reported as handled.
        if (DrarinoEditText.isDone(actionId, event)) {
            if (v.getText().length() > 0) {
                mPhoneNumberText.hideKeyboard();
                onClickUpdateUserInfo();
            }
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first, because every line below uses the bound fields.
        ButterKnife.bind(this);

        mTitleBar.setLeftMenuButtonTitle(R.string.user_info_signout);

        // setup the form with fields, buttons and validation
        mForm = new FormManager(getContext(), mScrollContainer);

        // Both name fields share this one filter array, which caps each of them at 30 characters.
        int maxNameLen = 30;
        InputFilter[] textFilter = {
            new InputFilter.LengthFilter(maxNameLen),
        };

        mFirstNameText.setFilters(textFilter);
        mFirstNameText.addValidator(EmptyValidator.create());
        mForm.addField(mFirstNameText);

        mLastNameText.setFilters(textFilter);
        mLastNameText.addValidator(EmptyValidator.create());
        mForm.addField(mLastNameText);

        mPhoneNumberText.addValidator(EmptyValidator.create());
        // Requires exactly 10 digits, counted after stripping non-digits, so "(555) 123-4567"
        // counts as 10 even though its raw length is 14.
        mPhoneNumberText.addValidator(new LengthRangeValidator(10, 10,
                R.string.phone_number_length_error,
                R.string.phone_number_length_error,
                R.string.phone_number_length_error) {
            @Override
            public int getTextLength(EditText editText) {
                return editText.getText().toString().replaceAll(REGEX_NON_NUMERIC, "").length();
            }
        });

        // The 15-character cap applies to the raw text with formatting included; a formatted
        // 10-digit number such as the one above takes 14.
        int maxPhoneNumLen = 15;
        InputFilter[] phoneFilter = {
            new InputFilter.LengthFilter(maxPhoneNumLen)
        };
        mPhoneNumberText.setFilters(phoneFilter);

        // Reformats the number as the user types, which is why the getter and the length validator
        // both strip non-digits first.
        mPhoneNumberText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mForm.addField(mPhoneNumberText);
        mForm.addButton(mUpdateUserInfoButton);
        // Runs a first validation with false, once all fields and the button are registered.
        mForm.validate(false);

        Analytics.trackScreen("UserInfoView");
    }

    @OnTextChanged(R.id.user_info_phone_number_text)
    void onPhoneNumberTextChanged(CharSequence charSequence) {
        // Enables the update button whenever the phone field has any text, regardless of the name
        // fields; full validation still runs on click.
        mUpdateUserInfoButton.setEnabled(charSequence.length() > 0);
    }

    /**
     * Disables every input and the button while the progress bar shows; hideProgress undoes each
     * step.
     */
    public void showProgress() {
        mFirstNameText.setEnabled(false);
        mLastNameText.setEnabled(false);
        mPhoneNumberText.setEnabled(false);
        mUpdateUserInfoButton.setEnabled(false);
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a new presenter on each call and starts it before the keyboard is shown.
     */
    public void start() {
        mPresenter = new UserInfoPresenter(this);
        mPresenter.onStart();
        mFirstNameText.showKeyboard();
    }

    /**
     * Also called from onClickCancel; the parent check lets it run on a view that is no longer
     * attached.
     */
    public void stop() {
        mForm.clearAll();
        mPresenter.unsubscribe();
        mFirstNameText.hideKeyboard();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Values sent on getObservable: SIGNOUT from the left menu button and DONE from onDone.
     */
    enum Event {
        SIGNOUT,
        DONE
    }
}
