/*
 * Opens a Bluetooth connection to one pinpad as a background task, switching Bluetooth on first
 * when it is off. The work is skipped when the base check fails or the same pinpad is already in
 * Stone's list. Connection errors are mapped to ErrorsEnum entries. When the socket ends up
 * connected, a successful run adds the pinpad to Stone and stores it through the DAO, while a
 * failed run removes it.
 */
package stone.providers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import java.io.IOException;

import stone.application.enums.ErrorsEnum;
import stone.application.interfaces.StoneCallbackInterface;
import stone.connections.bluetooth.BluetoothConnectionController;
import stone.connections.bluetooth.TurnOnBluetooth;
import stone.database.pinpad.PinpadDAO;
import stone.exception.DeviceConnectionAbortedException;
import stone.exception.IncompatibleDeviceException;
import stone.exception.PinpadWithoutKeyException;
import stone.exception.VersionOutdatedException;
import stone.utils.LogUtils;
import stone.utils.PinpadObject;
import stone.utils.Stone;
import stone.utils.StopWatch;

public class BluetoothConnectionProvider extends BaseProvider {

    private final String TAG = "STONE_BLUETOOTH";

    /**
     * Started before connecting and read while validating, which gives the pinpad's time to
     * connect.
     */
    private StopWatch stopWatch = new StopWatch();
    private BluetoothConnectionController bluetoothConnectionController;
    private PinpadObject pinpadObject;
    private PinpadDAO pinpadDAO;

    public BluetoothConnectionProvider(Context context, PinpadObject pinpadObject) {
        super(context);
        this.pinpadObject = pinpadObject;
        pinpadDAO = new PinpadDAO(context);
        bluetoothConnectionController = new BluetoothConnectionController(this.pinpadObject);

    }
    /**
     * Lets the anonymous callback reach the superclass onPreExecute, which it cannot call as super
     * itself.
     */
    private void callOnPre() {
        super.onPreExecute();
    }

    @Override
    protected void onPreExecute() {
        // When Bluetooth is off, the base pre-execute step runs only after TurnOnBluetooth reports
        // success; onError does nothing, so that step is then skipped.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            TurnOnBluetooth turnOnBluetooth = new TurnOnBluetooth(getContext());
            turnOnBluetooth.useDefaultUI(isDefaultUI());
            turnOnBluetooth.setDialogTitle("Bluetooth");
            turnOnBluetooth.setDialogMessage("Ligando bluetooth..");


            turnOnBluetooth.setConnectionCallback(new StoneCallbackInterface() {
                @Override
                public void onSuccess() {
                    callOnPre();
                }

                @Override
                public void onError() {

                }
            });
            turnOnBluetooth.execute();
        } else {
            super.onPreExecute();

        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The superclass result is a Boolean; false returns the current success flag without
        // connecting.
        if (!(Boolean) super.doInBackground(params)) {
            return success;
        }

        // An already registered pinpad is not reconnected, and success stays as it was.
        if (isPinPadAlreadyConnected()) {
            return success;
        }

        try {
            stopWatch.startCount();

            bluetoothConnectionController.connectToPinpad();
            success = true;
        }catch (DeviceConnectionAbortedException dcae){
            errorsList.add(ErrorsEnum.PINPAD_CLOSED_CONNECTION);
        } catch (VersionOutdatedException vOutdated) {
            Log.e(TAG, "doInBackground: " + vOutdated);
            LogUtils.loge(TAG, vOutdated.getMessage(), vOutdated);
            errorsList.add(ErrorsEnum.SDK_VERSION_OUTDATED);
            // This return still runs the finally block, so the time is logged and the connection
            // validated.
            return success;
        } catch (IncompatibleDeviceException e) {
            Log.e(TAG, "> EXCEPTION " + "IncompatibleDeviceException");
            errorsList.add(ErrorsEnum.DEVICE_NOT_COMPATIBLE);
            LogUtils.loge(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "> EXCEPTION " + "IOException, " + e.getMessage(), e);
            errorsList.add(ErrorsEnum.TIME_OUT);
            LogUtils.loge(TAG, e.getMessage(), e);
        }catch (PinpadWithoutKeyException pwke){
            Log.e(TAG, "> EXCEPTION " + "PinpadWithoutKeyException");
            errorsList.add(ErrorsEnum.PINPAD_WITHOUT_KEY);
            LogUtils.loge(TAG, pwke.getMessage(), pwke);
        } catch (Exception e) {
            Log.e(TAG, "> EXCEPTION " + "Exception, " + e.getMessage(), e);
            errorsList.add(ErrorsEnum.IO_ERROR_WITH_PINPAD);
            LogUtils.loge(TAG, e.getMessage(), e);
        } finally {
            LogUtils.logd(TAG, "> Time to create connection: " + stopWatch.stopCountAndGetTime());
            validateConnectionAndFinish();
        }
        // After the try completes, or after a catch that does not return, the result is null
        // rather than success.
        return null;
    }

    private boolean isPinPadAlreadyConnected() {
        if (Stone.isConnectedToPinpad() && Stone.getPinpadListSize() > 0) {
            for (PinpadObject p : Stone.getPinpadObjectList()) {
                // Matches through PinpadObject.equals, not by identity.
                if (p.equals(this.pinpadObject)) {
                    errorsList.add(ErrorsEnum.PINPAD_ALREADY_CONNECTED);
                    Log.e(TAG, "> EXCEPTION: PINPAD_ALREADY_CONNECTED");
                    return true;
                }
            }
        }
        return false;
    }

    private void validateConnectionAndFinish() {
        // Nothing changes unless the socket exists and is connected; a socket that is connected
        // after a failure is removed from Stone's list.
        if (pinpadObject.getBluetoothSocket() != null) {
            if (pinpadObject.getBluetoothSocket().isConnected()) {
                if (success) {
                    Stone.addPinpad(pinpadObject);
                    pinpadObject.setTimeToConnect(stopWatch.stopCountAndGetTime());
                    pinpadDAO.insert(pinpadObject);
                } else {
                    Stone.removePinpadAtIndex(this.pinpadObject);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        pinpadDAO.getAllPinpads();
        pinpadDAO.close();
    }



}
