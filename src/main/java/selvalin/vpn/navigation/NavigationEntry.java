package selvalin.vpn.navigation;

/**
 * A drawer row: the item and whether it is the selected one.
 */
public class NavigationEntry {

    private final NavigationMenuItem menuItem;
    private boolean selected;

    public NavigationEntry(NavigationMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public NavigationMenuItem getMenuItem() {
        return menuItem;
    }

    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }
}
