package top.zibin.luban;

import java.io.File;

/**
 * Small working replacement for Luban's OnCompressListener (top.zibin.luban is not served).
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
