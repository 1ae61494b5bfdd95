/*
 * Builds a no-title about screen sized to the display, then fills it once with read-only account
 * details: app version plus plan label, license seats and term, activation date, device ID and a
 * dash-grouped license number. The plan label comes from shared preferences; the other details
 * come from PSApplication. Any field without a usable value shows "- - -". The content view must
 * be set before setupWindow and bindViews, because both look up the window and its views. A static
 * startup flag records whether the dialog has been dismissed.
 */
package selvalin.vpn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selvalin.vpn.AppConfig;
import selvalin.vpn.MainActivity;
import selvalin.vpn.PSApplication;
import selvalin.vpn.R;
import selvalin.vpn.model.ActiveOption;

public class AboutDialog extends Dialog {
    private static final String TAG = "a";
    private final Context context;

    public AboutDialog(Context context) {
        super(context);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);
        setupWindow();
        bindViews();

        // The flag is cleared on construction and set again in onDismiss, so it stays false from
        // the moment an instance is built until that instance is closed.
        AppConfig.StartupFlags.aboutDismissed = false;
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppConfig.StartupFlags.aboutDismissed = true;
            }
        });
    }

    private void setupWindow() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((MainActivity) context)
                .getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        //noinspection ConstantConditions
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.colorAccent)));
        // Copying the current attributes first keeps every other window setting; only width and
        // height are overridden.
        lp.copyFrom(window.getAttributes());
        // The dialog is the screen width less 40 pixels, e.g. a 1080 px display gives 1040 px, and
        // its height follows the content.
        lp.width = width - 40;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void bindViews() {
        LinearLayout frame = findViewById(R.id.frame);
        ImageView closeButton = findViewById(R.id.close_button);
        TextView version = findViewById(R.id.version);
        TextView licenseValidity = findViewById(R.id.license_validity);
        TextView activationDate = findViewById(R.id.activation_date);
        TextView androidId = findViewById(R.id.android_id);
        TextView licenseNumber = findViewById(R.id.license_number);
        TextView rightsReserved = findViewById(R.id.rights_reserved);
        TextView privacyPolicy = findViewById(R.id.privacy_policy);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        String versionName = "";
        try {
            // If the package lookup fails, the stack trace is printed and the version part of the
            // line stays an empty string.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // With nothing stored, the plan falls back to the expired-trial state.
        int option = prefs.getInt("current_active_option", ActiveOption.TYPE_TRIAL_EXPIRED);
        Log.e(TAG, "setTrialPeriodWarning: " + option);
        String optionStr = "";
        // Pro and license both map to the pro label. A value matching none of the four types
        // leaves the label empty, so the version line ends in a trailing space.
        if (option == ActiveOption.TYPE_TRIAL) {
            optionStr = context.getString(R.string.trial);
        } else if (option == ActiveOption.TYPE_PRO) {
            optionStr = context.getString(R.string.pro);
        } else if (option == ActiveOption.TYPE_LICENSE) {
            optionStr = context.getString(R.string.pro);
        } else if (option == ActiveOption.TYPE_TRIAL_EXPIRED) {
            optionStr = context.getString(R.string.trial_expired_status);
        }

        version.setText(getContext().getResources().getString(R.string.version) + versionName + " " + optionStr);

        // license validity
        ActiveOption selectedOption = PSApplication.loadActivation();
        // Seats and term are shown only for a license activation; any other type shows "- - -".
        if (selectedOption.getType() == ActiveOption.TYPE_LICENSE) {
            int months = selectedOption.getMonths();
            String validity;
            // Terms under a year are shown in months, singular only for exactly 1. From 12 months
            // on they become whole years by integer division, e.g. 18 months → "1 year" and 30
            // months → "2 years". Since months is at least 12 in this branch, years ≤ 1 holds only
            // for 12 to 23 months.
            if (months < 12) {
                if (months == 1) {
                    validity = months + " " + context.getString(R.string.month);
                } else {
                    validity = months + " " + context.getString(R.string.months);
                }
            } else {
                int years = months / 12;
                if (years <= 1) {
                    validity = years + " " + context.getString(R.string.year);
                } else {
                    validity = years + " " + context.getString(R.string.years);
                }
            }
            licenseValidity.setText(selectedOption.getDevices() + " " + context.getString(R.string.devices) + " | " + validity);
        } else {
            licenseValidity.setText("- - -");
        }

        // activation date
        String date = selectedOption.getActivationDate();
        // isEmpty is called directly, so a null date would throw. Only the first 10 characters are
        // kept, e.g. a 19-character timestamp shows its leading 10; anything shorter shows "- -
        // -".
        if (!date.isEmpty() && date.length() >= 10) {
            date = date.substring(0, 10);
            activationDate.setText(date);
        } else {
            activationDate.setText("- - -");
        }

        androidId.setText(PSApplication.readAndroidId());

        // license number
        String licenseNumberStr = PSApplication.readActiveCode();
        // Only a 20-character code is shown, split into four 5-character groups, e.g.
        // "ABCDEFGHIJKLMNOPQRST" → "ABCDE-FGHIJ-KLMNO-PQRST". This is the same 23-character form
        // ActivationDialog accepts on paste; any other length shows "- - -".
        if (licenseNumberStr != null && !licenseNumberStr.isEmpty() && licenseNumberStr.length() == 20) {
            licenseNumberStr = licenseNumberStr.substring(0, 5) + "-" + licenseNumberStr.substring(5, 10) + "-" +
                    licenseNumberStr.substring(10, 15) + "-" + licenseNumberStr.substring(15, 20);
            licenseNumber.setText(licenseNumberStr);
        } else {
            licenseNumber.setText("- - -");
        }

        rightsReserved.setText(R.string.all_rights_reserved);
        privacyPolicy.setText(R.string.privacy_policy);
        // LinkMovementMethod makes links inside the privacy policy text respond to taps.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
