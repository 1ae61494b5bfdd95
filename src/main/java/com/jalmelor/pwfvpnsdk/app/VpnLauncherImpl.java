/*
 * Starts, restarts and stops the strongSwan CharonVpnService and schedules delayed restarts.
 * startVpn with an activity first asks Android for VPN consent through VpnService.prepare. If
 * consent is needed, it opens the system consent screen for a result. If consent is already
 * granted, it starts the service with the stored profile's id and credentials in a bundle.
 * Unsupported cases show a non-cancelable dialog. Delayed work goes through one main-looper
 * handler: one path broadcasts status and restarts the service, the other has the integrator start
 * a new config request.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.jalmelor.pwfvpnsdk.resources.ResourceStrings;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.StrongSwanApplication;

public class VpnLauncherImpl implements VpnLaunchHelper {

    private static final String TAG = "b";

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread
     * schedules them; nothing here cancels pending posts.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static class VpnNotSupportedDialog extends DialogFragment {
        /**
         * The message resource id travels in the fragment arguments, so it is still there when the
         * framework re-creates the dialog.
         */
        public static void show(FragmentActivity activity, int errorMessage) {
            Bundle args = new Bundle();
            args.putInt("org.strongswan.android.VpnNotSupportedError.MessageId", errorMessage);
            DialogFragment dialog = new VpnNotSupportedDialog();
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), "Dialog");
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            int errorMessage = args.getInt("org.strongswan.android.VpnNotSupportedError.MessageId");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceStrings.vpn_not_supported_title)
                    .setMessage(errorMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            return builder.create();
        }
    }

    @Override
    public void disconnect() {
        // Uses the application context, so disconnecting needs no activity; the intent carries no
        // extras, unlike startVpn and restartVpnService.
        Context context = VpnConfiguration.getApplicationContext().getApplicationContext();
        context.startService(new Intent(context, CharonVpnService.class));
    }

    @Override
    public void scheduleNetworkRestart(final Context context, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The status broadcast goes out before the restart intent is sent.
                VpnState.sendStatusUpdateBroadcast(context);
                restartVpnService();
            }
        }, delay);
    }

    @Override
    public void scheduleRestart(final VpnIntegrator integrator, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This restarts from the configuration stage, not just the service.
                integrator.startConfigRequest();
            }
        }, delay);
    }

    @Override
    public void startVpn(Context context) {
        Intent intent = new Intent(context, CharonVpnService.class);

        VpnProfile vpnProfile = CharonVpnService.getPwfProfile();
        // The bundle holds the profile under the keys "_id", "username" and "password".
        Bundle bundle = createProfileBundle(vpnProfile);
        intent.putExtras(bundle);

        context.startService(intent);
    }

    private static void restartVpnService() {
        // handle VPN restart
        Context context = StrongSwanApplication.getContext();
        Intent intent = new Intent(context, CharonVpnService.class);
        intent.putExtra(CharonVpnService.RESTART_VPN, true);
        context.startService(intent);
    }

    @Override
    public void startVpn(FragmentActivity activity, int requestCode) {
        Intent intent;
        try {
            // Returns null when consent is already granted, and an intent when the user must still
            // agree; IllegalStateException leads to the lockdown message.
            intent = VpnService.prepare(activity);
        } catch (IllegalStateException e) {
            VpnNotSupportedDialog.show(activity, ResourceStrings.vpn_not_supported_during_lockdown);
            return;
        }
        if (intent != null) {
            try {
                // The outcome reaches the activity under requestCode; this branch does not start
                // the service itself.
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException ex)
            {
                VpnNotSupportedDialog.show(activity, ResourceStrings.vpn_not_supported);
            }
        }
        else
        {
            // Consent already exists, so the service is started at once with the stored profile.
            startVpn(activity);
        }
    }

    private Bundle createProfileBundle(VpnProfile vpnProfile)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("_id", vpnProfile.getId());
        bundle.putString("username", vpnProfile.getUsername());
        bundle.putString("password", vpnProfile.getPassword());
        return bundle;
    }
}
