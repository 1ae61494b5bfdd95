/*
 * Holds one shared Otto event bus that accepts posts from any thread.
 */
package selvalin.vpn;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusHolder {
    public static final Bus bus = new Bus(ThreadEnforcer.ANY);
}
