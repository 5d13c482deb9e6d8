package com.branoro.ac.meisdk.common;

/**
 * SDK的语音识别类
 */
public class MideaMeiVoiceRecognizer {

    /**
     * Same lazy singleton pattern as MideaMeiSDK; listeners are kept in DataBase, not in this
     * object.
     */
    private static MideaMeiVoiceRecognizer mMideaMeiVoiceRecognizer;
    private MideaMeiVoiceRecognizer(){}

    /**
     *  Gets instance.
     *
     * @return the instance
     */
    public synchronized static MideaMeiVoiceRecognizer getInstance(){
        if(null==mMideaMeiVoiceRecognizer){
            mMideaMeiVoiceRecognizer=new MideaMeiVoiceRecognizer();
        }
        return mMideaMeiVoiceRecognizer;
    }

    /**
     * Register recognize result listener.注册语音识别结果监听器
     *
     * @param listener the listener
     */
    public void registerRecognizeResultListener(MeiSDKDataCallback<InstructionType> listener){
        // The same listener should be passed to unregister when it is no longer needed.
        DataBase.getInstance().addRecognizeResultListener(listener);
    }

    /**
     * Unregister recognize result listener.注销语音识别结果监听器
     *
     * @param listener the listener
     */
    public void unregisterRecognizeResultListener(MeiSDKDataCallback<InstructionType> listener){
        DataBase.getInstance().removeRecognizeResultListener(listener);
    }


}
