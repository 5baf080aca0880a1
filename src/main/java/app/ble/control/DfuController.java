/*
 * Runs a page-by-page firmware transfer to a BLE device over one GATT characteristic.
 * registerReceiver loads the image file, splits everything past the first 16384 bytes into
 * 128-byte pages with byte-sum checksums, and builds the BleGatt wrapper around the callback. The
 * callback drives setup in order: connection, service discovery, enabling notifications, then the
 * first Initialize command. After that, each notification goes through updateStateFromResponse,
 * which moves the UpdateState machine and sets pendingData; the callback then sends pendingData
 * and reports progress. formatToSend splits commands into 20-byte packets, each led by an index
 * byte, while retryTransfer reconnects or resends pendingData and cleanup resets shared state
 * under the base lock.
 */
package app.ble.control;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import app.event.codec.ByteUtils;
import app.util.Logger;
import app.model.config.WatchConfig;
import app.status.ResultCode;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

public class DfuController extends DfuBaseController
{
    private static final String TAG = "DfuCtrl.MCU";

    /**
     * Command bytes; replies carry them in the first payload byte, and bit 7 set on that byte
     * marks an error reply.
     */
    private static class CommandCode {
        public static final byte Initialize = 0x7A;
        public static final byte UpdateData = 0x7B;
    }

    /**
     * Fixed four-byte argument of the Initialize command, placed right after the command byte.
     */
    public static final byte[] INIT_PAYLOAD = new byte[]{ (byte) 0xB9, (byte) 0x51, (byte) 0x90, (byte) 0x28 };
    /**
     * Two 0xFF bytes put in the page field of the final UpdateData command to mark the end of the
     * transfer.
     */
    public static final byte[] PAD_PAYLOAD = new byte[]{ (byte) 0xFF, (byte) 0xFF };
    /**
     * The two pad bytes read as a page number; an UpdateData reply whose page field equals this
     * while Terminating is taken as acceptance of the end command.
     */
    public static final int PAD_CRC = ByteUtils.readInt(PAD_PAYLOAD, 0, PAD_PAYLOAD.length);


    /**
     * States normally run in declared order: Initializing, then DataUpdating, then Terminating,
     * then Completing. cleanup returns the controller to ResetIdling.
     */
    public enum UpdateState {
        ResetIdling,
        Initializing,
        DataUpdating,
        Terminating,
        Completing
    }

    /**
     * Counts pages acknowledged or skipped, not bytes; it is the numerator of the progress
     * percentage and is set to pageCount on completion.
     */
    public int sentBytes;
    /**
     * Last percentage reported, so sendProgress fires only when the integer value changes.
     */
    public int lastPercent;
    public BleGatt bleController;
    public byte[] firmwareData;
    /**
     * Pages of 128 bytes in the whole file, including the first 128 pages that are never sent.
     */
    public int totalPageCount;
    /**
     * Only the transferred pages; pageData[i] holds file bytes from 16384 + 128 * i.
     */
    public byte[][] pageData;
    public int pageCount;
    /**
     * Sum of the unsigned bytes of each page; it is zero only when all 128 bytes are zero, which
     * autoSkipEmpty relies on.
     */
    public int[] pageChecksums;
    public long checksumSum;
    /**
     * Low 16 bits of checksumSum, sent with the end command.
     */
    public int checksum;
    public UpdateState state;
    /**
     * Page expected to be acknowledged next; it is resynced to the page number each ack reports.
     */
    public int currentPage;
    /**
     * Formatted packets for the next send; left unchanged after an error reply so the same data
     * goes out again, and set to null when a reply can't be handled.
     */
    public byte[] pendingData;


