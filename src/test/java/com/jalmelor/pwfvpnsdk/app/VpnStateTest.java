/*
 * Checks VpnState's static state, listeners and broadcasts, and how VpnStateMapper maps the
 * strongSwan engine's states. Listeners hear only notifyListeners, not setState or setErrorState,
 * and stop hearing it after unregisterListener. onVpnConnected and onVpnStop flip isVPNConnected,
 * and each adds an ACTION_STATUS_UPDATED local broadcast counted once the main looper is idled;
 * sendStatusUpdateBroadcast is counted with no idling. The mapper keeps each constant's name and
 * gives each engine error a numeric code.
 */
package com.jalmelor.pwfvpnsdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.strongswan.android.logic.VpnStateService;

@RunWith(RobolectricTestRunner.class)
public class VpnStateTest {

    @Test
    public void stateReachesListenersAndConnectionChangesAreBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        VpnConfiguration.setVpnReconnectStrategy(new ServerReconnectStrategy());
        final List<VpnState.State> seen = new ArrayList<>();
        VpnState.VpnStateListener listener = () -> seen.add(VpnState.getState());
        // A one-element array lets the anonymous receiver increment a count that the test can
        // read.
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(VpnState.ACTION_STATUS_UPDATED));

        VpnState.registerListener(listener);
        VpnState.setState(VpnState.State.CONNECTING);
        // The error state is set separately from the state and is read back unchanged.
        VpnState.setErrorState(VpnState.ErrorState.UNREACHABLE);
        VpnState.notifyListeners();
        // One entry only: setState and setErrorState did not notify, only notifyListeners did.
        assertEquals(Arrays.asList(VpnState.State.CONNECTING), seen);
        assertEquals(VpnState.ErrorState.UNREACHABLE, VpnState.getErrorState());

        VpnState.onVpnConnected(app);
        assertTrue(VpnState.isVPNConnected());
        // Idling the main looper delivers the pending local broadcast before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts[0]);
        VpnState.onVpnStop(app);
        assertFalse(VpnState.isVPNConnected());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, broadcasts[0]);
        VpnState.sendStatusUpdateBroadcast(app);
        // No idling here: this broadcast is counted straight away.
        assertEquals(3, broadcasts[0]);

        VpnState.unregisterListener(listener);
        VpnState.setState(VpnState.State.RESTARTING);
        VpnState.notifyListeners();
        // Still one: the unregistered listener no longer hears notifyListeners.
        assertEquals(1, seen.size());
    }

    @Test
    public void mapperKeepsEachEngineStateAndGivesItsErrorCode() {
        for (VpnStateService.State state : VpnStateService.State.values()) {
            // Every engine constant maps to a constant with the same name, for both states and
            // errors.
            assertEquals(state.name(), VpnStateMapper.mapState(state).name());
        }
        for (VpnStateService.ErrorState error : VpnStateService.ErrorState.values()) {
            assertEquals(error.name(), VpnStateMapper.mapErrorState(error).name());
        }
        // The codes do not follow the engine enum's order: NO_ERROR is 11, and CONFIG_ERROR is 9,
        // below PERMISSION_ERROR's 10.
        assertEquals(11, VpnStateMapper.errorCodeOf(VpnStateService.ErrorState.NO_ERROR));
        assertEquals(3, VpnStateMapper.errorCodeOf(VpnStateService.ErrorState.AUTH_FAILED));
        assertEquals(4, VpnStateMapper.errorCodeOf(VpnStateService.ErrorState.PEER_AUTH_FAILED));
        assertEquals(5, VpnStateMapper.errorCodeOf(VpnStateService.ErrorState.LOOKUP_FAILED));
        assertEquals(6, VpnStateMapper.errorCodeOf(VpnStateService.ErrorState.UNREACHABLE));
        assertEquals(7, VpnStateMapper.errorCodeOf(VpnStateService.ErrorState.GENERIC_ERROR));
        assertEquals(10, VpnStateMapper.errorCodeOf(VpnStateService.ErrorState.PERMISSION_ERROR));
        assertEquals(9, VpnStateMapper.errorCodeOf(VpnStateService.ErrorState.CONFIG_ERROR));
    }
}
