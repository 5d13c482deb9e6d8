/*
 * Drives one voice search at a time: startSearch builds a VoiceSearch from the Houndify settings,
 * plays the start sound and starts it, while abortSearch and isActive read the same voiceSearch
 * field. Callbacks arrive through searchListener, which updates the subclass only while the
 * fragment has a view and turns each ending into a HoundSearchResult for the host activity.
 */
package com.landarix.android.fd;

import android.app.Activity;
import android.app.Fragment;

import com.landarix.android.sdk.BaseVoiceSearch;
import com.landarix.android.sdk.VoiceSearch;
import com.landarix.android.sdk.VoiceSearchInfo;
import com.landarix.android.sdk.VoiceSearchState;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.PartialTranscript;

/**
 * Runs a voice search with the settings of {@link Houndify} and reports how it ended to the
 * hosting activity, which implements {@link Listener}. Subclasses show the search through the
 * onSearch* hooks, which are called on the main thread.
 */
public abstract class AbsSearchFragment extends Fragment {

    /**
     * Receives one result per ended search, whether success, error or abort; abortSearch with no
     * search running also sends an abort result.
     */
    public interface Listener {
        void onResult(HoundSearchResult result);
    }

    /**
     * Null before the first startSearch; each new search replaces it, and an ended search stays
     * here so isActive can read its final state.
     */
    private VoiceSearch voiceSearch;

    /**
     * Starts a new voice search unless one is running.
     */
    public void startSearch() {
        if (isActive()) {
            return;
        }
        Houndify houndify = Houndify.get(getActivity());
        VoiceSearch.Builder builder = new VoiceSearch.Builder()
                .setRequestInfo(houndify.getRequestInfo())
                .setClientId(houndify.getClientId())
                .setClientKey(houndify.getClientKey())
                .setAudioSource(houndify.getAudioInputStream())
                .setListener(searchListener);
        // The interceptor sees the fully set builder just before build, so any setting it makes
        // overrides the Houndify values above.
        if (houndify.getVoiceSearchBuilderInterceptor() != null) {
            houndify.getVoiceSearchBuilderInterceptor().intercept(builder);
        }
        voiceSearch = builder.build();

        // The start sound and onSearchStart come before voiceSearch.start, so the subclass has
        // shown the search before any callback can arrive.
        SoundManager.getInstance(getActivity()).playStart();
        onSearchStart(false);
        voiceSearch.start();
    }

    /**
     * Aborts the running search; with none running the host is told at once that it was aborted.
     */
    public void abortSearch() {
        if (isActive()) {
            voiceSearch.abort();
        } else {
            deliver(HoundSearchResult.createAborted());
        }
    }

    /**
     * Any state other than finished, error or aborted counts as running, so a search still in its
     * initial state also blocks a new start.
     */
    protected boolean isActive() {
        if (voiceSearch == null) {
            return false;
        }
        VoiceSearchState state = voiceSearch.getState();
        return state != VoiceSearchState.STATE_FINISHED
                && state != VoiceSearchState.STATE_ERROR
                && state != VoiceSearchState.STATE_ABORTED;
    }

    protected BaseVoiceSearch getControls() {
        return voiceSearch;
    }

    protected abstract void onSearchStart(boolean latencyHide);

    protected abstract void onSearchSearching(boolean latencyHide);

    protected abstract void onPartialTranscriptUpdate(String partialTranscript);

    protected abstract void onSearchEnd(boolean latencyHide);

    private void end(HoundSearchResult result) {
        // The end hook needs a view; the result is delivered even when the fragment has none.
        if (isAdded() && getView() != null) {
            onSearchEnd(false);
        }
        deliver(result);
    }

    private void deliver(HoundSearchResult result) {
        Activity activity = getActivity();
        // When the fragment is detached, getActivity returns null, which fails the instanceof
        // test, so the result is dropped.
        if (activity instanceof Listener) {
            ((Listener) activity).onResult(result);
        }
    }

    private final VoiceSearch.HoundResponseListener searchListener = new VoiceSearch.HoundResponseListener() {
        @Override
        public void onTranscriptionUpdate(PartialTranscript partial) {
            if (isAdded() && getView() != null) {
                onPartialTranscriptUpdate(partial.getPartialTranscript());
            }
        }

        @Override
        public void onRecordingStopped() {
            if (isAdded() && getView() != null) {
                SoundManager.getInstance(getActivity()).playStop();
                onSearchSearching(false);
            }
        }

        @Override
        public void onResponse(HoundResponse response, VoiceSearchInfo info) {
            end(HoundSearchResult.createSuccess(response, info));
        }

        @Override
        public void onError(Exception e, VoiceSearchInfo info) {
            end(HoundSearchResult.createError(e, info.getErrorType(), info));
        }

        @Override
        public void onAbort(VoiceSearchInfo info) {
            end(HoundSearchResult.createAborted());
        }
    };
}
