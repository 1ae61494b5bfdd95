/*
 * Base fragment type whose back-press hook logs and by default returns false, leaving the press
 * unhandled.
 */
package selvalin.vpn;

import android.support.v4.app.Fragment;
import android.util.Log;

public class BaseFragment extends Fragment {

    private static final String logTag = "b";

    public boolean handleBackPress() {
        Log.e(logTag, "onBackPressed: ");
        return false;
    }
}
