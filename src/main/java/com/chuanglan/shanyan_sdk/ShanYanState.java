/*
 * Holds process-wide SDK state in static fields shared across threads; TokenDispatcher sets
 * currentOperator and preInfoStatus, and the token flow sets getTokenState.
 */
package com.chuanglan.shanyan_sdk;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK运行状态
 */
public class ShanYanState {

    /**
     * The two values getTokenState takes.
     */
    public static final int stateIdle = 0;
    public static final int stateRunning = 1;

    // 预取号成功后为1
    public static AtomicInteger preInfoStatus = new AtomicInteger(0);
    // fetchToken 执行中为 stateRunning，结果回调后恢复 stateIdle
    public static AtomicInteger getTokenState = new AtomicInteger(stateIdle);
    public static String currentOperator = "Unknown_Operator";
}
