/*
 * Provides a full-screen overlay that plays two rotation animations for a wallpaper shuffle and
 * passes every button tap to an IShufflePresenter. Child views are bound in onFinishInflate, so
 * the layout must be inflated from XML, and setPresenter and setAdModel must be called before taps
 * or showAdView. The isShuffling flag is changed only by performShuffleAnim and stopShuffleAnim,
 * and it blocks repeated shuffle taps. The presenter reports back through finishShuffle with type
 * 1 or 2. A result panel slides up from below, while an ad panel fades and scales in, and each
 * hides the overlay when its own hide animation ends.
 */
package com.jalrilio.applock.wallpaper.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrilio.applock.R;
import com.jalrilio.applock.wallpaper.model.IAdModel;
import com.jalrilio.applock.wallpaper.presenter.IShufflePresenter;
import com.pingstart.adsdk.model.Ad;

public class ShuffleWallpaperLayout extends FrameLayout implements View.OnClickListener {

    private static final String TAG = ShuffleWallpaperLayout.class.getSimpleName();

    /**
     * Receives every click action; onClick calls it without a null check, so it must be set
     * through setPresenter first.
     */
    private IShufflePresenter mPresenter;

    private ImageView mShuffleCancelIv;

    private ImageView mShuffleIv;

    private ImageView mShuffleApplyIv;

    private  ImageView mShuffleBlurIv;

    private ImageView mShufflePinwheelIv;

    private ImageView mShufflePinwheelBlurIv;
    
    private View mShuffleResultLyt;

    private View mAdLayout;

    private View mCloseAdBtn;

    /**
     * These four animators are clones of one inflated rotation animator, because one animator can
     * drive only one target view.
     */
    private Animator mShuffleIvStartAnim;

    private Animator mShuffleIvBlurStartAnim;

    private Animator mShufflePinwheelAnim;

    private Animator mShufflePinwheelBlurAnim;

    /**
     * Spins the pinwheel and its blurred copy together; its start and cancel callbacks show and
     * hide both views.
     */
    private AnimatorSet mShufflePinwheelAnimSet;

    /**
     * Spins the shuffle icon and its blurred copy together; the blurred copy is shown on start and
     * hidden on cancel, but left visible on a natural end.
     */
    private AnimatorSet mShuffleStartAnimSet;

    /**
     * Used only by showAdView to register the ad panel, so it must be set before an ad is shown.
     */
    private IAdModel mAdModel;

    /**
     * True from a successful performShuffleAnim until a stopShuffleAnim that actually cancels;
     * while true, shuffle taps are ignored.
     */
    private boolean isShuffling = false;

    /**
     * The other constructors chain here, so init always runs; it only loads animators, because
     * child views do not exist yet.
     */
    public ShuffleWallpaperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ShuffleWallpaperLayout(Context context) {
        this(context, null);
    }

    public ShuffleWallpaperLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The clones copy the inflated duration and rotation values, and targets are assigned later in
     * onFinishInflate.
     */
    private void init(Context context) {
        mShuffleIvStartAnim = AnimatorInflater.loadAnimator(context, R.animator.shuffle_iv_shuffle_start_rotate);
        mShuffleIvBlurStartAnim = mShuffleIvStartAnim.clone();
        mShufflePinwheelAnim = mShuffleIvStartAnim.clone();
        mShufflePinwheelBlurAnim = mShuffleIvStartAnim.clone();
    }

