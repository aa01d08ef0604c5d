// Stand-in for the Urovo device's SDK (not served by any registry we reach): the symbologies that rs.core names.
package android.device.scanner.configuration;

/**
 * Only these eighteen constants, in BarcodeTypes order; the device SDK's enum has many more.
 */
public enum Symbology {
    QRCODE, EAN13, EAN8, CODE39, CODE93, CODE128, PDF417, INTERLEAVED25, UPCA, UPCE,
    DATAMATRIX, MAXICODE, MSI, GS1_128, GS1_EXP, GS1_LIMIT, MICROPDF417, AZTEC
}
