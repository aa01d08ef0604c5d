// Stand-in for the Urovo device's SDK (not served by any registry we reach): keeps a scanner's state
// with only the members that rs.core calls, and reports the Honeywell engine that DeviceCode knows.
package android.device;

import android.device.scanner.configuration.Symbology;

import java.util.EnumSet;
import java.util.Set;

public class ScanManager {

    private static final int PARAM_ENGINE_MODULE = 7;
    private static final int ENGINE_HONEYWELL = 1;

    /**
     * Every symbology starts enabled in this stub; on a device the starting set comes from the
     * scanner's stored configuration.
     */
    private final Set<Symbology> enabled = EnumSet.allOf(Symbology.class);
    private boolean triggerLocked;
    private boolean decoding = true;
    private int outputMode;

    public boolean isSymbologyEnabled(Symbology symbology) {
        return enabled.contains(symbology);
    }

    public void enableSymbology(Symbology symbology, boolean enable) {
        if (enable)
            enabled.add(symbology);
        else
            enabled.remove(symbology);
    }

    public int getOutputParameter(int param) {
        // Parameter 7 always answers engine 1, and every other parameter answers with the last
        // mode passed to switchOutputMode. A device's scanner service reports each parameter's own
        // value instead.
        return param == PARAM_ENGINE_MODULE ? ENGINE_HONEYWELL : outputMode;
    }

    public void switchOutputMode(int mode) {
        outputMode = mode;
    }

    public void lockTrigger() {
        triggerLocked = true;
    }

    public void unlockTrigger() {
        triggerLocked = false;
    }

    public boolean getTriggerLockState() {
        return triggerLocked;
    }

    public void stopDecode() {
        decoding = false;
    }

    public boolean getScannerState() {
        return decoding;
    }
}