    /**
     * findViewById finds the children only after inflation has finished, so all view binding and
     * animator targeting happens here.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        mShuffleCancelIv = (ImageView) findViewById(R.id.iv_shuffle_cancel);
        mShuffleIv = (ImageView) findViewById(R.id.iv_shuffle_shuffle);
        mShuffleBlurIv = (ImageView) findViewById(R.id.iv_shuffle_shuffle_blur);
        mShuffleApplyIv = (ImageView) findViewById(R.id.iv_shuffle_apply);
        mShufflePinwheelIv = (ImageView) findViewById(R.id.iv_shuffle_pinwheel);
        mShufflePinwheelBlurIv = (ImageView) findViewById(R.id.iv_shuffle_pinwheel_blur);
        mShuffleResultLyt = findViewById(R.id.shuffle_result_layout);
        mAdLayout = findViewById(R.id.shuffle_ad_layout);
        mCloseAdBtn = findViewById(R.id.ad_close);
        // Text labels and icons share this click handler, and onClick treats each label and icon
        // pair as one action.
        findViewById(R.id.tv_shuffle_cancel).setOnClickListener(this);
        findViewById(R.id.tv_shuffle_shuffle).setOnClickListener(this);
        findViewById(R.id.tv_shuffle_apply).setOnClickListener(this);
        mShuffleCancelIv.setOnClickListener(this);
        mShuffleIv.setOnClickListener(this);
        mShuffleBlurIv.setOnClickListener(this);
        mShuffleApplyIv.setOnClickListener(this);
        mShufflePinwheelBlurIv.setOnClickListener(this);
        mAdLayout.setOnClickListener(this);
        mCloseAdBtn.setOnClickListener(this);

        // Makes taps on the ad panel get consumed by the panel instead of passing to this overlay.
        mAdLayout.setClickable(true);

        mShuffleIvStartAnim.setTarget(mShuffleIv);
        mShuffleIvBlurStartAnim.setTarget(mShuffleBlurIv);

        mShuffleStartAnimSet = new AnimatorSet();
        mShuffleStartAnimSet.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                mShuffleBlurIv.setVisibility(VISIBLE);
            }

            @Override public void onAnimationEnd(Animator animation) {
            }

            @Override public void onAnimationCancel(Animator animation) {
                mShuffleBlurIv.setVisibility(INVISIBLE);
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
        // Both views rotate in step, so the blurred copy stays lined up over the sharp icon.
        mShuffleStartAnimSet.playTogether(mShuffleIvStartAnim, mShuffleIvBlurStartAnim);

        mShufflePinwheelAnim.setTarget(mShufflePinwheelIv);
        mShufflePinwheelBlurAnim.setTarget(mShufflePinwheelBlurIv);

        mShufflePinwheelAnimSet = new AnimatorSet();
        mShufflePinwheelAnimSet.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                mShufflePinwheelIv.setVisibility(VISIBLE);
                mShufflePinwheelBlurIv.setVisibility(VISIBLE);
            }

            @Override public void onAnimationEnd(Animator animation) {
            }

            @Override public void onAnimationCancel(Animator animation) {
                mShufflePinwheelIv.setVisibility(INVISIBLE);
                mShufflePinwheelBlurIv.setVisibility(INVISIBLE);
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
        mShufflePinwheelAnimSet.playTogether(mShufflePinwheelAnim, mShufflePinwheelBlurAnim);

    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returning true consumes every touch that reaches the overlay, so views underneath receive
     * nothing while it is shown.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * The blurred shuffle icon is only visible during the spin, so tapping it stops an ongoing
     * shuffle. Apply stops the spin and interrupts the presenter before applying. Tapping the
     * blurred pinwheel interrupts, stops the pinwheel and hides the whole overlay at once.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_shuffle_shuffle:
            case R.id.tv_shuffle_shuffle:
                // Example: a second tap while the first spin runs sees isShuffling true, so
                // neither another animation nor another shuffleNext call happens.
                if (!isShuffling) {
                    performShuffleAnim(mShuffleStartAnimSet);
                    mPresenter.shuffleNext();
                }
                break;
            case R.id.iv_shuffle_shuffle_blur:
                stopShuffleAnim(mShuffleStartAnimSet);
                mPresenter.interceptShuffle();
                break;

            case R.id.tv_shuffle_apply:
            case R.id.iv_shuffle_apply:
                stopShuffleAnim(mShuffleStartAnimSet);
                mPresenter.interceptShuffle();
                applyShuffle();
                break;

            case R.id.iv_shuffle_pinwheel_blur:
                mPresenter.interceptShuffle();
                stopShuffleAnim(mShufflePinwheelAnimSet);
                setVisibility(GONE);
                break;

            case R.id.tv_shuffle_cancel:
            case R.id.iv_shuffle_cancel:
                cancelShuffle();
                break;

            case R.id.ad_close:
                closeAdView();

            default: break;
        }

    }

    /**
     * Starts the set only if it is not already running, and marks shuffling for either set,
     * including the pinwheel.
     */
    private void performShuffleAnim(Animator animator) {
        if (animator != null && !animator.isRunning()) {
            animator.start();
            isShuffling = true;
        }
    }

