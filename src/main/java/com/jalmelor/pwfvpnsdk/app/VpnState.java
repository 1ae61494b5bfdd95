/*
 * Holds process-wide VPN status in static fields: the current State and ErrorState, a connection
 * id, and the start time of the current connection. Connect and stop events go through
 * setLastConnectionStartTime, which records the change time and posts a local
 * ACTION_STATUS_UPDATED broadcast to the main thread. Registered listeners are notified only when
 * notifyListeners is called explicitly.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VpnState {

    /**
     * Resolves to the class's simple name followed by ACTION_STATUS_UPDATED, so receivers should
     * register for this constant rather than for a literal string.
     */
    public static final String ACTION_STATUS_UPDATED = VpnState.class.getSimpleName() + "ACTION_STATUS_UPDATED";
    private static final List<VpnStateListener> mListeners = new ArrayList<>();
    /**
     * Only stored and returned here; its value comes from callers of setConnectionID.
     */
    private static long mConnectionID = 0;
    private static State mState = State.NONE;
    private static ErrorState mError = ErrorState.NO_ERROR;
    /**
     * -1 means no active connection, and isVPNConnected relies on this sentinel.
     */
    private static long lastConnectionStartTime = -1;
    private static long lastVpnChangeTimeStamp = -1;
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public static long getConnectionID() {
        return mConnectionID;
    }

    public static void setConnectionID(long connectionID) {
        mConnectionID = connectionID;
    }

    public static ErrorState getErrorState() {
        return mError;
    }

    public static void setErrorState(ErrorState error) {
        mError = error;
    }

    public static long getLastConnectionStartTime() {
        return lastConnectionStartTime;
    }

    public static long getLastVpnChangeTimeStamp() {
        return lastVpnChangeTimeStamp;
    }

    public static State getState() {
        return mState;
    }

    public static void setState(State state) {
        mState = state;
    }

    public static boolean isVPNConnected() {
        // True from onVpnConnected until onVpnStop, regardless of mState.
        return lastConnectionStartTime != -1;
    }

    public static void notifyListeners() {
        // Iterates the live list, so a listener that registers or unregisters from stateChanged
        // causes a ConcurrentModificationException.
        for (VpnStateListener l : mListeners) {
            l.stateChanged();
        }
    }

    public static void onVpnConnected(Context context) {
        // The reconnect strategy is reset before the start time is recorded, so each successful
        // connection resets its retry values.
        VpnConfiguration.getVpnReconnectStrategy().resetRetryValues();
        setLastConnectionStartTime(context, System.currentTimeMillis());
    }

    public static void onVpnStop(Context context) {
        setLastConnectionStartTime(context, -1);
    }

    public static void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public static void sendStatusUpdateBroadcast(Context applicationContext) {
        Intent intent = new Intent(ACTION_STATUS_UPDATED);
        // Unlike the broadcast in setLastConnectionStartTime, this one is delivered synchronously
        // on the calling thread.
        android.support.v4.content.LocalBroadcastManager.getInstance(applicationContext).sendBroadcastSync(intent);
    }

    private static void setLastConnectionStartTime(final Context context, long lastConnectionStartTime) {
        VpnState.lastConnectionStartTime = lastConnectionStartTime;
        lastVpnChangeTimeStamp = System.currentTimeMillis();
        // Posting to the main looper means receivers run on the main thread after this method
        // returns, even when it is called from another thread; by then both fields are already
        // updated.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_STATUS_UPDATED);
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
            }
        });
    }

    public static void unregisterListener(VpnStateListener listener) {
        // Removing a listener that was never registered leaves the list unchanged.
        mListeners.remove(listener);
    }

    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        PEER_AUTH_FAILED,
        LOOKUP_FAILED,
        UNREACHABLE,
        GENERIC_ERROR,
        CONFIG_ERROR,
        PERMISSION_ERROR
    }

    public enum State {
        NONE,
        DISABLED,
        RESTARTING,
        REQUEST_CONFIG,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public interface VpnStateListener {
        void stateChanged();
    }
}
