/*
 * Stand-in for strongSwan's CharonVpnService (the VPN engine: native charon and a tunnel device,
 * not rebuilt here). It plays the engine's part towards the SDK and no more: started with a
 * profile it binds to the integrator and asks for its configuration; a profile handed over with
 * setNextProfile connects; started without extras it disconnects. Every state goes through
 * VpnStateMapper to VpnState, whose listeners are then told. While connected it runs in the
 * foreground with its ongoing notification, on NotificationHelper's channel: titled with the SDK's
 * session name (the app's label when none is set), a tap opens the SDK's notification intent.
 * No tunnel is built.
 */
package org.strongswan.android.logic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.support.v4.app.NotificationCompat;

import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.app.VpnState;
import com.jalmelor.pwfvpnsdk.app.VpnStateMapper;
import com.jalmelor.pwfvpnsdk.util.NotificationHelper;

import org.strongswan.android.data.VpnProfile;

public class CharonVpnService extends VpnService {

    public static final String RESTART_VPN = "org.strongswan.android.logic.CharonVpnService.RESTART_VPN";

    private static final int NOTIFICATION_ID = 1;

    /**
     * The profile whose extras start the engine; the connection details come later through
     * setNextProfile.
     */
    private static final VpnProfile pwfProfile = new VpnProfile();

    private final VpnStateService stateService = new VpnStateService();
    private VpnStateService.ErrorState errorState = VpnStateService.ErrorState.NO_ERROR;

    public static VpnProfile getPwfProfile() {
        return pwfProfile;
    }

    /**
     * An intent with extras (a profile or a restart) starts a connection; one without extras
     * disconnects.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            errorState = VpnStateService.ErrorState.NO_ERROR;
            VpnConfiguration.getVpnIntegrator().onCreateVpnService(this);
            startConfigRequest();
        } else {
            setState(VpnStateService.State.DISCONNECTING);
            setState(VpnStateService.State.DISABLED);
            VpnState.onVpnStop(this);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        VpnConfiguration.getVpnIntegrator().onDestroyVpnService();
        super.onDestroy();
    }

    public VpnStateService getService() {
        return stateService;
    }

    public void startConfigRequest() {
        setState(VpnStateService.State.REQUEST_CONFIG);
        VpnConfiguration.getVpnConfigRequestHelper().startConfigRequest();
    }

    /**
     * The engine itself has no request pending.
     */
    public void stopConfigRequest() {
    }

    public void failConfigRequest() {
        errorState = VpnStateService.ErrorState.CONFIG_ERROR;
        setState(VpnStateService.State.DISABLED);
    }

    /**
     * Each profile is a new connection: CONNECTING, then CONNECTED.
     */
    public void setNextProfile(VpnProfile profile) {
        stateService.connectionID++;
        setState(VpnStateService.State.CONNECTING);
        setState(VpnStateService.State.CONNECTED);
        startForeground(NOTIFICATION_ID, buildNotification());
        VpnState.onVpnConnected(this);
    }

    private Notification buildNotification() {
        // NotificationHelper registers the channel that the SDK's notifications use.
        String channelId = new NotificationHelper(this).buildNotification().getChannelId();
        String sessionName = VpnConfiguration.getSessionName();
        Intent intent = VpnConfiguration.getNotificationIntent();
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(sessionName != null ? sessionName : getString(getApplicationInfo().labelRes))
                .setContentIntent(intent != null ? PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE) : null)
                .setOngoing(true)
                .build();
    }

    public void setState(VpnStateService.State state) {
        if (state == VpnStateService.State.DISABLED) {
            stopForeground(true);
        }
        VpnState.setErrorState(VpnStateMapper.mapErrorState(errorState));
        VpnState.setState(VpnStateMapper.mapState(state));
        VpnState.notifyListeners();
    }
}
