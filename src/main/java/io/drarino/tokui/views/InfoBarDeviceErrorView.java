/*
 * An error banner that can expand a panel of extra content. After inflation it binds its children,
 * hands itself to an InfoBarErrorPresenter and, 200 ms later, grows in from zero scale and alpha.
 * Taps on the bar or the expand area slide the panel down or up, but only after setExpandView has
 * supplied content. The close button runs the reverse shrink and then completes the stream
 * returned by getEventObservable. startAnimation and cancelAnimations share the animationViews
 * list, so extra per-child animations can be stopped together.
 */
package io.drarino.tokui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.models.DrarinoError;
import io.drarino.tokui.presenters.InfoBarErrorPresenter;

import java.util.ArrayList;
import java.util.List;

public class InfoBarDeviceErrorView extends FrameLayout {
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * view; it is used only to delay the entrance animation.
     */
    private Handler handler = new Handler();
    /**
     * A PublishSubject delivers only to subscribers present at emission time, so observers must
     * subscribe before the close animation ends.
     */
    private PublishSubject<Event> mEventSubject = PublishSubject.create();
    /**
     * Receives this view in onFinishInflate; setDeviceError forwards to it.
     */
    private InfoBarErrorPresenter mPresenter = new InfoBarErrorPresenter();

    @Bind(R.id.bar_device_error_icon)
    ImageView iconView;
    @Bind(R.id.bar_device_error_title)
    DrarinoTextView barTitle;
    @Bind(R.id.bar_device_error_expand_container)
    View mExpandContainerView;
    @Bind(R.id.bar_device_error_expand)
    View mExpandView;
    @Bind(R.id.bar_device_error_expand_content)
    ViewGroup mExpandContentView;
    @Bind(R.id.bar_device_error_link_container)
    View mConnectLinkContainer;
    @Bind(R.id.bar_device_error_content)
    View mBarContent;
    @Bind(R.id.bar_device_error_link_arrow)
    View mArrow;

    /**
     * Null until the first successful startAnimation; it can hold the same view more than once.
     */
    List<View> animationViews;
    /**
     * Set only by setExpandView; both tap handlers check it before toggling.
     */
    boolean hasExpandView = false;

    public enum Event {
        DISMISS,
        EXPAND,
        COLLAPSE,
        DISMISSING
    }

    public InfoBarDeviceErrorView(Context context) {
        super(context);
    }