    /**
     * Receives GATT events; setup steps are chained from connection through discovery and
     * notification enabling to the descriptor write, after which onData handles every reply.
     */
    public GattEventListener callback = new GattEventListener() {
        @Override
        public void onData(byte[] aData) {

            // Empty notifications and those starting with 0xFF cause no state change and nothing
            // is sent in reply.
            if (aData == null || aData.length == 0)
            {
                // Ignore
            }
            else
            if (aData[0] == (byte) 0xFF)
            {
                // Ignore
            }
            else
            {
                // Optional delay before handling the response
                if (responseDelayEnabled)
                {
                    // Sleeping here blocks the thread delivering this callback for
                    // responseDelayMillis.
                    try { Thread.sleep(responseDelayMillis); }
                    catch (InterruptedException ex) {
                        Log.e(TAG, Logger.builder("InterruptedException = ").append(ex.getMessage()).toString());
                    }
                }

                updateStateFromResponse(aData);

                // Regardless of state, just send the next in queue
                bleController.queueSend(pendingData);

                // Report progress as percentage of the pages
                int tNewPercent = (int) ((double) sentBytes / pageCount * 100.0);
                // Example: 7 of 32 pages counted gives (int) 21.875 = 21, reported once; later
                // replies that still give 21 report nothing.
                if (tNewPercent != lastPercent)
                {
                    lastPercent = tNewPercent;
                    sendProgress(tNewPercent);
                }
            }
        }

        @Override
        public void onServicesDiscovered(boolean status) {
            String.format(".onGattConnectionInitializeResult(%s)", status);

            delayIfEnabled();

            // On success, setup continues through onCharacteristicRead on the wrapper's listener;
            // a null listener stops setup with only a log line.
            if (status)
            {
                if (bleController.listener == null)
                    Log.e("DFU.BleGatt", "readPairKey.mCallBack.Null");
                else
                    bleController.listener.onCharacteristicRead(false, false);
            }
            else
            {
                setResult(ResultCode.BleGattError);
            }
        }

        @Override
        public void onBondLost() {}

        @Override
        public void onConnectionStateChanged(int status, int newState, boolean status2)
        {
            String.format(".onGattConnectionStatusChange(%d, %d, %s)", status, newState, status2);

            delayIfEnabled();

            // A successful connect starts service discovery, whose result arrives in
            // onServicesDiscovered.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED)
            {
                if (bleController.gatt == null)
                    Log.e("DFU.BleGatt", "discoverChannel.mBleGatt.Null");
                else
                    bleController.gatt.discoverServices();
            }
            else
            {
                // Disconnecting after the transfer finished counts as success
                if ((newState == BluetoothProfile.STATE_DISCONNECTED) &&
                        ((state == UpdateState.Completing) || (sentBytes >= pageCount)))
                {
                    // Completing, or all pages counted in sentBytes, means the disconnect came
                    // after the transfer, so it is reported as success.
                    sendResult(ResultCode.SuccessComplete);
                }
                else
                {
                    // Any other failed status or disconnect, including one during setup or
                    // mid-transfer, is reported as a lost connection.
                    setResult(ResultCode.ConnectionLost);
                }
            }
        }

        @Override
        public void onCharacteristicRead(boolean status, boolean status2)
        {
            String.format(".onPairKeyCharacteristicReadResult(%s, %s)", status, status2);

            // gatt, characteristic and descriptor must all be present; otherwise only a log line
            // is written and setup stops.
            if (bleController.gatt != null && bleController.characteristic != null && bleController.descriptor != null)
                try
                {
                    // Enable notifications on the channel
                    bleController.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    // Notifications are registered locally first; the descriptor write goes to the
                    // device only if that succeeds, and its completion arrives in
                    // onDescriptorWritten.
                    bleController.descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (bleController.gatt.setCharacteristicNotification(bleController.characteristic, true))
                        bleController.gatt.writeDescriptor(bleController.descriptor);
                }
                catch (Exception ex)
                {
                    Logger.logError(ex, Logger.builder("discoverChannel.Exception = "), "DFU.BleGatt");
                }
            else
                Log.e("DFU.BleGatt", "discoverChannel.mIsReady.Not");
        }

        @Override
        public void onDescriptorWritten(boolean status)
        {
            delayIfEnabled();

            // Notifications enabled, start with the initialize command
            if (status)
            {
                // Report on progress
                sendProgress(lastPercent);
                // A null response makes updateStateFromResponse build the Initialize command and
                // reset page and progress counters.
                updateStateFromResponse(null);

                bleController.queueSend(pendingData);
            }
            else
            {
                // A failed descriptor write ends setup with BleGattError before any command is
                // sent.
                setResult(ResultCode.BleGattError);
            }
        }
    };


    /**
     * Field Settings ----------------------------------------
     */

