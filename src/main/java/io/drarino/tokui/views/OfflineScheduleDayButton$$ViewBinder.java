/*
 * Copies the color and dimension resources named by the day button's annotations into its five
 * fields when ButterKnife binds it; unbind does nothing because no views are held.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class OfflineScheduleDayButton$$ViewBinder<T extends OfflineScheduleDayButton>
    implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T t, Object source) {
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        t.mEmptyTextColor = res.getColor(R.color.colors_primary_foreground_01);
        t.mActiveTextColor = res.getColor(R.color.colors_brand_color_01);
        t.mCircleColor = res.getColor(R.color.colors_primary_foreground_02);
        t.mTextSize = res.getDimension(R.dimen.offline_schedule_day_button_text_size);
        t.mArcWidth = res.getDimension(R.dimen.offline_schedule_day_button_arc_width);
    }

    @Override
    public void unbind(T target) {
    }
}
