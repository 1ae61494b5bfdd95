package selvalin.vpn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import selvalin.vpn.dialogs.ActivationDialog;
import selvalin.vpn.retrofit.RegistrationService;

/**
 * The activation screen for a not-activated, trial or expired user: shows ActivationDialog and
 * registers the code through the MainActivity, which a successful registration updates. The
 * navigator holds this screen so that a successful registration or purchase finishes it.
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
        });
        activationDialog.show();
    }
}
