/*
 * Walks through the activation-code screen. The ActivationDialog it opens enables Activate only
 * once the four fields hold 20 characters, spreads a pasted code over the fields, and closes after
 * a refused registration without storing anything. A second instance checks that closing the
 * dialog finishes the activity. MainActivity is started first with its startup dialogs turned off,
 * so the latest dialog is always the one the screen opens.
 */
package selvalin.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selvalin.vpn.dialogs.ActivationDialog;
import selvalin.vpn.model.ActiveOption;
import selvalin.vpn.utilities.CutCopyPasteEditText;
import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class ActivationCodeActivityTest {

    /** Activate only at 20 characters, a pasted code fills the four fields, the refused code is not stored; the screen closes with its dialog. */
    @Test
    public void activationScreenSendsTwentyCharacterCodeAndStoresNothingWhenRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost.prepare(app);
        // Marks the startup dialogs as dismissed, so MainActivity shows none of them.
        AppConfig.StartupFlags.aboutDismissed = true;
        AppConfig.StartupFlags.buyNowDismissed = true;
        AppConfig.StartupFlags.activationDismissed = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work MainActivity posted before the activation screen opens.
        shadowOf(Looper.getMainLooper()).idle();
        ActivationCodeActivity screen = Robolectric.buildActivity(ActivationCodeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ActivationDialog && dialog.isShowing());
        EditText[] fields = {dialog.findViewById(R.id.code_edit_text_1), dialog.findViewById(R.id.code_edit_text_2),
                dialog.findViewById(R.id.code_edit_text_3), dialog.findViewById(R.id.code_edit_text_4)};
        android.view.View activate = dialog.findViewById(R.id.button_activate);

        assertFalse(activate.isEnabled());
        fields[0].setText("ABCDE");
        fields[1].setText("FGHIJ");
        fields[2].setText("KLMNO");
        fields[3].setText("PQRS");
        // Five, five, five and four characters make 19, so Activate stays off.
        assertFalse(activate.isEnabled());
        fields[3].setText("PQRST");
        assertTrue(activate.isEnabled());
        // Emptying one field drops the total to 15 and turns Activate off again.
        fields[0].setText("");
        assertFalse(activate.isEnabled());

        // A code pasted into any field fills all four.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The dashes split the code into four 5-character groups, and pasting into the third field
        // still fills the fields from the first.
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "VWXYZ-12345-ABCDE-67890"));
        ((CutCopyPasteEditText) fields[2]).onTextContextMenuItem(android.R.id.paste);
        String[] expected = {"VWXYZ", "12345", "ABCDE", "67890"};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], fields[i].getText().toString());
        }
        assertTrue(activate.isEnabled());

        // The licence stand-in refuses the code at registration.php.
        ShadowToast.reset();
        activate.performClick();
        // Clicking Activate closes the dialog before the answer arrives.
        assertFalse(dialog.isShowing());
        String refused = app.getString(R.string.unable_to_register_code);
        // The refusal arrives asynchronously as a toast, so runUntil drives the host until that
        // toast shows.
        assertTrue(AndroidHost.runUntil(app, () -> refused.equals(ShadowToast.getTextOfLatestToast())));
        SharedPreferences prefs = app.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // No activation state is saved: no code, no active option and no key file.
        assertFalse(prefs.contains("active_code"));
        assertFalse(prefs.getInt("current_active_option", 0) == ActiveOption.ACTIVATION_CODE);
        assertFalse(new File(PSApplication.getKeyFilePath()).exists());
        assertTrue(screen.isFinishing());

        // The X closes the dialog, and the screen with it.
        ActivationCodeActivity closed = Robolectric.buildActivity(ActivationCodeActivity.class).setup().get();
        // A fresh screen, whose own dialog is now the latest one shown.
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.close_button).performClick();
        assertFalse(shown.isShowing());
        assertTrue(closed.isFinishing());
    }
}
