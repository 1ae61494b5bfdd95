/*
 * Collects a 20-character activation code across four input fields and hands it to an
 * OnActivationListener. Each of the first three fields passes focus on once it holds 5 characters
 * without a space. Every text change rebuilds the combined code and enables the activate button
 * only at exactly 20 characters. A paste in any field reads the clipboard and, for a 23-character
 * dash-separated code, spreads the four groups across the fields, which fires the same watchers.
 * Tapping the clickable frame or the close icon dismisses without a callback, and a static startup
 * flag tracks dismissal.
 */
package selvalin.vpn.dialogs;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import selvalin.vpn.AppConfig;
import selvalin.vpn.R;
import selvalin.vpn.utilities.AppUtils;
import selvalin.vpn.utilities.CutCopyPasteEditText;
import selvalin.vpn.utilities.SimpleTextWatcher;

public class ActivationDialog extends Dialog {
    private final OnActivationListener listener;
    private FrameLayout clickableFrame;
    private ImageView closeButton;
    private TextView activateButton;
    /**
     * Holds the concatenation of the four fields when it totals 20 characters and null otherwise;
     * it is the value handed to the listener on activate.
     */
    private String code;
    private CutCopyPasteEditText codeEditText1;
    private CutCopyPasteEditText codeEditText2;
    private CutCopyPasteEditText codeEditText3;
    private CutCopyPasteEditText codeEditText4;
    private final Context context;
    private Window window;

    public ActivationDialog(Context context, OnActivationListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activation_code);
        setupWindow();
        bindViews();

        // The flag is false from construction until onDismiss sets it, the same pattern the other
        // dialogs use.
        AppConfig.StartupFlags.activationDismissed = false;
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppConfig.StartupFlags.activationDismissed = true;
            }
        });

    }

    /**
     * Only an item titled exactly "PASTE" produces a toast, matched by its title string. True is
     * returned for every item, marking it as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        String itemName = item.getTitle().toString();
        switch (itemName) {
            case "PASTE" :  Toast.makeText(context, "Pasted", Toast.LENGTH_SHORT).show();
                            break;
        }
        return true;
    }

    private void setupWindow() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        window = getWindow();
        //noinspection ConstantConditions
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        lp.copyFrom(window.getAttributes());
        // Wrap-content size and a transparent background mean only what the layout itself draws is
        // visible.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        window.setAttributes(lp);
    }

    private void bindViews() {
        // This uses the window field assigned in setupWindow, so setupWindow must run before
        // bindViews or the window would still be null.
        AppUtils.showKeyboard(window.getDecorView());

        clickableFrame = findViewById(R.id.clickable_frame);
        closeButton = findViewById(R.id.close_button);
        codeEditText1 = findViewById(R.id.code_edit_text_1);
        codeEditText2 = findViewById(R.id.code_edit_text_2);
        codeEditText3 = findViewById(R.id.code_edit_text_3);
        codeEditText4 = findViewById(R.id.code_edit_text_4);
        activateButton = findViewById(R.id.button_activate);
        // The button starts disabled and gray; only updateActivateState enables it, once 20
        // characters are entered.
        activateButton.setEnabled(false);
        activateButton.setBackgroundColor(Color.GRAY);

        // A tap on the clickable frame or the close icon dismisses without calling the listener.
        clickableFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setupEditTexts();

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is enabled only in the same step that sets code to a 20-character
                // value, so the listener receives a non-null code here.
                listener.onActivate(code);
                dismiss();
            }
        });

    }

    private void setupEditTexts() {
        // Each field's background is tinted with the gray line color using SRC_IN, which replaces
        // the drawable's color while keeping its shape.
        codeEditText1.getBackground().setColorFilter(context.getResources()
                .getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText2.getBackground().setColorFilter(context.getResources()
                .getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText3.getBackground().setColorFilter(context.getResources()
                .getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText4.getBackground().setColorFilter(context.getResources()
                .getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);

        codeEditText1.requestFocus();

        codeEditText1.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Focus advances only when the field reaches 5 characters with no space. The
                // combined code is recomputed on every change, including deletions.
                if (!s.toString().contains(" ") && s.length() == 5) {
                    codeEditText2.requestFocus();
                }
                updateActivateState();
            }
        });

        codeEditText1.setOnCutCopyPasteListener(new CutCopyPasteEditText.OnCutCopyPasteListener() {
            @Override
            public void onCut() {

            }

            @Override
            public void onCopy() {

            }

            @Override
            public void onPaste() {
                pasteFromClipboard();
            }
        });

        codeEditText2.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().contains(" ") && s.length() == 5) {
                    codeEditText3.requestFocus();
                }
                updateActivateState();
            }
        });
        codeEditText2.setOnCutCopyPasteListener(new CutCopyPasteEditText.OnCutCopyPasteListener() {
            @Override
            public void onCut() {

            }

            @Override
            public void onCopy() {

            }

            @Override
            public void onPaste() {
                pasteFromClipboard();
            }
        });
        codeEditText3.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().contains(" ") && s.length() == 5) {
                    codeEditText4.requestFocus();
                }
                updateActivateState();
            }
        });
        codeEditText3.setOnCutCopyPasteListener(new CutCopyPasteEditText.OnCutCopyPasteListener() {
            @Override
            public void onCut() {

            }

            @Override
            public void onCopy() {

            }

            @Override
            public void onPaste() {
                pasteFromClipboard();
            }
        });
        codeEditText4.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The last field has no next field to focus, so it only refreshes the button
                // state.
                updateActivateState();
            }
        });
        codeEditText4.setOnCutCopyPasteListener(new CutCopyPasteEditText.OnCutCopyPasteListener() {
            @Override
            public void onCut() {

            }

            @Override
            public void onCopy() {

            }

            @Override
            public void onPaste() {
                pasteFromClipboard();
            }
        });
    }

    private void updateActivateState() {
        code = codeEditText1.getText().toString() + codeEditText2.getText().toString() + codeEditText3.getText().toString() +
                codeEditText4.getText().toString();

        Log.e("TAG", "tryToEnable: " + code.length());

        // Only the combined length is checked, not each field. For example, 5+5+5+5 = 20 enables
        // the button, while 5+5+5+4 = 19 disables it and resets code to null.
        if (code.length() == 20) {
            activateButton.setEnabled(true);
            activateButton.setBackgroundColor(context.getResources().getColor(R.color.colorYellowButton));
        } else {
            code = null;
            activateButton.setEnabled(false);
            activateButton.setBackgroundColor(Color.GRAY);
        }
    }

    private void pasteFromClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager.getPrimaryClip() != null) {
            String copiedCode = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            // A length of 23 fits 20 code characters plus three dashes, e.g.
            // "ABCDE-FGHIJ-KLMNO-PQRST". Setting each group into its field fires that field's
            // watcher, which moves focus and recomputes code just as typing would.
            if (copiedCode.length() == 23) {
                String[] s = copiedCode.split("-");
                // only a code of four dash-separated groups is pasted
                if (s.length == 4) {
                    codeEditText1.setText(s[0]);
                    codeEditText2.setText(s[1]);
                    codeEditText3.setText(s[2]);
                    codeEditText4.setText(s[3]);
                }
            }
        }
    }

    /**
     * Receives the 20-character code when activate is tapped, before the dialog dismisses.
     */
    public interface OnActivationListener {
        void onActivate(String code);
    }
}
