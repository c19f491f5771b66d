package com.telnodex.channeladapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.telnodex.channeladapter.ChannelAdapterMain.LoginCallback;
import com.telnodex.channeladapter.ChannelAdapterMain.PayCallback;
import com.telnodex.channeladapter.ChannelAdapterMain.ProductInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;
import com.xiaomi.gamecenter.sdk.pay.QueryOrderCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterXiaomiTest {
    /**
     * Every callback from the adapter, in arrival order, as the text Recorder writes for it.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * One object serves all four callback interfaces, so login, pay, query and exit results share
     * the one results list.
     */
    private final Recorder recorder = new Recorder();
    private final ChannelAdapterXiaomi adapter = new ChannelAdapterXiaomi();
    private Activity activity;
    private FakeSdk fake;

    @Before
    public void setUp() throws Exception {
        useSdk(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loginFailsUntilUserAgreedThenGivesTheAccount() {
        adapter.login(activity, recorder);
        assertTrue(results.get(0).startsWith("登录失败code: "));
        assertNull(adapter.getUid());

        adapter.onUserAgreed(activity);
        adapter.login(activity, recorder);
        assertEquals("login", results.get(1));
        assertNotNull(adapter.getUid());
        assertNotNull(adapter.getSessionId());
        assertNotNull(adapter.getNickName());
    }

    @Test
    public void unpaidPaymentFailsAndDropsTheStoredOrder() {
        adapter.onUserAgreed(activity);
        adapter.login(activity, recorder);
        adapter.OrderId = "A1";
        adapter.pay(activity, product("6"), recorder);
        assertEquals(Arrays.asList("login", "支付失败"), results);
        assertFalse(SPUtil.contains(activity, "lastOrderId"));
    }

    @Test
    public void unpaidOrderQueryReports999() {
        adapter.onUserAgreed(activity);
        adapter.login(activity, recorder);
        SPUtil.put(activity, "lastOrderId", "A1");
        adapter.queryOrderStatus(activity, recorder);
        assertEquals(Arrays.asList("login", "error 999"), results);
        assertFalse(SPUtil.contains(activity, "lastOrderId"));
    }

    @Test
    public void reportOrderDeliversTheCurrentOrderId() {
        // Needs neither agreement nor login. The report must carry the current OrderId A2, not the
        // stored old, marked as delivered, and the stored id must be gone afterwards.
        SPUtil.put(activity, "lastOrderId", "old");
        adapter.OrderId = "A2";
        adapter.reportOrder(activity);
        MiReportOrder order = MiCommplatform.getInstance().getLastReportOrder();
        assertEquals("A2", order.getCpOrderId());
        assertTrue(order.isDelivery());
        assertFalse(SPUtil.contains(activity, "lastOrderId"));
    }

    @Test
    public void exitEndsTheProcess() {
        adapter.exitGame(activity);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitCallbackRunsBeforeTheProcessEnds() {
        // Recorder.onExit captures the kill state as it runs, so killed=false proves the callback
        // came before the kill.
        adapter.exitGame(activity, recorder);
        assertEquals(Arrays.asList("exit killed=false"), results);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loginCancelAndIgnoredCodes() throws Exception {
        useFake();
        adapter.login(activity, recorder);
        // -18006 must be ignored: there is no callback, and the uid u from the first login stays.
        fake.loginCode = -18006;
        adapter.login(activity, recorder);
        assertEquals("u", adapter.getUid());
        // -12 must report 用戶取消登錄 and clear uid, session id and nickname.
        fake.loginCode = -12;
        adapter.login(activity, recorder);
        assertEquals(Arrays.asList("login", "用戶取消登錄"), results);
        assertNull(adapter.getUid());
        assertNull(adapter.getSessionId());
        assertNull(adapter.getNickName());
    }

    @Test
    public void payWithoutLoginOnlyStartsALogin() throws Exception {
        useFake();
        // A pay before any login is expected to set isLoginIn without calling miUniPay or any
        // callback, even though FakeSdk's login answers code 0 at once.
        adapter.pay(activity, product("6"), recorder);
        assertTrue(adapter.isLoginIn);
        assertEquals(0, fake.payCalls);
        assertTrue(results.isEmpty());
    }

    @Test
    public void payResultCodesKeepOrDropTheStoredOrder() throws Exception {
        useFake();
        adapter.login(activity, recorder);
        adapter.OrderId = "A1";
        // Each index pairs a pay code with the expected text and whether lastOrderId survives. 0
        // pays and keeps it; -18006 reports nothing and keeps it; -18004 reports 取消购买 and drops
        // it; any other code (77 here) reports 购买失败 and drops it.
        int[] codes = {0, -18006, -18004, 77};
        String[] said = {"paid p1", null, "取消购买", "购买失败"};
        boolean[] kept = {true, true, false, false};
        for (int i = 0; i < codes.length; i++) {
            // Cleared each round so each code is judged on its own output; the same OrderId A1 is
            // paid again every time.
            results.clear();
            fake.payCode = codes[i];
            adapter.pay(activity, product("6"), recorder);
            // A null in said means the code must produce no callback at all.
            assertEquals(said[i] == null ? Arrays.asList() : Arrays.asList(said[i]), results);
            assertEquals(kept[i], SPUtil.contains(activity, "lastOrderId"));
        }
    }

    @Test(expected = NumberFormatException.class)
    public void nonIntegerAmountThrowsBeforeAnyOrder() throws Exception {
        useFake();
        adapter.login(activity, recorder);
        // The amount must be parsed before miUniPay is reached; the finally block checks payCalls
        // even while the expected exception passes through.
        try {
            adapter.pay(activity, product("6.5"), recorder);
        } finally {
            assertEquals(0, fake.payCalls);
        }
    }

    @Test
    public void queryOrderStatusBranches() throws Exception {
        useFake();
        // Before login no query may reach the SDK, so queriedId stays null.
        adapter.queryOrderStatus(activity, recorder);
        assertNull(fake.queriedId);

        adapter.login(activity, recorder);
        // The stored value holds more than the id, yet a success must report just A1.
        SPUtil.put(activity, "lastOrderId", "A1,x");
        adapter.queryOrderStatus(activity, recorder);
        // A query error reports its code and removes lastOrderId.
        fake.queryError = 5;
        adapter.queryOrderStatus(activity, recorder);
        assertFalse(SPUtil.contains(activity, "lastOrderId"));
        // With nothing stored, the adapter is expected to query the id wuxiao; FakeSdk still
        // answers error 5.
        adapter.queryOrderStatus(activity, recorder);
        assertEquals("wuxiao", fake.queriedId);
        assertEquals(Arrays.asList("login", "order A1", "error 5", "error 5"), results);
    }

    @Test
    public void exitOtherThan10001KeepsTheGameRunning() throws Exception {
        useFake();
        adapter.exitGame(activity);
        adapter.exitGame(activity, recorder);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(results.isEmpty());
    }

    private static ProductInfo product(String amount) {
        ProductInfo productInfo = new ProductInfo();
        productInfo.productId = "p1";
        productInfo.amount = amount;
        return productInfo;
    }

    private void useFake() throws Exception {
        fake = new FakeSdk();
        useSdk(fake);
    }

    private static void useSdk(MiCommplatform sdk) throws Exception {
        Field field = MiCommplatform.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, sdk);
    }

    /** The tests' own SDK: answers the codes a test chooses and records what it is sent. */
    private static class FakeSdk extends MiCommplatform {
        /**
         * 0 by default, so login and pay succeed unless a test sets another code.
         */
        int loginCode = 0;
        int payCode = 0;
        /**
         * Counts miUniPay calls, so tests can prove no payment was started.
         */
        int payCalls = 0;
        /**
         * Null answers queries with TRADE_SUCCESS; any number is passed to onError instead.
         */
        Integer queryError;
        /**
         * The last order id the adapter queried; stays null if no query was made.
         */
        String queriedId;

        @Override
        public void miLogin(Activity activity, OnLoginProcessListener listener) {
            // The same account u/s/n is passed whatever the code, so only the adapter's handling
            // of the code decides whether it is kept.
            listener.finishLoginProcess(loginCode, new MiAccountInfo("u", "s", "n"));
        }

        @Override
        public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
            payCalls++;
            listener.finishPayProcess(payCode);
        }

        @Override
        public void queryOrderStatus(String cpOrderId, QueryOrderCallback callback) {
            queriedId = cpOrderId;
            if (queryError != null) {
                callback.onError(queryError);
            } else {
                callback.queryResult("TRADE_SUCCESS");
            }
        }

        @Override
        public void miAppExit(Activity activity, OnExitListner listener) {
            listener.onExit(1);
        }
    }

    /**
     * The overloads split by parameter: onFailure(String) is a login failure and
     * onFailure(ProductInfo, String) a payment failure, both recorded as the bare message.
     */
    private class Recorder implements LoginCallback, PayCallback,
            ChannelAdapterXiaomi.queryOrderListener, ChannelAdapterXiaomi.exitGameCallback {
        public void onSuccess() {
            results.add("login");
        }

        public void onFailure(String message) {
            results.add(message);
        }

        public void onSuccess(ProductInfo productInfo) {
            results.add("paid " + productInfo.productId);
        }

        public void onFailure(ProductInfo productInfo, String message) {
            results.add(message);
        }

        public void success(String orderId) {
            results.add("order " + orderId);
        }

        public void onError(int errorcode) {
            results.add("error " + errorcode);
        }

        /**
         * Records whether the process was already killed when onExit ran.
         */
        public void onExit() {
            results.add("exit killed=" + ShadowProcess.wasKilled(Process.myPid()));
        }
    }
}
