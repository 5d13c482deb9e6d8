/*
 * Drives an ImageView search button through IDLE, LISTENING and SEARCHING looks, each with its own
 * drawable and optional enter and exit transitions held by the State enum. setCurrentState cancels
 * running animators and runs the current state's exit transition if it has one. Only when that
 * exit reports completion does it call enterState, which swaps the drawable and starts the new
 * state's enter transition. pendingNextState holds the target while an exit is in progress.
 * activeAnimators is the shared set through which transitions register animators so a later state
 * change can cancel them. Clicks are routed through a per-state listener map.
 */
package com.landarix.android.fd.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.landarix.android.fd.Houndify;
import com.landarix.android.sdk.VoiceSearchUIConfig;
import com.landarix.android.voicesdk.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SearchButtonView extends ImageView {

    
    /**
     * Length of one full 360 degree turn of the searching spinner; the spin repeats without end.
     */
    private static final int SEARCHING_ROTATION_DURATION_MS = 500;
    /**
     * Base unit for the idle entry animation: rotation and scale run twice this (600 ms), and the
     * microphone starts after 1.5 times it and lasts half of it.
     */
    private static final int MAIN_TRANSITION_DURATION_MS = 300;


    /**
     * Drawable shown for each state, filled once in initialize and applied by enterState.
     */
    private Map<State, Drawable> stateDrawables = new HashMap<>();

    /**
     * Listener called on click for the current state; a state with no entry makes the click do
     * nothing.
     */
    private Map<State, OnClickListener> stateClickListeners = new HashMap<>();

    /**
     * Keeps both the full pressable idle drawable and its unpressed layer stack so idle
     * transitions can animate individual layers.
     */
    private PressableButtonDrawable idleDrawableContainer;

    private PressableButtonDrawable ttsDrawableContainer;

    /**
     * currentState is null until the first enterState, and enter transitions read it as the
     * previous state; pendingNextState is non-null only while an exit transition is running, and
     * names the state to enter when that exit completes.
     */
    private State currentState;
    private State pendingNextState;

    /**
     * Animators that transitions register while they run and remove when they end, so
     * setCurrentState can cancel whatever is still running before a state change.
     */
    private final Set<Animator> activeAnimators = Collections.synchronizedSet(new HashSet<Animator>());

    
    /**
     * Each state carries the transition to run when entering it and when leaving it; null means
     * none, so leaving LISTENING enters the next state immediately.
     */
    public enum State {
        IDLE(
            new IdleStateEnterTransition(),
            new IdleStateExitTransition()),

        LISTENING(
            new ListeningStateEnterTransition(),
            null),

        SEARCHING(
            new SearchingStateEnterTransition(),
            new SearchingStateExitTransition());

        private final StateEnterTransition enterTransition;
        private final StateExitTransition exitTransition;

        State(
                StateEnterTransition enterTransition,
                StateExitTransition exitTransition) {
            this.enterTransition = enterTransition;
            this.exitTransition = exitTransition;
        }

        private boolean hasEnterTransition() {
            return enterTransition != null;
        }

        private boolean hasExitTransition() {
            return exitTransition != null;
        }
    }


    public SearchButtonView(Context context) {
        super(context);
        initialize();
    }

    public SearchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SearchButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public SearchButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Builds the three state drawables, routes clicks through onClickInternal and shows the
     * listening look. Since currentState is still null, setCurrentState(LISTENING) skips any exit
     * transition and enters directly, running the shrink animation with a null previous state.
     */
    private void initialize() {
        VoiceSearchUIConfig voiceSearchUIConfig = Houndify.get(getContext())
                .getVoiceSearchUIConfig();

        stateDrawables.put(
            State.LISTENING,
            getContext().getResources().getDrawable(R.drawable.houndify_btn_search_listening_state));

        Drawable searchingBackground = 
                getContext().getResources().getDrawable(R.drawable.houndify_btn_search_background);
        // When the UI config provides a search button color, it tints the searching background
        // with SRC_ATOP, which keeps the drawable's alpha shape and replaces its colors; otherwise
        // the resource colors stay.
        if (voiceSearchUIConfig.getSearchButtonColor() != null) {
            searchingBackground.setColorFilter(voiceSearchUIConfig.getSearchButtonColor(), PorterDuff.Mode.SRC_ATOP);
        }
        // The searching look stacks the loader on top of the background; the whole view is then
        // spun by the searching enter transition.
        LayerDrawable searchingDrawable = new LayerDrawable(new Drawable[] {
            searchingBackground,
            getContext().getResources().getDrawable(R.drawable.houndify_btn_search_loader),
        });
        stateDrawables.put(State.SEARCHING, searchingDrawable);

        idleDrawableContainer = createIdleDrawable(getContext());
        stateDrawables.put(State.IDLE, idleDrawableContainer.completeDrawable);

        // A single listener on the view dispatches by state, so per-state listeners can be changed
        // without re-registering on the view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInternal();
            }
        });

        setCurrentState(State.LISTENING);
    }

    /**
     * Looks up the listener for the state at click time; while an exit transition is pending, this
     * is still the state being left.
     */
    private void onClickInternal() {
        OnClickListener onClickListener = stateClickListeners.get(currentState);
        if (onClickListener != null) {
            onClickListener.onClick(this);
        }
    }

    /**
     * Registers one listener for all three states, so clicks behave the same whatever the button
     * shows.
     */
    public void setRegularOnClickListener(OnClickListener onClickListener) {
        stateClickListeners.put(State.IDLE, onClickListener);
        stateClickListeners.put(State.LISTENING, onClickListener);
        stateClickListeners.put(State.SEARCHING, onClickListener);
    }

    /**
     * Requests for IDLE return here without changing state, drawable or animators.
     */
    public void setCurrentState(final State nextState) {
        if (nextState == State.IDLE) {
            return;
        }
        // The queued state is promoted and the new request takes its place. For example, with
        // SEARCHING exiting toward LISTENING, a call for SEARCHING makes currentState LISTENING
        // and pendingNextState SEARCHING. The completion then enters SEARCHING with LISTENING
        // passed as the previous state.
        if (pendingNextState != null) {
            // the previous state exit transition has started but there is a
            // new state to go to -- just switch pending next state
            currentState = pendingNextState;
            pendingNextState = nextState;
            return;
        }
        // cancel all active animations
        for (Animator animator : new HashSet<Animator>(activeAnimators)) {
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        // pendingNextState is set before onExit because an exit may complete synchronously
        // (SEARCHING does) and the completion callback reads it. The callback enters whatever
        // pendingNextState holds at that moment, so a retarget from the branch above takes effect.
        if (currentState != null && currentState.hasExitTransition()) {
            pendingNextState = nextState;
            currentState.exitTransition.onExit(
                new StateExitTransitionCompleteListener() {
                    @Override
                    public void onExitTransitionComplete() {
                        enterState(pendingNextState);
                        pendingNextState = null;
                    }
                },
                nextState,
                this,
                activeAnimators);
        } else {
            // With no current state, or one without an exit transition, the new state is entered
            // right away.
            enterState(nextState);
        }
    }

    /**
     * Swaps in the state's drawable, then runs its enter transition with the old currentState as
     * the previous state; currentState is updated only afterwards so the transition can tell where
     * it came from.
     */
    private void enterState(State state) {
        setImageDrawable(stateDrawables.get(state));
        if (state.hasEnterTransition()) {
            state.enterTransition.onEnter(currentState, this, activeAnimators);
        }
        currentState = state;
    }

    /**
     * Pairs the StateListDrawable set on the view with its unpressed LayerDrawable, whose layers 1
     * and 2 are SimpleAdjustableDrawable instances that the idle transitions cast and animate.
     */
    private static class PressableButtonDrawable {

        private final StateListDrawable completeDrawable;

        private final LayerDrawable unpressedLayers;

        private PressableButtonDrawable(
                StateListDrawable completeDrawable,
                LayerDrawable unpressedLayers) {
            this.completeDrawable = completeDrawable;
            this.unpressedLayers = unpressedLayers;
        }
    }

    /**
     * Exit transitions must call listener.onExitTransitionComplete once done, either synchronously
     * or from an animator callback; setCurrentState does not enter the next state until then.
     */
    private interface StateExitTransition {
        void onExit(StateExitTransitionCompleteListener listener,
                State nextState, SearchButtonView searchButtonView,
                Set<Animator> activeAnimators);
    }

    private interface StateExitTransitionCompleteListener {
        void onExitTransitionComplete();
    }

    /**
     * Enter transitions receive the state being left (null on the first entry) so they can choose
     * animations by origin.
     */
    private interface StateEnterTransition {
        void onEnter(
            State prevState,
            final SearchButtonView searchButtonView,
            final Set<Animator> activeAnimators);
    }


    /**
     * Spins the whole view continuously with a view RotateAnimation pivoted on its center. This is
     * not an Animator, so it is not in activeAnimators and is instead detached by the searching
     * exit transition.
     */
    private static class SearchingStateEnterTransition implements StateEnterTransition {
        
        @Override
        public void onEnter(
                State prevState,
                final SearchButtonView searchButtonView,
                final Set<Animator> activeAnimators) {
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(SEARCHING_ROTATION_DURATION_MS);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            searchButtonView.startAnimation(rotateAnimation);
            // Only when arriving from IDLE is the view shrunk to 0.652 of its size, over 200 ms;
            // LISTENING's own enter transition already targets that scale.
            if (prevState == State.IDLE) {
                final AnimatorSet scaleAnimators = new AnimatorSet();
                scaleAnimators.playTogether(
                    ObjectAnimator.ofFloat(searchButtonView, "scaleX", 0.652f),
                    ObjectAnimator.ofFloat(searchButtonView, "scaleY", 0.652f));
                scaleAnimators.setDuration(200);
                // cancel() is followed by onAnimationEnd, so a cancelled shrink both snaps to the
                // final 0.652 scale and leaves activeAnimators.
                scaleAnimators.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        activeAnimators.remove(scaleAnimators);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        searchButtonView.setScaleX(0.652f);
                        searchButtonView.setScaleY(0.652f);
                    }
                });
                // Added before start so a state change can cancel the animator from its first
                // frame.
                activeAnimators.add(scaleAnimators);
                scaleAnimators.start();
            }
        }
    }


    /**
     * Detaches the spinner animation and completes synchronously, so setCurrentState enters the
     * next state within the same call.
     */
    private static class SearchingStateExitTransition implements StateExitTransition {
        
        @Override
        public void onExit(
                StateExitTransitionCompleteListener listener,
                State nextState,
                SearchButtonView searchButtonView,
                Set<Animator> activeAnimators) {
            searchButtonView.setAnimation(null);
            listener.onExitTransitionComplete();
        }
    }


    /**
     * Shrinks the view to 0.652 of its size over 100 ms from whatever scale it has; this also
     * covers the first entry during initialize, when the previous state is null.
     */
    private static class ListeningStateEnterTransition implements StateEnterTransition {
        
        @Override
        public void onEnter(
                State prevState,
                final SearchButtonView searchButtonView,
                final Set<Animator> activeAnimators) {

            final AnimatorSet scaleAnimators = new AnimatorSet();
            scaleAnimators.playTogether(
                ObjectAnimator.ofFloat(searchButtonView, "scaleX", 0.652f),
                ObjectAnimator.ofFloat(searchButtonView, "scaleY", 0.652f));
            scaleAnimators.setDuration(100);
            scaleAnimators.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    activeAnimators.remove(scaleAnimators);
                }
                // A cancelled shrink still leaves the view at the listening scale, so the next
                // state starts from a known size.
                @Override
                public void onAnimationCancel(Animator animation) {
                    searchButtonView.setScaleX(0.652f);
                    searchButtonView.setScaleY(0.652f);
                }
            });
            activeAnimators.add(scaleAnimators);
            scaleAnimators.start();
        }
    }


    /**
     * Going to LISTENING, this plays the microphone layer out: scale 1 to 1.15 in 37 ms, then 1.15
     * to 0 in 112 ms. It reports completion only when the second animator ends, 149 ms in total.
     * Any other next state completes at once.
     */
    private static class IdleStateExitTransition implements StateExitTransition {
        
        @Override
        public void onExit(
                final StateExitTransitionCompleteListener listener,
                State nextState,
                final SearchButtonView searchButtonView,
                final Set<Animator> activeAnimators) {
            if (nextState == State.LISTENING) {
                // Layer 2 of the unpressed idle stack is the microphone wrapper built by
                // createIdleDrawable; the cast depends on that layer order.
                final SimpleAdjustableDrawable iconLayer =
                        (SimpleAdjustableDrawable) searchButtonView.idleDrawableContainer
                            .unpressedLayers.getDrawable(2);
                final ObjectAnimator microphoneExpandAnimator =
                        ObjectAnimator.ofFloat(iconLayer, "scale", 1, 1.15f);
                microphoneExpandAnimator.setDuration(37);
                microphoneExpandAnimator.addListener(new AnimatorListenerAdapter() {
                    
                    @Override
                    public void onAnimationStart(Animator animation) {
                        activeAnimators.add(microphoneExpandAnimator);
                    }
                    
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        activeAnimators.add(microphoneExpandAnimator);
                        // The disappear animator is created and started from the first one's end
                        // callback, which chains the two phases.
                        final ObjectAnimator microphoneDisappearAnimator =
                             ObjectAnimator.ofFloat(iconLayer, "scale", 1.15f, 0);
                             microphoneDisappearAnimator.setDuration(112);
                             microphoneDisappearAnimator
                                  .addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        activeAnimators.add(microphoneDisappearAnimator);
                                    }
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        activeAnimators.remove(microphoneDisappearAnimator);
                                        // Completing from onAnimationEnd means setCurrentState
                                        // switches drawables only after the microphone has shrunk
                                        // to 0.
                                        listener.onExitTransitionComplete();
                                    }
                             });
                            microphoneDisappearAnimator.start();
                    }
                });
                microphoneExpandAnimator.start();
            } else {
                listener.onExitTransitionComplete();
            }
        }
    }


    /**
     * Plays the idle arrival: the background layer spins two turns and shrinks to nothing and back
     * over 600 ms, the microphone pops in from 450 to 600 ms with overshoot, and the view grows
     * back to full size. Nothing runs on first entry or when already idle.
     */
    private static class IdleStateEnterTransition implements StateEnterTransition {
        
        @Override
        public void onEnter(
                State prevState,
                final SearchButtonView searchButtonView,
                final Set<Animator> activeAnimators) {
            if (prevState == null || prevState == State.IDLE) {
                return;
            }
            
            final LayerDrawable idleDrawable = searchButtonView.idleDrawableContainer.unpressedLayers;
            // Layer 1 is a SimpleAdjustableDrawable; ObjectAnimator drives its "rotation" and
            // "scale" properties through its setRotation and setScale methods.
            final Drawable backgroundLayer = idleDrawable.getDrawable(1);
            ObjectAnimator backgroudRotationAnimator =
                    ObjectAnimator.ofFloat(backgroundLayer, "rotation", 0, 720);
            backgroudRotationAnimator.setDuration(MAIN_TRANSITION_DURATION_MS * 2);
            backgroudRotationAnimator.setInterpolator(new DecelerateInterpolator());
            final ObjectAnimator backgroudRotationAnimatorFinal = backgroudRotationAnimator;
            // Registered on start and removed on end, so it sits in activeAnimators only while it
            // runs.
            backgroudRotationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    activeAnimators.add(backgroudRotationAnimatorFinal);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    activeAnimators.remove(backgroudRotationAnimatorFinal);
                }
            });
            backgroudRotationAnimator.start();

            ObjectAnimator appearAnimator =
                 ObjectAnimator.ofFloat(backgroundLayer, "scale", 1, 0, 1);
            appearAnimator.setDuration(MAIN_TRANSITION_DURATION_MS * 2);
            appearAnimator.setInterpolator(new DecelerateInterpolator());
            final ObjectAnimator appearAnimatorFinal = appearAnimator;
            appearAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    activeAnimators.add(appearAnimatorFinal);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    activeAnimators.remove(appearAnimatorFinal);
                }
            });
            appearAnimator.start();

            final SimpleAdjustableDrawable iconLayer = (SimpleAdjustableDrawable) idleDrawable.getDrawable(2);
            // Scale is set to 0 at once so the microphone stays hidden during the 450 ms start
            // delay instead of showing at its previous scale.
            iconLayer.setScale(0);
            ObjectAnimator microphoneAppearAnimator =
                     ObjectAnimator.ofFloat(iconLayer, "scale", 0, 1);
                     microphoneAppearAnimator.setDuration(MAIN_TRANSITION_DURATION_MS / 2);
                     // A delay of 300 * 3 / 2 = 450 ms plus a duration of 300 / 2 = 150 ms ends at
                     // 600 ms, together with the background animators.
                     microphoneAppearAnimator.setStartDelay(MAIN_TRANSITION_DURATION_MS * 3 / 2);
                     // Overshoot tension 1.15 lets the icon briefly grow past full size before
                     // settling at 1.
                     microphoneAppearAnimator.setInterpolator(new OvershootInterpolator(1.15f));
                     final ObjectAnimator microphoneAppearAnimatorFinal = microphoneAppearAnimator;
                     microphoneAppearAnimator.addListener(new AnimatorListenerAdapter() {
                         @Override
                         public void onAnimationStart(Animator animation) {
                             activeAnimators.add(microphoneAppearAnimatorFinal);
                         }
                         @Override
                         public void onAnimationEnd(Animator animation) {
                             activeAnimators.remove(microphoneAppearAnimatorFinal);
                         }
                     });
                     microphoneAppearAnimator.start();

            // Restores the full 1.0 view scale after SEARCHING or LISTENING, which shrink the view
            // to 0.652.
            if (prevState == State.SEARCHING || prevState == State.LISTENING) {
                final AnimatorSet scaleAnimators = new AnimatorSet();
                scaleAnimators.playTogether(
                    ObjectAnimator.ofFloat(searchButtonView, "scaleX", 1f),
                    ObjectAnimator.ofFloat(searchButtonView, "scaleY", 1f));
                scaleAnimators.setDuration(200);
                scaleAnimators.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        activeAnimators.remove(scaleAnimators);
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        searchButtonView.setScaleX(1f);
                        searchButtonView.setScaleY(1f);
                    }
                });
                activeAnimators.add(scaleAnimators);
                scaleAnimators.start();
            }
        }
    }

    /**
     * A simple implementation of a drawable which allows for rotation and scaling.
     */
    private static class SimpleAdjustableDrawable extends Drawable {

        /**
         * newDrawable builds a fresh wrapper around the same inner drawable instance, starting at
         * rotation 0 and scale 1.
         */
        private static class ConstantState extends Drawable.ConstantState {

            private final Drawable drawable;

            public ConstantState(Drawable drawable) {
                this.drawable = drawable;
            }

            @Override
            public Drawable newDrawable() {
                return new SimpleAdjustableDrawable(drawable);
            }

            @Override
            public int getChangingConfigurations() {
                return 0;
            }
        }

        private final ConstantState constantState;

        /**
         * Degrees applied about the wrapped drawable's center when drawing.
         */
        private float rotation = 0;

        /**
         * Uniform scale factor about the center; 1 is natural size and 0 draws the layer at no
         * size.
         */
        private float scale = 1;

        public SimpleAdjustableDrawable(Drawable drawable) {
            constantState = new ConstantState(drawable);
        }

        @Override
        public void draw(Canvas canvas) {
            // The save and restoreToCount pair confines scale and rotation to this drawable, so
            // later layers in the same LayerDrawable draw untransformed. Scale is applied before
            // rotation, and both pivot on the center of the wrapped bounds.
            int restoreCount = canvas.save();
            canvas.scale(scale, scale,
                constantState.drawable.getBounds().centerX(),
                constantState.drawable.getBounds().centerY());
            canvas.rotate(rotation,
                constantState.drawable.getBounds().centerX(),
                constantState.drawable.getBounds().centerY());
            constantState.drawable.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }

        /**
         * Bounds are forwarded because draw delegates to the wrapped drawable and pivots on its
         * bounds; without this, the wrapped drawable would keep its own bounds.
         */
        @Override 
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
            constantState.drawable.setBounds(left, top, right, bottom);
        }

        @Override
        public void setBounds(Rect bounds) {
            super.setBounds(bounds);
            constantState.drawable.setBounds(bounds);
        }

        @Override
        public void setAlpha(int alpha) {
            constantState.drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            constantState.drawable.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return constantState.drawable.getOpacity();
        }

        @Override
        public ConstantState getConstantState() {
            return constantState;
        }

        /**
         * invalidateSelf asks the drawable's callback to redraw, which is how each animator frame
         * becomes visible.
         */
        public void setRotation(float rotation) {
            this.rotation = rotation;
            invalidateSelf();
        }

        public void setScale(float scale) {
            this.scale = scale;
            invalidateSelf();
        }
    }

    /**
     * Builds the idle look. Layer 0 is drawn as is, while layers 1 and 2 are wrapped in
     * SimpleAdjustableDrawable so the idle transitions can rotate and scale them by index.
     */
    private static PressableButtonDrawable createIdleDrawable(Context context) {
        LayerDrawable unpressedStateDrawable = new LayerDrawable(new Drawable[] {
            context.getResources().getDrawable(R.drawable.houndify_btn_search_bg),
            new SimpleAdjustableDrawable(context.getResources().getDrawable(R.drawable.houndify_btn_search_s_default)),
            new SimpleAdjustableDrawable(context.getResources().getDrawable(R.drawable.houndify_btn_search_mic)),
        });

        Drawable pressedDrawable = context.getResources().getDrawable(R.drawable.houndify_btn_search_pressed);
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable picks the first matching entry, so the pressed entry must come
        // before the empty state set, which matches every state.
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        drawable.addState(new int[] { }, unpressedStateDrawable);

        // Returns the unpressed LayerDrawable separately so transitions can reach its layers
        // directly.
        return new PressableButtonDrawable(drawable, unpressedStateDrawable);
    }
}
