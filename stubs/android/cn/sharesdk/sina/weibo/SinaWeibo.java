/*
 * Stand-in for a platform of the sign-in SDK (cn.sharesdk.*, served by no registry): source 1 of LoginApi.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "SinaWeibo";
    }

    @Override
    public int getId() {
        return 1;
    }
}
