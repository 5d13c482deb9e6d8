package com.landarix.android.fd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landarix.android.sdk.VoiceSearch;
import com.landarix.android.sdk.VoiceSearchUIConfig;
import com.landarix.android.sdk.audio.SimpleAudioByteStreamSource;
import com.landarix.core.model.sdk.HoundRequestInfo;

import java.io.InputStream;

/**
 * The entry point class with app specific info like clientId, clientKey, etc. All
 * other information that is required during a voice search is cached in this
 * object, instances of this class should not be short lived or newly created,
 * as this is the central bag of state.
 */
public class Houndify {

    private static final String LOG_TAG = Houndify.class.getSimpleName();

    private static Houndify instance;

    /**
     * Houndify request code that is used by default to start
     * activities with {@link Houndify#voiceSearch(android.app.Activity)}.
     */
    public final static int REQUEST_CODE = 41287;

    private final Context context;

    private VoiceSearchUIConfig voiceSearchUIConfig = new VoiceSearchUIConfig();
    private HoundSearchResult lastResult;

    private String clientId;
    private String clientKey;

    private RequestInfoFactory requestInfoFactory;
    private VoiceSearchBuilderInterceptor voiceSearchBuilderInterceptor;
    private AudioInputStreamFactory audioInputStreamFactory;

    private Houndify(Context context) {
        this.context = context;
        // The default audio factory is set through the setter, which also installs the null
        // fallback.
        requestInfoFactory = new DefaultRequestInfoFactory(context);
        setAudioInputStreamFactory(new AudioInputStreamFactory() {
            @Override
            public InputStream create() {
                return new SimpleAudioByteStreamSource();
            }
        });
        //init SoundManager
        SoundManager.getInstance(context);
    }

    /**
     * This is not synchronized, so it assumes all calls come from the main thread.
     */
    public static Houndify get(Context context) {
        if (instance == null) {
            instance = new Houndify(context.getApplicationContext());
        }
        return instance;
    }

    private void credentialCheck() {
        if (clientId == null || clientKey == null) {
            throw new IllegalArgumentException("You must specify a clientId and clientKey to use Houndify");
        }
    }

    /**
     * Returns the result of the last voice search, initiated with
     * {@link #voiceSearch(android.app.Activity, int)}. Normally to be called in
     * {@link android.app.Activity#onActivityResult(int activityReqCode, int resultCode, android.content.Intent data)}
     * method. A <code>null</code> result should be treated as an aborted search.
     *
     * @param requestCode       The int the status Activity was launched with. Currently unused
     * @param ignoredReturnData The Intent returned from the activity. Currently unused
     * @return The status of the latest voice search, or <code>null</code> if
     * there is none. Could be
     * {@link HoundSearchResult#isAborted()}, {@link HoundSearchResult#hasResult()} or with
     * {@link com.landarix.android.sdk.VoiceSearchInfo.ErrorType} set.
     */
    public HoundSearchResult fromActivityResult(int requestCode, Intent ignoredReturnData) {
        if (lastResult == null) {
            Log.d(LOG_TAG, "fromActivityResult has null result, caller should handle this case by assuming a search abort");
        }

        return lastResult;
    }

    /**
     * Starts the voice search activity
     * with the {@link Houndify#REQUEST_CODE} request code. Search will
     * commence if all the required credentials (like
     * {@link Houndify#setClientId(String)} or {@link Houndify#setClientKey(String)}) are set, an
     * {@link IllegalArgumentException} is thrown otherwise. The status of the voice search could be obtained from
     * {@link Activity#onActivityResult(int, int, android.content.Intent)}, in order to receive the
     * call back the provided activity has to implement the method.
     *
     * @param callingActivity the activity that will receive
     *                        {@link Activity#onActivityResult(int, int, android.content.Intent)}
     *                        callback
     */
    public void voiceSearch(Activity callingActivity) {
        voiceSearch(callingActivity, REQUEST_CODE);
    }

    /**
     * A method similar to {@link #voiceSearch(android.app.Activity)} but with a custom
     * request code which will be used for starting activity for result
     */
    public void voiceSearch(Activity callingActivity, int requestCode) {
        // The old result is cleared before the credential check, so a failed start leaves
        // fromActivityResult returning null.
        lastResult = null;

        credentialCheck();
        HoundifyVoiceSearchActivity.start(callingActivity, requestCode);
    }

