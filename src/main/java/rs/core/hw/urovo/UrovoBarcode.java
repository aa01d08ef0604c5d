/*
 * Connects the platform ScanManager to the BarcodeReader contract so that hardware scans reach the
 * core as Barcode events. The constructor reads the device decoder, restores the saved on/off
 * state, applies it to the trigger lock, registers a receiver for decode broadcasts and starts a
 * background thread that watches for a settings file. The receiver turns each decode intent into a
 * Barcode and fires it, but only while the reader is switched on. The symbology methods map each
 * Barcode.BarcodeTypes value to its Symbology constant, and releaseScanner undoes the receiver and
 * the watcher thread.
 */
package rs.core.hw.urovo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.device.ScanManager;
import android.device.scanner.configuration.Symbology;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

import rs.core.api.RSCoreLog;
import rs.core.hw.Barcode;
import rs.core.hw.BarcodeReader;

public class UrovoBarcode extends BarcodeReader {

    /**
     * Broadcast by the settings watcher, followed by ACTION_SYNC_CONFIG, whenever the settings
     * file is found.
     */
    private static final String ACTION_IMPORT_CONFIG = "action.IMPORT_SCANNER_CONFIG";

    private static final String ACTION_SYNC_CONFIG = "action.SYNC_SCANNER_CONFIG";
    /**
     * Set lazily on the watcher thread to scanner_property.xml in the root of external storage.
     */
    private File settingsFile;
    /**
     * Kept so that releaseScanner can interrupt the polling loop.
     */
    private Thread _settingsWatcher;
    /**
     * Handles only the decode action registered in the constructor and does nothing while _isOn is
     * false.
     */
    private BroadcastReceiver UROVO_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (_isOn) {
                RSCoreLog.d("Sending to core");
                byte[] barcodeByteArray = intent.getByteArrayExtra("barcode");
                int barcodeLength = intent.getIntExtra("length", 0);
                // Rejects a missing array or a length outside 0 to array length, so the String
                // constructor below cannot throw; for example, a 20-byte array with length 13 uses
                // only the first 13 bytes.
                if (barcodeByteArray == null || barcodeLength < 0 || barcodeLength > barcodeByteArray.length) {
                    return;
                }
                // Decodes with the platform default charset, and an empty result is dropped rather
                // than fired.
                String barcode = new String(barcodeByteArray, 0, barcodeLength);
                if (!barcode.isEmpty()) {
                    // With a decoder, the type byte (0 when the extra is absent) is mapped through
                    // DECODER.getCode; without one, type 0 is used.
                    if(DECODER != null) {
                        Barcode b = new Barcode(DECODER.getCode(intent.getByteExtra("barcodeType", (byte) 0)), barcode);
                        fire(b);
                    }
                    else
                        fire(new Barcode(0, barcode));
                }
            }
        }
    };

    /**
     * Created at field initialisation, before the constructor body runs, so getEngineModule can
     * already query it.
     */
    private ScanManager _scaner = new ScanManager();
    /**
     * Stays null when getEngineModule's call throws, and the receiver then falls back to type 0.
     */
    private DeviceCode DECODER;
    private SharedPreferences _sp;
    /**
     * Mirrors the last successful setEnabled and gates the receiver.
     */
    private boolean _isOn;

    @Override
    public boolean isSymbologyEnabled(Barcode.BarcodeTypes type)
    {
        // Stays false for a null type, a null scanner or any enum value that has no case below.
        boolean vrati = false;

        if (type != null && _scaner != null)
        {
            switch (type)
            {
                case qr:
                    vrati = _scaner.isSymbologyEnabled(Symbology.QRCODE);
                    break;

                case ean13:
                    vrati = _scaner.isSymbologyEnabled(Symbology.EAN13);
                    break;

                case ean8:
                    vrati = _scaner.isSymbologyEnabled(Symbology.EAN8);
                    break;

                case code39:
                    vrati = _scaner.isSymbologyEnabled(Symbology.CODE39);
                    break;

                case code93:
                    vrati = _scaner.isSymbologyEnabled(Symbology.CODE93);
                    break;

                case code128:
                    vrati = _scaner.isSymbologyEnabled(Symbology.CODE128);
                    break;

                case pdf417:
                    vrati = _scaner.isSymbologyEnabled(Symbology.PDF417);
                    break;

                case interleaved2of5:
                    vrati = _scaner.isSymbologyEnabled(Symbology.INTERLEAVED25);
                    break;

                case upca:
                    vrati = _scaner.isSymbologyEnabled(Symbology.UPCA);
                    break;

                case upce:
                    vrati = _scaner.isSymbologyEnabled(Symbology.UPCE);
                    break;

                case datamatrix:
                    vrati = _scaner.isSymbologyEnabled(Symbology.DATAMATRIX);
                    break;

                case maxicode:
                    vrati = _scaner.isSymbologyEnabled(Symbology.MAXICODE);
                    break;

                case msi:
                    vrati = _scaner.isSymbologyEnabled(Symbology.MSI);
                    break;

                case gs128:
                    vrati = _scaner.isSymbologyEnabled(Symbology.GS1_128);
                    break;

                case gs1Expanded:
                    vrati = _scaner.isSymbologyEnabled(Symbology.GS1_EXP);
                    break;

                case gs1Limited:
                    vrati = _scaner.isSymbologyEnabled(Symbology.GS1_LIMIT);
                    break;

                case micropdf417:
                    vrati = _scaner.isSymbologyEnabled(Symbology.MICROPDF417);
                    break;

                case azcode:
                    vrati = _scaner.isSymbologyEnabled(Symbology.AZTEC);
                    break;
            }
        }

        return vrati;
    }

    @Override
    public void setSymbologyEnabled(Barcode.BarcodeTypes type, boolean enabled)
    {
        // Null and unmapped types are ignored, and the caller gets no sign of whether anything
        // changed.
        if (type != null && _scaner != null)
        {
            switch (type)
            {
                case qr:
                    _scaner.enableSymbology(Symbology.QRCODE, enabled);
                    break;

                case ean13:
                    _scaner.enableSymbology(Symbology.EAN13, enabled);
                    break;

                case ean8:
                    _scaner.enableSymbology(Symbology.EAN8, enabled);
                    break;

                case code39:
                    _scaner.enableSymbology(Symbology.CODE39, enabled);
                    break;

                case code93:
                    _scaner.enableSymbology(Symbology.CODE93, enabled);
                    break;

                case code128:
                    _scaner.enableSymbology(Symbology.CODE128, enabled);
                    break;

                case pdf417:
                    _scaner.enableSymbology(Symbology.PDF417, enabled);
                    break;

                case interleaved2of5:
                    _scaner.enableSymbology(Symbology.INTERLEAVED25, enabled);
                    break;

                case upca:
                    _scaner.enableSymbology(Symbology.UPCA, enabled);
                    break;

                case upce:
                    _scaner.enableSymbology(Symbology.UPCE, enabled);
                    break;

                case datamatrix:
                    _scaner.enableSymbology(Symbology.DATAMATRIX, enabled);
                    break;

                case maxicode:
                    _scaner.enableSymbology(Symbology.MAXICODE, enabled);
                    break;

                case msi:
                    _scaner.enableSymbology(Symbology.MSI, enabled);
                    break;

                case gs128:
                    _scaner.enableSymbology(Symbology.GS1_128, enabled);
                    break;

                case gs1Expanded:
                    _scaner.enableSymbology(Symbology.GS1_EXP, enabled);
                    break;

                case gs1Limited:
                    _scaner.enableSymbology(Symbology.GS1_LIMIT, enabled);
                    break;

                case micropdf417:
                    _scaner.enableSymbology(Symbology.MICROPDF417, enabled);
                    break;

                case azcode:
                    _scaner.enableSymbology(Symbology.AZTEC, enabled);
                    break;
            }
        }
    }

    /**
     * Order matters: _sp must be set before setEnabled, which writes through it, and the saved
     * state is applied before the receiver starts taking scans. With no stored key the reader
     * starts switched on.
     */
    public UrovoBarcode(Context context) {
        super(context);
        getEngineModule();

        _sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is the runtime class name plus ".ON", so a subclass keeps its own saved state.
        _isOn = _sp.getBoolean(getClass().getName() + ".ON", true);
        setEnabled(_isOn);
        RSCoreLog.d("Urovo scaner initialized state is " + _isOn);

        IntentFilter iFilter = new IntentFilter("android.intent.ACTION_DECODE_DATA");
        context.registerReceiver(UROVO_RECEIVER, iFilter);
        // Starts the watcher thread, which uses _context inherited from BarcodeReader.
        applySettingsFromFile();
    }

    private void getEngineModule() {
        try {
            DECODER = DeviceCode.getDecoder(_scaner.getOutputParameter(7));
        } catch (Exception e) {
        }

    }

    /**
     * Polls every 5 seconds. When the file exists, it sends the import and sync broadcasts, waits
     * 5 seconds, deletes the file and sleeps again, so one dropped file is applied once, with the
     * next check about 10 seconds after the broadcasts.
     */
    private void applySettingsFromFile() {
        _settingsWatcher = new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    if(settingsFile == null) {
                        settingsFile = new File(Environment.getExternalStorageDirectory(), "scanner_property.xml");
                    }
                    while (true) {
                        if (settingsFile.exists()) {
                            _context.sendBroadcast(new Intent(ACTION_IMPORT_CONFIG));
                            _context.sendBroadcast(new Intent(ACTION_SYNC_CONFIG));
                            Thread.sleep(5000);
                            settingsFile.delete();//delete file after apply setting
                        }
                        Thread.sleep(5000);
                    }
                }catch(Exception e){
                    // The InterruptedException raised inside sleep after releaseScanner interrupts
                    // the thread lands here and ends it.
                    e.printStackTrace();
                }
            }       });
        _settingsWatcher.start();
    }

    @Override
    public void releaseScanner() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // should run once per instance.
        _context.unregisterReceiver(UROVO_RECEIVER);
        _settingsWatcher.interrupt();
    }

    @Override
    public boolean isEnabled() {
        // Returns the cached flag rather than asking the scanner.
        return _isOn;
    }

    @Override
    public void setEnabled(boolean enabled) {
        try {
            // Below KitKat, enabling also switches the output mode to 0 and disabling first stops
            // any decode in progress; on newer versions only the trigger lock is toggled.
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
                if (enabled) {
                    _scaner.unlockTrigger();
                    _scaner.switchOutputMode(0);
                } else {
                    _scaner.stopDecode();
                    _scaner.lockTrigger();
                }
            } else {
                if(enabled)
                    _scaner.unlockTrigger();
                else
                    _scaner.lockTrigger();
            }

            // Logs the state the scanner reports right after the change, for comparison with the
            // request.
            Log.d("RSCore",  "Requerst "+ enabled + " Scaner " + _scaner.getScannerState() + " button " + _scaner.getTriggerLockState());

            // The flag and the preference change only after the scanner calls succeed; if one
            // throws, both keep their old values and the exception is dropped.
            _isOn = enabled;
            // commit writes synchronously, so the state survives even if the process ends right
            // after.
            _sp.edit().putBoolean(getClass().getName()+".ON", _isOn).commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void showSettings() {
        // FLAG_ACTIVITY_NEW_TASK is required because _context may not be an Activity.
        _context.startActivity(new Intent("android.intent.action.SCANNER_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public String id() {
        return "Urovo";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Does nothing: scan results arrive only through the decode broadcast receiver.
     */
    @Override
    public void startScan() {
    }

    /**
     * Does nothing, like startScan, since there is no scan for it to stop.
     */
    @Override
    public void stopScan() {

    }
}
