/*
 * Runs UrovoBarcode under Robolectric, feeding it decode broadcasts and collecting whatever
 * reaches its listener. The tests cover cutting the text to its length, type mapping, dropping bad
 * input, the on/off switch that carries over to the next reader, per-symbology switches,
 * settings-file import, the settings screen and release. Readers are always built through
 * newReader, so every scan lands in received. JUnit makes a new test instance for each method, so
 * that list starts empty in every test.
 */
package rs.core.hw.urovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rs.core.hw.Barcode;

@RunWith(RobolectricTestRunner.class)
public class UrovoBarcodeTest {

    private Application context;
    private final List<Barcode> received = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private UrovoBarcode newReader() {
        UrovoBarcode reader = new UrovoBarcode(context);
        reader.setOnBarcodeListener(received::add);
        return reader;
    }

    private void decode(byte[] barcode, int length, char id) {
        // Builds the broadcast the reader listens for: length says how many leading bytes of
        // barcode form the code, and barcodeType carries the id character as one byte.
        Intent intent = new Intent("android.intent.ACTION_DECODE_DATA").putExtra("length", length).putExtra("barcodeType", (byte) id);
        // A null barcode leaves the extra out, to test a broadcast with no data.
        if (barcode != null)
            intent.putExtra("barcode", barcode);
        context.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so it must be idled before asserting, or
        // the listener would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanReachesListenerWithTextAndType() {
        newReader();
        // Length 13 cuts off the trailing xx, and 'd' maps to ean13 through the Honeywell table
        // that the stub engine reports.
        decode("4006381333931xx".getBytes(), 13, 'd');

        assertEquals(1, received.size());
        assertEquals("4006381333931", received.get(0).code);
        assertEquals(Barcode.BarcodeTypes.ean13.ordinal() + 1, received.get(0).type);
    }

    @Test
    public void scanIgnoresBadDataAndGivesUnknownIdTypeZero() {
        UrovoBarcode reader = newReader();
        // No data, a length beyond the data, a negative length and zero length must each give no
        // barcode.
        decode(null, 3, 'j');
        decode("abc".getBytes(), 4, 'j');
        decode("abc".getBytes(), -1, 'j');
        decode("abc".getBytes(), 0, 'j');
        assertTrue(received.isEmpty());

        // An id outside the table still delivers the scan, only with type 0.
        decode("abc".getBytes(), 3, '#');
        assertEquals(1, received.size());
        assertEquals(0, received.get(0).type);

        // Scans while disabled don't reach the listener, so the count stays at 1.
        reader.setEnabled(false);
        decode("abc".getBytes(), 3, 'j');
        assertEquals(1, received.size());
    }

    @Test
    public void offIsKeptForTheNextReader() {
        UrovoBarcode reader = newReader();
        assertTrue(reader.isEnabled());
        reader.setEnabled(false);
        assertFalse(reader.isEnabled());

        // The off state outlives the reader, so a new reader starts off until it is switched back
        // on.
        UrovoBarcode next = newReader();
        assertFalse(next.isEnabled());
        next.setEnabled(true);
        assertTrue(next.isEnabled());
        assertTrue(newReader().isEnabled());
    }

    @Test
    public void eachSymbologyIsSetOnItsOwn() {
        UrovoBarcode reader = newReader();
        for (Barcode.BarcodeTypes type : Barcode.BarcodeTypes.values()) {
            // Turns each symbology off in turn and checks that only it reads as off, then turns it
            // back on so the next pass starts with all of them on.
            reader.setSymbologyEnabled(type, false);
            for (Barcode.BarcodeTypes other : Barcode.BarcodeTypes.values())
                assertEquals(type + " off, " + other, other != type, reader.isSymbologyEnabled(other));
            reader.setSymbologyEnabled(type, true);
        }
        // A null type must read as disabled rather than throw.
        reader.setSymbologyEnabled(null, false);
        assertFalse(reader.isSymbologyEnabled(null));
    }

    @Test
    public void settingsFileIsImportedThenDeleted() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "scanner_property.xml");
        assertTrue(file.createNewFile());
        newReader();

        // The import finishes off the test thread, so this polls up to 150 times at 100 ms, about
        // 15 seconds, for the file to go.
        for (int i = 0; i < 150 && file.exists(); i++)
            Thread.sleep(100);

        assertFalse(file.exists());
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // The import request must be the first broadcast the reader sends.
        assertEquals("action.IMPORT_SCANNER_CONFIG", sent.get(0).getAction());
    }

    @Test
    public void showSettingsStartsScannerSettings() {
        newReader().showSettings();

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals("android.intent.action.SCANNER_SETTINGS", started.getAction());
        // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK, so the
        // test checks for it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void releasedReaderHearsNoScan() {
        // After release, scans must no longer reach the listener.
        newReader().releaseScanner();
        decode("abc".getBytes(), 3, 'j');
        assertTrue(received.isEmpty());
    }

    @Test
    public void deviceCodeKnowsHoneywellIdsOnly() {
        DeviceCode decoder = DeviceCode.getDecoder(DeviceCode.ENGINE_HONEYWELL);
        assertEquals(Barcode.BarcodeTypes.azcode.ordinal() + 1, decoder.getCode((byte) 'z'));
        assertEquals(Barcode.BarcodeTypes.qr.ordinal() + 1, decoder.getCode((byte) 's'));
        assertEquals(0, decoder.getCode((byte) 'Z'));
        // Engine 2 has no table, so getDecoder returns null.
        assertNull(DeviceCode.getDecoder(2));
    }
}
