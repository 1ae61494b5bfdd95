/*
 * Places a list dialog at a caller-given width and vertical offset and fills a RecyclerView with
 * the given clusters through LocationsAdapter. The adapter's selection callback stores the choice
 * and then dismisses, so the getters hold the pick by the time dismissal happens. If the dialog is
 * dismissed without a choice, the name stays "" and the icon stays null.
 */
package selvalin.vpn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

import selvalin.vpn.R;
import selvalin.vpn.adapters.LocationsAdapter;

/**
 * Drops down a list of VPN clusters at a given vertical offset and width. The picked cluster name
 * and icon are stored for reading after dismiss.
 */
public class LocationDialog extends Dialog {
    private String selectedLocation = "";
    private Context context;
    private final int yOffset;
    private final int width;
    private List<InitResponse.Cluster> clusters;
    private RecyclerView locationList;
    private LocationsAdapter adapter;
    private Drawable selectedIcon;

    public LocationDialog(Context context, int yOffset, int width, List<InitResponse.Cluster> clusters) {
        super(context);
        this.context = context;
        this.yOffset = yOffset;
        this.width = width;
        this.clusters = clusters;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_vpn_location);
        setupWindow();
        setupList();
    }

    private void setupWindow() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        //noinspection ConstantConditions
        Window window = getWindow();
        //noinspection ConstantConditions
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        lp.copyFrom(window.getAttributes());
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With top gravity, y is measured down from the top edge, so yOffset places the list's top
        // edge while the window stays horizontally centred.
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.y = yOffset;
        // Clearing the dim flag keeps the screen behind the list undimmed while it is open.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    private void setupList() {
        locationList = findViewById(R.id.locations);
        adapter = new LocationsAdapter(context, clusters, new LocationsAdapter.ClusterListener() {
            @Override
            public void onClusterSelected(String clusterName, Drawable icon) {
                // Both fields are set before dismiss, so any dismiss listener already sees the
                // chosen name and icon.
                selectedLocation = clusterName;
                selectedIcon = icon;
                dismiss();
            }
        });
        locationList.setLayoutManager(new LinearLayoutManager(context));
        locationList.setAdapter(adapter);
    }

    public String getSelectedLocation() {
        return selectedLocation;
    }

    public Drawable getSelectedIcon() {
        return selectedIcon;
    }
}
