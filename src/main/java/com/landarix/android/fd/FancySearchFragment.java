/*
 * Runs the styled voice-search screen: onCreateView builds a scrim and panel styled from the
 * shared VoiceSearchUIConfig and wires the buttons, and the onSearch* callbacks then move the
 * panel through IDLE, LISTENING and SEARCHING. The text area flips between a status child (title
 * and subtitle switchers) and a live-transcript child, located by their cached child indices. One
 * main-thread Handler carries the volume poll, which runs from search start until searching or
 * end, and a one-shot hint shown two seconds after the view is built. onDestroyView clears every
 * pending callback before nulling the views those callbacks touch.
 */
package com.landarix.android.fd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.landarix.android.fd.view.ScrollingTranscriptionView;
import com.landarix.android.fd.view.SearchPanelView;
import com.landarix.android.sdk.VoiceSearchUIConfig;
import com.landarix.android.voicesdk.R;
import com.landarix.java.utils.Strings;

/**
 * A fragment that presents the styled voice search UI.
 */
public class FancySearchFragment extends AbsSearchFragment {

    /**
     * Milliseconds after the view is built before the help button and hint text may appear.
     */
    private static final int SHOW_HELP_DELAY = 2000;
    /**
     * Milliseconds between volume samples, so the panel level is refreshed about 200 times a
     * second while listening.
     */
    private static final int POLL_VOLUME_INTERVAL = 5;
    /**
     * Milliseconds after SEARCHING starts during which a tap on the search button is ignored
     * rather than aborting.
     */
    private static final int SEARCH_CANCEL_DELAY = 500;

    private static final int STATUS_SUBTITLE_ANIM_START_OFFSET = 200;
    private static final int STATUS_SUBTITLE_ANIM_DURATION = 1000;

    private final Handler handler = new Handler();

    private View overlayView;
    private ColorDrawable overlay;
    private SearchPanelView searchPanelView;
    private ImageView abortButtonView;
    private ImageView helpButtonView;
    private TextSwitcher statusTextViewSwitcher;
    private ViewAnimator textAreaView;
    private ScrollingTranscriptionView liveTranscriptTextView;

    private TextSwitcher statusTitle;
    private TextSwitcher statusSubtitle;
    private LinearLayout statusView;
    /**
     * Position of the status child inside textAreaView, used with checkedViewAnimatorSwitch.
     */
    private int statusTextSwitcherIdx;
    private int liveTranscriptTextViewIdx;
    private int textAreaAnimTranslate;
    /**
     * Uptime in milliseconds when SEARCHING began; reset to 0 at each search start and read by the
     * cancel gate in the search button listener.
     */
    private long voiceSearchListeningTimestamp = 0;

    public static FancySearchFragment newInstance() {
        return new FancySearchFragment();
    }

