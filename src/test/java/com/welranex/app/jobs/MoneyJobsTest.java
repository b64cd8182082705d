/*
 * Drives the money screens end to end from a signed-in main screen, and checks each figure a
 * screen shows against what the test server reports. Each test seeds balances and gifts through
 * the API helpers at the bottom (recharge, gift, withdraw, post), switching the acting user with
 * as and UserPrefs.setUserId. It then opens screens by clicking their entries and awaits the
 * expected text. open and showMe chain clicks into the next activity, and rows and timed turn list
 * rows into strings that can be compared. The stored user and the PayTask paid flag are static, so
 * signedOut clears the user and recharge turns payment off again.
 */
package com.welranex.app.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fentefen.DiscoveryData;
import com.welranex.app.AppConfig;
import com.welranex.app.R;
import com.welranex.app.activity.BenefitActivity;
import com.welranex.app.activity.GetCashActivity;
import com.welranex.app.activity.GetCashRecordActivity;
import com.welranex.app.activity.MainActivity;
import com.welranex.app.activity.MyCoinActivity;
import com.welranex.app.activity.RechargeActivity;
import com.welranex.app.adapter.PreviewPictureAdapter.PreviewItem;
import com.welranex.app.api.PayApi;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.api.UserApi;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.db.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

/** Recharge, income, withdraw, withdrawal history and assets, from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest extends JobBase {

    /** Preferences outlive a test here (PreferenceStore keeps its instance), so each starts signed out. */
    @Before
    public void signedOut() {
        UserPrefs.clearUser(null);
    }

    /**
     * Clicks buy once with payment off and once with it on. The 330 matches the middle tier's 300
     * plus its 30 given, and it must show both here and in the Me tab's balance field.
     */
    @Test
    public void rechargeRaisesTheBalanceOnlyWhenPaid() throws Exception {
        MainActivity main = loginQQ();
        String me = UserPrefs.getUserId();
        TextView meBalance = showMe(main).findViewById(R.id.tv_chongzhi);
        RechargeActivity r = open(main, R.id.ll_chongzhi, RechargeActivity.class);
        GridView tiers = r.findViewById(R.id.gv_meidou_buy);
        await(() -> tiers.getAdapter().getCount() == 3);
        settle();
        assertEquals("0", text(r, R.id.tv_meidou_num));
        assertEquals(Arrays.asList("60美豆", "6元", "300美豆", "赠送30美豆", "30元", "980美豆", "赠送120美豆", "98元"), texts(tiers));

        r.findViewById(R.id.btn_rechage_now).performClick();
        // An unpaid click changes nothing, so there is no condition to await. A fixed wait lets
        // the attempt finish before the checks that the balance stayed 0.
        Thread.sleep(1100);
        settle();
        assertEquals("0", text(r, R.id.tv_meidou_num));
        assertEquals(0, server.balance(me));

        // From here the payment succeeds, so the same click now credits the account.
        PayTask.setPaid(true);
        r.findViewById(R.id.btn_rechage_now).performClick();
        await(() -> "330".equals(text(r, R.id.tv_meidou_num)) && "330".equals(meBalance.getText().toString()));
        assertEquals(330, server.balance(me));
    }

    /**
     * Two fans give gifts on my photo. The total 112 is 2 + 100 + 10, and the 60 balance is my own
     * tier-1 recharge, left unspent.
     */
    @Test
    public void incomeListsEachGiftUnderItsDate() throws Exception {
        MainActivity main = loginQQ();
        String me = UserPrefs.getUserId();
        // Gives me a balance of my own, so the balance field reads 60 rather than 0.
        recharge("1");
        String pid = post();
        as("1", "fan");
        recharge("3");
        // Two of gift 1 show as +2美豆 and one of gift 6 as +100美豆, both under fan.
        assertTrue(gift(me, "1", pid, "2").isSuccess());
        assertTrue(gift(me, "6", pid, "1").isSuccess());
        as("1", "fan2");
        recharge("1");
        assertTrue(gift(me, "3", pid, "1").isSuccess());
        // Acts as me again; the gifts above were given while acting as the fans.
        UserPrefs.setUserId(me);

        BenefitActivity b = open(showMe(main), R.id.ll_shouyi, BenefitActivity.class);
        await(() -> "112".equals(text(b, R.id.tv_total_cion)));
        assertEquals("60", text(b, R.id.tv_yue));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Row 1 is a date header on its own. Each gift row after it gives name, date and amount,
        // newest first, so fan2's +10 comes before fan's two gifts.
        assertEquals(Arrays.asList(day, "fan2", day, "+10美豆", "fan", day, "+100美豆", "fan", day, "+2美豆"), rows(b.getListView(), 1, 5));

        // A pull asks again and shows the same rows once.
        int shown = b.getListView().getCount();
        ((TextView) b.findViewById(R.id.tv_total_cion)).setText("");
        // Clearing the total just above means the next await passes only once the pull's reply has
        // rewritten it; otherwise the old 112 would satisfy it at once.
        pull(b.getListView());
        await(() -> "112".equals(text(b, R.id.tv_total_cion)));
        // The same count after the pull means the reload replaced the rows rather than appending
        // them again.
        assertEquals(shown, b.getListView().getCount());
    }

    /**
     * One gift worth 50 leaves income under the 100 minimum, so the button is disabled and the API
     * refuses. A second gift of 100 raises income to 150, which can then be withdrawn in full once
     * account and name are filled in.
     */
    @Test
    public void withdrawNeedsTheMinimumAndIsRecorded() throws Exception {
        MainActivity main = loginQQ();
        String me = UserPrefs.getUserId();
        String fan = as("1", "fan");
        recharge("3");
        assertTrue(gift(me, "5", null, "1").isSuccess());
        UserPrefs.setUserId(me);

        BenefitActivity b = open(showMe(main), R.id.ll_shouyi, BenefitActivity.class);
        GetCashActivity g = open(b, R.id.btn_get_cash, GetCashActivity.class);
        await(() -> "50".equals(text(g, R.id.tv_cash_num)));
        Button low = g.findViewById(R.id.btn_get_cash);
        assertFalse(low.isEnabled());
        assertEquals("可提现金额不足100,无法提现", low.getText().toString());
        // performClick runs the listener even on a disabled view, so this checks the screen's own
        // refusal toast.
        low.performClick();
        assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("提现金额不能少于100", withdraw("50").getMessage());
        // The refused request left the 50 untouched on the server.
        assertEquals(50, server.income(me));

        UserPrefs.setUserId(fan);
        assertTrue(gift(me, "6", null, "1").isSuccess());
        UserPrefs.setUserId(me);
        // Finishes the first cash screen and opens a fresh one, so the new screen reads the raised
        // income.
        g.finish();
        GetCashActivity g2 = open(b, R.id.btn_get_cash, GetCashActivity.class);
        await(() -> "150".equals(text(g2, R.id.tv_cash_num)));
        Button ok = g2.findViewById(R.id.btn_get_cash);
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Without an account the click only warns, and income stays at 150.
        await(() -> "请填写提现账号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(150, server.income(me));
        ((EditText) g2.findViewById(R.id.et_account)).setText("a@example.org");
        ((EditText) g2.findViewById(R.id.et_name)).setText("A");
        ok.performClick();
        await(() -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        // The whole 150 was withdrawn.
        assertEquals(0, server.income(me));
        BenefitActivity after = open(showMe(main), R.id.ll_shouyi, BenefitActivity.class);
        await(() -> "150".equals(text(after, R.id.tv_total_cion))); // all ever earned, the withdrawal included
        assertTrue(texts(after).contains("美豆余额"));
    }

    /**
     * Three tier-3 recharges fund three of gift 9, so all 21 withdrawals of 100 to 120 below
     * succeed. The record screen's first page holds 20, newest first, and scrolling to the end
     * fetches the 21st, the oldest, at 100.
     */
    @Test
    public void withdrawalHistoryIsPaged() throws Exception {
        MainActivity main = loginQQ();
        String me = UserPrefs.getUserId();
        as("1", "fan");
        for (int i = 0; i < 3; i++) {
            recharge("3");
        }
        assertTrue(gift(me, "9", null, "3").isSuccess());
        UserPrefs.setUserId(me);
        for (int i = 0; i < 21; i++) {
            assertTrue(withdraw("" + (100 + i)).isSuccess());
        }

        BenefitActivity b = open(showMe(main), R.id.ll_shouyi, BenefitActivity.class);
        GetCashActivity g = open(b, R.id.btn_get_cash, GetCashActivity.class);
        clickText(g.getToolbar(), "提现记录");
        GetCashRecordActivity c = next(g, GetCashRecordActivity.class);
        ListView lv = c.getListView();
        // The list wraps its adapter to add header or footer views, so page sizes are counted on
        // the wrapped adapter.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) lv.getAdapter();
        await(() -> rows.getWrappedAdapter().getCount() == 20);
        // timed hides the timestamps, so the first two rows read status, time and amount for 120
        // and then 119.
        assertEquals("审核中|T|120|审核中|T|119", timed(rows(lv, 0, 2)));

        lv.setSelection(rows.getCount() - 1);
        settle();
        // ListView has no public getter for its scroll listener, so the listener is read by field
        // name and told the scroll went idle, as after a fling. That lets the screen load its next
        // page.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
        scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> rows.getWrappedAdapter().getCount() == 21);
        // Position 20 is the one row of the second page.
        assertEquals("审核中|T|100", timed(rows(lv, 20, 21)));
    }

    /**
     * My tier-1 recharge gives a balance of 60, and a fan's gift 6 gives me 100 income. The assets
     * screen must show both, and its recharge and income buttons must lead to screens showing the
     * same numbers.
     */
    @Test
    public void assetsShowBalanceAndIncomeAndLeadOn() throws Exception {
        MainActivity main = loginQQ();
        String me = UserPrefs.getUserId();
        recharge("1");
        as("1", "fan");
        recharge("2");
        assertTrue(gift(me, "6", null, "1").isSuccess());
        UserPrefs.setUserId(me);

        MyCoinActivity c = open(showMe(main), R.id.rl_my_zichan, MyCoinActivity.class);
        await(() -> "60".equals(text(c, R.id.tv_coin_balance)));
        assertEquals("100", text(c, R.id.tv_coin_income));
        RechargeActivity r = open(c, R.id.btn_coin_recharge, RechargeActivity.class);
        await(() -> "60".equals(text(r, R.id.tv_meidou_num)));
        BenefitActivity b = open(c, R.id.btn_coin_income, BenefitActivity.class);
        await(() -> "100".equals(text(b, R.id.tv_total_cion)));
    }

    /**
     * With the app's pay switch off, both buttons are still expected to show. The finally turns
     * the static switch back on, so later tests run with pay on.
     */
    @Test
    public void assetsAskTheServerForTheWaysOnWhenTheAppSwitchIsOff() {
        AppConfig.setPayOn(false);
        try {
            MyCoinActivity c = open(showMe(loginQQ()), R.id.rl_my_zichan, MyCoinActivity.class);
            await(() -> c.findViewById(R.id.btn_coin_recharge).getVisibility() == View.VISIBLE
                    && c.findViewById(R.id.btn_coin_income).getVisibility() == View.VISIBLE);
        } finally {
            AppConfig.setPayOn(true);
        }
    }

    /**
     * Switches to the Me tab, lets pending work run, and returns the same activity so calls can
     * chain.
     */
    private static MainActivity showMe(MainActivity main) {
        main.findViewById(R.id.tv_tab_me).performClick();
        settle();
        return main;
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        // Clicks the entry, then takes the activity that click started, as the wanted class.
        from.findViewById(id).performClick();
        return next(from, cls);
    }

    /** The texts of a list's rows from..to (header rows count), as the list would show them. */
    private static List<String> rows(ListView lv, int from, int to) {
        // Each row is built anew with no view to recycle. lv.getAdapter() is the list's own
        // adapter, so header rows take positions too, and from and to are list positions.
        List<String> out = new ArrayList<>();
        for (int i = from; i < to; i++) {
            out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }

    private static String timed(List<String> texts) {
        // Replaces each date-and-minute timestamp in the joined texts with T, so rows compare
        // without depending on the clock.
        return String.join("|", texts).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", "T");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text matches, not only the
     * first one; settle runs at each view visited.
     */
    private static void clickText(View root, String text) {
        settle();
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static void recharge(String tier) {
        // Payment is on only for this call and is turned off after it, so a payment made from a
        // screen fails unless a test turns it on.
        PayTask.setPaid(true);
        Got<Object> paid = new Got<>();
        // Buys the tier straight through the API with no activity, and the result must report
        // success.
        PayApi.payWithAlipay(null, tier, paid);
        assertTrue(done(paid).isSuccess());
        PayTask.setPaid(false);
    }

    /**
     * Gives num of giftId to the user to, as the current user. pid names the photo and may be
     * null, as the withdraw tests pass.
     */
    private static LoadResult<Object> gift(String to, String giftId, String pid, String num) {
        Got<Object> got = new Got<>();
        PhotoGroupApi.giftGiven(to, giftId, pid, num, got);
        return done(got);
    }

    private static LoadResult<Object> withdraw(String price) {
        Got<Object> got = new Got<>();
        // Always asks for the Alipay channel with a fixed account and name; only the amount
        // varies.
        PayApi.applyWithdraw(PayApi.WithdrawChannel.ALIPAY, "a@example.org", "A", price, got);
        return done(got);
    }

    /** Posts a group of one photo as the caller and returns that photo's id. */
    private static String post() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Got<String> got = new Got<>();
        UserApi.uploadPhotos("mine", Collections.singletonList(new PreviewItem(false, photo.getPath())), got);
        assertTrue(done(got).isSuccess());
        Got<DiscoveryData> feed = new Got<>();
        // Takes the first group of a top refresh of the feed, so this relies on the new group
        // being the newest there.
        PhotoGroupApi.refreshFeed(null, null, PhotoGroupApi.RefreshDirection.TOP_UPDATE, feed);
        return "" + done(feed).data.groups.get(0).photos.get(0).id;
    }
}
