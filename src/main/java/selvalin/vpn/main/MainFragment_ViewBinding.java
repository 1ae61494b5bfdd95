/*
 * Wires a MainFragment's view fields and two click handlers to views found in an inflated layout,
 * and clears them again on unbind. The constructor looks up each required view by resource id,
 * casts it to the field's type and assigns it to the target. The connect button and the location
 * selector also get debounced click listeners that call the target's connect and
 * openSelectLocationDialog. Those two views are kept in fields so unbind can detach their
 * listeners, and unbind may run only once after construction.
 */
package selvalin.vpn.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.droidsonroids.gif.GifImageView;

import selvalin.vpn.R;
import selvalin.vpn.views.AnimatedImageView;

/**
 * T is bound to MainFragment so the assignments can reach its view fields directly; target becomes
 * null after unbind, which is how a repeated unbind is detected.
 */
public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
    protected T target;
    /**
     * These two views are held only so unbind can remove the listeners set in the constructor.
     */
    private View connectButtonView;
    private View selectLocationView;

    /**
     * source is the root view that is searched. A missing id makes findRequiredView throw with the
     * field and method named in its message, so the layout ids and the fragment's fields must stay
     * in step.
     */
    public MainFragment_ViewBinding(final T target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, R.id.button_connect_vpn, "field 'buttonConnectVPN' and method 'connect'");
        target.buttonConnectVPN = Utils.castView(view, R.id.button_connect_vpn, "field 'buttonConnectVPN'", TextView.class);
        this.connectButtonView = view;
        // The debouncing listener drops a click that arrives right after another, so a double tap
        // does not call connect twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.connect();
            }
        });
        // Views bound only as fields need no reference kept here, because unbind just nulls the
        // target's fields.
        target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
        View view2 = Utils.findRequiredView(source, R.id.select_vpn_location, "field 'selectVpnLocation' and method 'openSelectLocationDialog'");
        target.selectVpnLocation = Utils.castView(view2, R.id.select_vpn_location, "field 'selectVpnLocation'", FrameLayout.class);
        this.selectLocationView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openSelectLocationDialog();
            }
        });
        target.locationGif = Utils.findRequiredViewAsType(source, R.id.location_gif, "field 'locationGif'", GifImageView.class);
        target.selectedLocationName = Utils.findRequiredViewAsType(source, R.id.selected_location_name, "field 'selectedLocationName'", TextView.class);
        target.selectedLocationFlag = Utils.findRequiredViewAsType(source, R.id.selected_location_flag, "field 'selectedLocationFlag'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.ipTextView = Utils.findRequiredViewAsType(source, R.id.ip, "field 'ipTextView'", TextView.class);
        target.realLocationTextView = Utils.findRequiredViewAsType(source, R.id.real_location, "field 'realLocationTextView'", TextView.class);
        target.virtualIPTextView = Utils.findRequiredViewAsType(source, R.id.virtual_ip, "field 'virtualIPTextView'", TextView.class);
        target.virtualLocationTextView = Utils.findRequiredViewAsType(source, R.id.virtual_location, "field 'virtualLocationTextView'", TextView.class);
        target.realLocationFlag = Utils.findRequiredViewAsType(source, R.id.real_location_flag, "field 'realLocationFlag'", ImageView.class);
        target.virtualLocationFlag = Utils.findRequiredViewAsType(source, R.id.virtual_location_flag, "field 'virtualLocationFlag'", ImageView.class);
        target.connectionTime = Utils.findRequiredViewAsType(source, R.id.connection_time, "field 'connectionTime'", TextView.class);
        // The region images use the custom AnimatedImageView type, and the cast throws if the
        // layout declares a different class for any of these ids.
        target.locationEurope = Utils.findRequiredViewAsType(source, R.id.location_europe, "field 'locationEurope'", AnimatedImageView.class);
        target.locationMiddleEast = Utils.findRequiredViewAsType(source, R.id.location_middle_east, "field 'locationMiddleEast'", AnimatedImageView.class);
        target.locationAfrica = Utils.findRequiredViewAsType(source, R.id.location_africa, "field 'locationAfrica'", AnimatedImageView.class);
        target.locationNorthAmerica = Utils.findRequiredViewAsType(source, R.id.location_north_america, "field 'locationNorthAmerica'", AnimatedImageView.class);
        target.locationSouthAmerica = Utils.findRequiredViewAsType(source, R.id.location_south_america, "field 'locationSouthAmerica'", AnimatedImageView.class);
        target.locationAsiaSouth = Utils.findRequiredViewAsType(source, R.id.location_asia_south, "field 'locationAsiaSouth'", AnimatedImageView.class);
        target.locationAsiaEast = Utils.findRequiredViewAsType(source, R.id.location_asia_east, "field 'locationAsiaEast'", AnimatedImageView.class);
        target.locationAustralia = Utils.findRequiredViewAsType(source, R.id.location_australia, "field 'locationAustralia'", AnimatedImageView.class);
    }

    @Override
    public void unbind() {
        T t = this.target;
        // A null target means unbind already ran. Throwing instead of returning makes a second
        // release visible.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Every field assigned in the constructor is nulled, so the fragment keeps no references
        // into the released layout.
        t.buttonConnectVPN = null;
        t.location = null;
        t.selectVpnLocation = null;
        t.locationGif = null;
        t.selectedLocationName = null;
        t.selectedLocationFlag = null;
        t.progressBar = null;
        t.ipTextView = null;
        t.realLocationTextView = null;
        t.virtualIPTextView = null;
        t.virtualLocationTextView = null;
        t.realLocationFlag = null;
        t.virtualLocationFlag = null;
        t.connectionTime = null;
        t.locationEurope = null;
        t.locationMiddleEast = null;
        t.locationAfrica = null;
        t.locationNorthAmerica = null;
        t.locationSouthAmerica = null;
        t.locationAsiaSouth = null;
        t.locationAsiaEast = null;
        t.locationAustralia = null;
        // Listeners are detached before the view references are dropped, because they could not be
        // reached afterwards. The anonymous listeners capture target, so leaving them attached
        // would keep the fragment reachable from the views.
        this.connectButtonView.setOnClickListener(null);
        this.connectButtonView = null;
        this.selectLocationView.setOnClickListener(null);
        this.selectLocationView = null;
        // Cleared last, because its null state is what the check at the top of unbind tests.
        this.target = null;
    }
}
