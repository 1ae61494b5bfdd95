/*
 * Offers a choice between a yearly and a monthly subscription plan and reports the pick through
 * OnPurchaseListener before dismissing. bindViews reads static subscription fields on MainActivity
 * once to decide which plan buttons show and which title appears, so the dialog reflects the state
 * at construction. Tapping the clickable frame or the close icon dismisses with no callback. A
 * static startup flag is false from construction until dismissal.
 */
package selvalin.vpn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import selvalin.vpn.AppConfig;
import selvalin.vpn.MainActivity;
import selvalin.vpn.R;

public class BuyNowDialog extends Dialog {
    private final OnPurchaseListener listener;
    private FrameLayout clickableFrame;
    private TextView yearButton;
    private TextView monthButton;
    private final Context context;
    private TextView titleText;
    private TextView yearPriceText;
    private TextView monthPriceText;
    private ImageView closeButton;

    public BuyNowDialog(Context context, OnPurchaseListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy_now);
        setupWindow();
        bindViews();

        AppConfig.StartupFlags.buyNowDismissed = false;
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppConfig.StartupFlags.buyNowDismissed = true;
            }
        });
    }

    private void setupWindow() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        //noinspection ConstantConditions
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        lp.copyFrom(window.getAttributes());
        // Wrap-content size with a transparent background means only the layout's own drawn
        // content shows.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.setAttributes(lp);
    }

    private void bindViews() {
        clickableFrame = findViewById(R.id.clickable_frame);
        titleText = findViewById(R.id.title);
        yearPriceText = findViewById(R.id.year_price);
        monthPriceText = findViewById(R.id.month_price);
        closeButton = findViewById(R.id.close_button);
        yearButton = findViewById(R.id.year);
        monthButton = findViewById(R.id.month);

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
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                listener.onYearSelected();
                dismiss();
            }
        });
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMonthSelected();
                dismiss();
            }
        });

        // if user is already subscribed
        if (MainActivity.subscriptionSku.equals("monthly_subscription_new")) {
            // subscriptionSku must be non-null, since equals is called on it. Matching the
            // monthly SKU leaves only the yearly choice visible.
            monthButton.setVisibility(View.GONE);
            monthPriceText.setVisibility(View.GONE);
        } else if (MainActivity.subscriptionSku.equals("yearly_subscription_new")) {
            // Matching the yearly SKU hides the yearly choice and its price, leaving only monthly.
            yearButton.setVisibility(View.GONE);
            yearPriceText.setVisibility(View.GONE);
        } else {
            // Any other SKU value shows both plans with their prices.
            monthButton.setVisibility(View.VISIBLE);
            yearButton.setVisibility(View.VISIBLE);
            monthPriceText.setVisibility(View.VISIBLE);
            yearPriceText.setVisibility(View.VISIBLE);
        }

        // Without a subscription, the title asks the user to pick a period. With one, it asks them
        // to sign up again when it is not auto-renewing, and otherwise to update.
        if (!MainActivity.hasSubscription) {
            titleText.setText(R.string.subscription_period_prompt);
        } else {
            if (!MainActivity.isAutoRenewing) {
                titleText.setText(R.string.subscription_resignup_prompt);
            } else {
                titleText.setText(R.string.subscription_update_prompt);
            }
        }
    }

    /**
     * Holds one callback per plan button; each tap fires exactly one of them, before the dialog
     * dismisses.
     */
    public interface OnPurchaseListener {
        void onYearSelected();
        void onMonthSelected();
    }
}