    public boolean autoSkipEmpty = false; // Skip pages whose checksum is zero
    /**
     * Example with pageCount 5: pages go 0, 2, 4, 1, 3, so the last page sent is 3, not 4.
     */
    public boolean twoPageStep = false; // Send the even pages first, then the odd ones
    /**
     * With the default packetSize of 20, command packets become 20 bytes before formatToSend adds
     * index bytes.
     */
    public boolean padPackets = true; // Pad command packets to packetSize with padValue
    public int packetSize = 20;
    public byte padValue = 0;

    public boolean delayEnabled = false;
    public int delayMillis = 1000;
    public boolean responseDelayEnabled = false;
    public int responseDelayMillis = 50;

    // End: Field Settings -----------------------------------


    public DfuController()
    {
        // Applies write-delay settings only when a wrapper already exists as the body runs;
        // registerReceiver later replaces bleController with a new wrapper.
        if (bleController != null)
        {
            bleController.writeDelayEnabled = false;
            bleController.writeDelayMs = 50;
        }
    }


    /**
     * MCU Update Protocol ------------------------------------
     */

    public void delayIfEnabled()
    {
        // Blocks the calling thread for delayMillis.
        if (delayEnabled)
        {
            try { Thread.sleep(delayMillis); }
            catch (InterruptedException ex) {
                Log.e(TAG, Logger.builder("InterruptedException = ").append(ex.getMessage()).toString());
            }
        }
    }

    // Command byte Initialize/UpdateData, bit 7 ignored
    public static boolean isValidRequestByte(byte aByte)
    {
        // Masking with 0x7F lets an error reply such as 0xFA still match Initialize (0x7A).
        return (byte)(aByte & 0x7f) == CommandCode.Initialize || (byte)(aByte & 0x7f) == CommandCode.UpdateData;
    }

    // Bit 7 set marks an error response
    private static boolean isValidResponseByte(byte aByte)
    {
        // True when bit 7 is set, e.g. 0xFB; updateStateFromResponse treats that as an error reply
        // despite the name.
        return (aByte & 0x80) != 0;
    }

