/*
 * Shows a fixed disclaimer screen whose title and body both embed the app's label. The base
 * activity inflates the layout returned by getLayoutId. initViews then sets the title, runs the
 * base setup, and fills the single text view with the disclaimer.
 */
package com.welranex.app.activity;

import android.view.View;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.util.AppUtils;

/**
 * 免责声明页面
 */
public class DeclareActivity extends BaseActivity {
    /**
     * Filled in initViews once the layout is found; used only to show the disclaimer text.
     */
    private TextView tv_declare;

    @Override
    protected int getLayoutId() {
        // The layout must contain a TextView with id tv_declare, because initViews looks it up and
        // casts it without a check.
        return R.layout.activity_declare;
    }

    @Override
    protected void initViews(View view) {
        // The label is read once and reused for the title and for every mention in the body, so
        // they always show the same name.
        String appName = AppUtils.getAppLabel();
        // Set ahead of super.initViews(view), so the title is in place before the base class sets
        // up the view.
        setTitle(appName + "免责声明");
        super.initViews(view);
        // The lookup happens only after the base setup has run. A layout without tv_declare would
        // make the setText call below throw.
        tv_declare = (TextView) findViewById(R.id.tv_declare);
        // The body is one concatenation. The leading spaces indent the first paragraph, each
        // clause starts with a bullet and is separated by blank lines, and appName is spliced into
        // most clauses.
        tv_declare.setText("      您使用" + appName
                + "APP前，请您务必仔细阅读并透彻理解本声明。您可以选择不使用" + appName + "APP，但如果您使用"
                + appName
                + "APP，您的使用行为将被视为对本声明全部内容的认可。 \n\n·鉴于"
                + appName
                + "APP是一个面向服务提供者和服务接受者的平台；本身不对服务提供者的上传内容负责。\n\n\n·"
                + appName + "APP本身不对服务提供者在平台上提供的服务负责，亦不对服务提供者在" + appName
                + "APP上提供的服务作任何明示或默示的担保。\n\n\n·服务接受者明确同意其使用本网站服务所存在的风险将完全由其自己承担；因其使用本网站服务而产生的一切后果也由其自己承担，"
                + appName + "APP不对服务接受者承担任何责任。\n\n\n·我司对由于服务提供者不正当使用" + appName + "APP服务、或依据其在" + appName
                + "APP中提供的信息进行交易引起的对任何第三方的损害不承担任何赔偿责任。服务提供者应对前述对我司或第三方的损害进行完全的赔偿。\n\n\n·"
                + appName
                + "APP中包含的内容及提供的服务不含任何明示性或暗示性的声明、保证或条件，包括但不限于关于真实性、适销性或适用于某一特定用途的明示或暗示性的声明、保证或条件，或者对其使用不会被中断或无误。\n\n\n·我司不声明或保证"
                + appName + "APP或可从" + appName
                + "APP下载的内容不带有计算机病毒或类似垃圾或破坏功能。\n\n\n·我司不担保"
                + appName
                + "APP中提供的平台服务一定能满足服务提供者或服务接受者的要求，亦不对服务提供者所发布信息的删除或储存失败负责。\n\n\n·若我司已经明示"
                + appName
                + "APP运营方式发生变更并提醒服务提供者或服务接受者应当注意事项，服务提供者或服务接受者未按要求操作所产生的一切后果由服务提供者或服务接受者自行承担。\n\n\n·服务提供者及服务接受者确认其知悉，在使用"
                + appName
                + "APP提供的平台服务中存在有来自任何其他人的包括威胁性的、诽谤性的、令人反感的或非法的内容或行为或对他人权利的侵犯(包括肖像权和知识产权)的匿名或冒名的信息的风险，服务提供者及服务接受者须承担以上风险，对因此导致任何因服务提供者或服务接受者不正当或非法使用服务产生的直接、间接、偶然、惩罚性的损害，不承担任何责任。\n\n\n·因服务提供者上传到"
                + appName
                + "APP中的内容违法或侵犯第三人的合法权益而导致"
                + appName
                + "对第三方承担任何性质的赔偿、补偿或罚款而遭受损失(直接的、间接的、偶然的、惩罚性的损失)，服务提供者对于我司遭受的上述损失承担完全的赔偿责任。\n\n\n· 如果用户在"
                + appName
                + "APP注册、发表图片和言论等活动时存在违反中华人民共和国法律或者网站政策的情况，经核实后有权终止向其服务并追究相关法律责任。\n\n\n·服务接受者同意接收来自我司或我司委托的第三方发送的推荐信息（包括短信、微信的推送）。\n\n\n ");
    }
}
