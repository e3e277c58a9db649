/*
 * Binds the six TitleBarView children by resource id when ButterKnife.bind runs on that view: the
 * left and right image and text buttons, the title image and the title label. Only the right image
 * button gets a click listener here, which calls onImageButtonClick. unbind nulls all six fields.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class TitleBarView$$ViewBinder<T extends TitleBarView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_menu_image_button, "field 'mLeftMenuImageButton'");
    target.mLeftMenuImageButton = finder.castView(view, R.id.left_menu_image_button, "field 'mLeftMenuImageButton'");
    view = finder.findRequiredView(source, R.id.left_menu_button, "field 'mLeftMenuButton'");
    target.mLeftMenuButton = finder.castView(view, R.id.left_menu_button, "field 'mLeftMenuButton'");
    // This lookup's description also names the click handler, because a failed lookup here breaks
    // both the field and the click wiring.
    view = finder.findRequiredView(source, R.id.right_menu_image_button, "field 'mRightMenuImageButton' and method 'onImageButtonClick'");
    target.mRightMenuImageButton = finder.castView(view, R.id.right_menu_image_button, "field 'mRightMenuImageButton'");
    // Taps that arrive before the previous click has been handled are dropped before they reach
    // onImageButtonClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onImageButtonClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.right_menu_button, "field 'mRightMenuButton'");
    target.mRightMenuButton = finder.castView(view, R.id.right_menu_button, "field 'mRightMenuButton'");
    view = finder.findRequiredView(source, R.id.header_title_image, "field 'mTitleImage'");
    target.mTitleImage = finder.castView(view, R.id.header_title_image, "field 'mTitleImage'");
    view = finder.findRequiredView(source, R.id.header_title_label, "field 'mTitlelabel'");
    target.mTitlelabel = finder.castView(view, R.id.header_title_label, "field 'mTitlelabel'");
  }

  /**
   * Nulls every bound field, so TitleBarView's setters must not run after this or they hit null
   * widgets.
   */
  @Override public void unbind(T target) {
    target.mLeftMenuImageButton = null;
    target.mLeftMenuButton = null;
    target.mRightMenuImageButton = null;
    target.mRightMenuButton = null;
    target.mTitleImage = null;
    target.mTitlelabel = null;
  }
}
