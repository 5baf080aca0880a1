/*
 * Holds shared DFU check state: runtime objects, device info and a lock. setInfo writes the model
 * name, serial number and firmware code under that lock. toString gives a one-line summary of the
 * controller objects for logging.
 */
package app.dfu;

import android.os.Handler;
import android.os.HandlerThread;

import app.io.EmptyHolder;
import app.sync.TrackerBase;

import com.hp.controller.MainService;
import com.hp.models.cloudservicemodel.FirmwareCheckJSON;

/** @hide App runtime DFU request checker. */
public class DfuState {
    /**
     * Guards the three info strings written by setInfo.
     */
    public final Object lock = new Object();
    public TrackerBase tracker;
    public MainService mainService; // Notable instances.
    public Handler handler;
    public HandlerThread handlerThread;
    public EmptyHolder bleConnector;
    public boolean registered;
    public FirmwareCheckJSON firmwareInfo; // Info holder.
    public String modelName, serialNumber, firmwareCode;

    public DfuState() { super(); }

    /**
     * The strings are stored even when the check fails. For example, setInfo("m", "", "f", t)
     * stores all three and returns false because the serial number is empty.
     */
    public final boolean setInfo(final String aModelName, final String aSerialNumber, final String aFirmwareCode, final String aToken) {
        synchronized(lock) {
            modelName = aModelName;
            serialNumber = aSerialNumber;
            firmwareCode = aFirmwareCode;
        }
        // The serial number and firmware code are read back from the fields just assigned, so all
        // three checks test the new arguments.
        return isNonEmpty(aModelName) && isNonEmpty(serialNumber)
                && isNonEmpty(firmwareCode);
    }

    public static boolean isNonEmpty(String entry) {
        return entry != null && !entry.isEmpty();
    }

    @Override
    public String toString() {
        return String.format("DfuChk(Run=%s, Reg=%s), Ctrl(%s, %s, %s, %s)",
                false, registered, handler, mainService, tracker, bleConnector);
    }
}
