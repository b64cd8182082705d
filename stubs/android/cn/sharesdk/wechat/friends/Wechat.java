/*
 * Stand-in for a platform of the sign-in SDK (cn.sharesdk.*, served by no registry): source 4 of LoginApi.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "Wechat";
    }

    @Override
    public int getId() {
        return 22;
    }
}