    /**
     * Advances the state machine from one reply and leaves the next packets in pendingData for the
     * caller to send; a null or short reply restarts from Initialize.
     */
    public void updateStateFromResponse(byte[] aData)
    {
        ByteUtils.toHex(aData);
        describeState();

        int tCurrentPage = 0;
        byte[] tData;
        byte tCommandByte;
        byte tResultByte;
        byte[] tSplitData;
        int tSplitCount;


        // Fewer than 3 bytes can't hold index, command and result bytes, so such a reply is
        // handled like the null start signal.
        if (aData == null || aData.length < 3)
        {
            // 122/7A.Initialize (null data)
            state = UpdateState.Initializing;

            // Restart from the first page
            currentPage = 0;

            // Initialize Command
            tData = ByteUtils.concat(new byte[] { CommandCode.Initialize }, INIT_PAYLOAD);
            // Example with defaults: 0x7A plus the 4 init bytes is 5 bytes, padded to 20, then
            // formatToSend makes 22 bytes as two packets with index bytes 0x00 and 0x81.
            tData = padPacket(tData);

            tData = formatToSend(tData);

            // Prepare send data
            pendingData = tData;

            // sentBytes counts pages, so restarting also resets progress.
            sentBytes = 0;
        }
        else
        {
            // Remove the packet index bytes
            tSplitCount = (int) Math.ceil((double) aData.length / 20);
            // Reverses formatToSend on a reply: one index byte leads each 20 bytes. Example: a
            // 6-byte reply gives ceil(6/20) = 1 index byte and 5 payload bytes, payload[0] being
            // the command and payload[1] the result.
            tSplitData = new byte[aData.length - tSplitCount * 1];

            for (int i = 0, j = 0; i < aData.length; i++)
            {
                // Skip every 20 bytes
                if (i % 20 == 0) continue;

                tSplitData[j++] = aData[i];
            }

            tResultByte = tSplitData[1];
            tCommandByte = tSplitData[0];

            // Break out early if invalid bytes
            if (!isValidRequestByte(tCommandByte) || isValidResponseByte(tCommandByte) || tResultByte != 0x00)
            {
                // A known command with bit 7 set keeps pendingData, so onData sends the same
                // packets again; an unknown command, or a non-zero result with bit 7 clear, sets
                // pendingData to null.
                if (isValidRequestByte(tCommandByte) && isValidResponseByte(tCommandByte))
                {
                    // Error, the last data is sent again
                    Log.e(TAG, Logger.builder("updateStatePerResponse")
                            .append(String.format(".ErrorResponse(%d, %s).ResendLast", tCommandByte, tResultByte))
                            .toString());
                }
                else
                {
                    pendingData = null;
                }
            }
            else
            {
                switch (tCommandByte)
                {
                    // 122/7A.Init.Result
                    case CommandCode.Initialize:
                        // An Initialize reply is acted on only while Initializing; otherwise
                        // pendingData is kept and onData sends it again.
                        if (state == UpdateState.Initializing)
                        {
                            state = UpdateState.DataUpdating;

                            // Start update page data logic
                            currentPage = 0;
                            pendingData = getUpdatePageData(0);
                            sentBytes = 0;
                        }
                        else
                        {
                            Log.e(TAG, "updateStatePerResponse.ThisCannotHappen");
                        }

                        break;

                    // 123/7B.ACK [XX][XX].Page
                    case CommandCode.UpdateData:
                        // Page field of the ack, payload bytes 2 and 3, read as the acknowledged
                        // page or, after the end command, as the pad bytes.
                        tCurrentPage = ByteUtils.readInt(tSplitData, 2, 2);
                        if (tCurrentPage == PAD_CRC && state == UpdateState.Terminating)
                        {
                            state = UpdateState.Completing;

                            // At the completion state, immediately set the current page as the max page
                            currentPage = pageCount;
                            pendingData = null;
                            // The progress numerator now equals pageCount, so the next report is
                            // 100 and a later disconnect counts as success.
                            sentBytes = currentPage;
                        }
                        else
                        {
                            if (tCurrentPage != currentPage)
                            {
                                String.format(".PageMismatch(%d!=%d)", tCurrentPage, currentPage);
                                // Following the reported page lets a skipped or repeated ack
                                // resume from where the device is.
                                currentPage = tCurrentPage;
                            }


                            // Last page in send order: pageCount - 1 normally, pageCount - 2 when
                            // twoPageStep is on and pageCount is odd, as the odd pass then ends
                            // one lower. Example: pageCount 5 runs 0, 2, 4, 1, 3; pageCount 6 runs
                            // 0, 2, 4, 1, 3, 5.
                            if (currentPage == ((twoPageStep && pageCount > 1 && pageCount % 2 != 0) ? pageCount - 2 : pageCount - 1))
                            {
                                // Last page acknowledged, switch state
                                state = UpdateState.Terminating;

                                // Exit command
                                tData = ByteUtils.concat(new byte[] { CommandCode.UpdateData }, PAD_PAYLOAD);

                                // End command: 0x7B, the two pad bytes, then pageCount and
                                // checksum as two bytes each, 7 bytes before padding to
                                // packetSize.
                                tData = ByteUtils.concat(tData, ByteUtils.intToBytes(pageCount, 2));
                                tData = ByteUtils.concat(tData, ByteUtils.intToBytes(checksum, 2));
                                tData = padPacket(tData);

                                tData = formatToSend(tData);

                                // Prepare send data
                                pendingData = tData;
                            }
                            else
                            {
                                state = UpdateState.DataUpdating;

                                if (twoPageStep)
                                {
                                    // After the last even page (page + 2 reaches pageCount) the
                                    // odd pass starts at page 1.
                                    if (currentPage % 2 == 0 && currentPage + 2 >= pageCount)
                                    {
                                        // Continue with the odd pages
                                        currentPage = 1;
                                        sentBytes++;
                                    }
                                    else
                                    {
                                        currentPage = currentPage + 2;
                                        sentBytes++;
                                    }
                                }
                                else
                                {
                                    // Linear logic
                                    currentPage = currentPage + 1;
                                    sentBytes++;

                                    // Optional logic for skipping empty pages
                                    if (autoSkipEmpty)
                                    {
                                        // Skipped pages still count for the progress
                                        while (currentPage < pageCount - 1 && pageChecksums[currentPage] == 0x0000)
                                        {
                                            // All-zero pages are skipped but still counted; the
                                            // loop stops at pageCount - 1, so the last page is
                                            // always sent.
                                            currentPage++;
                                            sentBytes++;
                                        }
                                    }
                                }

                                // pendingData becomes null if currentPage is out of range.
                                pendingData = getUpdatePageData(currentPage);
                            }
                        }

                        break;

                    default:
                        Log.e(TAG, "updateStatePerResponse.ThisCannotHappen");
                        break;
                }
            }
        }

        describeState();
        ByteUtils.toHex(pendingData);
    }


