package selvalin.vpn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import selvalin.vpn.dialogs.ActivationDialog;
import selvalin.vpn.retrofit.RegistrationService;

/**
 * The activation screen for a not-activated, trial or expired user: shows ActivationDialog and
 * registers the code through the MainActivity, which a successful registration updates. The
 * screen finishes once its dialog is dismissed; the navigator holds it so that a successful
 * registration or purchase finishes it too.
 */
public class ActivationCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentNavigator.getInstance().setActivationCodeActivity(this);
        ActivationDialog activationDialog = new ActivationDialog(this, new ActivationDialog.OnActivationListener() {
            @Override
            public void onActivate(String code) {
                RegistrationService retrofitService = new RegistrationService(FragmentNavigator.getInstance().getMainActivity());
                retrofitService.registerCode(code, PSApplication.readAndroidId());
            }
        }) {
            @Override
            public void dismiss() {
                super.dismiss();
                // The screen shows nothing but this dialog, so it closes with it.
                finish();
            }
        };
        activationDialog.show();
    }
}
