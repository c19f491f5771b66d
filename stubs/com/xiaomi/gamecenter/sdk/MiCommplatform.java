/*
 * Stand-in for Xiaomi's game-centre SDK, written from ChannelAdapterXiaomi's calls. It is no
 * sign-in or billing service: it signs in a player made on this machine once the player has
 * agreed, bills nothing, and answers every call at once.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;
import com.xiaomi.gamecenter.sdk.pay.QueryOrderCallback;

import java.util.UUID;

public class MiCommplatform {
    private static MiCommplatform instance;

    private boolean userAgreed = false;
    private String uid;
    private MiReportOrder lastReportOrder;

    protected MiCommplatform() {
    }

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (!userAgreed) {
            // -1: the player has not agreed yet.
            listener.finishLoginProcess(-1, null);
            return;
        }
        if (uid == null) {
            uid = UUID.randomUUID().toString();
        }
        listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString(),
                "玩家" + uid.substring(0, 8)));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        // Nothing can be bought here: every payment fails.
        listener.finishPayProcess(-18003);
    }

    public void queryOrderStatus(String cpOrderId, QueryOrderCallback callback) {
        callback.queryResult("NOT_PAID");
    }

    public void miReportOrder(MiReportOrder order) {
        lastReportOrder = order;
    }

    public MiReportOrder getLastReportOrder() {
        return lastReportOrder;
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        // No exit dialog here: the exit is confirmed at once.
        listener.onExit(10001);
    }
}
