/*
 * Maps the one-byte code id of a decode broadcast to a Barcode type number by finding the id in an
 * engine-specific string, where a character's position gives the type.
 */
package rs.core.hw.urovo;

import rs.core.hw.Barcode.BarcodeTypes;

/** Turns the code id of the decode broadcast's barcodeType byte into a Barcode type. */
public class DeviceCode {

    /** Engine module number, as output parameter 7 reports it, of the Honeywell imager. */
    public static final int ENGINE_HONEYWELL = 1;

    /** Honeywell's Code ID characters, in BarcodeTypes order. */
    private static final String HONEYWELL_IDS = "sdDbijrecEwxgI}{Rz";

    private final String _ids;

    private DeviceCode(String ids) {
        _ids = ids;
    }

    public static DeviceCode getDecoder(int engine) {
        if (engine == ENGINE_HONEYWELL)
            return new DeviceCode(HONEYWELL_IDS);
        // Engines other than the Honeywell one have no table, so callers get null and must check.
        return null;
    }

    /** The Barcode type (BarcodeTypes ordinal + 1) for a code id, 0 when not known. */
    public int getCode(byte id) {
        // Masking to 0..255 before the char cast keeps negative bytes from sign-extending; indexOf
        // gives -1 for unlisted ids, so they become 0. Example: 'd' sits at index 1, giving 2,
        // which is ean13.
        return _ids.indexOf((char) (id & 0xff)) + 1;
    }
}
