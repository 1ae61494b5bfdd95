/*
 * Binds SettingsFragment's four view fields to views in the inflated layout by id, and clears them
 * again on unbind. The fragment calls unbind from onDestroyView through the Unbinder that
 * ButterKnife.bind returned.
 */
package selvalin.vpn.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import selvalin.vpn.R;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
    protected T target;

    public SettingsFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup requires a view with this id and type to exist; the quoted text names the
        // field in the error raised otherwise.
        target.checkBoxAdBlocking = Utils.findRequiredViewAsType(source, R.id.checkbox_ad_blocking, "field 'checkBoxAdBlocking'", CheckBox.class);
        target.checkBoxDataCompression = Utils.findRequiredViewAsType(source, R.id.checkbox_data_compression, "field 'checkBoxDataCompression'", CheckBox.class);
        target.languagesSpinner = Utils.findRequiredViewAsType(source, R.id.languages_dropdown, "field 'languagesSpinner'", Spinner.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind is rejected, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.checkBoxAdBlocking = null;
        target.checkBoxDataCompression = null;
        target.languagesSpinner = null;
        target.progress = null;

        this.target = null;
    }
}
