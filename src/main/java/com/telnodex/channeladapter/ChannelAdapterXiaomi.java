/*
 * Adapts the MiCommplatform game SDK to the ChannelAdapterMain contract for login, payment, order
 * status query, delivery report and exit. A successful login sets isLoginIn and caches the uid,
 * session id and nickname, which the getters expose only while that flag is true. pay and
 * queryOrderStatus both depend on isLoginIn. They share the caller-set OrderId with reportOrder
 * through the SPUtil key lastOrderId: pay stores it before starting payment, failure paths and
 * reportOrder remove it, and queryOrderStatus reads it back to ask the SDK for that order's trade
 * status.
 */
package com.telnodex.channeladapter;

import android.app.Activity;
import android.os.Process;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;
import com.xiaomi.gamecenter.sdk.pay.QueryOrderCallback;

public class ChannelAdapterXiaomi extends ChannelAdapterMain {

    /**
     * Cached from the account info of the last successful login; read only through getters that
     * return null while isLoginIn is false.
     */
    private String UID;
    private String SESSION_ID;
    private String NICKNAME;

    /**
     * Order id set by the caller before pay and reportOrder; pay sends it as the cp order id and
     * stores it under lastOrderId.
     */
    public String OrderId;
    /**
     * Set true only by login code 0, and set false by every other login result except -18006,
     * which leaves it unchanged.
     */
    public boolean isLoginIn = false;

    @Override
    public void login(final Activity activity, final LoginCallback callback) {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo info) {       //登录结果的回调接口
                // Only codes 0 and -12 get their own handling; -18006 returns without touching
                // state or calling the callback, so the caller then gets neither onSuccess nor
                // onFailure.
                switch (code) {
                    case 0: {
                        isLoginIn = true;
                        UID = info.getUid();
                        SESSION_ID = info.getSessionId();
                        NICKNAME = info.getNikename();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                    break;
                    case -12: {
                        isLoginIn = false;
                        if (callback != null) {
                            callback.onFailure("用戶取消登錄");
                        }
                    }
                    break;
                    case -18006:
                        // 该返回码不作处理
                        break;
                    default:
                        isLoginIn = false;
                        if (callback != null) {
                            // Unknown codes become a failure message with the code appended, so
                            // code -102 yields a message ending in code: -102.
                            callback.onFailure("登录失败code: " + code);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void pay(final Activity activity, final ProductInfo productInfo, final PayCallback callback) {
        // parseInt throws NumberFormatException for a non-integer amount such as 6.00, before any
        // SDK call; the SDK identifies the purchase by product code and a count of 1, not by
        // amount.
        int payAmount = Integer.parseInt(productInfo.amount);

        MiBuyInfo mbi = new MiBuyInfo();
        mbi.setCpOrderId(OrderId);
        mbi.setProductCode(productInfo.productId); //计费点代码
        mbi.setCount(1);
        if (isLoginIn) {    //支付前确认是否已经登录
            // Stored before the SDK call so queryOrderStatus can look up this order later; the
            // failure branches below remove it, while success leaves it for reportOrder to clear.
            SPUtil.put(activity, "lastOrderId", OrderId);
            MiCommplatform.getInstance().miUniPay(activity, mbi, new OnPayProcessListener() {   //调用此方法支付。
                @Override
                public void finishPayProcess(int code) {
                    switch (code) {
                        case 0: {
                            // callback is used without a null check here, so pay needs a non-null
                            // PayCallback.
                            callback.onSuccess(productInfo);
                        }
                        break;
                        case -18004: {
                            callback.onFailure(productInfo, "取消购买");
                            if (SPUtil.contains(activity, "lastOrderId")) {
                                SPUtil.remove(activity, "lastOrderId");
                            }
                        }
                        break;
                        case -18003: {
                            callback.onFailure(productInfo, "支付失败");
                            if (SPUtil.contains(activity, "lastOrderId")) {
                                SPUtil.remove(activity, "lastOrderId");
                            }
                        }
                        break;
                        case -18006:
                            // 该返回码不作处理
                            break;
                        default: {
                            callback.onFailure(productInfo, "购买失败");
                            if (SPUtil.contains(activity, "lastOrderId")) {
                                SPUtil.remove(activity, "lastOrderId");
                            }
                        }
                        break;
                    }
                }
            });
        } else {
            // Without a login, only the SDK login is started, with empty callbacks; no payment is
            // made and this pay call never invokes the PayCallback.
            login(activity, new LoginCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(String message) {

                }
            });
        }

    }


    @Override
    public void exitGame(Activity activity) {
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // The process is killed only on exit code 10001; any other code leaves the app
                // running.
                if (code == 10001) {
                    Process.killProcess(Process.myPid());
                }
            }
        });
    }