    public FancySearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pixel distance the entry animation slides the text area through; read here so it exists
        // before any search starts.
        textAreaAnimTranslate = getResources().getDimensionPixelSize(R.dimen.houndify_search_status_text_translate);
    }

    /**
     * Pushes the current microphone volume into the panel and reschedules itself, forming a loop
     * that ends when the fragment is inactive or the callback is removed by onSearchSearching,
     * onSearchEnd, onStop or onDestroyView.
     */
    private final Runnable pollVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isActive()) {
                return;
            }

            searchPanelView.setVolume(getControls().getCurrentVolume());
            handler.postDelayed(this, POLL_VOLUME_INTERVAL);
        }
    };

    @Override
    public View onCreateView(
        final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.houndify_fragment_search_styled, container, false);
        // Uses the container's context, so container must be non-null when this fragment is
        // inflated.
        final Context ctx = container.getContext();
        final VoiceSearchUIConfig uiConfig = Houndify.get(ctx).getVoiceSearchUIConfig();

        overlayView = rootView;

        // Scrim colour falls back to black and alpha to 204 of 255 when the config leaves them
        // unset.
        if(uiConfig.getScrimColor() != null) {
            overlay = new ColorDrawable(uiConfig.getScrimColor());
        } else {
            overlay = new ColorDrawable(Color.BLACK);
        }

        if(uiConfig.getScrimAlpha() != null) {
            overlay.setAlpha(uiConfig.getScrimAlpha());
        }else {
        overlay.setAlpha(204); // 80% opacity
        }


        overlayView.setBackgroundDrawable(overlay);

        View contentAreaView = rootView.findViewById(R.id.search_content_area);

        if(uiConfig.getPanelColor() != null) {
            contentAreaView.setBackgroundColor(uiConfig.getPanelColor());
        }

        textAreaView = (ViewAnimator) rootView.findViewById(R.id.search_text_area);

        abortButtonView = (ImageView) rootView.findViewById(R.id.iv_abort_search);
        if(uiConfig.getButtonColor() != null) {
            abortButtonView.setColorFilter(uiConfig.getButtonColor());
        }

        helpButtonView = (ImageView) rootView.findViewById(R.id.iv_help);
        if(uiConfig.getButtonColor() != null) {
            helpButtonView.setColorFilter(uiConfig.getButtonColor());
        }
        // The search is aborted first; a registered help listener takes precedence over the help
        // URL, and with neither set the click only aborts.
        helpButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abortSearch();
                if(uiConfig.getVoiceSearchUIHelpClickListener() != null) {
                    uiConfig.getVoiceSearchUIHelpClickListener().onHelpClicked();
                }else if(uiConfig.getHelpURL() != null) {
                    Uri uri = Uri.parse(uiConfig.getHelpURL());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        liveTranscriptTextView = (ScrollingTranscriptionView) rootView.findViewById(R.id.tv_live_transcription);
        // Child indices are cached once so later switches compare plain ints instead of looking
        // views up again.
        liveTranscriptTextViewIdx = textAreaView.indexOfChild(liveTranscriptTextView);

        if(uiConfig.isUseBlackAttributionImage()) {
            ImageView attribution = (ImageView) rootView.findViewById(R.id.iv_attribution);
            attribution.setImageResource(R.drawable.ic_search_listening_houndify_attribution_black);
        }

        statusView = (LinearLayout) rootView.findViewById(R.id.tv_search_status);
        View title = rootView.findViewById(R.id.tv_search_status);

        statusTextSwitcherIdx = textAreaView.indexOfChild(title);


        statusTitle = (TextSwitcher) rootView.findViewById(R.id.tv_status_title);
        statusTitle.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = (TextView) inflater.inflate(R.layout.houndify_view_search_status_text,
                    statusTextViewSwitcher, false);
                if(uiConfig.getTextColor() != null) {
                    tv.setTextColor(uiConfig.getTextColor());
                }
                if(uiConfig.getTextTypeFace() != null) {
                    tv.setTypeface(uiConfig.getTextTypeFace());
                }

                return tv;
            }
        });

        statusSubtitle = (TextSwitcher) rootView.findViewById(R.id.tv_status_subtitle);
        statusSubtitle.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = (TextView) inflater.inflate(R.layout.houndify_view_search_status_subtitle_text,
                        statusTextViewSwitcher, false);

                if(uiConfig.getTextColor() != null) {
                    tv.setTextColor(uiConfig.getTextColor());
                }
                if(uiConfig.getTextTypeFace() != null) {
                    tv.setTypeface(uiConfig.getTextTypeFace());
                }

                return tv;
            }
        });

        // Each new subtitle fades in over 1000 ms after a 200 ms delay; the title switcher has no
        // in-animation set here.
        Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(STATUS_SUBTITLE_ANIM_DURATION);
        in.setStartOffset(STATUS_SUBTITLE_ANIM_START_OFFSET);
        statusSubtitle.setInAnimation(in);



        searchPanelView = (SearchPanelView) rootView.findViewById(R.id.search_panel);
        searchPanelView.setSearchButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IDLE starts a search, LISTENING stops recording so the captured audio goes on to
                // be searched, and SEARCHING aborts only after the cancel delay. Example:
                // SEARCHING at uptime 10,000, a tap at 10,300 gives 300, not over 500, so it is
                // ignored; a tap at 10,600 gives 600 and aborts.
                switch (searchPanelView.getState()) {
                    case IDLE:
                        startSearch();
                        break;
                    case LISTENING:
                        getControls().stopRecording();
                        break;
                    case SEARCHING:
                        if (SystemClock.uptimeMillis() - voiceSearchListeningTimestamp > SEARCH_CANCEL_DELAY) {
                            abortSearch();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        abortButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abortSearch();
            }
        });

        // Only a fresh creation forces the panel to IDLE without animation; on recreation the
        // panel state is not reset here.
        if (savedInstanceState == null) {
            searchPanelView.changeState(SearchPanelView.State.IDLE, false);
        }

        // A tap on the root view, the scrim behind the panel, aborts the search.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abortSearch();
            }
        });

        // Fires once, two seconds later, and does nothing unless the live transcript is non-null
        // and empty, meaning the user has said nothing yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String text = liveTranscriptTextView.getText();
                if(text == null || text.length() > 0) {
                    return;
                }
                // The help button is revealed only when clicking it can do something, i.e. a help
                // URL or help listener is configured.
                if(uiConfig.getHelpURL() != null
                        || uiConfig.getVoiceSearchUIHelpClickListener() != null) {
                    helpButtonView.setVisibility(View.VISIBLE);
                    Animation in = new AlphaAnimation(0.0f, 1.0f);
                    in.setDuration(STATUS_SUBTITLE_ANIM_DURATION);
                    in.setStartOffset(STATUS_SUBTITLE_ANIM_START_OFFSET);
                    helpButtonView.startAnimation(in);
                }

                // Hint text replaces the status only when a hint title is configured; a missing
                // hint subtitle clears the subtitle.
                if(uiConfig.getHintTitleText() != null) {
                    statusTitle.setText(uiConfig.getHintTitleText());
                    if (uiConfig.getHintSubtitleText() != null) {
                        setStatusText(uiConfig.getHintTitleText(), uiConfig.getHintSubtitleText());
                    } else {
                        setStatusText(uiConfig.getHintTitleText(), null);
                    }
                }
            }
        }, SHOW_HELP_DELAY);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the volume loop is stopped here; the delayed hint stays queued until onDestroyView.
        handler.removeCallbacks(pollVolumeRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending runnable on this handler, including the hint and
        // volume loop, which would otherwise run against the views nulled below.
        handler.removeCallbacksAndMessages(null);
        searchPanelView = null;
        overlay = null;
        textAreaView = null;
        abortButtonView = null;
        statusTextViewSwitcher = null;
        liveTranscriptTextView = null;
    }

    /**
     * Switches only when a different child is requested, so repeated calls for the shown child
     * leave the ViewAnimator as it is.
     */
    private void checkedViewAnimatorSwitch(ViewAnimator switcher, int viewIdx) {
        if (switcher.getDisplayedChild() != viewIdx) {
            switcher.setDisplayedChild(viewIdx);
        }
    }

    @Override
    protected void onSearchStart(boolean latencyHide) {

        VoiceSearchUIConfig uiConfig =  Houndify.get(getActivity()).getVoiceSearchUIConfig();


        // Clears any hint or previous status before the listening title is chosen.
        setStatusText(null, null);

        searchPanelView.changeState(SearchPanelView.State.LISTENING, true);

        // resets the text area's in-animation
        Animation in = textAreaView.getInAnimation();
        textAreaView.setInAnimation(null);
        textAreaView.setInAnimation(in);

        // A configured title is shown with its configured subtitle, which may be null and then
        // shows blank; otherwise the default speak-now string is shown alone.
        if(uiConfig.getTitleText() != null) {
            setStatusText(uiConfig.getTitleText(), uiConfig.getSubtitleText());
        } else {
            setStatusText(getString(R.string.houndify_search_speak_now), null);
        }
        checkedViewAnimatorSwitch(textAreaView, statusTextSwitcherIdx);

        // Zeroing the timestamp and clearing the transcript keep the cancel gate and the help hint
        // from seeing values from an earlier search.
        voiceSearchListeningTimestamp = 0;
        liveTranscriptTextView.setText(null);

        // With latencyHide the panel changes state without animation and the entry animation below
        // is skipped.
        searchPanelView.changeState(SearchPanelView.State.LISTENING, !latencyHide);

        // Starts the volume loop on the next handler turn.
        handler.post(pollVolumeRunnable);

        if (!latencyHide) {
            runWidgetEntryAnimations();
        }
    }

    @Override
    protected void onSearchSearching(boolean latencyHide) {
        handler.removeCallbacks(pollVolumeRunnable);
        searchPanelView.changeState(SearchPanelView.State.SEARCHING, !latencyHide);

        // A transcript already on screen stays visible; otherwise the status child is kept shown.
        if (textAreaView.getDisplayedChild() != liveTranscriptTextViewIdx) {
            checkedViewAnimatorSwitch(textAreaView, statusTextSwitcherIdx);
        }

        voiceSearchListeningTimestamp = SystemClock.uptimeMillis();
    }

    @Override
    protected void onPartialTranscriptUpdate(String partialTranscript) {
        // Only non-empty text brings the transcript into view, but the text, null or empty
        // included, is always passed to the transcript view.
        if (!Strings.isNullOrEmpty(partialTranscript)) {
            checkedViewAnimatorSwitch(textAreaView, liveTranscriptTextViewIdx);
        }

        liveTranscriptTextView.setText(partialTranscript);
    }


    @Override
    protected void onSearchEnd(boolean latencyHide) {
        // Stops the volume loop before the panel animates back to IDLE.
        handler.removeCallbacks(pollVolumeRunnable);
        searchPanelView.changeState(SearchPanelView.State.IDLE, true);
    }

    /**
     * A null title or subtitle becomes an empty string, so that line of the switcher shows blank.
     */
    protected void setStatusText(String titleText, String subtitleText) {

        if (titleText != null) {
            statusTitle.setText(titleText);
        } else {
            statusTitle.setText("");
        }

        if (subtitleText != null) {
            statusSubtitle.setText(subtitleText);
        } else {
            statusSubtitle.setText("");
        }

    }

    private void runWidgetEntryAnimations() {
        // Starts transparent and shifted down by three quarters of the translate dimension, then
        // slides up and fades in over 100 ms after a 200 ms delay; for a 40 px dimension it starts
        // 30 px low.
        textAreaView.setAlpha(0);
        textAreaView.setTranslationY(3 * textAreaAnimTranslate / 4f);

        textAreaView.animate()
                .translationY(0)
                .alpha(1)
                .setStartDelay(STATUS_SUBTITLE_ANIM_START_OFFSET)
                .setDuration(100)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }
}