    /**
     * Builds one page command: 0x7B, page and pageCount as two bytes each, then the 128 page
     * bytes, 133 bytes in all.
     */
    public final byte[] getUpdatePageData(int aPage)
    {
        if (aPage < 0 || aPage >= pageCount)
        {
            Log.e(TAG, "getUpdatePageData.InvalidPage = " + aPage);
            return null;
        }

        byte[] tData = new byte[] { CommandCode.UpdateData } ;

        tData = ByteUtils.concat(tData, ByteUtils.intToBytes(aPage, 2));
        tData = ByteUtils.concat(tData, ByteUtils.intToBytes(pageCount, 2));

        tData = ByteUtils.concat(tData, pageData[aPage]);

        // The length check catches a page that isn't 128 bytes or a page field that isn't two
        // bytes.
        if (tData == null || tData.length != 133)
        {
            Logger.logValue(Logger.builder("getUpdatePageData.InvalidPageLoadLength = "), (tData == null) ? 0 : tData.length, TAG);
            return null;
        }


        // Split into 20-byte packets
        tData = formatToSend(tData);

        // Handle data length checking
        if (tData == null || tData.length != 140)
        {
            // 133 bytes fill exactly 7 chunks of 19, so 7 index bytes give 140: seven full 20-byte
            // packets, the last led by 0x86.
            Logger.logValue(Logger.builder("getUpdatePageData.InvalidPageDataLength = "), (tData == null) ? 0 : tData.length, TAG);
            tData = null;
        }

        return tData;
    }

    // Pads the command to packetSize with padValue
    public final byte[] padPacket(byte[] aData)
    {
        // Callers must pass at most packetSize bytes; a longer command makes arraycopy throw.
        if (padPackets)
        {
            byte[] rData = new byte[packetSize];
            Arrays.fill(rData, padValue);
            System.arraycopy(aData, 0, rData, 0, aData.length);
            return rData;
        }

        return aData;
    }

    // Insert a packet index byte before every 19 bytes, bit 7 set on the last packet
    private byte[] formatToSend(byte[] aCommandData)
    {
        byte[] rCommandData = null;

        if (aCommandData == null)
        {
            Log.e("CMD.FMT", ".formatToSend.NullCommandData");

            return rCommandData;
        }

        // Add empty space for INDEX insertion
        int tTotalCount = (int) Math.ceil((double) aCommandData.length / 19);
        // One index byte per started 19-byte chunk, e.g. 20 bytes give ceil(20/19) = 2 extra
        // bytes, 22 in all.
        rCommandData = new byte[aCommandData.length + tTotalCount * 1];

        for (int i = 0, j = 0, tIndex = 0; i < aCommandData.length; i++)
        {
            // Insert every 19 bytes
            if (i % 19 == 0)
            {
                // The index counts up from 0 in the low 7 bits; the last packet also gets bit 7,
                // so a single-packet command starts with 0x80.
                rCommandData[j++] = (tIndex == tTotalCount - 1) ? (byte) (0x80 | (tIndex & 0x7F)) : (byte) (tIndex & 0x7F);
                tIndex++;
            }

            rCommandData[j++] = aCommandData[i];
        }

        return rCommandData;
    }


    // Clears the loaded firmware data
    public final void resetFirmwareData()
    {
        // Shares the lock with cleanup. Note that transfer state fields such as state and
        // currentPage are left untouched.
        synchronized (lock)
        {
            UpdateState oldState = state;
            UpdateState newState = UpdateState.ResetIdling;

            firmwareData = null;
            totalPageCount = 0;
            pageData = null;
            pageCount = 0;
            pageChecksums = null;
            checksumSum = 0;
            checksum = 0;
        }
    }

    @Override
    public boolean canDispose()
    {
        if (bleController != null)
        {
            // With the wrapper dropped, retryTransfer fails with ControllerError until
            // registerReceiver creates a new one.
            bleController.close();
            bleController = null;
        }

        return true;
    }

    @Override
    public boolean canStart()
    {
        return true;
    }

