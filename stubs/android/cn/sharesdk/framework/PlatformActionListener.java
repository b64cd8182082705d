/*
 * Stand-in for the sign-in SDK's listener (cn.sharesdk.*, served by no registry): only what
 * api/LoginApi uses.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
