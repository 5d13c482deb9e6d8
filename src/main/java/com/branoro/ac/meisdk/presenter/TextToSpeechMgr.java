/*
 * Wraps an Android TextToSpeech engine. The constructor starts the engine asynchronously, and
 * onInit, once it reports success, sets US English, rate 1.0 and the optional progress listener.
 * speak queues text behind anything already queued, and isSpeaking reports false until setup has
 * succeeded.
 */
package com.branoro.ac.meisdk.presenter;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechMgr implements TextToSpeech.OnInitListener {

    private TextToSpeech _textToSpeech;
    private UtteranceProgressListener utteranceProgressListener;
    private boolean isInitialized = false;

    public TextToSpeechMgr(Activity activity, UtteranceProgressListener utteranceProgressListener) {
        this.utteranceProgressListener = utteranceProgressListener;

        // The engine is ready only after onInit runs, so settings applied there are not in place
        // until then.
        _textToSpeech = new TextToSpeech(activity, this);
    }

    public TextToSpeechMgr(Activity activity) {
        this(activity, null);
    }

    @Override
    public void onInit(int status) {
        // On failure nothing is configured and isInitialized stays false.
        if (status == TextToSpeech.SUCCESS) {
            isInitialized = true;
            _textToSpeech.setLanguage(Locale.US);
            _textToSpeech.setSpeechRate(1.0f);
            if (utteranceProgressListener != null)
                _textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener);
        }
    }

    public void shutdown() {
        _textToSpeech.shutdown();
    }

    public void stop() {
        _textToSpeech.stop();
    }

    public void speak(String text) {
        HashMap<String, String> params = new HashMap<>();
        // Every utterance gets the id "1", so a progress listener cannot tell utterances apart.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");
        // QUEUE_ADD appends to the queue instead of interrupting current speech; stop clears it.
        _textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, params);
    }

    public boolean isSpeaking() {
        return isInitialized && _textToSpeech.isSpeaking();
    }

    public void setSpeechRate(float speechRate) {
        _textToSpeech.setSpeechRate(speechRate);
    }
}
