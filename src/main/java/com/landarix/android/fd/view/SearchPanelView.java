/*
 * Wraps a search button and a pulse view inflated from a layout, and moves both through IDLE,
 * LISTENING and SEARCHING. changeState looks up the Transition registered for the target state,
 * runs it with the previous state, then records the target. Entering LISTENING fades the pulse
 * view in and starts it, and leaving LISTENING fades it out and stops it when the fade ends. Every
 * transition also tells the button its matching state. Volume levels go straight to the pulse
 * view.
 */
package com.landarix.android.fd.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.landarix.android.voicesdk.R;

import java.util.EnumMap;
import java.util.Map;

public class SearchPanelView extends FrameLayout {

    
    private static final boolean LOG_DEBUG = false;
    private static final String LOG_TAG = "SearchPanelView";
    private static final int FADE_DURATION = 250;
    /**
     * Filled once in the static block with one Transition per State value, so lookups in
     * changeState always find one.
     */
    private static final Map<State, Transition> transitions = new EnumMap<SearchPanelView.State, Transition>(State.class);
    public static enum State {IDLE, LISTENING, SEARCHING}
    private SearchButtonView searchButton;
    private SearchPulseView searchView;
    private State currentState = null;
    private Animator searchViewExitAnim;
    private Animator searchViewEnterAnim;
    
    static {
        // Coming from LISTENING, the pulse view is faded out. The button is asked for IDLE, but
        // SearchButtonView.setCurrentState returns immediately for IDLE, so the button keeps its
        // current look.
        transitions.put(State.IDLE, new Transition() {
            @Override
            public void runTransition(State prevState, SearchPanelView searchPanelView, boolean animate) {
                if (prevState == State.LISTENING) {
                    searchPanelView.setSearchingClickableState();
                    searchPanelView.stopListening(animate);
                }
                searchPanelView.searchButton.setClickable(true);
                searchPanelView.getSearchButton().setCurrentState(SearchButtonView.State.IDLE);
            }
        });

        transitions.put(State.LISTENING, new Transition() {
            @Override
            public void runTransition(State prevState, SearchPanelView searchPanelView, boolean animate) {
                searchPanelView.setListeningClickableState();
                searchPanelView.startListening(animate);
                searchPanelView.getSearchButton().setCurrentState(SearchButtonView.State.LISTENING);
            }
        });

        // Only leaving LISTENING stops the pulse view; from IDLE the button alone changes.
        transitions.put(State.SEARCHING, new Transition() {
            @Override
            public void runTransition(State prevState, SearchPanelView searchPanelView, boolean animate) {
                if (prevState == State.LISTENING) {
                    searchPanelView.setSearchingClickableState();
                    searchPanelView.stopListening(animate);
                }
                searchPanelView.getSearchButton().setCurrentState(SearchButtonView.State.SEARCHING);
            }
        });
    }

    private interface Transition {
        void runTransition(State prevState, SearchPanelView searchPanelView, boolean animate);
    }

    public SearchPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public SearchPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public SearchPanelView(Context context) {
        super(context);
        initialize(context, null);
    }

    /**
     * The layout must contain a SearchButtonView with id search_button and a SearchPulseView with
     * id pulse_view, or the casts fail. The panel starts as IDLE without running a transition, so
     * a first changeState(IDLE) does nothing.
     */
    private void initialize(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.houndify_view_search_panel, this);
        this.searchButton = (SearchButtonView) findViewById(R.id.search_button);
        searchView = (SearchPulseView) findViewById(R.id.pulse_view);
        searchView.setAnchorView(searchButton);
        currentState = State.IDLE;
    }

    public void setSearchButtonClickListener(View.OnClickListener listener) {
        searchButton.setRegularOnClickListener(listener);
    }

    public State getState() {
        return currentState;
    }

    /**
     * A request for the current state returns early, so a transition never runs twice in a row for
     * one state.
     */
    public void changeState(State state, boolean animate) {
        if (currentState == state) {
            return;
        }
        Transition transition = transitions.get(state);
        // Runs before currentState changes so the transition sees the state being left.
        transition.runTransition(currentState, this, animate);
        currentState = state;
    }

    public void setVolume(int volume) {
        searchView.setVolume(volume);
    }

    private void startListening(boolean fade) {
        // Ending a running exit fade first fires its end listener now, which hides and stops the
        // pulse view. Left running, that listener would fire after the restart below and hide the
        // view just shown.
        if (searchViewExitAnim != null && searchViewExitAnim.isRunning()) {
            searchViewExitAnim.end();
        }
        searchView.setVisibility(VISIBLE);
        searchView.start();

        // With fade false, the alpha animator runs for 0 ms and jumps to fully visible.
        int duration = (fade) ? FADE_DURATION: 0;
        searchView.setVisibility(VISIBLE);
        searchViewEnterAnim = ObjectAnimator.ofFloat(searchView, "alpha", 0, 1);
        searchViewEnterAnim.setDuration(duration);
        searchViewEnterAnim.start();
    }

    private void stopListening(boolean fade) {
        // Ending the enter fade first stops it from raising alpha while the exit fade lowers it.
        if (searchViewEnterAnim != null && searchViewEnterAnim.isRunning()) {
            searchViewEnterAnim.end();
        }
        searchView.setVolume(0);
        int duration = (fade) ? FADE_DURATION: 0;
        searchViewExitAnim = ObjectAnimator.ofFloat(searchView, "alpha", 1, 0);
        searchViewExitAnim.setDuration(duration);
        // Hiding and stopping wait for the fade to end, after 250 ms when fading or at once
        // otherwise, so the pulse keeps animating while it fades.
        searchViewExitAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchView.setVisibility(INVISIBLE);
                searchView.stop();
            }
        });
        searchViewExitAnim.start();
    }

    private void setListeningClickableState() {
        searchButton.setClickable(true);
    }

    private void setSearchingClickableState() {
        searchButton.setClickable(true);
    }

    public SearchButtonView getSearchButton() {
        return searchButton;
    }

    public SearchPulseView getSearchPulseView() {
        return searchView;
    }
}
