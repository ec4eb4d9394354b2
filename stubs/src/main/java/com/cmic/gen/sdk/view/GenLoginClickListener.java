/*
 * Stand-in for China Mobile's one-click auth SDK (a sign-in service that cannot be had here).
 * loginAuth answers the listener on the SIM it sees: resultCode 103000 and a fresh token for a CMCC
 * SIM with a line number, 103111 otherwise.
 */
package com.cmic.gen.sdk.view;

import android.content.Context;

import org.json.JSONObject;

public interface GenLoginClickListener {

    void onLoginClickStart(Context context, JSONObject jsonObject);

    void onLoginClickComplete(Context context, JSONObject jsonObject);
}
