package selvalin.vpn.navigation;

import selvalin.vpn.BaseFragment;
import selvalin.vpn.MainActivity;

/**
 * A drawer item: either a fragment to open (fragmentClass, tag) or an action to run.
 */
public class NavigationMenuItem {

    public interface Action {
        // true when the drawer should close afterwards
        boolean execute(MainActivity activity);
    }

    public final String title;
    public boolean isHeader;
    public Class<? extends BaseFragment> fragmentClass;
    public int tag;
    public Action action;

    public NavigationMenuItem(String title, Class<? extends BaseFragment> fragmentClass, int tag) {
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.tag = tag;
    }

    public NavigationMenuItem(String title, Action action) {
        this.title = title;
        this.action = action;
    }

    public BaseFragment createFragment() {
        try {
            return fragmentClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
