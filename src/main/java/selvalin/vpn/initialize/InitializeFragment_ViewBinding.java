/*
 * Binds the progress bar and message views into the fragment's fields and sets them back to null
 * on unbind; a second unbind throws IllegalStateException because target is cleared.
 */
package selvalin.vpn.initialize;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import selvalin.vpn.R;

public class InitializeFragment_ViewBinding<T extends InitializeFragment> implements Unbinder {
    protected T target;

    public InitializeFragment_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredViewAsType fails when the id is missing or has the wrong type, so the layout
        // must contain both views.
        target.progress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progress'", ProgressBar.class);
        target.message = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.progress = null;
        target.message = null;

        this.target = null;
    }
}
