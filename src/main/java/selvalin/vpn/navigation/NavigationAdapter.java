/*
 * Wraps a list of entries that it shares with the caller. setSelectedPosition flags exactly one
 * entry and asks the list to redraw. getView reuses a recycled row when one is given, then sets
 * its title and activated state.
 */
package selvalin.vpn.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Drawer rows, one per entry; the selected row shows activated.
 */
public class NavigationAdapter extends BaseAdapter {

    private final Context context;
    private final List<NavigationEntry> entries;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public NavigationAdapter(Context context, List<NavigationEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public NavigationEntry getEntry(int position) {
        return entries.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A position outside the list, such as -1, clears every entry.
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // This platform layout draws the activated state as a highlight.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        }
        NavigationEntry entry = entries.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(entry.getMenuItem().title);
        // Set on every bind, so a recycled row cannot keep an earlier row's state.
        view.setActivated(entry.isSelected());
        return view;
    }
}