    public InfoBarDeviceErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoBarDeviceErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Animates scale and alpha together from 1 to 0 when out is true, or from 0 to 1 otherwise,
     * over 500 ms; halfway through, both are 0.5. Each update issues a zero-duration property
     * animation that also pins y to the value captured at the start, so the banner scales in
     * place. Only the outward run completes mEventSubject when it ends, after which subscribers
     * receive nothing more.
     */
    private void animateTransitions(boolean out) {
        final float viewStartY = getY();
        final InfoBarDeviceErrorView view = this;

        ValueAnimator animator;
        if (out) {
            animator = ValueAnimator.ofFloat(1f, 0f);
        } else {
            animator = ValueAnimator.ofFloat(0f, 1f);
        }
        animator.setDuration(500);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue returns an Object; the cast unboxes the Float produced by
                // ofFloat.
                float interpValue = (float)(animation.getAnimatedValue());

                view.animate().y(viewStartY)
                        .scaleX(interpValue)
                        .scaleY(interpValue)
                        .alpha(interpValue)
                        .setDuration(0)
                        .start();
            }
        });

        if (out) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mEventSubject.onCompleted();
                }
            });
        }

        animator.start();
    }

    /**
     * Uses the container's visibility as the expanded state. Expanding makes the container visible
     * before slide_down starts, so the panel is drawn while it moves, and fades the arrow out.
     * Collapsing fades the arrow back in and plays slide_up.
     */
    private void toggleExpand() {
        mExpandView.animate().cancel();

        if (mExpandContainerView.getVisibility() != View.VISIBLE) {
            mArrow.animate().alpha(0f).start();
            mExpandContainerView.setVisibility(VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            mExpandView.startAnimation(animation);
        } else {
            mArrow.animate().alpha(1f).start();

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding only at the end keeps the panel drawn while it slides up; until then
                    // the container still reads VISIBLE, so a tap mid-collapse starts slide_up
                    // again.
                    mExpandContainerView.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mExpandView.startAnimation(animation);
        }
    }

    /**
     * Clears the animation of every view started through startAnimation and empties the list; it
     * does nothing if none was ever started. The toggle and entrance animations are not tracked
     * here.
     */
    public void cancelAnimations() {
        if (animationViews != null) {
            for (View animationView: animationViews) {
                animationView.clearAnimation();
            }
            animationViews.clear();
        }
    }

    public Observable<Event> getEventObservable() {
        return mEventSubject;
    }

    /**
     * The arrow rotation is reset every time, but the slide-up runs only when the panel is
     * currently showing.
     */
    public void hideExpansion() {
        mArrow.setRotation(0);
        if (mExpandContainerView.getVisibility() == View.VISIBLE) {
            toggleExpand();
        }
    }

    /**
     * Both tap handlers ignore taps until setExpandView has inflated content.
     */
    @OnClick(R.id.bar_device_error_content)
    void onBarViewClick(View v) {
        if (hasExpandView) {
            toggleExpand();
        }
    }

    /**
     * Only scales the banner out and completes the event stream; the view stays in its parent.
     */
    @OnClick(R.id.bar_device_error_close_button)
    void onClickClose(View v) {
        animateTransitions(true);
    }

    @OnClick(R.id.bar_device_error_expand_container)
    void onExpandViewClick(View v) {
        if (hasExpandView) {
            toggleExpand();
        }
    }

    /**
     * Children are bound before the presenter gets the view, so the fields are set by the time it
     * holds it. Until the posted entrance runs 200 ms later, the view keeps its inflated scale and
     * alpha.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        mPresenter.setView(this);

        final InfoBarDeviceErrorView view = this;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.animateTransitions(false);
            }
        }, 200);
    }

    /**
     * Called before inflation finishes, this reaches a presenter that has not yet been given this
     * view.
     */
    public void setDeviceError(DrarinoError error) {
        mPresenter.updateError(error);
    }

    /**
     * With an id, replaces the panel's children with the inflated layout, attached directly to
     * mExpandContentView, then enables toggling and shows the link row. With null, empties the
     * panel, disables toggling and hides the link row, but leaves an already open panel visible.
     */
    public void setExpandView(Integer layoutId) {
        if (layoutId != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            mExpandContentView.removeAllViews();
            inflater.inflate(layoutId, mExpandContentView, true);
            hasExpandView = true;
            mConnectLinkContainer.setVisibility(View.VISIBLE);
        } else {
            mExpandContentView.removeAllViews();
            hasExpandView = false;
            mConnectLinkContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Null removes the drawable and hides the icon with GONE; requestLayout lets the bar resize
     * when the icon's visibility flips.
     */
    public void setIcon(Integer iconId) {
        if (iconId != null) {
            iconView.setImageResource(iconId);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setImageDrawable(null);
            iconView.setVisibility(GONE);
        }
        requestLayout();
    }

    public void setTitle(Integer titleId) {
        if (titleId != null) {
            // getText keeps any styling in the string resource, unlike getString.
            barTitle.setText(getContext().getText(titleId));
        } else {
            barTitle.setText(null);
        }
        requestLayout();
    }

    /**
     * Overloads View.startAnimation(Animation) rather than overriding it. Looks up viewId anywhere
     * under this view; when both the view and the animation exist, records the view for
     * cancelAnimations and restarts it from the beginning.
     */
    public void startAnimation(int viewId, int animationId) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), animationId);
        View view = findViewById(viewId);
        if (view != null && animation != null) {
            if (animationViews == null) {
                animationViews = new ArrayList<>();
            }

            animationViews.add(view);

            view.clearAnimation();
            view.startAnimation(animation);
        }
    }
}
