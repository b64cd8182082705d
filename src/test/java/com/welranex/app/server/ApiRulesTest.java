package com.welranex.app.server;

import com.alipay.sdk.app.PayTask;
import com.fentefen.DiscoveryData;
import com.welranex.app.adapter.PreviewPictureAdapter.PreviewItem;
import com.welranex.app.api.PayApi;
import com.welranex.app.api.PhotoGroupApi;
import com.welranex.app.api.PhotoGroupApi.RefreshDirection;
import com.welranex.app.api.UserApi;
import com.welranex.app.config.ApiConfig;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.jobs.JobBase.Got;
import com.welranex.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static com.welranex.app.jobs.JobBase.as;
import static com.welranex.app.jobs.JobBase.done;
import static org.junit.Assert.*;

/** Rules of the backend stand-in, through the app's own api/ classes. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {
    private StubServer server;

    @Before
    public void start() {
        server = StubServer.start(0);
        ApiConfig.baseUrl = server.baseUrl();
    }

    @After
    public void stop() {
        PayTask.setPaid(false);
        server.stop();
    }

    @Test
    public void giftIsRefusedOnShortBalance() throws Exception {
        String owner = as("owner"), fan = as("fan");
        // No recharge has happened yet, so the sender cannot cover gift 1: the backend answers
        // with its short-balance message and credits the owner nothing.
        LoadResult<Object> refused = gift(owner, "1");
        assertFalse(refused.isSuccess());
        assertEquals("余额不足", refused.getMessage());
        assertEquals(0, server.income(owner));

        // The assertions expect tier 1 to credit 60 coins and gift 1 to cost one: the fan's
        // balance goes from 60 to 59 and the owner's income from 0 to 1.
        recharge("1");
        assertEquals(60, server.balance(fan));
        assertTrue(gift(owner, "1").isSuccess());
        assertEquals(59, server.balance(fan));
        assertEquals(1, server.income(owner));
    }

    @Test
    public void feedIsPagedByItsMarkers() throws Exception {
        as("poster");
        // Eleven posts are one more than the feed page of ten, so exactly one post, g0, is left
        // for the older page.
        for (int i = 0; i < 11; i++) {
            post("g" + i);
        }
        // Without markers the feed answers its newest page, newest first, so g10 leads and g1 is
        // tenth.
        List<DiscoveryData.Group> first = feed(null, RefreshDirection.TOP_UPDATE).data.groups;
        assertEquals(10, first.size());
        assertEquals("g10", first.get(0).desc);
        // A bottom refresh from the tenth group asks for what is older than that group's time and
        // id, which here is only g0.
        List<DiscoveryData.Group> older = feed(first.get(9), RefreshDirection.BOTTOM_UPDATE).data.groups;
        assertEquals(1, older.size());
        assertEquals("g0", older.get(0).desc);
        // A top refresh from the newest group finds nothing newer until another post is made.
        assertTrue(feed(first.get(0), RefreshDirection.TOP_UPDATE).data.groups.isEmpty());

        post("new");
        List<DiscoveryData.Group> newer = feed(first.get(0), RefreshDirection.TOP_UPDATE).data.groups;
        assertEquals(1, newer.size());
        assertEquals("new", newer.get(0).desc);
    }

    @Test
    public void withdrawalUnderTheMinimumIsRefused() throws Exception {
        String model = as("model");
        as("fan");
        recharge("2");
        assertTrue(gift(model, "6").isSuccess());
        // Makes the model the calling user, so the withdrawals below draw on the model's income.
        UserPrefs.setUserId(model);
        assertEquals(100, server.income(model));

        // 99 is below the minimum, so it is refused and the income stays 100; a request for
        // exactly 100 then passes and leaves 0.
        LoadResult<Object> low = withdraw("99");
        assertFalse(low.isSuccess());
        assertEquals("提现金额不能少于100", low.getMessage());
        assertEquals(100, server.income(model));
        assertTrue(withdraw("100").isSuccess());
        assertEquals(0, server.income(model));
    }

    private void recharge(String tier) throws Exception {
        PayTask.setPaid(true);
        Got<Object> paid = new Got<>();
        PayApi.payWithAlipay(null, tier, paid);
        assertTrue(done(paid).isSuccess());
    }

    private LoadResult<Object> gift(String to, String giftId) throws Exception {
        Got<Object> got = new Got<>();
        PhotoGroupApi.giftGiven(to, giftId, null, "1", got);
        return done(got);
    }

    private LoadResult<Object> withdraw(String price) throws Exception {
        Got<Object> got = new Got<>();
        PayApi.applyWithdraw(PayApi.WithdrawChannel.ALIPAY, "a@example.org", "A", price, got);
        return done(got);
    }

    private void post(String desc) throws Exception {
        // Three bytes are enough, because the backend stores any non-empty upload and refuses only
        // an empty one.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Got<String> got = new Got<>();
        UserApi.uploadPhotos(desc, Collections.singletonList(new PreviewItem(false, photo.getPath())), got);
        assertTrue(done(got).isSuccess());
    }

    private LoadResult<DiscoveryData> feed(DiscoveryData.Group marker, RefreshDirection dir) throws Exception {
        Got<DiscoveryData> got = new Got<>();
        // Markers travel as strings of the group's time and id; null for both asks for the first
        // page.
        PhotoGroupApi.refreshFeed(marker == null ? null : "" + marker.time, marker == null ? null : "" + marker.id, dir, got);
        return done(got);
    }
}
