/*
 * Holds one set of connection flags as a mutable bean. ConnectionSettings either builds it or
 * fills it from stored JSON through Gson, which sets fields by reflection, and callers then read
 * the three booleans through getFlags.
 */
package app.connection;

public class ConnectionHolder {

    /**
     * Stays null until setFlags runs or the stored JSON carries a flags object, so getFlags can
     * return null.
     */
    private ConnectionFlags flags;

    public static class ConnectionFlags {

        private boolean enabled;
        private boolean autoSwitch;
        private boolean manualOnly;

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isAutoSwitch() {
            return autoSwitch;
        }

        public boolean isManualOnly() {
            return manualOnly;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setAutoSwitch(boolean autoSwitch) {
            this.autoSwitch = autoSwitch;
        }

        public void setManualOnly(boolean manualOnly) {
            this.manualOnly = manualOnly;
        }
    }


    public ConnectionHolder() {
    }

    public ConnectionFlags getFlags() {
        return flags;
    }

    public void setFlags(ConnectionFlags flags) {
        this.flags = flags;
    }

    public void onFlagsChanged(ConnectionFlags flags) {

    }
}
