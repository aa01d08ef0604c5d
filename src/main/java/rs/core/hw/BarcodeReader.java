/*
 * Base for hardware barcode readers: a subclass drives its scanner through the abstract control
 * methods and passes each decoded Barcode to fire, which forwards it to the registered listener.
 * Only one listener is held at a time, and setting another replaces it.
 */
package rs.core.hw;

import android.content.Context;

public abstract class BarcodeReader {

    public interface OnBarcodeListener {
        void onBarcode(Barcode barcode);
    }

    /**
     * Kept for subclasses, which need it to reach the platform (broadcasts, activities) for their
     * device.
     */
    protected Context _context;
    private OnBarcodeListener _listener;

    public BarcodeReader(Context context) {
        _context = context;
    }

    public void setOnBarcodeListener(OnBarcodeListener listener) {
        _listener = listener;
    }

    /**
     * Drops the scan silently when no listener is set, so scans that arrive before
     * setOnBarcodeListener are lost.
     */
    protected void fire(Barcode barcode) {
        if (_listener != null)
            _listener.onBarcode(barcode);
    }

    public abstract boolean isSymbologyEnabled(Barcode.BarcodeTypes type);

    public abstract void setSymbologyEnabled(Barcode.BarcodeTypes type, boolean enabled);

    public abstract void releaseScanner();

    public abstract boolean isEnabled();

    public abstract void setEnabled(boolean enabled);

    public abstract void showSettings();

    public abstract String id();

    public abstract boolean isAvailable();

    public abstract void startScan();

    public abstract void stopScan();
}
