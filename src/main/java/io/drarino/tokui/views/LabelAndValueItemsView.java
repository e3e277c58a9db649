/*
 * A linear list of label and value rows built at runtime. addItem inflates a row, fills the label
 * from a string resource and the value from text, and reveals the divider of the previous last
 * row, so dividers appear only between rows. The container is its own click listener and publishes
 * itself on getObservable for each tap. newInstance adds it to a parent and stop removes it.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

public class LabelAndValueItemsView extends LinearLayout implements View.OnClickListener {
    /**
     * Created on the first addItem and reused afterwards.
     */
    private LayoutInflater mInflater;
    private PublishSubject<LabelAndValueItemsView> mSubject = PublishSubject.create();

    public LabelAndValueItemsView(Context context) {
        super(context);
    }

    public LabelAndValueItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelAndValueItemsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static LabelAndValueItemsView newInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LabelAndValueItemsView view = (LabelAndValueItemsView) inflater.inflate(R.layout.view_label_and_values, parent, false);
        parent.addView(view);
        return view;
    }

    /**
     * Expects every existing child to contain R.id.item_divider. Adding a third row, for example,
     * shows the second row's divider, while the new last row keeps whatever divider visibility its
     * layout defines.
     */
    public void addItem(int labelId, String value) {

        if (mInflater == null) {
            mInflater = LayoutInflater.from(getContext());
        }

        int numChildren = getChildCount();

        if (numChildren > 0) {
            View divider = getChildAt(numChildren - 1).findViewById(R.id.item_divider);
            divider.setVisibility(VISIBLE);
        }

        // Inflated with attachToRoot false so the row itself is returned and can be searched, then
        // added explicitly.
        View itemView = mInflater.inflate(R.layout.view_label_and_value_item, this, false);

        addView(itemView);

        TextView labelText = ButterKnife.findById(itemView, R.id.label_text);
        labelText.setText(getResources().getString(labelId));

        TextView valueText = ButterKnife.findById(itemView, R.id.value_text);
        if (value == null) {
            // A null value is shown as an en dash.
            value = "\u2013";
        }
        valueText.setText(value);
    }

    public Observable<LabelAndValueItemsView> getObservable() {
        return mSubject;
    }

    @Override
    public void onClick(View v) {
        // Emits the view itself, so one subscriber can serve several instances.
        mSubject.onNext(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Registered here, so an instance built directly with a constructor, not inflated from
        // XML, never publishes clicks.
        setOnClickListener(this);
    }

    /**
     * Removes the view from its parent if it has one; calling it again does nothing.
     */
    public void stop() {
        if (getParent() != null) {
            ((ViewGroup)(getParent())).removeView(this);
        }
    }
}
