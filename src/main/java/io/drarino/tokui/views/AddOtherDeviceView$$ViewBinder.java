/*
 * Binds AddOtherDeviceView's four layout children to its fields and routes clicks on the add
 * button to onClickAddNest; unbind clears the fields.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class AddOtherDeviceView$$ViewBinder<T extends AddOtherDeviceView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drarino_cloud, "field 'mCloudView'");
    // The cloud and prompt are stored as plain Views, so no castView type check is made for them.
    target.mCloudView = view;
    view = finder.findRequiredView(source, R.id.add_device_prompt_text, "field 'mPromptTextView'");
    target.mPromptTextView = view;
    view = finder.findRequiredView(source, R.id.other_connector, "field 'mConnectorView'");
    target.mConnectorView = finder.castView(view, R.id.other_connector, "field 'mConnectorView'");
    view = finder.findRequiredView(source, R.id.add_nest_button, "field 'mAddNestButton' and method 'onClickAddNest'");
    target.mAddNestButton = finder.castView(view, R.id.add_nest_button, "field 'mAddNestButton'");
    // ButterKnife's debouncing listener drops repeated clicks that land before the previous click
    // has been processed, so a fast double tap calls onClickAddNest once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickAddNest(v);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener stays on the button view.
   */
  @Override public void unbind(T target) {
    target.mCloudView = null;
    target.mPromptTextView = null;
    target.mConnectorView = null;
    target.mAddNestButton = null;
  }
}