    /**
     * Returns the object for customizing the UI of voice searches.
     */
    public VoiceSearchUIConfig getVoiceSearchUIConfig() {
        return voiceSearchUIConfig;
    }

    /**
     * Sets the object for customizing the UI of voice searches.
     * If null is passed a default config is used.
     */
    public void setVoiceSearchUIConfig(VoiceSearchUIConfig voiceSearchUIConfig) {
        if(voiceSearchUIConfig == null) {
            this.voiceSearchUIConfig = new VoiceSearchUIConfig();
        } else {
            this.voiceSearchUIConfig = voiceSearchUIConfig;
        }
    }

    /* package */
    void setLastResult(HoundSearchResult lastResult) {
        this.lastResult = lastResult;
    }

    /**
     * Intended for internal use.
     * <p/>
     * Returns the result of the last voice search
     * started with {@link #voiceSearch(android.app.Activity)}, or <code>null</code>
     * if none is available.
     *
     * @return The last search status
     */
    /* package */ HoundSearchResult getLastResult() {
        return lastResult;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Sets the clientId the app uses with the speech service.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientKey() {
        return clientKey;
    }

    /**
     * Set the key associated with the {@link #getClientId() clientId}.
     */
    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public RequestInfoFactory getRequestInfoFactory() {
        return requestInfoFactory;
    }

    /**
     * Register a factory that will be used to create {@link HoundRequestInfo}.
     * If null is passed, {@link DefaultRequestInfoFactory} is used.
     */
    public void setRequestInfoFactory(RequestInfoFactory requestInfoFactory) {
        // A null argument is replaced with the default, so getRequestInfo never sees a null
        // factory.
        this.requestInfoFactory = requestInfoFactory;

        if (requestInfoFactory == null) {
            this.requestInfoFactory = new DefaultRequestInfoFactory(context);
        }
    }

    public HoundRequestInfo getRequestInfo() {
        return requestInfoFactory.create();
    }

    /**
     * A factory that will be used to create a {@link InputStream} for a
     * {@link com.landarix.android.sdk.VoiceSearch}. If null is passed, a
     * {@link SimpleAudioByteStreamSource} is used.
     */
    public void setAudioInputStreamFactory(AudioInputStreamFactory audioInputStreamFactory) {
        this.audioInputStreamFactory = audioInputStreamFactory;

        if (audioInputStreamFactory == null) {
            this.audioInputStreamFactory = new AudioInputStreamFactory() {
                @Override
                public InputStream create() {
                    return new SimpleAudioByteStreamSource();
                }
            };
        }
    }

    public InputStream getAudioInputStream() {
        InputStream inputStream = audioInputStreamFactory.create();

        // This goes through get(context), which returns this same singleton instance.
        if(Houndify.get(context).isSoundEnabled()) {
            // When sound is enabled, the start of the audio is skipped, presumably so the prompt
            // sound played by the app is not sent; the amount is 1200 * 8 = 9600 in
            // SkippedInputStream's units.
            return new SkippedInputStream(inputStream, 1200 * 8);
        }

        return inputStream;
    }

    /**
     * Set the interceptor for {@link com.landarix.android.sdk.VoiceSearch.Builder} instances.
     */
    public void setVoiceSearchBuilderInterceptor(VoiceSearchBuilderInterceptor interceptor) {
        // Unlike the other setters this one has no default, so null means no interception.
        voiceSearchBuilderInterceptor = interceptor;
    }

    public VoiceSearchBuilderInterceptor getVoiceSearchBuilderInterceptor() {
        return voiceSearchBuilderInterceptor;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        SoundManager.getInstance(context).setEnabled(soundEnabled);
    }

    public boolean isSoundEnabled() {
        return SoundManager.getInstance(context).isEnabled();
    }

    /**
     * An interceptor for {@link com.landarix.android.sdk.VoiceSearch.Builder} instances.
     */
    public interface VoiceSearchBuilderInterceptor {
        /**
         * Intercept the given builder.
         */
        public void intercept(VoiceSearch.Builder builder);
    }

    /**
     * A factory to create {@link HoundRequestInfo} for voice searches
     */
    public interface RequestInfoFactory {
        HoundRequestInfo create();
    }

    /**
     * A factory to create a {@link InputStream} with audio data that will be
     * used to construct the voice request
     */
    public interface AudioInputStreamFactory {
        InputStream create();
    }
}
