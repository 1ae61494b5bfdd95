/*
 * Binds MainActivity's views and click handlers: the constructor looks up each required view by id
 * inside source, casts it and stores it in the target's field, and unbind clears all of them
 * again. A lookup fails with an exception naming the field when a view is missing or has the wrong
 * type. Two views get click listeners that forward to target methods, and those views are kept
 * here so unbind can remove the listeners.
 */
package selvalin.vpn;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null to detect a second call.
   */
  protected T target;

  /**
   * Kept only so unbind can detach its click listener.
   */
  private View upgradeButtonView;

  private View closeTrialDialogView;

  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.navigationViewList = Utils.findRequiredViewAsType(source, R.id.lst_menu_items, "field 'navigationViewList'", ListView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.contentFrame = Utils.findRequiredViewAsType(source, R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);
    target.trialView = Utils.findRequiredViewAsType(source, R.id.trial_view, "field 'trialView'", LinearLayout.class);
    target.trialViewMessage = Utils.findRequiredViewAsType(source, R.id.trial_view_message, "field 'trialViewMessage'", TextView.class);
    target.remainingDaysView = Utils.findRequiredViewAsType(source, R.id.days_remaining_view, "field 'remainingDaysView'", TextView.class);
    // One lookup serves both the field and the click handler; the description string is what
    // appears in the error if the id is absent.
    view = Utils.findRequiredView(source, R.id.upgrade_button, "field 'upgradeButton' and method 'goToUpgrade'");
    target.upgradeButton = Utils.castView(view, R.id.upgrade_button, "field 'upgradeButton'", TextView.class);
    upgradeButtonView = view;
    // The debouncing listener drops further clicks until the current one has been handled, then
    // forwards to goToUpgrade.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToUpgrade(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.close_trial_dialog, "field 'closeTrialDialog' and method 'closeTrialDialog'");
    target.closeTrialDialog = Utils.castView(view, R.id.close_trial_dialog, "field 'closeTrialDialog'", ImageView.class);
    closeTrialDialogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.closeTrialDialog(clickedView);
      }
    });
    target.appFrame = Utils.findRequiredViewAsType(source, R.id.app_frame, "field 'appFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.drawer = null;
    target.navigationView = null;
    target.navigationViewList = null;
    target.toolbar = null;
    target.contentFrame = null;
    target.trialView = null;
    target.trialViewMessage = null;
    target.remainingDaysView = null;
    target.upgradeButton = null;
    target.closeTrialDialog = null;
    target.appFrame = null;

    // Listeners are removed so the views no longer reference the activity after unbinding.
    upgradeButtonView.setOnClickListener(null);
    upgradeButtonView = null;
    closeTrialDialogView.setOnClickListener(null);
    closeTrialDialogView = null;

    this.target = null;
  }
}
