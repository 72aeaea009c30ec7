/*
 * A mutable holder for one Bluetooth pinpad: the name and MAC address given at construction, the
 * socket and stream objects a caller opens, and the details the pinpad reports later. Nothing here
 * opens, reads or closes these; it only keeps references to them. Stone keeps connected pinpads in
 * a shared list, and address-based equality lets that list remove an entry using any object with
 * the same address.
 */
package stone.utils;

import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import stone.application.enums.Acquirer;

/**
 * A Bluetooth pinpad: its name and address, its socket and streams once connected, and what it told of
 * itself. Two objects are the same pinpad when their addresses match.
 */
public class PinpadObject {
    private String name;
    private String macAddress;
    /**
     * The socket and the streams start null and stay null until they are set. The four stream
     * fields are separate references, so setting the socket does not fill them.
     */
    private BluetoothSocket bluetoothSocket;
    private InputStream inputStream;
    private OutputStream outPutStream;
    private InputStreamReader inputStreamReader;
    private BufferedReader bufferedReader;
    /**
     * Last connection time and time to connect are kept as text, in whatever form the caller sets.
     */
    private String lastConnectionAt;
    private String simpleName;
    private String serialNumber;
    private String applicationVersion;
    private String specificationVersion;
    private String manufacter;
    /**
     * Contactless and print support are false until the pinpad's details are set.
     */
    private boolean ctlsSupport;
    private boolean printSupport;
    private Acquirer pinpadAcquirer;
    private String timeToConnect;

    /**
     * The address has no setter, so it cannot change after construction, which keeps hashCode
     * steady while the object sits in a hashed collection.
     */
    public PinpadObject(String name, String macAddress) {
        this.name = name;
        this.macAddress = macAddress;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getMacAddress() { return macAddress; }

    public BluetoothSocket getBluetoothSocket() { return bluetoothSocket; }

    public void setBluetoothSocket(BluetoothSocket bluetoothSocket) { this.bluetoothSocket = bluetoothSocket; }

    public InputStream getInputStream() { return inputStream; }

    public void setInputStream(InputStream inputStream) { this.inputStream = inputStream; }

    public OutputStream getOutPutStream() { return outPutStream; }

    public void setOutPutStream(OutputStream outPutStream) { this.outPutStream = outPutStream; }

    public InputStreamReader getInputStreamReader() { return inputStreamReader; }

    public void setInputStreamReader(InputStreamReader inputStreamReader) { this.inputStreamReader = inputStreamReader; }

    public BufferedReader getBufferedReader() { return bufferedReader; }

    public void setBufferedReader(BufferedReader bufferedReader) { this.bufferedReader = bufferedReader; }

    public String getLastConnectionAt() { return lastConnectionAt; }

    public void setLastConnectionAt(String lastConnectionAt) { this.lastConnectionAt = lastConnectionAt; }

    public String getSimpleName() { return simpleName; }

    public void setSimpleName(String simpleName) { this.simpleName = simpleName; }

    public String getSerialNumber() { return serialNumber; }

    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

    public String getApplicationVersion() { return applicationVersion; }

    public void setApplicationVersion(String applicationVersion) { this.applicationVersion = applicationVersion; }

    public String getSpecificationVersion() { return specificationVersion; }

    public void setSpecificationVersion(String specificationVersion) { this.specificationVersion = specificationVersion; }

    public String getManufacter() { return manufacter; }

    public void setManufacter(String manufacter) { this.manufacter = manufacter; }

    public boolean isCtlsSupport() { return ctlsSupport; }

    public void setCtlsSupport(boolean ctlsSupport) { this.ctlsSupport = ctlsSupport; }

    public boolean isPrintSupport() { return printSupport; }

    public void setPrintSupport(boolean printSupport) { this.printSupport = printSupport; }

    public Acquirer getPinpadAcquirer() { return pinpadAcquirer; }

    public void setPinpadAcquirer(Acquirer pinpadAcquirer) { this.pinpadAcquirer = pinpadAcquirer; }

    public String getTimeToConnect() { return timeToConnect; }

    public void setTimeToConnect(String timeToConnect) { this.timeToConnect = timeToConnect; }

    @Override
    public boolean equals(Object o) {
        // With a null address, equals returns false for every argument. Otherwise the addresses
        // must match exactly, letter case included.
        return o instanceof PinpadObject && macAddress != null && macAddress.equals(((PinpadObject) o).macAddress);
    }

    @Override
    public int hashCode() { return macAddress == null ? 0 : macAddress.hashCode(); }
}
