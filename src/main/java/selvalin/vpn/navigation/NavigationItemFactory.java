/*
 * Builds a new list of entries on each call. The fragment items carry tags 0, 1 and 2, matching
 * their positions. The action items return true, so the drawer closes after them. The Upgrade
 * entry is checked against isAppPro only when the list is built, so the list must be rebuilt for a
 * change in that state to show.
 */
package selvalin.vpn.navigation;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import selvalin.vpn.ActivationCodeActivity;
import selvalin.vpn.MainActivity;
import selvalin.vpn.PSApplication;
import selvalin.vpn.R;
import selvalin.vpn.dialogs.AboutDialog;
import selvalin.vpn.main.MainFragment;
import selvalin.vpn.settings.SettingsFragment;
import selvalin.vpn.update.UpdateFragment;

/**
 * Drawer items: Main, Settings and Update at positions 0, 1 and 2 (the fragments select those),
 * then the About, Activation code and, unless the app is pro, Upgrade actions.
 */
public class NavigationItemFactory {

    private final MainActivity activity;

    public NavigationItemFactory(MainActivity activity) {
        this.activity = activity;
    }

    public List<NavigationEntry> createItems() {
        List<NavigationEntry> entries = new ArrayList<>();
        // The tag equals the list position, which lets the fragments select their own row.
        entries.add(new NavigationEntry(new NavigationMenuItem(activity.getString(R.string.nav_main), MainFragment.class, 0)));
        entries.add(new NavigationEntry(new NavigationMenuItem(activity.getString(R.string.nav_settings), SettingsFragment.class, 1)));
        entries.add(new NavigationEntry(new NavigationMenuItem(activity.getString(R.string.nav_update), UpdateFragment.class, 2)));
        entries.add(new NavigationEntry(new NavigationMenuItem(activity.getString(R.string.nav_about), new NavigationMenuItem.Action() {
            @Override
            public boolean execute(MainActivity activity) {
                new AboutDialog(activity).show();
                return true;
            }
        })));
        entries.add(new NavigationEntry(new NavigationMenuItem(activity.getString(R.string.nav_activation_code), new NavigationMenuItem.Action() {
            @Override
            public boolean execute(MainActivity activity) {
                // Opens the activation screen as its own activity rather than as a drawer
                // fragment.
                activity.startActivity(new Intent(activity, ActivationCodeActivity.class));
                return true;
            }
        })));
        // The list holds six entries when the app is not pro and five when it is.
        if (!PSApplication.isAppPro()) {
            entries.add(new NavigationEntry(new NavigationMenuItem(activity.getString(R.string.nav_upgrade), new NavigationMenuItem.Action() {
                @Override
                public boolean execute(MainActivity activity) {
                    // A null argument is passed to goToUpgrade.
                    activity.goToUpgrade(null);
                    return true;
                }
            })));
        }
        return entries;
    }
}
