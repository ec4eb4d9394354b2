/*
 * Turns one token result into a single call on LoginAuthManager. Both callbacks first pass through
 * finish(), whose compare-and-set lets only the first result through, while any later result is
 * logged and dropped. The first result cancels the request timeout and sets getTokenState back to
 * idle before it is forwarded, so the listener already sees the idle state.
 */
package com.chuanglan.shanyan_sdk.callback;

import android.content.Context;

import com.chuanglan.shanyan_sdk.ShanYanState;
import com.chuanglan.shanyan_sdk.listener.LoginAuthCallbacks;
import com.chuanglan.shanyan_sdk.tool.LoginAuthManager;
import com.chuanglan.shanyan_sdk.utils.CommonUtils;
import com.chuanglan.shanyan_sdk.utils.ShanYanLogger;
import com.chuanglan.shanyan_sdk.utils.TokenRequestUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 获取token结果只回调一次：取消超时，恢复获取状态，交给 LoginAuthManager
 */
public class DefaultAuthCallbacks implements LoginAuthCallbacks {

    private final Context context;
    /**
     * Never reset, so each instance handles exactly one request and a new request needs a new
     * instance.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false);

    public DefaultAuthCallbacks(Context context) {
        this.context = context;
    }

    @Override
    public void getTokenSuccessed(int code, int innerCode, String result, String innerDesc, long start, long startLogin, long onClick) {
        if (finish()) {
            LoginAuthManager.getInstance().notifyResult(code, ShanYanState.currentOperator, result, innerDesc, onClick, start, startLogin);
        }
    }

    @Override
    public void getTokenFailed(int code, int innerCode, String result, String innerDesc, String operator, long start, long startLogin, long onClick) {
        if (finish()) {
            // Failures are forwarded with type 2 and an error text built from the inner code,
            // inner description and result; the success path takes its operator from
            // ShanYanState.currentOperator instead of an argument.
            LoginAuthManager.getInstance().notifyFailure(code, operator, CommonUtils.formatError(innerCode, innerDesc, result),
                    2, innerCode + "", innerDesc, onClick, start, startLogin);
        }
    }

    private boolean finish() {
        if (!finished.compareAndSet(false, true)) {
            ShanYanLogger.debug("ProcessShanYanLogger", "getToken result dropped");
            return false;
        }
        TokenRequestUtils.cancelTimeout();
        ShanYanState.getTokenState.set(ShanYanState.stateIdle);
        return true;
    }
}