    @Override
    public String getLogTag()
    {
        return TAG;
    }

    @Override
    public boolean cleanup()
    {
        // Uses the same lock as resetFirmwareData, which is called after this block and takes the
        // lock again.
        synchronized (lock)
        {
            // Additional clean on state since this may be called from outside
            state = UpdateState.ResetIdling;
            currentPage = 0;
            pendingData = null;
            sentBytes = 0;

            lastPercent = 0;
        }

        resetFirmwareData();

        return true;
    }

    @Override
    public boolean retryTransfer()
    {
        boolean tResult = false;

        if (bleController == null)
        {
            Log.e(TAG, "myRetryLogic.mBleController.null");

            setResult(ResultCode.ControllerError);

            tResult = false;
        }
        else
        {
            // If any of the three flags is false, the GATT is closed and rebuilt instead of
            // resending.
            if (!bleController.connected || !bleController.servicesReady || !bleController.operationOk)
            {
                // Not connected, reconnect
                bleController.close();

                connect:
                {
                    boolean tConnected = true;

                    try
                    {
                        // A missing or disabled adapter, or an empty address, leaves the labelled
                        // block with tResult still false.
                        BluetoothAdapter tAdapter = ((BluetoothManager) bleController.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                        if (tAdapter == null || !tAdapter.isEnabled())
                        {
                            Log.e("DFU.BleGatt", "connectOpen.mBtAdapter.Invalid");
                            break connect;
                        }

                        if (bleController.address == null || bleController.address.isEmpty())
                        {
                            Log.e("DFU.BleGatt", "connectOpen.mBtAddress.Invalid");
                            break connect;
                        }

                        bleController.device = tAdapter.getRemoteDevice(bleController.address);
                        // autoConnect false asks for a direct connection; its events go to the
                        // wrapper's gattCallback.
                        bleController.gatt = bleController.device.connectGatt(bleController.context, false, bleController.gattCallback);
                        if (bleController.device == null || bleController.gatt == null || !bleController.gatt.connect())
                            tConnected = false;
                    }
                    catch (Exception ex)
                    {
                        Logger.logError(ex, Logger.builder("connectOpen.Exception = "), "DFU.BleGatt");
                        tConnected = false;
                    }

                    // Clear the cached GATT services through the hidden refresh method
                    try
                    {
                        ((Boolean) bleController.gatt.getClass().getMethod("refresh").invoke(bleController.gatt)).booleanValue();
                    }
                    catch (Exception ex)
                    {
                        Logger.logError(ex, Logger.builder("connectOpen.Exception = "), "DFU.BleGatt");
                    }

                    // tResult reflects only whether the connection attempt started, not whether it
                    // completed.
                    tResult = tConnected;
                }

                // The result code is ConnectionLost whether or not the reconnect started.
                setResult(ResultCode.ConnectionLost);
            }
            else
            {
                // Currently still connected, so just (resend) the current page again
                tResult = bleController.queueSend(pendingData);

                // Resending pendingData repeats the last command; the result code is CommandError
                // even when queueSend succeeds.
                setResult(ResultCode.CommandError);
            }
        }

        return tResult;
    }

    @Override
    public boolean registerReceiver()
    {
        // Path and address are checked before the file is read, so either failing returns without
        // touching Bluetooth.
        if (!isValidFilePath(filePath))
        {
            Log.e(TAG, Logger.builder("mySetupInit.!isValidFilePath = ").append(filePath).toString());

            setResult(ResultCode.FileNotFound);

            return false;
        }

        if (!BluetoothAdapter.checkBluetoothAddress(address))
        {
            Log.e(TAG, Logger.builder("mySetupInit.!isValidAddress = ").append(address).toString());

            setResult(ResultCode.InvalidAddress);

            return false;
        }


        // Try load the file, if data not available then init is false
        boolean isInit = false;
        byte[] aData;

        // Read entire stream into a buffer
        try (InputStream tStream = new FileInputStream(filePath))
        {
            // Reads in 16 KiB chunks until end of stream; any open or read error yields null data,
            // so loading fails.
            byte[] tBuffer = new byte[0x4000];
            ByteArrayOutputStream tByteStream = new ByteArrayOutputStream();
            int tRead;

            while (true)
            {
                tRead = tStream.read(tBuffer);
                if (tRead == -1) break;
                tByteStream.write(tBuffer, 0, tRead);
            }

            aData = tByteStream.toByteArray();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            aData = null;
        }


        if (aData == null || aData.length == 0)
        {
            Log.e(TAG, "setData.NullData");
        }
        else
        {
            // The image must be whole 128-byte pages; any other length leaves isInit false.
            if (aData.length % 128 != 0)
            {
                Logger.logValue(Logger.builder("setData.InvalidLength = "), aData.length, TAG);
            }
            else
            {
                resetFirmwareData();
                firmwareData = aData;

                totalPageCount = firmwareData.length / 128; // Pages of 128 bytes
                // Example: a 20480-byte file has 160 pages, of which the first 128 (16384 bytes)
                // are skipped and 32 are sent; a file of 16384 bytes or less gives 0 pages and
                // fails.
                pageCount = Math.max(totalPageCount - 128, 0); // The first 128 pages are not transferred
                pageData = new byte[pageCount][];
                pageChecksums = new int[pageCount];

                // Split to pages
                for (int i = 0; i < pageCount; i++)
                {
                    // 16384 is 128 pages of 128 bytes, so transferred page i is file page i + 128.
                    int tIndex = 128 * i + 16384;

                    pageData[i] = Arrays.copyOfRange(firmwareData, tIndex, tIndex + 128);
                }

                // Calculate the page checksums and their sum
                int tAllLength = firmwareData.length;
                {
                    byte[][] aPageData = pageData;

                    if (aPageData == null || aPageData.length == 0)
                    {
                        Log.e(TAG, "calculateCheckSum.NullData");
                    }
                    else
                    {
                        checksumSum = 0;

                        for (int j = 0; j < pageCount; j++)
                        {
                            pageChecksums[j] = 0;

                            if (aPageData[j] == null || aPageData[j].length == 0)
                            {
                                Log.e(TAG, "calculateCheckSum.NullPage");
                            }
                            else
                            {
                                for (int i = 0; i < 128; i++)
                                {
                                    // Unsigned byte sum, e.g. a page of 128 bytes of 0xFF sums to
                                    // 32640.
                                    pageChecksums[j] += aPageData[j][i] & 0xff;
                                }

                                checksumSum += pageChecksums[j];
                            }
                        }
                    }
                }
                // Only the low 16 bits go into the end command, e.g. checksumSum 70000 gives 70000
                // - 65536 = 4464.
                checksum = (int)(checksumSum & 0xffff);

                String.format(".CheckSum = %d = %d", checksumSum, checksum);
                isInit = pageCount > 0;
            }
        }


        // Check if initialized
        if (!isInit)
        {
            Log.e(TAG, Logger.builder("mySetupInit.!setData = ").append(filePath).toString());

            setResult(ResultCode.FileInconsistent);

            return false;
        }

        try
        {
            // Service and characteristic UUIDs come from WatchConfig.defaults, and callback is
            // passed in so GATT events drive the transfer.
            WatchConfig tConfig = WatchConfig.defaults;
            BleGatt tGatt = new BleGatt(activity, tConfig.dfuMcuPrimaryServiceUuid, tConfig.dfuMcuTxRxCharacteristicUuid, tConfig.clientCharacteristicConfigUuid, callback);
            bleController = tGatt;

            // The address was already checked above; the new wrapper is closed and given the
            // address, and no connection is opened in this method.
            if (BluetoothAdapter.checkBluetoothAddress(address))
            {
                tGatt.close();
                tGatt.address = address;
            }
            else
            {
                Log.e("DFU.BleGatt", "connectTo.aAddress.Invalid");
            }
        }
        catch (Exception ex)
        {
            Logger.logError(ex, Logger.builder("mySetupInit.Exception = "), TAG);

            setResult(ResultCode.ControllerError);

            return false;
        }


        return true;
    }


    // Debug methods ---------------------------------------------

    public final String describeState()
    {
        // Progress here shows sentBytes, a page count, against pageCount.
        return String.format("(State=%s, Page=%d, Progress=%d/%d)", state, currentPage, sentBytes, pageCount);
    }

    @Override
    public String toString()
    {
        StringBuilder rString = new StringBuilder(super.toString());

        return Logger.appendFormatted(", BleGatt=(%s)", new Object[]{ bleController }, rString);
    }

}
