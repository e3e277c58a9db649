/*
 * Drives a title bar with a left slot, a right slot and a centre title. Each slot holds an image
 * button and a text button, and the title holds an image and a label. Each setter shows one widget
 * of a pair and hides the other with GONE, so the bar lays out as if the hidden one were absent.
 * Child views are bound in onFinishInflate, so the setters need an instance inflated from a
 * layout.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;


public class TitleBarView extends LinearLayout {

    @Bind(R.id.left_menu_image_button) ImageButton mLeftMenuImageButton;
    @Bind(R.id.left_menu_button) Button mLeftMenuButton;
    @Bind(R.id.right_menu_image_button) ImageButton mRightMenuImageButton;
    @Bind(R.id.right_menu_button) Button mRightMenuButton;
    @Bind(R.id.header_title_image) ImageView mTitleImage;
    @Bind(R.id.header_title_label) TextView mTitlelabel;

    public TitleBarView(Context context) {
        super(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The parameter order differs from setButtonTitle. In both methods the first argument is the
     * widget to show and the second is the one to hide.
     */
    private void setButtonImage(ImageButton imageButton, Button button, int resId) {
        button.setVisibility(GONE);
        imageButton.setVisibility(VISIBLE);
        imageButton.setImageResource(resId);
    }

    private void setButtonTitle(Button button, ImageButton imageButton, int resId) {
        imageButton.setVisibility(GONE);
        button.setVisibility(VISIBLE);
        button.setText(resId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @OnClick(R.id.right_menu_image_button)
    void onImageButtonClick(View v) {
        mRightMenuButton.performClick();
    }

    public void setCancelMenuButton() {
        setButtonTitle(mLeftMenuButton, mLeftMenuImageButton, R.string.button_title_cancel);
    }

    public void setLeftMenuButtonImage(int resId) {
        setButtonImage(mLeftMenuImageButton, mLeftMenuButton, resId);
    }

    public void setLeftMenuButtonTitle(int resId) {
        setButtonTitle(mLeftMenuButton, mLeftMenuImageButton, resId);
    }

    /**
     * Selection is set on both widgets so the state stays correct when a later setter swaps which
     * one is visible.
     */
    public void setLeftMenuSelected(boolean selected) {
        mLeftMenuButton.setSelected(selected);
        mLeftMenuImageButton.setSelected(selected);
    }

    public void setRightMenuButtonImage(int resId) {
        setButtonImage(mRightMenuImageButton, mRightMenuButton, resId);
    }

    public void setRightMenuButtonTitle(int resId) {
        setButtonTitle(mRightMenuButton, mRightMenuImageButton, resId);
    }

    public void setRightMenuSelected(boolean selected) {
        mRightMenuButton.setSelected(selected);
        mRightMenuImageButton.setSelected(selected);
    }

    public void setTitleImage(int resId) {
        mTitlelabel.setVisibility(GONE);
        mTitleImage.setVisibility(VISIBLE);
        mTitleImage.setImageResource(resId);
    }

    public void setTitleLabel(int resId) {
        mTitleImage.setVisibility(GONE);
        mTitlelabel.setVisibility(VISIBLE);
        mTitlelabel.setText(resId);
    }
}
