/*
 * Runs GGPay's Google Play payment path from XYGame.pay or EGSDK.pay through the billing client to
 * the notifyPayFinalResult log line, whose code each test waits for. Purchases that are bought and
 * not consumed persist in the application's preferences, so owned shows whether GGPay consumed or
 * acknowledged them. An order awaiting completion is cached in the save_order preferences under
 * its Google order ID. GGPay is a singleton, so its role and beforeTime are reset before use, and
 * server config tests await the fetched setting before paying.
 */
package com.rensara.sdk.pay.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.landeno.xygame.GameTestBase;
import com.landeno.xygame.XYGame;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GGPayTest extends GameTestBase {
    /**
     * Role JSON for getPlayerInfo. The pay helper sends the same role fields inside each order.
     */
    private static final String ROLE = "{\"role_id\":\"r1\",\"role_level\":\"12\",\"server_id\":\"s1\",\"role_name\":\"Hero\"}";

    private XYGame game;

    /**
     * GGPay is a singleton, so a role set by one test would otherwise reach the next. The restore
     * test without a role relies on no role being set.
     */
    @Before
    public void forgetTheRole() {
        GGPay.getInstance().setRoleMessage(null);
    }

    private static void pay(String goodsName, String payType, String roleLevel) {
        // beforeTime is zeroed before every payment in these tests, the direct EGSDK.pay call
        // included, so each payment starts from the same GGPay state.
        GGPay.getInstance().beforeTime = 0;
        XYGame.pay("{\"goods_id\":\"gem_100\",\"goods_name\":\"" + goodsName + "\",\"role_id\":\"r1\",\"role_level\":\""
                + roleLevel + "\",\"server_id\":\"s1\",\"pay_description\":\"100 gems\",\"pay_type\":\"" + payType
                + "\",\"role_name\":\"Hero\"}");
    }

    private static void awaitPayResult(int code) throws InterruptedException {
        // Clearing the log afterwards keeps a later wait for the same code from matching this
        // line.
        await(() -> logged("notifyPayFinalResult:" + code));
        ShadowLog.clear();
    }

    private List<Purchase> owned(String skuType) {
        // A separate client still sees GGPay's purchases, because the billing client keeps them
        // per application, not per client.
        return BillingClient.newBuilder(game).build().queryPurchases(skuType).getPurchasesList();
    }

    private Purchase unconsumed(String skuType, String orderId) throws Exception {
        // Built without a purchaseState and then registered as bought and not consumed. Its token
        // is "token-" plus the order ID.
        Purchase purchase = new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"gem_100\",\"purchaseToken\":\"token-"
                + orderId + "\"}", "signature");
        BillingClient.addPurchase(game, skuType, purchase);
        return purchase;
    }

    private static String cachedOrder(XYGame game, String playOrderId) {
        // Returns the save_order value stored under a Google order ID, or an empty string when
        // none is cached.
        return EGPreference.getStrByPref(game, playOrderId, "", "save_order");
    }

    @Test
    public void roleInfoKeepsTheRoleAndRestoresUnconsumedPurchases() throws Exception {
        game = launch();
        unconsumed(BillingClient.SkuType.INAPP, "GPA.1");
        XYGame.getPlayerInfo(ROLE);
        Map<String, String> role = GGPay.getInstance().mroleMessage;
        // The keys come out sorted rather than in the JSON's order, so the role map keeps its keys
        // sorted as a TreeMap does. The await then holds until the restore consumes GPA.1.
        assertEquals("{role_id=r1, role_level=12, role_name=Hero, server_id=s1}", role.toString());
        await(() -> owned(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void lifecycleKeepsTheSessionAndEndsBillingOnDestroy() throws Exception {
        ActivityController<XYGame> first = Robolectric.buildActivity(XYGame.class).setup();
        login();
        Bundle saved = new Bundle();
        first.pause().saveInstanceState(saved).stop();
        // Clearing user info and the billing client shows that the second activity rebuilds both:
        // the session from the saved Bundle, and a new client that destroy then leaves not ready.
        EGSDKImpl.getInstance().mUserInfo = null;
        GGPay.getInstance().billingClient = null;
        ActivityController<XYGame> second = Robolectric.buildActivity(XYGame.class).setup(saved);
        assertEquals("10001", EGSDKImpl.getInstance().mUserInfo.cp_uid);
        second.pause().stop().destroy();
        assertFalse(GGPay.getInstance().billingClient.isReady());
        List<String> seen = new ArrayList<>();
        // Only EGSDK messages starting with "on" are kept. They form one start, resume, pause,
        // stop run per activity, and destroy adds none.
        ShadowLog.getLogsForTag("EGSDK").stream().filter(log -> log.msg.startsWith("on")).forEach(log -> seen.add(log.msg));
        assertEquals("[onStart, onResume, onPause, onStop, onStart, onResume, onPause, onStop]", seen.toString());
    }

    @Test
    public void googlePlayInAppIsCancelledUnlessPaidThenVerifiedAndConsumed() throws Exception {
        game = launch();
        pay("100 gems", "1", "12");
        // With no flow result set, the billing client cancels and the result is 1. A paid flow
        // then gives 0, with the item consumed and no order left in save_order.
        awaitPayResult(1);
        BillingClient.setNextFlowResult(BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PURCHASED);
        pay("100 gems", "1", "12");
        awaitPayResult(0);
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());
        assertTrue(game.getSharedPreferences("save_order", 0).getAll().isEmpty());
        BillingClient.setNextFlowResult(BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PURCHASED);
        GGPay.getInstance().beforeTime = 0;
        // Called through EGSDK without a pay_type, the purchase is still consumed like an in-app
        // item.
        EGSDK.getInstance().pay(new HashMap<>(Map.of("goods_id", "gem_100", "goods_name", "100 gems", "role_id", "r1",
                "role_level", "12", "server_id", "s1", "pay_description", "no goods type")), code -> { });
        awaitPayResult(0);
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void subscriptionIsAcknowledgedNotConsumed() throws Exception {
        game = launch();
        BillingClient.setNextFlowResult(BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PURCHASED);
        // pay_type 2 buys a subscription, which ends acknowledged and still owned instead of
        // consumed.
        pay("monthly card", "2", "12");
        awaitPayResult(0);
        assertTrue(owned(BillingClient.SkuType.SUBS).get(0).isAcknowledged());
    }

    @Test
    public void pendingPurchaseIsCompletedByALaterRestore() throws Exception {
        game = launch();
        BillingClient.setNextFlowResult(BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PENDING);
        pay("100 gems", "1", "12");
        // A pending purchase shows a toast, stays owned, and caches an order starting with EG
        // under its Google order ID. A later inapp restore ends it with 0, consumes it and drops
        // the cache entry.
        await(() -> ShadowToast.showedToast("Your payment is pending; the item arrives once it is complete."));
        String playOrderId = owned(BillingClient.SkuType.INAPP).get(0).getOrderId();
        assertTrue(cachedOrder(game, playOrderId).startsWith("EG"));
        GGPay.getInstance().initializeAndConncection(game, "inapp");
        awaitPayResult(0);
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());
        assertEquals("", cachedOrder(game, playOrderId));
    }

    @Test
    public void egPointsOnlyPayWhenTheServerLetsTheAccount() throws Exception {
        // setConfig(only, 0) reaches the app's third-pay setting at launch, and the test awaits
        // that before logging in. Without the account allowed, pay fails with 2 and a toast, and
        // after allowEGPoints for 10001 it gives 0.
        server.setConfig("only", "0");
        game = launch();
        await(() -> "only".equals(EGPreference.getCfgThirdPay(game)));
        login();
        pay("100 gems", "1", "12");
        awaitPayResult(2);
        assertEquals("Not enough EG points.", ShadowToast.getTextOfLatestToast());
        server.allowEGPoints("10001");
        pay("100 gems", "1", "12");
        awaitPayResult(0);
    }

    @Test
    public void chooserAboveTheRoleLevelLeadsToEachWay() throws Exception {
        // With rolelevel 12, a role at level 12 ends in 1 with no choice made, while level 13 gets
        // a chooser. Picking item 0, Google Play, ends in 1, item 1 ends in 2, and cancelling the
        // dialog ends in 1.
        server.setConfig("yes", "12");
        game = launch();
        await(() -> "12".equals(EGPreference.getCfgParams(game, "rolelevel", "0")));
        pay("100 gems", "1", "12");
        awaitPayResult(1);
        pay("100 gems", "1", "13");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Google Play", shadowOf(chooser).getItems()[0]);
        shadowOf(chooser).clickOnItem(1);
        awaitPayResult(2);
        pay("100 gems", "1", "13");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> logged("调起支付的网络返回数据code"));
        awaitPayResult(1);
        pay("100 gems", "1", "13");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        awaitPayResult(1);
    }

    @Test
    public void payFailuresReportTwo() throws Exception {
        game = launch();
        // An empty goods name fails with 2 before the message checked next is ever logged.
        pay("", "1", "12");
        awaitPayResult(2);
        assertFalse(logged("请求订单返回数据"));
        // ITEM_ALREADY_OWNED from the flow also gives 2, with its own toast.
        BillingClient.setNextFlowResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, 0);
        pay("100 gems", "1", "12");
        awaitPayResult(2);
        assertEquals("You already own this item.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreVerifiesEachPurchaseWithItsCachedOrderOrTheRole() throws Exception {
        game = launch();
        unconsumed(BillingClient.SkuType.INAPP, "GPA.stale");
        // The purchase is tied to the cached order EG999, which verification refuses, so the
        // result is 2 and the purchase stays owned.
        EGPreference.saveByPref(game, "GPA.stale", "EG999", "save_order");
        GGPay.getInstance().initializeAndConncection(game, "inapp");
        awaitPayResult(2);
        assertEquals(1, owned(BillingClient.SkuType.INAPP).size());

        EGPreference.removeKeyByPref(game, "save_order", "GPA.stale");
        GGPay.getInstance().initializeAndConncection(game, "inapp");
        // With neither a cached order nor a role, nothing is reported. Fixed rounds of idling
        // replace await here, since await could only wait for a line that never comes.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(logged("notifyPayFinalResult"));
        assertEquals(1, owned(BillingClient.SkuType.INAPP).size());
    }

    @Test
    public void subscriptionRestoreReportsAndAcknowledges() throws Exception {
        game = launch();
        unconsumed(BillingClient.SkuType.SUBS, "GPA.sub");
        List<Integer> codes = new ArrayList<>();
        // With a role set, the subs restore reports 0 to the callback given to
        // setmGoogleSubsCallback and acknowledges the purchase.
        GGPay.getInstance().setmGoogleSubsCallback(codes::add);
        GGPay.getInstance().setRoleMessage(new TreeMap<>(Map.of("role_id", "r1")));
        GGPay.getInstance().initializeAndConncection(game, "subs");
        awaitPayResult(0);
        assertEquals("[0]", codes.toString());
        assertTrue(owned(BillingClient.SkuType.SUBS).get(0).isAcknowledged());
    }
}
