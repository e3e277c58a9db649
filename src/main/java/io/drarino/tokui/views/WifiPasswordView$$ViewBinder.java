/*
 * Binds the password screen's title, SSID and password fields and its show and hide buttons to the
 * target. It routes the keyboard action on the password field and four button taps to the target's
 * handlers. Every lookup is required, so a layout missing any id fails during bind. unbind clears
 * only the five field references.
 */
package io.drarino.tokui.views;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class WifiPasswordView$$ViewBinder<T extends WifiPasswordView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        target.mTitleText = finder.castView((View) finder.findRequiredView(source, R.id.screen_title_text, "field 'mTitleText'"), R.id.screen_title_text, "field 'mTitleText'");
        target.mSSIDEditText = finder.castView((View) finder.findRequiredView(source, R.id.wifi_ssid, "field 'mSSIDEditText'"), R.id.wifi_ssid, "field 'mSSIDEditText'");
        // The password field is both stored and given an editor-action listener, so the same found
        // view is cast once for the field and once to TextView.
        view = finder.findRequiredView(source, R.id.wifi_password, "field 'mPasswordEditText' and method 'onEditorActionPassword'");
        target.mPasswordEditText = finder.castView(view, R.id.wifi_password, "field 'mPasswordEditText'");
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(
                TextView textView,
                int actionId,
                KeyEvent event
            ) {
                // The handler's return value is passed straight back. The target returns true in
                // every case, so every editor action on this field is consumed.
                return target.onEditorActionPassword(textView, actionId, event);
            }
        });
        view = finder.findRequiredView(source, R.id.show_password_button, "field 'mShowPasswordButton' and method 'onClickShowPassword'");
        target.mShowPasswordButton = finder.castView(view, R.id.show_password_button, "field 'mShowPasswordButton'");
        // Debounced, so a quick double tap cannot toggle the password visibility twice in one
        // pass.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onClickShowPassword(view);
            }
        });
        view = finder.findRequiredView(source, R.id.hide_password_button, "field 'mHidePasswordButton' and method 'onClickHidePassword'");
        target.mHidePasswordButton = finder.castView(view, R.id.hide_password_button, "field 'mHidePasswordButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onClickHidePassword(view);
            }
        });
        // The cancel and connect buttons are not stored as fields; only their listeners are
        // attached.
        view = finder.findRequiredView(source, R.id.wifi_password_cancel_button, "method 'onClickCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onClickCancel(view);
            }
        });
        view = finder.findRequiredView(source, R.id.wifi_password_connect_button, "method 'onClickConnect'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onClickConnect(view);
            }
        });
    }

    @Override public void unbind(T target) {
        target.mTitleText = null;
        target.mSSIDEditText = null;
        target.mPasswordEditText = null;
        target.mShowPasswordButton = null;
        target.mHidePasswordButton = null;
    }
}
