/*
 * Stand-in for a platform of the sign-in SDK (cn.sharesdk.*, served by no registry): source 3 of LoginApi.
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public QQ(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "QQ";
    }

    @Override
    public int getId() {
        return 7;
    }
}
