/*
 * Binds UpdateFragment's four view fields by id and routes clicks on the update button to
 * updateApp; unbind reverses both. The button view is kept in its own field so unbind can still
 * detach the click listener after nulling target's fields.
 */
package selvalin.vpn.update;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import selvalin.vpn.R;

public class UpdateFragment_ViewBinding<T extends UpdateFragment> implements Unbinder {
    protected T target;

    private View buttonView;

    public UpdateFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.currentAppVersion = Utils.findRequiredViewAsType(source, R.id.text_first_line_2, "field 'currentAppVersion'", TextView.class);
        target.appUpdateStatus = Utils.findRequiredViewAsType(source, R.id.text_second_line_2, "field 'appUpdateStatus'", TextView.class);
        // The button is looked up once as a plain View and then cast for the field, so the same
        // view receives both the field and the click listener.
        View view = Utils.findRequiredView(source, R.id.button_update_app, "field 'appUpdateButton' and method 'updateApp'");
        target.appUpdateButton = Utils.castView(view, R.id.button_update_app, "field 'appUpdateButton'", TextView.class);
        buttonView = view;
        // DebouncingOnClickListener drops clicks that arrive before it re-enables itself after
        // handling one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateApp(p0);
            }
        });
        target.progress2 = Utils.findRequiredViewAsType(source, R.id.progress_bar_2, "field 'progress2'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.currentAppVersion = null;
        target.appUpdateStatus = null;
        target.appUpdateButton = null;
        target.progress2 = null;

        // Removing the listener stops the view from holding a reference to the fragment after
        // unbind.
        buttonView.setOnClickListener(null);
        buttonView = null;

        this.target = null;
    }
}
