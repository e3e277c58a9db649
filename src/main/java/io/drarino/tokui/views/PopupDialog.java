/*
 * Shows a modal, full-screen dialog in a PopupWindow and reports which view the user clicked. The
 * constructor inflates the dialog layout and binds its title, message and button container;
 * callers then chain setTitle, setMessage and addButton before calling show. Each click, on a
 * button or on the dialog background, is pushed to a PublishSubject and then dismisses the window,
 * and any dismissal completes that subject. Subscribers must attach before the click, since a
 * PublishSubject does not replay earlier items.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A dialog implemented using a PopupWindow.
 * The dialog PopupWindow automatically gets dismissed (hidden) when it is clicked.
 */
public class PopupDialog implements View.OnClickListener, PopupWindow.OnDismissListener {

    @Bind(R.id.dialog_button_container)
    ViewGroup mButtonContainer;
    @Bind(R.id.dialog_title_text)
    TextView mTitleText;
    @Bind(R.id.dialog_message_text)
    TextView mMessageText;

    private final View mParentView;
    private final ViewGroup mDialogView;
    private final PopupWindow mPopupWindow;
    private final PublishSubject<View> mSubject = PublishSubject.create();

    public static PopupDialog create(ViewGroup parent) {
        return new PopupDialog(parent);
    }

    public PopupDialog(ViewGroup parentView) {
        mParentView = parentView;
        Context context = parentView.getContext();
        // Inflating with the parent but without attaching gives the root layout params from the
        // parent, while the PopupWindow, not the parent, hosts the view.
        mDialogView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_popup, parentView, false);
        // Binding must come before any setter is called, since the title, message and container
        // fields stay null until this call.
        ButterKnife.bind(this, mDialogView);
        // The final true makes the window focusable, so it takes input focus while shown.
        mPopupWindow = new PopupWindow(mDialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOnDismissListener(this);
        mDialogView.setOnClickListener(this);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ""));
    }

    public PopupDialog addButton(int id, @StringRes int labelRes) {
        Button button = (Button) LayoutInflater.from(mParentView.getContext()).inflate(R.layout.view_dialog_button, mButtonContainer, false);
        // The emitted View is the clicked button itself, so a subscriber tells buttons apart with
        // view.getId() and this id; a click on the background emits the dialog root instead.
        button.setId(id);
        button.setText(labelRes);
        button.setOnClickListener(this);
        mButtonContainer.addView(button);
        return this;
    }

    public Observable<View> getObservable() {
        return mSubject;
    }

    public PopupDialog hide() {
        mPopupWindow.dismiss();
        return this;
    }

    @Override
    public void onClick(View view) {
        // Emitting before dismissing matters: dismiss leads to onDismiss, which completes the
        // subject, and a completed subject drops later items.
        mSubject.onNext(view);
        mPopupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        mSubject.onCompleted();
    }

    public PopupDialog setMessage(int resId) {
        mMessageText.setText(resId);
        return this;
    }

    public PopupDialog setMessage(String message) {
        mMessageText.setText(message);
        return this;
    }

    public PopupDialog setTitle(int resId) {
        mTitleText.setText(resId);
        mTitleText.setVisibility(View.VISIBLE);
        return this;
    }

    public PopupDialog setTitle(String title) {
        mTitleText.setText(title);
        mTitleText.setVisibility(View.VISIBLE);
        return this;
    }

    public PopupDialog show() {
        mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
        return this;
    }

}