    public void exitGame(Activity activity, final exitGameCallback callback) {
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                if (code == 10001) {
                    // Runs before killProcess so the callback executes while the process is still
                    // alive; callback must be non-null.
                    callback.onExit();
                    Process.killProcess(Process.myPid());
                }
            }
        });
    }

    public void onUserAgreed(Activity activity) {
        // Passes the user's agreement to the SDK; nothing is stored locally.
        MiCommplatform.getInstance().onUserAgreed(activity);
    }

    public void queryOrderStatus(final Activity activity, final queryOrderListener callback) {
        // Does nothing when not logged in, and then the listener is never called.
        if (isLoginIn) {
            // A default string is passed to the SDK when no order id was stored.
            final String lastOrderId = (String) SPUtil.get(activity, "lastOrderId", "wuxiao");
            MiCommplatform.getInstance().queryOrderStatus(lastOrderId,
                    new QueryOrderCallback() {

                        @Override
                        public void queryResult(String tradeStatus) {
                            if ("TRADE_SUCCESS".equals(tradeStatus)) {
                                // Only the text before the first comma is reported, so a stored
                                // value A1,B2 gives A1, and a value without a comma is passed
                                // whole.
                                String[] tmp = lastOrderId.split(",");
                                callback.success(tmp[0]);
                            } else {
                                // Any trade status other than TRADE_SUCCESS clears the stored
                                // order and reports the fixed code 999.
                                if (SPUtil.contains(activity, "lastOrderId")) {
                                    SPUtil.remove(activity, "lastOrderId");
                                }
                                callback.onError(999);
                            }
                        }

                        @Override
                        public void onError(int errorcode) {
                            // SDK errors also clear the stored order, then forward the SDK's own
                            // code.
                            if (SPUtil.contains(activity, "lastOrderId")) {
                                SPUtil.remove(activity, "lastOrderId");
                            }
                            callback.onError(errorcode);
                        }
                    });
        }
    }

    public void reportOrder(Activity activity) {
        // Clearing first means a later queryOrderStatus no longer finds this order and falls back
        // to the default string.
        if (SPUtil.contains(activity, "lastOrderId")) {
            SPUtil.remove(activity, "lastOrderId");
        }
        MiReportOrder order = new MiReportOrder();
        order.setCpOrderId(OrderId);
        // Always reports OrderId as delivered with a fixed success message; this method has no
        // failure variant.
        order.setDelivery(true);
        order.setErrMsg("发货成功");
        MiCommplatform.getInstance().miReportOrder(order);
    }

    public String getNickName() {
        return isLoginIn ? NICKNAME : null;
    }

    public String getUid() {
        return isLoginIn ? UID : null;
    }

    public String getSessionId() {
        return isLoginIn ? SESSION_ID : null;
    }

    @Override
    public String marketPackageName() {
        // Package name of the channel's app market.
        return "com.xiaomi.market";
    }

    /**
     * success receives the part of the stored order id before any comma; onError receives either
     * 999 or the SDK's error code.
     */
    public interface queryOrderListener {
        public void success(String orderId);

        public void onError(int errorcode);
    }

    public interface exitGameCallback {
        public void onExit();
    }
}