    /**
     * Only a running set is cancelled; the cancel fires the set's listener, which hides its
     * blurred or pinwheel views.
     */
    private void stopShuffleAnim(Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            isShuffling = false;
        }
    }

    /**
     * Set Presenter to {@link ShuffleWallpaperLayout}
     * @param presenter Presenter
     */
    public void setPresenter(IShufflePresenter presenter){
        mPresenter = presenter;
    }

    /**
     * Start the pinwheel animation
     */
    public void shufflePinwheel() {
        // Goes through performShuffleAnim, so a pinwheel that is already spinning is left alone
        // and isShuffling becomes true.
        performShuffleAnim(mShufflePinwheelAnimSet);
    }

    /**
     * Stop the shuffle animation of the given type (1: pinwheel, 2: shuffle start)
     */
    public void finishShuffle(int shuffleType, boolean isSuccess) {
        // Type 1 stops the pinwheel and hides its views explicitly, which covers a set that had
        // already stopped, since only a running set fires the cancel hiding. On success the result
        // panel slides in; otherwise the overlay closes. Type 2 only stops the shuffle spin, and
        // other values do nothing.
        switch (shuffleType) {
            case 1:
                stopShuffleAnim(mShufflePinwheelAnimSet);
                mShufflePinwheelIv.setVisibility(INVISIBLE);
                mShufflePinwheelBlurIv.setVisibility(INVISIBLE);
                if (isSuccess) {
                    showShuffleResultLayout();
                }
                else {
                    mShuffleResultLyt.setVisibility(INVISIBLE);
                    setVisibility(GONE);
                }
                break;

            case 2:
                stopShuffleAnim(mShuffleStartAnimSet);
                break;

            default:
                break;
        }
    }

    /**
     * Apply the shuffled wallpaper and hide this layout
     */
    private void applyShuffle() {
        // The presenter is told first; the result panel, ad close button and overlay are then
        // hidden at once, without animation.
        mPresenter.applyShuffle();

        mShuffleResultLyt.setVisibility(INVISIBLE);
        mCloseAdBtn.setVisibility(GONE);
        setVisibility(GONE);

    }

    /**
     * Cancel shuffle and hide the result layout
     */
    private void cancelShuffle() {
        // The overlay itself disappears only when the slide-down animation in
        // hideShuffleResultLayout ends.
        mPresenter.cancelShuffle();
        stopShuffleAnim(mShuffleStartAnimSet);
        hideShuffleResultLayout();


    }

    private void showShuffleResultLayout() {

        // The panel starts offset by its own height and rises to rest. Example: a 400 px panel
        // starts 400 px lower and reaches 0 in 300 ms. If it has not been laid out, the height is
        // 0 and no slide is seen.
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(mShuffleResultLyt, "translationY",
                new float[] { mShuffleResultLyt.getHeight(), 0});
        showAnimator.setDuration(300);
        showAnimator.setInterpolator(new DecelerateInterpolator());
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                // The panel becomes visible at the start, while it is still offset below its
                // resting place.
                mShuffleResultLyt.setVisibility(VISIBLE);
            }

            @Override public void onAnimationEnd(Animator animation) {
            }

            @Override public void onAnimationCancel(Animator animation) {
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
        showAnimator.start();
    }

    private void hideShuffleResultLayout() {

        // Moves the panel from rest down by its own height; it is made GONE only at the end so the
        // slide stays visible.
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(mShuffleResultLyt, "translationY",
                new float[] { 0, mShuffleResultLyt.getHeight()});
        hideAnimator.setDuration(300);
        hideAnimator.setInterpolator(new DecelerateInterpolator());
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
            }

            @Override public void onAnimationEnd(Animator animation) {
                mShuffleResultLyt.setVisibility(GONE);
                setVisibility(GONE);
            }

            @Override public void onAnimationCancel(Animator animation) {
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
        hideAnimator.start();

    }

    public void showAdView(Ad ad) {

        // Clears any earlier cover bitmap before the new ad's cover image is displayed.
        ImageView adImage = (ImageView) mAdLayout.findViewById(R.id.ad_image);
        adImage.setImageBitmap(null);

        // The close button is looked up on the whole overlay, while the other ad views are looked
        // up inside the ad panel.
        ImageView adClose = (ImageView) findViewById(R.id.ad_close);
        TextView adTitle = (TextView) mAdLayout.findViewById(R.id.title);
        TextView adContent = (TextView) mAdLayout.findViewById(R.id.content);
        Button adButton = (Button) mAdLayout.findViewById(R.id.button_apply);
        adButton.setText(R.string.adbutton_text);

        adClose.setOnClickListener(this);

        adTitle.setText(ad.getTitle());
        adContent.setText(ad.getDescription());
        adButton.setText(ad.getAdCallToAction());
        adImage.setVisibility(View.VISIBLE);
        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ad.displayCoverImage(adImage);
        // Throws a NullPointerException unless setAdModel was called first.
        mAdModel.registerNativeView(mAdLayout);

        // Fades from transparent and grows from half size to full over 400 ms.
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mAdLayout, "alpha",
                new float[] {0, 1});

        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(mAdLayout, "scaleX",
                new float[] {0.5F, 1});

        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(mAdLayout, "scaleY",
                new float[] {0.5F, 1});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorAlpha, animatorScaleX, animatorScaleY);
        animatorSet.setDuration(400);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
                mAdLayout.setVisibility(VISIBLE);
            }

            @Override public void onAnimationEnd(Animator animation) {
                // The close button appears only after the entrance finishes, so it cannot be
                // tapped mid-animation.
                mCloseAdBtn.setVisibility(VISIBLE);
            }

            @Override public void onAnimationCancel(Animator animation) {
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    public void hideAdView() {

        // Mirrors showAdView: fades out and shrinks to half size over 400 ms, hiding the close
        // button at the start.
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mAdLayout, "alpha",
                new float[] {1, 0});

        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(mAdLayout, "scaleX",
                new float[] {1, 0.5F});

        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(mAdLayout, "scaleY",
                new float[] {1, 0.5F});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorAlpha, animatorScaleX, animatorScaleY);
        animatorSet.setDuration(400);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                mCloseAdBtn.setVisibility(GONE);
            }

            @Override public void onAnimationEnd(Animator animation) {
                // The ad panel and then the whole overlay become GONE only after the exit
                // animation has played.
                mAdLayout.setVisibility(GONE);
                setVisibility(GONE);
            }

            @Override public void onAnimationCancel(Animator animation) {
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }


    private void closeAdView() {
        // The ad panel is not hidden here; only the presenter is told.
        mPresenter.closeAd();
    }

    public void setAdModel(IAdModel model) {
        mAdModel = model;
    }

    public boolean isResultLayoutShow() {
        // isShown is true only if the panel and every ancestor are visible and attached, so a GONE
        // overlay makes this false.
        return mShuffleResultLyt.isShown();
    }

    public boolean isAdLayoutShow() {
        return mAdLayout.isShown();
    }

}
