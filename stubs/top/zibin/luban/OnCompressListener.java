package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for OnCompressListener of Luban (top.zibin), which no registry serves: the callbacks of
 * Luban.launch, all on the main thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
