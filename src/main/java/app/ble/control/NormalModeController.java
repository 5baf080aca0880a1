/*
 * Keeps one Bluetooth LE link to a watch in normal mode and turns its notification frames into
 * typed objects for registered listeners. GATT callbacks arrive at mBleGattListener and drive
 * setup in a fixed order: connect, discover services, read the pair key until the device is
 * bonded, then retry subscription on a private HandlerThread until it succeeds. Incoming frames
 * are joined into one response, decoded by their command byte, and handed to the listener list for
 * that command, with each list guarded by its own lock. Setup failures call reset, which tears
 * down and rebuilds the BleGattController, while mReconnectRunnable repeats connect attempts on
 * its own handler. Commands may only be sent once isConnected reports true.
 */
package app.ble.control;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import app.ble.BaseBleScanner;
import app.ble.callback.ActivityEntryListener;
import app.ble.callback.AnalyticEntryListener;
import app.ble.callback.AppConfigListener;
import app.ble.callback.BatteryListener;
import app.ble.callback.BleConnectCallback;
import app.ble.callback.BleListener;
import app.ble.callback.CalendarReadListener;
import app.ble.callback.DeviceListener;
import app.ble.callback.EntryListener;
import app.ble.callback.FlagListener;
import app.ble.callback.GoalEntryListener;
import app.ble.callback.ProdTestListener;
import app.ble.callback.RawDataListener;
import app.ble.callback.SysAttributeListener;
import app.ble.callback.SysConfigListener;
import app.ble.callback.WorldClockListener;
import app.device.command.ActivityReadParser;
import app.device.command.AnalyticParser;
import app.device.command.AppConfigCodec;
import app.device.command.AppConfigSetFormatter;
import app.device.command.AttributeReadFormatter;
import app.device.command.AttributeWriteCodec;
import app.device.command.BatteryDebugParser;
import app.device.command.BatteryInfoParser;
import app.device.command.CalendarReadParser;
import app.device.command.CalendarSetFormatter;
import app.device.command.ClearConParser;
import app.device.command.ConfigReadFormatter;
import app.device.command.GoalReadFormatter;
import app.device.command.GoalSetFormatter;
import app.device.command.ProdTestCodec;
import app.device.command.SetPingFormatter;
import app.device.command.SoftResetCodec;
import app.device.command.StatusReadFormatter;
import app.device.command.SwitchDfuCodec;
import app.device.command.SysConfigSetCodec;
import app.device.command.SystemEventCodec;
import app.device.command.TimeConfigSetCodec;
import app.device.command.TriggerCodec;
import app.device.command.WorldClockReadFormatter;
import app.device.command.WorldClockSetCodec;
import app.device.command2.ActivityEntry;
import app.device.command2.AnalyticEntry;
import app.device.command2.AppConfig;
import app.device.command2.BaseObj;
import app.device.command2.BatteryInfo;
import app.device.command2.CalendarEntry;
import app.device.command2.GoalEntry;
import app.device.command2.ProdTest;
import app.device.command2.SysAttribute;
import app.device.command2.SysConfig;
import app.device.command2.SysStatus;
import app.device.command2.SystemEvent;
import app.device.command2.WorldClock;
import app.event.codec.ByteUtils;
import app.event.codec.Command;
import app.event.codec.CommandBuilder;
import app.model.config.WatchConfig;
import app.status.WatchFailure;
import app.status.WorkMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is public, and the NotifyEnabler, ConnectTimeout and ThreadCleanup runnables are
 * built with this instance, so changing what a field means also affects those classes. Connection
 * and setup flags are written from GATT callbacks and handler threads without a shared lock. Only
 * the listener lists are guarded.
 */
public class NormalModeController implements ActivityTracker {
   /**
    * Both are replaced for each bonded pair-key result and used only for subscription attempts.
    * After success or reset they still point at a thread that has quit, until the next bonded
    * result replaces them.
    */
   public Handler mExtendedHandler;
   public HandlerThread mHandlerThread;
   /**
    * mReconnectRunnable posts itself on mReconnectHandler, so this handler must be assigned before
    * the loop is first posted, or the runnable fails when it reschedules.
    */
   public Handler mReconnectHandler;
   public HandlerThread mReconnectThread;
   /**
    * Address passed to connect on every reconnect run, so it must be set before mReconnectRunnable
    * first runs.
    */
   public String mDeviceAddress;
   /**
    * Reassembly state for the response being received. A frame whose header is 0x00 or 0x80 starts
    * a new buffer, and later frames are appended only when their sequence is one above
    * mFrameSequence. mFrameCommand is taken only from the starting frame, so continuation frames
    * never change which parser runs.
    */
   public byte[] mResponseFrame;
   public byte mFrameCommand;
   public byte mFrameSequence;
   /**
    * mLock guards mConnectionListeners, mRawDataLock guards the raw-data listeners, and
    * mDeviceLock guards the device listeners. Each remaining lock belongs to the listener list of
    * one command, and add, remove and notify for that command all take it. A long-running listener
    * for one command therefore does not block registration for another.
    */
   public final Object mLock = new Object();
   public final Object mRawDataLock = new Object();
   public final Object mDeviceLock = new Object();
   public final Object mSystemStatusLock = new Object();
   public final Object mSystemEventLock = new Object();
   public final Object mTimeConfigLock = new Object();
   public final Object mAppConfigLock = new Object();
   public final Object mReadAppConfigLock = new Object();
   public final Object mWorldClockLock = new Object();
   public final Object mReadWorldClockLock = new Object();
   public final Object mCalendarLock = new Object();
   public final Object mReadCalendarLock = new Object();
   public final Object mBatteryInfoLock = new Object();
   public final Object mSystemConfigLock = new Object();
   public final Object mReadSystemConfigLock = new Object();
   public final Object mAnalyticLock = new Object();
   public final Object mGoalLock = new Object();
   public final Object mReadGoalLock = new Object();
   public final Object mActivityLock = new Object();
   public final Object mSystemAttributeLock = new Object();
   public final Object mWriteAttributeLock = new Object();
   public final Object mTriggerLock = new Object();
   public final Object mPingLock = new Object();
   public final Object mClearConnectionLock = new Object();
   public final Object mDfuLock = new Object();
   public final Object mSoftResetLock = new Object();
   public final Object mBatteryDebugLock = new Object();
   public final Object mProductionTestLock = new Object();
   /**
    * Read at the start of each mReconnectRunnable run. Setting it false ends the loop at the next
    * run, because the runnable then returns without posting itself again.
    */
   public boolean mEnableAutoRetry = true;
   /**
    * The setup flags advance in order. mConnected is set on link up, mServiceDiscovered after
    * discovery, and mPairKeyRead after the first successful pair-key read. mDeviceReady and
    * mWantToDisconnect are set once subscription succeeds. reset clears all six together, so every
    * new connection starts from the first step.
    */
   public boolean mConnected = false;
   public boolean mServiceDiscovered = false;
   public boolean mDeviceReady = false;
   public boolean mPairKeyRead = false;
   /**
    * Set true only when subscription succeeds. While it is true, a link drop is not treated as a
    * setup failure: onConnectionStateChange skips reset and the ConnectWatchFailed report, then
    * clears the flag. isConnected also requires it.
    */
   public boolean mWantToDisconnect = false;
   /**
    * Taken from the first successful pair-key read of a connection as the inverse of its bonded
    * value. It is passed to listeners through onConnected once subscription succeeds.
    */
   public boolean mPairKeyNeedsBind = false;
   /**
    * ThreadCleanup is posted here once subscribed, so it runs on the main thread.
    */
   public Handler mMainHandler = new Handler(Looper.getMainLooper());
   /**
    * The no-argument Handler binds to the Looper of the constructing thread, so the controller
    * must be created on a thread that has one. The connect timeout that requestPairing arms
    * runs and is cancelled through this handler.
    */
   public Handler mTimeoutHandler = new Handler();
   /**
    * Receive onFlag with the current mConnected value after every connection-state callback, and
    * from disconnect when the link was marked connected.
    */
   public List<FlagListener> mConnectionListeners = new ArrayList<>();
   public List<RawDataListener> mRawDataListeners = new ArrayList<>();
   /**
    * Receive the setup events onPaired, onReady and onConnected, and each onDeviceError raised
    * when a setup step fails.
    */
   public List<DeviceListener> mDeviceListeners = new ArrayList<>();
   /**
    * Only CommandBuilder works here. Both the system-event acknowledgement and setSystemConfig
    * cast mCodec to CommandBuilder, so any other Command implementation would throw
    * ClassCastException at those points.
    */
   public Command mCodec = CommandBuilder.INSTANCE;
   public List<BleConnectCallback> mSystemStatusListeners = new ArrayList<>();
   public List<BleListener> mSystemEventListeners = new ArrayList<>();
   /**
    * Lists typed EntryListener get the decoded object as a plain BaseObj through onReceive. The
    * lists with their own listener types get it already cast, through a method named for that
    * type.
    */
   public List<EntryListener> mTimeConfigListeners = new ArrayList<>();
   public List<EntryListener> mAppConfigListeners = new ArrayList<>();
   public List<AppConfigListener> mReadAppConfigListeners = new ArrayList<>();
   public List<EntryListener> mWorldClockListeners = new ArrayList<>();
   public List<WorldClockListener> mReadWorldClockListeners = new ArrayList<>();
   public List<EntryListener> mCalendarListeners = new ArrayList<>();
   public List<CalendarReadListener> mReadCalendarListeners = new ArrayList<>();
   public List<BatteryListener> mBatteryInfoListeners = new ArrayList<>();
   public List<EntryListener> mSystemConfigListeners = new ArrayList<>();
   public List<SysConfigListener> mReadSystemConfigListeners = new ArrayList<>();
   public List<AnalyticEntryListener> mAnalyticListeners = new ArrayList<>();
   public List<EntryListener> mGoalListeners = new ArrayList<>();
   public List<GoalEntryListener> mReadGoalListeners = new ArrayList<>();
   public List<ActivityEntryListener> mActivityListeners = new ArrayList<>();
   public List<SysAttributeListener> mSystemAttributeListeners = new ArrayList<>();
   public List<EntryListener> mWriteAttributeListeners = new ArrayList<>();
   public List<EntryListener> mTriggerListeners = new ArrayList<>();
   public List<EntryListener> mPingListeners = new ArrayList<>();
   public List<EntryListener> mClearConnectionListeners = new ArrayList<>();
   public List<EntryListener> mDfuListeners = new ArrayList<>();
   public List<EntryListener> mSoftResetListeners = new ArrayList<>();
   public List<BatteryListener> mBatteryDebugListeners = new ArrayList<>();
   public List<ProdTestListener> mProductionTestListeners = new ArrayList<>();
   /**
    * True while a response spans several frames and its final frame, marked by bit 7 of the
    * header, has not yet arrived. It is updated by every frame that passes the length check,
    * including one dropped for a wrong sequence.
    */
   public boolean mMultiFrame = false;
   /**
    * While this stays -1, the elapsed time in mReconnectRunnable is the current epoch time plus
    * one, far above an hour, so retries use the 45 s period.
    */
   public long mLastBleDisconnectTime = -1L;
   /**
    * Set by MainService.requestPairing while a bond attempt runs, so only one runs at a time.
    * Cleared when the bond attempt ends, or after 40 s by bondingTimeoutTask.
    */
   public boolean bonding = false;
   /**
    * bondingTimeoutTask is posted and removed on this main-thread handler. removeCallbacks in
    * onBondStateChanged can cancel it only because both sides use this same handler and Runnable
    * instance.
    */
   public Handler bondingHandler = new Handler(Looper.getMainLooper());
   /**
    * Only clears the flag and does not stop a bond in progress. onBondStateChanged removes it, so
    * a timeout armed for one attempt cannot clear the flag of a later attempt after the earlier
    * one has ended.
    */
   public Runnable bondingTimeoutTask = new Runnable() {
      @Override
      public void run() {
         NormalModeController.this.bonding = false;
      }
   };
   /**
    * Kept as single instances so that reset, onSubscribeResult and the handlers can cancel them by
    * identity with removeCallbacks.
    */
   public Runnable mDeviceReadyTimeoutRunnable = new NotifyEnabler(this);
   public Runnable mConnectTimeoutRunnable = new ConnectTimeout(this);
   /**
    * Each run rebuilds the GATT controller through reset, starts a connect to mDeviceAddress, and
    * posts itself again whether or not that connect succeeds. Only one run is pending at a time,
    * as long as nothing else posts this runnable.
    */
   public Runnable mReconnectRunnable = new Runnable() {
      @Override
      public void run() {
         boolean enableAutoRetry = NormalModeController.this.mEnableAutoRetry;
         // Returning without posting ends the loop. It runs again only if posted anew.
         if (!enableAutoRetry) {
            String.format("ReconnectRunnable skip -  mEnableAutoRetry=%s", enableAutoRetry);
            return;
         }
         // Example: a disconnect 30 minutes ago gives 1800000 ms, which is not above 3600000, so
         // the next run comes in 30000 ms. A disconnect two hours ago gives 7200000 ms and a 45000
         // ms period.
         boolean longTime = System.currentTimeMillis() - NormalModeController.this.mLastBleDisconnectTime > 3600000L;
         // reset replaces mGattController, so connect has to be called after it and through the
         // field. A reference taken before reset would point at the discarded controller.
         NormalModeController.this.reset();
         NormalModeController.this.mGattController.connect(NormalModeController.this.mDeviceAddress);
         // Retry less often once the last disconnect is more than an hour old
         int retryPeriod = longTime ? 45000 : 30000;
         String.format("mReconnectRunnable.retryPeriod(ms) = %s", retryPeriod);
         NormalModeController.this.mReconnectHandler.postDelayed(NormalModeController.this.mReconnectRunnable, (long) retryPeriod);
      }
   };
   /**
    * The same listener instance is handed to every BleGattController this class builds, so its
    * callbacks keep working across reset. All the state it reads and writes belongs to the
    * enclosing controller.
    */
   public BleGattListener mBleGattListener = new BleGattListener() {
      @Override
      public void onCharacteristicChanged(byte[] frame) {
         // Frames shorter than two bytes, or whose header byte is 0xFF, are skipped entirely. They
         // reach neither the parsers nor the raw-data listeners.
         if (frame != null && frame.length >= 2 && frame[0] != -1) {
            // Header byte: bit 7 marks the last frame of a response, bits 0-6 hold the sequence number
            byte header = frame[0];
            byte sequence = (byte) (header & 127);
            // Masking clears bit 7 of the command byte, so 0x81 and 0x01 both select command 1.
            byte command = (byte) (frame[1] & 127);
            boolean valid;
            // Header 0x80 has the final bit set and sequence 0, so it is a whole response in one
            // frame. It replaces any unfinished buffer and is dispatched at once.
            if (header == -128) {
               NormalModeController.this.mMultiFrame = false;
               NormalModeController.this.mResponseFrame = frame;
               NormalModeController.this.mFrameSequence = sequence;
               NormalModeController.this.mFrameCommand = command;
               valid = true;
            } else if (header == 0) {
               NormalModeController.this.mMultiFrame = true;
               NormalModeController.this.mResponseFrame = frame;
               NormalModeController.this.mFrameSequence = sequence;
               NormalModeController.this.mFrameCommand = command;
               valid = false;
            } else {
               if ((header & -128) != 0) {
                  NormalModeController.this.mMultiFrame = false;
                  valid = true;
               } else {
                  NormalModeController.this.mMultiFrame = true;
                  valid = false;
               }

               // The comparison is done in int, so once the sequence reaches 127 no further frame
               // can match. A frame out of order is logged and not appended. If it carries the
               // final bit, the buffer gathered so far is still dispatched.
               if (sequence == NormalModeController.this.mFrameSequence + 1) {
                  NormalModeController.this.mFrameSequence = sequence;
                  NormalModeController.this.mResponseFrame = ByteUtils.concat(NormalModeController.this.mResponseFrame, frame);
               } else {
                  Log.e("NormalModeController", "onCharacteristicChanged.WrongSequence = " + (int) sequence);
               }
            }

            Object[] stateArgs = new Object[5];
            stateArgs[0] = NormalModeController.this.mMultiFrame;
            stateArgs[1] = NormalModeController.this.mFrameSequence;
            stateArgs[2] = NormalModeController.this.mFrameCommand;
            stateArgs[3] = BaseObj.commandName(NormalModeController.this.mFrameCommand);
            byte[] responseFrame = NormalModeController.this.mResponseFrame;
            stateArgs[4] = responseFrame == null ? 0 : responseFrame.length;
            String.format(".State(Multi=%s, Seq=%d, Cmd=%d=%s, Len=%d)", stateArgs);
            // Only frames that complete a response go on to parsing and to the raw-data listeners.
            // Intermediate frames stop here after updating the reassembly state.
            if (!valid) {
               return;
            }

            // Command and buffer are read from the fields, not from this frame. For a multi-frame
            // response they were set by the starting frame and extended by the continuations.
            byte frameCommand = NormalModeController.this.mFrameCommand;
            byte[] payload = NormalModeController.this.mResponseFrame;
            // This plain BaseObj is what gets dispatched when the command has no parser or is
            // unknown. When a parser throws, command listeners are skipped.
            BaseObj object = new BaseObj();
            boolean parseFailed = false;
            try {
               // Each parser gets the buffer built by concatenating the whole frames. Commands 10
               // to 13 and 23 to 32 keep the plain BaseObj, and notifyCommandListeners has no case
               // for them, so they end up logged there as unknown.
               switch (frameCommand) {
                  case 1:
                     // The casts sit inside the try, so a parser that returns another type is
                     // treated like a parser exception: parseFailed is set and the command
                     // listeners are skipped.
                     object = (SysStatus) new StatusReadFormatter().decode(payload);
                     break;
                  case 2:
                     object = (SystemEvent) new SystemEventCodec().fromBytes(payload);
                     break;
                  case 3:
                     object = new TimeConfigSetCodec().fromBytes(payload);
                     break;
                  case 4:
                     object = new AppConfigSetFormatter().decode(payload);
                     break;
                  case 5:
                     object = (AppConfig) new AppConfigCodec().decode(payload);
                     break;
                  case 6:
                     object = new WorldClockSetCodec().fromBytes(payload);
                     break;
                  case 7:
                     object = (WorldClock) new WorldClockReadFormatter().decode(payload);
                     break;
                  case 8:
                     object = new CalendarSetFormatter().decode(payload);
                     break;
                  case 9:
                     object = (CalendarEntry) new CalendarReadParser().parse(payload);
                     break;
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                  case 23:
                  case 24:
                  case 25:
                  case 26:
                  case 27:
                  case 28:
                  case 29:
                  case 30:
                  case 31:
                  case 32:
                     break;
                  case 14:
                     object = (BatteryInfo) new BatteryInfoParser().parse(payload);
                     break;
                  case 15:
                     object = new SysConfigSetCodec().fromBytes(payload);
                     break;
                  case 16:
                     object = (SysConfig) new ConfigReadFormatter().decode(payload);
                     break;
                  case 17:
                     object = (AnalyticEntry) new AnalyticParser().parse(payload);
                     break;
                  case 18:
                     object = new GoalSetFormatter().decode(payload);
                     break;
                  case 19:
                     object = (GoalEntry) new GoalReadFormatter().decode(payload);
                     break;
                  case 20:
                     object = (ActivityEntry) new ActivityReadParser().parse(payload);
                     break;
                  case 21:
                     object = (SysAttribute) new AttributeReadFormatter().decode(payload);
                     break;
                  case 22:
                     object = new AttributeWriteCodec().fromBytes(payload);
                     break;
                  case 33:
                     object = new TriggerCodec().fromBytes(payload);
                     break;
                  case 34:
                     object = new SetPingFormatter().decode(payload);
                     break;
                  case 35:
                     object = new ClearConParser().parse(payload);
                     break;
                  case 112:
                     object = new SwitchDfuCodec().fromBytes(payload);
                     break;
                  case 113:
                     object = new SoftResetCodec().fromBytes(payload);
                     break;
                  case 114:
                     object = (BatteryInfo) new BatteryDebugParser().parse(payload);
                     break;
                  case 126:
                     object = (ProdTest) new ProdTestCodec().decode(payload);
                     break;
                  default:
                     Log.e("CMD.Builder.Base", "UnknownCommand = " + (int) frameCommand);
               }
            } catch (Exception e) {
               // A failed parse or cast is only printed. It skips the command listeners but not
               // the raw-data listeners below.
               parseFailed = true;
               e.printStackTrace();
            }

            String.format("getObject(%d=%s, %s) = %s", frameCommand, BaseObj.commandName(frameCommand), ByteUtils.toHex(payload), object.toString());
            if (!parseFailed) {
               NormalModeController.notifyCommandListeners(NormalModeController.this, NormalModeController.this.mFrameCommand, object);
            }
            // Raw-data listeners get only the final frame that completed the response, not the
            // reassembled buffer, and they get it even when parsing failed. The loop walks the
            // live list while holding mRawDataLock.
            synchronized (NormalModeController.this.mRawDataLock) {
               List<RawDataListener> listeners = NormalModeController.this.mRawDataListeners;
               if (listeners != null && listeners.size() > 0) {
                  for (RawDataListener listener : NormalModeController.this.mRawDataListeners) {
                     if (listener != null) {
                        listener.onData(frame);
                     }
                  }
               }
            }
         } else {
            ByteUtils.toHex(frame);
         }
      }

      @Override
      public void onServicesDiscovered(boolean status) {
         // On success the pair key is read next. On failure, reset runs before
         // ServiceDiscoverFailed is reported, so a listener that reacts by reconnecting starts
         // from the rebuilt controller.
         if (status) {
            NormalModeController.this.mServiceDiscovered = true;
            NormalModeController.this.readPairKeyCharacteristic();
         } else {
            NormalModeController.this.reset();
            synchronized (NormalModeController.this.mDeviceLock) {
               List<DeviceListener> listeners = NormalModeController.this.mDeviceListeners;
               if (listeners != null) {
                  for (DeviceListener l : listeners) {
                     if (l != null) {
                        l.onDeviceError(WatchFailure.ServiceDiscoverFailed, -1);
                     }
                  }
               }
            }
         }
      }

      @Override
      public void onConnectionStateChange(int gattStatus, int status, boolean initSync) {
         // gattStatus 0 is BluetoothGatt.GATT_SUCCESS and status 2 is
         // BluetoothProfile.STATE_CONNECTED. Any other state reported with a successful status
         // counts as a disconnect.
         if (gattStatus == 0) {
            if (status == 2) {
               NormalModeController.this.mConnected = true;
            } else {
               NormalModeController.this.mConnected = false;
               // A drop before subscription succeeded is a setup failure: the link is reset and
               // ConnectWatchFailed is reported with the GATT status, which is 0 on this path.
               // After subscription, mWantToDisconnect is true and the drop shows only through the
               // connection flag below.
               if (!NormalModeController.this.mWantToDisconnect) {
                  NormalModeController.this.reset();
                  synchronized (NormalModeController.this.mDeviceLock) {
                     List<DeviceListener> listeners = NormalModeController.this.mDeviceListeners;
                     if (listeners != null) {
                        for (DeviceListener l : listeners) {
                           if (l != null) {
                              l.onDeviceError(WatchFailure.ConnectWatchFailed, gattStatus);
                           }
                        }
                     }
                  }
               }

               // Cleared on every disconnect, so the next connection is again treated as not yet
               // set up.
               NormalModeController.this.mWantToDisconnect = false;
            }

            // Discovery starts only on the first connected report of a connection.
            // mServiceDiscovered stays true until reset, so repeated reports do not start it
            // again.
            if (NormalModeController.this.mConnected && !NormalModeController.this.mServiceDiscovered) {
               BleGattController gattController = NormalModeController.this.mGattController;
               if (!gattController.initialized) {
                  Log.e("BLEGatt", "startDiscoverService() --> BleGattController not initialized");
               } else {
                  BluetoothGatt gatt = gattController.gatt;
                  if (gatt == null) {
                     Log.e("BLEGatt", "startDiscoverService() --> Gatt connection not initialized");
                  } else {
                     gatt.discoverServices();
                  }
               }
            }
         } else {
            // A non-zero GATT status always resets the link and reports ConnectWatchFailed,
            // passing -1 instead of the actual status.
            NormalModeController.this.reset();
            synchronized (NormalModeController.this.mDeviceLock) {
               List<DeviceListener> listeners = NormalModeController.this.mDeviceListeners;
               if (listeners != null) {
                  for (DeviceListener l : listeners) {
                     if (l != null) {
                        l.onDeviceError(WatchFailure.ConnectWatchFailed, -1);
                     }
                  }
               }
            }
         }

         // Connection listeners are told the resulting mConnected value on every callback, after
         // any reset above. Iterating a copy lets a listener remove itself from
         // mConnectionListeners inside onFlag without breaking the loop.
         synchronized (NormalModeController.this.mLock) {
            List<FlagListener> listeners = NormalModeController.this.mConnectionListeners;
            if (listeners != null) {
               for (FlagListener l : new ArrayList<>(listeners)) {
                  if (l != null) {
                     l.onFlag(NormalModeController.this.mConnected);
                  }
               }
            }
         }
      }

      @Override
      public void onPairKeyCharacteristicReadResult(boolean success, boolean bonded) {
         String.format("onPairKeyCharacteristicReadResult(%s, %s)", success, bonded);
         if (success) {
            // onPaired fires once per connection. mPairKeyRead stays true until reset, so the
            // repeated unbonded reads below do not report again and do not overwrite
            // mPairKeyNeedsBind.
            if (!NormalModeController.this.mPairKeyRead) {
               NormalModeController.this.mPairKeyNeedsBind = !bonded;
               NormalModeController.this.mPairKeyRead = true;

               synchronized (NormalModeController.this.mDeviceLock) {
                  List<DeviceListener> listeners = NormalModeController.this.mDeviceListeners;
                  if (listeners != null) {
                     for (DeviceListener l : listeners) {
                        if (l != null) {
                           l.onPaired(bonded);
                        }
                     }
                  }
               }
            }

            // A new HandlerThread is started for each bonded result. Subscription attempts run on
            // it through mDeviceReadyTimeoutRunnable, which is posted now and posted again by
            // onSubscribeRetry and onSubscribeResult(false). onReady is sent right after the first
            // post, before subscription has finished.
            if (bonded) {
               NormalModeController.this.mHandlerThread = new HandlerThread("SubScribeThread");
               NormalModeController.this.mHandlerThread.start();
               NormalModeController.this.mExtendedHandler = new Handler(NormalModeController.this.mHandlerThread.getLooper());
               NormalModeController.this.mExtendedHandler.post(NormalModeController.this.mDeviceReadyTimeoutRunnable);
               synchronized (NormalModeController.this.mDeviceListeners) {
                  List<DeviceListener> listeners = NormalModeController.this.mDeviceListeners;
                  if (listeners != null) {
                     for (DeviceListener l : listeners) {
                        if (l != null) {
                           l.onReady();
                        }
                     }
                  }
               }
            } else {
               // Not yet bonded, so the pair key is read again at once. This repeats on every
               // unbonded result until a read reports bonded, a read fails, or the link drops and
               // reset clears the state.
               NormalModeController.this.readPairKeyCharacteristic();
            }
         } else {
            // A failed read resets the link and reports ReadPairKeyFailed. A missing pair-key
            // characteristic in readPairKeyCharacteristic also ends here.
            NormalModeController.this.reset();
            synchronized (NormalModeController.this.mDeviceLock) {
               List<DeviceListener> listeners = NormalModeController.this.mDeviceListeners;
               if (listeners != null) {
                  for (DeviceListener l : listeners) {
                     if (l != null) {
                        l.onDeviceError(WatchFailure.ReadPairKeyFailed, -1);
                     }
                  }
               }
            }
         }
      }

      @Override
      public void onBondStateChanged(boolean bonded) {
         // The bond attempt of requestPairing is over, so another one may start.
         NormalModeController.this.bonding = false;
         NormalModeController.this.bondingHandler.removeCallbacks(NormalModeController.this.bondingTimeoutTask);
      }

      @Override
      public void onSubscribeRetry() {
         // Relies on mHandlerThread having been created by a bonded pair-key result. If the thread
         // has already quit, the retry is dropped without notice. Retries are spaced 5000 ms
         // apart.
         if (NormalModeController.this.mHandlerThread.isAlive()) {
            NormalModeController.this.mExtendedHandler.postDelayed(NormalModeController.this.mDeviceReadyTimeoutRunnable, 5000L);
         }
      }

      @Override
      public void onSubscribeResult(boolean ready) {
         if (ready) {
            // The order matters here. mWantToDisconnect is set first, so any drop from now on is
            // no longer a setup failure. The connect timeout and any pending subscription retry
            // are cancelled before the thread quits, so no stale attempt runs afterwards.
            NormalModeController.this.mWantToDisconnect = true;
            NormalModeController.this.mTimeoutHandler.removeCallbacks(NormalModeController.this.mConnectTimeoutRunnable);
            NormalModeController.this.mExtendedHandler.removeCallbacks(NormalModeController.this.mDeviceReadyTimeoutRunnable);
            // quitSafely lets messages already due finish and discards delayed ones, so any
            // subscription retry that is still scheduled never runs.
            NormalModeController.this.mHandlerThread.quitSafely();
            NormalModeController.this.mDeviceReady = true;
            // The link is up and subscribed, so the reconnect loop is stopped.
            NormalModeController.this.mMainHandler.post(new ThreadCleanup(NormalModeController.this));
            // onConnected is delivered on the calling thread and without taking mDeviceLock,
            // unlike the other device callbacks.
            List<DeviceListener> listeners = NormalModeController.this.mDeviceListeners;
            if (listeners != null) {
               for (DeviceListener l : listeners) {
                  if (l != null) {
                     l.onConnected(NormalModeController.this.mPairKeyNeedsBind);
                  }
               }
            }
         } else {
            // Subscription is not ready yet, so it is tried again on the same thread after 1000
            // ms.
            NormalModeController.this.mExtendedHandler.postDelayed(NormalModeController.this.mDeviceReadyTimeoutRunnable, 1000L);
         }
      }
   };
   public Context mContext;
   public BleGattController mGattController;

   /**
    * Keeps the application context, which lives as long as the process, rather than the caller's
    * context. The GATT controller is built from WatchConfig.defaults the same way reset rebuilds
    * it, so config changes take effect at the next reset.
    */
   public NormalModeController(Context context) {
      this.mContext = context.getApplicationContext();
      WatchConfig config = WatchConfig.defaults;
      // mBleGattListener is passed in, so every callback from this controller, and from each one
      // reset builds later, goes to the same handlers above.
      this.mGattController = new BleGattController(this.mContext, config.normalPrimaryServiceUuid, config.normalTxRxCharacteristicUuid, config.normalPairKeyCharacteristicUuid, config.clientCharacteristicConfigUuid, this.mBleGattListener, WorkMode.NormalTigerMode);
   }

   /**
    * Static, with the controller passed in. The command byte picks the listener list, and the
    * object is cast to the type that command's parser returns. Callers must therefore pass an
    * object decoded for the same command, because a plain BaseObj for a typed command would throw
    * ClassCastException. The nested switches split the commands into ranges: each inner default
    * passes to the next range, and the last one logs unknown commands.
    */
   public static void notifyCommandListeners(NormalModeController controller, byte command, BaseObj object) {
      switch (command) {
         case 1: {
            SysStatus status = (SysStatus) object;
            synchronized (controller.mSystemStatusLock) {
               List<BleConnectCallback> listeners = controller.mSystemStatusListeners;
               if (listeners != null && listeners.size() > 0) {
                  // Commands 1, 3, 15, 19, 20 and 112 iterate a copy, so their listeners may
                  // remove themselves during the callback. The other commands walk the live
                  // ArrayList, so a listener for them must not add or remove listeners for the
                  // same command from inside its callback, or the loop throws
                  // ConcurrentModificationException.
                  for (BleConnectCallback listener : new ArrayList<>(controller.mSystemStatusListeners)) {
                     listener.onSysSts(status);
                  }
               }
            }
            break;
         }
         case 2: {
            SystemEvent event = (SystemEvent) object;
            // When the event requests an acknowledgement, command 2 is encoded with no payload and
            // sent before any listener runs, so it goes out even if a listener throws.
            if (event.needsAck) {
               byte[] ack = ((CommandBuilder) controller.mCodec).encode((byte) 2, null);
               controller.mGattController.sendCommand(ack);
            }

            synchronized (controller.mSystemEventLock) {
               List<BleListener> listeners = controller.mSystemEventListeners;
               if (listeners != null && listeners.size() > 0) {
                  for (BleListener listener : controller.mSystemEventListeners) {
                     listener.onSysEvent(event);
                  }
               }
            }
            break;
         }
         case 3:
            synchronized (controller.mTimeConfigLock) {
               List<EntryListener> listeners = controller.mTimeConfigListeners;
               if (listeners != null && listeners.size() > 0) {
                  for (EntryListener listener : new ArrayList<>(controller.mTimeConfigListeners)) {
                     listener.onReceive(object);
                  }
               }
            }
            break;
         case 4:
            synchronized (controller.mAppConfigLock) {
               List<EntryListener> listeners = controller.mAppConfigListeners;
               if (listeners != null && listeners.size() > 0) {
                  for (EntryListener listener : controller.mAppConfigListeners) {
                     listener.onReceive(object);
                  }
               }
            }
            break;
         case 5: {
            AppConfig appConfig = (AppConfig) object;
            synchronized (controller.mReadAppConfigLock) {
               List<AppConfigListener> listeners = controller.mReadAppConfigListeners;
               if (listeners != null && listeners.size() > 0) {
                  for (AppConfigListener listener : controller.mReadAppConfigListeners) {
                     listener.onAppCfg(appConfig);
                  }
               }
            }
            break;
         }
         case 6:
            synchronized (controller.mWorldClockLock) {
               List<EntryListener> listeners = controller.mWorldClockListeners;
               if (listeners != null && listeners.size() > 0) {
                  for (EntryListener listener : controller.mWorldClockListeners) {
                     listener.onReceive(object);
                  }
               }
            }
            break;
         case 7: {
            WorldClock worldClock = (WorldClock) object;
            synchronized (controller.mReadWorldClockLock) {
               List<WorldClockListener> listeners = controller.mReadWorldClockListeners;
               if (listeners != null && listeners.size() > 0) {
                  for (WorldClockListener listener : controller.mReadWorldClockListeners) {
                     listener.onWorldClock(worldClock);
                  }
               }
            }
            break;
         }
         case 8:
            synchronized (controller.mCalendarLock) {
               List<EntryListener> listeners = controller.mCalendarListeners;
               if (listeners != null && listeners.size() > 0) {
                  for (EntryListener listener : controller.mCalendarListeners) {
                     listener.onReceive(object);
                  }
               }
            }
            break;
         case 9: {
            CalendarEntry calendarEntry = (CalendarEntry) object;
            synchronized (controller.mReadCalendarLock) {
               List<CalendarReadListener> listeners = controller.mReadCalendarListeners;
               if (listeners != null && listeners.size() > 0) {
                  // CalendarReadListener entries are called through EntryListener.onReceive with
                  // the cast CalendarEntry, not through a method of their own.
                  for (EntryListener listener : controller.mReadCalendarListeners) {
                     listener.onReceive(calendarEntry);
                  }
               }
            }
            break;
         }
         default:
            switch (command) {
               case 14: {
                  BatteryInfo batteryInfo = (BatteryInfo) object;
                  synchronized (controller.mBatteryInfoLock) {
                     List<BatteryListener> listeners = controller.mBatteryInfoListeners;
                     if (listeners != null && listeners.size() > 0) {
                        for (BatteryListener listener : controller.mBatteryInfoListeners) {
                           listener.onBattery(batteryInfo);
                        }
                     }
                  }
                  break;
               }
               case 15:
                  synchronized (controller.mSystemConfigLock) {
                     List<EntryListener> listeners = controller.mSystemConfigListeners;
                     if (listeners != null && listeners.size() > 0) {
                        for (EntryListener listener : new ArrayList<>(controller.mSystemConfigListeners)) {
                           listener.onReceive(object);
                        }
                     }
                  }
                  break;
               case 16: {
                  SysConfig sysConfig = (SysConfig) object;
                  synchronized (controller.mReadSystemConfigLock) {
                     List<SysConfigListener> listeners = controller.mReadSystemConfigListeners;
                     if (listeners != null && listeners.size() > 0) {
                        for (SysConfigListener listener : controller.mReadSystemConfigListeners) {
                           listener.onSysCfg(sysConfig);
                        }
                     }
                  }
                  break;
               }
               case 17: {
                  AnalyticEntry analyticEntry = (AnalyticEntry) object;
                  synchronized (controller.mAnalyticLock) {
                     List<AnalyticEntryListener> listeners = controller.mAnalyticListeners;
                     if (listeners != null && listeners.size() > 0) {
                        for (AnalyticEntryListener listener : controller.mAnalyticListeners) {
                           listener.onAnaEntry(analyticEntry);
                        }
                     }
                  }
                  break;
               }
               case 18:
                  synchronized (controller.mGoalLock) {
                     List<EntryListener> listeners = controller.mGoalListeners;
                     if (listeners != null && listeners.size() > 0) {
                        for (EntryListener listener : controller.mGoalListeners) {
                           listener.onReceive(object);
                        }
                     }
                  }
                  break;
               case 19: {
                  GoalEntry goalEntry = (GoalEntry) object;
                  synchronized (controller.mReadGoalLock) {
                     List<GoalEntryListener> listeners = controller.mReadGoalListeners;
                     if (listeners != null && listeners.size() > 0) {
                        for (GoalEntryListener listener : new ArrayList<>(controller.mReadGoalListeners)) {
                           listener.onGoalEntry(goalEntry);
                        }
                     }
                  }
                  break;
               }
               case 20: {
                  ActivityEntry activityEntry = (ActivityEntry) object;
                  synchronized (controller.mActivityLock) {
                     List<ActivityEntryListener> listeners = controller.mActivityListeners;
                     if (listeners != null && listeners.size() > 0) {
                        for (ActivityEntryListener listener : new ArrayList<>(controller.mActivityListeners)) {
                           listener.onActEntry(activityEntry);
                        }
                     }
                  }
                  break;
               }
               case 21: {
                  SysAttribute sysAttribute = (SysAttribute) object;
                  synchronized (controller.mSystemAttributeLock) {
                     List<SysAttributeListener> listeners = controller.mSystemAttributeListeners;
                     if (listeners != null && listeners.size() > 0) {
                        for (SysAttributeListener listener : controller.mSystemAttributeListeners) {
                           listener.onSysAtt(sysAttribute);
                        }
                     }
                  }
                  break;
               }
               case 22:
                  synchronized (controller.mWriteAttributeLock) {
                     List<EntryListener> listeners = controller.mWriteAttributeListeners;
                     if (listeners != null && listeners.size() > 0) {
                        for (EntryListener listener : controller.mWriteAttributeListeners) {
                           listener.onReceive(object);
                        }
                     }
                  }
                  break;
               default:
                  switch (command) {
                     case 33:
                        synchronized (controller.mTriggerLock) {
                           List<EntryListener> listeners = controller.mTriggerListeners;
                           if (listeners != null && listeners.size() > 0) {
                              for (EntryListener listener : controller.mTriggerListeners) {
                                 listener.onReceive(object);
                              }
                           }
                        }
                        break;
                     case 34:
                        synchronized (controller.mPingLock) {
                           List<EntryListener> listeners = controller.mPingListeners;
                           if (listeners != null && listeners.size() > 0) {
                              for (EntryListener listener : controller.mPingListeners) {
                                 listener.onReceive(object);
                              }
                           }
                        }
                        break;
                     case 35:
                        synchronized (controller.mClearConnectionLock) {
                           List<EntryListener> listeners = controller.mClearConnectionListeners;
                           if (listeners != null && listeners.size() > 0) {
                              for (EntryListener listener : controller.mClearConnectionListeners) {
                                 listener.onReceive(object);
                              }
                           }
                        }
                        break;
                     default:
                        switch (command) {
                           case 112:
                              synchronized (controller.mDfuLock) {
                                 List<EntryListener> listeners = controller.mDfuListeners;
                                 if (listeners != null && listeners.size() > 0) {
                                    for (EntryListener listener : new ArrayList<>(controller.mDfuListeners)) {
                                       listener.onReceive(object);
                                    }
                                 }
                              }
                              break;
                           case 113:
                              synchronized (controller.mSoftResetLock) {
                                 List<EntryListener> listeners = controller.mSoftResetListeners;
                                 if (listeners != null && listeners.size() > 0) {
                                    for (EntryListener listener : controller.mSoftResetListeners) {
                                       listener.onReceive(object);
                                    }
                                 }
                              }
                              break;
                           case 114: {
                              BatteryInfo batteryDebug = (BatteryInfo) object;
                              synchronized (controller.mBatteryDebugLock) {
                                 List<BatteryListener> listeners = controller.mBatteryDebugListeners;
                                 if (listeners != null && listeners.size() > 0) {
                                    for (BatteryListener listener : controller.mBatteryDebugListeners) {
                                       listener.onBattery(batteryDebug);
                                    }
                                 }
                              }
                              break;
                           }
                           case 126: {
                              ProdTest prodTest = (ProdTest) object;
                              synchronized (controller.mProductionTestLock) {
                                 List<ProdTestListener> listeners = controller.mProductionTestListeners;
                                 if (listeners != null && listeners.size() > 0) {
                                    for (ProdTestListener listener : controller.mProductionTestListeners) {
                                       listener.onProdTest(prodTest);
                                    }
                                 }
                              }
                              break;
                           }
                           default:
                              // Reached by commands 10 to 13 and 23 to 32, which the parser stage
                              // accepts without decoding, and by any command no parser knows.
                              Log.e("NormalModeController", String.format("notifyCommandListener.UnknownCommand = %d", command));
                        }
                  }
            }
      }
   }

   /**
    * The command byte picks the list and the required listener type. A listener of the wrong type
    * throws ClassCastException at the cast, before any lock is taken. A listener already in the
    * list, compared with equals, is ignored, so each listener appears at most once per command.
    * The same listener may still be registered under several commands, and each one then delivers
    * to it.
    */
   public void addCommandListener(byte command, EntryListener listener) {
      if (listener == null) {
         Log.e("NormalModeController", "addCommandListener.NullListener");
      } else {
         switch (command) {
            case 1: {
               BleConnectCallback typedListener = (BleConnectCallback) listener;
               synchronized (this.mSystemStatusLock) {
                  if (this.mSystemStatusListeners.contains(typedListener)) {
                     String.format("addCommandListener.ReadSystemStatusListener.AlreadyContained: %s", listener);
                  } else {
                     // Each break leaves only the switch that encloses it. The outer switches have
                     // nothing after their default, so the method returns.
                     this.mSystemStatusListeners.add(typedListener);
                  }
                  break;
               }
            }
            case 2: {
               BleListener typedListener = (BleListener) listener;
               synchronized (this.mSystemEventLock) {
                  if (this.mSystemEventListeners.contains(typedListener)) {
                     String.format("addCommandListener.OnSystemEventListener.AlreadyContained: %s", listener);
                  } else {
                     this.mSystemEventListeners.add(typedListener);
                  }
                  break;
               }
            }
            case 3:
               synchronized (this.mTimeConfigLock) {
                  if (this.mTimeConfigListeners.contains(listener)) {
                     String.format("addCommandListener.SetTimeConfigListener.AlreadyContained: %s", listener);
                  } else {
                     this.mTimeConfigListeners.add(listener);
                  }
                  break;
               }
            case 4:
               synchronized (this.mAppConfigLock) {
                  if (this.mAppConfigListeners.contains(listener)) {
                     String.format("addCommandListener.SetAppConfigListener.AlreadyContained: %s", listener);
                  } else {
                     this.mAppConfigListeners.add(listener);
                  }
                  break;
               }
            case 5: {
               AppConfigListener typedListener = (AppConfigListener) listener;
               synchronized (this.mReadAppConfigLock) {
                  if (this.mReadAppConfigListeners.contains(typedListener)) {
                     String.format("addCommandListener.ReadAppConfigListener.AlreadyContained: %s", listener);
                  } else {
                     this.mReadAppConfigListeners.add(typedListener);
                  }
                  break;
               }
            }
            case 6:
               synchronized (this.mWorldClockLock) {
                  if (this.mWorldClockListeners.contains(listener)) {
                     String.format("addCommandListener.SetWorldClockListener.AlreadyContained: %s", listener);
                  } else {
                     this.mWorldClockListeners.add(listener);
                  }
                  break;
               }
            case 7: {
               WorldClockListener typedListener = (WorldClockListener) listener;
               synchronized (this.mReadWorldClockLock) {
                  if (this.mReadWorldClockListeners.contains(typedListener)) {
                     String.format("addCommandListener.ReadWorldClockListener.AlreadyContained: %s", listener);
                  } else {
                     this.mReadWorldClockListeners.add(typedListener);
                  }
                  break;
               }
            }
            case 8:
               synchronized (this.mCalendarLock) {
                  if (this.mCalendarListeners.contains(listener)) {
                     String.format("addCommandListener.SetCalendarListener.AlreadyContained: %s", listener);
                  } else {
                     this.mCalendarListeners.add(listener);
                  }
                  break;
               }
            case 9: {
               CalendarReadListener typedListener = (CalendarReadListener) listener;
               synchronized (this.mReadCalendarLock) {
                  if (this.mReadCalendarListeners.contains(typedListener)) {
                     String.format("addCommandListener.ReadCalendarListener.AlreadyContained: %s", listener);
                  } else {
                     this.mReadCalendarListeners.add(typedListener);
                  }
                  break;
               }
            }
            // Commands between 10 and 13 and between 23 and 32 have no list. They reach the
            // innermost default and are only logged.
            default:
               switch (command) {
                  case 14: {
                     BatteryListener typedListener = (BatteryListener) listener;
                     synchronized (this.mBatteryInfoLock) {
                        if (this.mBatteryInfoListeners.contains(typedListener)) {
                           String.format("addCommandListener.ReadBatteryInfoListener.AlreadyContained: %s", listener);
                        } else {
                           this.mBatteryInfoListeners.add(typedListener);
                        }
                        break;
                     }
                  }
                  case 15:
                     synchronized (this.mSystemConfigLock) {
                        if (this.mSystemConfigListeners.contains(listener)) {
                           String.format("addCommandListener.SetSystemConfigListener.AlreadyContained: %s", listener);
                        } else {
                           this.mSystemConfigListeners.add(listener);
                        }
                        break;
                     }
                  case 16: {
                     SysConfigListener typedListener = (SysConfigListener) listener;
                     synchronized (this.mReadSystemConfigLock) {
                        if (this.mReadSystemConfigListeners.contains(typedListener)) {
                           String.format("addCommandListener.ReadSystemConfigListener.AlreadyContained: %s", listener);
                        } else {
                           this.mReadSystemConfigListeners.add(typedListener);
                        }
                        break;
                     }
                  }
                  case 17: {
                     AnalyticEntryListener typedListener = (AnalyticEntryListener) listener;
                     synchronized (this.mAnalyticLock) {
                        if (this.mAnalyticListeners.contains(typedListener)) {
                           String.format("addCommandListener.ReadAnalyticEntryListener.AlreadyContained: %s", listener);
                        } else {
                           this.mAnalyticListeners.add(typedListener);
                        }
                        break;
                     }
                  }
                  case 18:
                     synchronized (this.mGoalLock) {
                        if (this.mGoalListeners.contains(listener)) {
                           String.format("addCommandListener.SetGoalEntryListener.AlreadyContained: %s", listener);
                        } else {
                           this.mGoalListeners.add(listener);
                        }
                        break;
                     }
                  case 19: {
                     GoalEntryListener typedListener = (GoalEntryListener) listener;
                     synchronized (this.mReadGoalLock) {
                        if (this.mReadGoalListeners.contains(typedListener)) {
                           String.format("addCommandListener.ReadGoalEntryListener.AlreadyContained: %s", listener);
                        } else {
                           this.mReadGoalListeners.add(typedListener);
                        }
                        break;
                     }
                  }
                  case 20: {
                     ActivityEntryListener typedListener = (ActivityEntryListener) listener;
                     synchronized (this.mActivityLock) {
                        if (this.mActivityListeners.contains(typedListener)) {
                           String.format("addCommandListener.ReadActivityListener.AlreadyContained: %s", listener);
                        } else {
                           this.mActivityListeners.add(typedListener);
                        }
                        break;
                     }
                  }
                  case 21: {
                     SysAttributeListener typedListener = (SysAttributeListener) listener;
                     synchronized (this.mSystemAttributeLock) {
                        if (this.mSystemAttributeListeners.contains(typedListener)) {
                           String.format("addCommandListener.ReadSystemAttributeListener.AlreadyContained: %s", listener);
                        } else {
                           this.mSystemAttributeListeners.add(typedListener);
                        }
                        break;
                     }
                  }
                  case 22:
                     synchronized (this.mWriteAttributeLock) {
                        if (this.mWriteAttributeListeners.contains(listener)) {
                           String.format("addCommandListener.WriteSystemAttributeListener.AlreadyContained: %s", listener);
                        } else {
                           this.mWriteAttributeListeners.add(listener);
                        }
                        break;
                     }
                  default:
                     switch (command) {
                        case 33:
                           synchronized (this.mTriggerLock) {
                              if (this.mTriggerListeners.contains(listener)) {
                                 String.format("addCommandListener.TriggerBehaviorListener.AlreadyContained: %s", listener);
                              } else {
                                 this.mTriggerListeners.add(listener);
                              }
                              break;
                           }
                        case 34:
                           synchronized (this.mPingLock) {
                              if (this.mPingListeners.contains(listener)) {
                                 String.format("addCommandListener.SetPingListener.AlreadyContained: %s", listener);
                              } else {
                                 this.mPingListeners.add(listener);
                              }
                              break;
                           }
                        case 35:
                           synchronized (this.mClearConnectionLock) {
                              if (this.mClearConnectionListeners.contains(listener)) {
                                 String.format("addCommandListener.ClearConnectionListener.AlreadyContained: %s", listener);
                              } else {
                                 this.mClearConnectionListeners.add(listener);
                              }
                              break;
                           }
                        default:
                           switch (command) {
                              case 112:
                                 synchronized (this.mDfuLock) {
                                    if (this.mDfuListeners.contains(listener)) {
                                       String.format("addCommandListener.SwitchToDfuModeListener.AlreadyContained: %s", listener);
                                    } else {
                                       this.mDfuListeners.add(listener);
                                    }
                                    break;
                                 }
                              case 113:
                                 synchronized (this.mSoftResetLock) {
                                    if (this.mSoftResetListeners.contains(listener)) {
                                       String.format("addCommandListener.SoftResetListener.AlreadyContained: %s", listener);
                                    } else {
                                       this.mSoftResetListeners.add(listener);
                                    }
                                    break;
                                 }
                              case 114: {
                                 BatteryListener typedListener = (BatteryListener) listener;
                                 synchronized (this.mBatteryDebugLock) {
                                    if (this.mBatteryDebugListeners.contains(typedListener)) {
                                       String.format("addCommandListener.BatteryDebugListener.AlreadyContained: %s", listener);
                                    } else {
                                       this.mBatteryDebugListeners.add(typedListener);
                                    }
                                    break;
                                 }
                              }
                              case 126: {
                                 ProdTestListener typedListener = (ProdTestListener) listener;
                                 synchronized (this.mProductionTestLock) {
                                    if (this.mProductionTestListeners.contains(typedListener)) {
                                       String.format("addCommandListener.ProductionTestListener.AlreadyContained: %s", listener);
                                    } else {
                                       this.mProductionTestListeners.add(typedListener);
                                    }
                                 }
                                 break;
                              }
                              default:
                                 // Unknown commands are logged and the listener is not stored
                                 // anywhere, so it will never be called.
                                 Log.e("NormalModeController", String.format("addCommandListener.UnknownCommand = %d", command));
                           }
                     }
               }
         }
      }
   }

   /**
    * Releases the client held by the current controller and nulls the field, so a second call only
    * logs instead of closing twice. A NullPointerException raised inside close is caught and
    * logged, leaving the field set.
    */
   public void closeGatt() {
      BleGattController gattController = this.mGattController;
      if (gattController == null) {
         Log.e("NormalModeController", "closeGatt.mBleGattController.null");
      } else {
         BluetoothGatt gatt = gattController.gatt;
         if (gatt == null) {
            Log.e("BLEGatt", "closeGatt() --> Gatt connection not initialized");
         } else {
            try {
               gatt.close();
               gattController.gatt = null;
            } catch (NullPointerException e) {
               Log.e("BLEGatt", "closeGatt() --> NPE when closing Gatt");
            }
         }
      }
   }

   /**
    * Works on whichever controller is current and never throws when parts are missing: a null
    * controller or GATT is only logged. The scanner call is made before the GATT check, so it runs
    * even when no GATT exists.
    */
   public void disconnect() {
      BleGattController gattController = this.mGattController;
      if (gattController == null) {
         Log.e("NormalModeController", "disconnect.mBleGattController.null");
      } else {
         BaseBleScanner scanner = gattController.scanner;
         if (scanner != null) {
            scanner.runScannerCore(false, false);
         }
         BluetoothGatt gatt = gattController.gatt;
         if (gatt == null) {
            Log.e("BLEGatt", "disconnect() --> Gatt connection not initialized");
         } else {
            // BluetoothGatt.disconnect is asynchronous. The matching state change arrives later
            // through onConnectionStateChange, after mConnected has already been cleared here.
            gatt.disconnect();
            // unregisterReceiver throws when the receiver is not registered, so the flag is
            // checked first and cleared only after a successful unregister, which makes repeated
            // calls harmless.
            if (gattController.receiverRegistered) {
               try {
                  gattController.context.getApplicationContext().unregisterReceiver(gattController.receiver);
                  gattController.receiverRegistered = false;
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }

      // Listeners are told only when the state actually changes from connected. Repeated calls,
      // including the one made by reset, do not repeat onFlag(false).
      if (this.mConnected) {
         this.mConnected = false;
         synchronized (this.mLock) {
            List<FlagListener> listeners = this.mConnectionListeners;
            if (listeners != null) {
               for (FlagListener l : new ArrayList<>(listeners)) {
                  if (l != null) {
                     l.onFlag(this.mConnected);
                  }
               }
            }
         }
      }
   }

   /**
    * True only from a successful subscription until the next disconnect or reset. While services
    * are being discovered and the pair key read, it returns false, even though mConnected is
    * already true.
    */
   public boolean isConnected() {
      return this.mConnected && this.mWantToDisconnect;
   }

   /**
    * Mirrors addCommandListener: the same command byte picks the list and the same cast applies,
    * so a listener of the wrong type throws even when removing. A listener that is not registered
    * is ignored. Because add stores no duplicates, List.remove(Object) removes the only copy.
    */
   public void removeCommandListener(byte command, EntryListener listener) {
      if (listener == null) {
         Log.e("NormalModeController", "removeCommandListener.NullListener");
      } else {
         switch (command) {
            case 1: {
               BleConnectCallback typedListener = (BleConnectCallback) listener;
               synchronized (this.mSystemStatusLock) {
                  if (!this.mSystemStatusListeners.contains(typedListener)) {
                     String.format("removeCommandListener.ReadSystemStatusListener.AlreadyRemoved: %s", listener);
                  } else {
                     this.mSystemStatusListeners.remove(typedListener);
                  }
                  break;
               }
            }
            case 2: {
               BleListener typedListener = (BleListener) listener;
               synchronized (this.mSystemEventLock) {
                  if (!this.mSystemEventListeners.contains(typedListener)) {
                     String.format("removeCommandListener.OnSystemEventListener.AlreadyRemoved: %s", listener);
                  } else {
                     this.mSystemEventListeners.remove(typedListener);
                  }
                  break;
               }
            }
            case 3:
               synchronized (this.mTimeConfigLock) {
                  if (!this.mTimeConfigListeners.contains(listener)) {
                     String.format("removeCommandListener.SetTimeConfigListener.AlreadyRemoved: %s", listener);
                  } else {
                     this.mTimeConfigListeners.remove(listener);
                  }
                  break;
               }
            case 4:
               synchronized (this.mAppConfigLock) {
                  if (!this.mAppConfigListeners.contains(listener)) {
                     String.format("removeCommandListener.SetAppConfigListener.AlreadyRemoved: %s", listener);
                  } else {
                     this.mAppConfigListeners.remove(listener);
                  }
                  break;
               }
            case 5: {
               AppConfigListener typedListener = (AppConfigListener) listener;
               synchronized (this.mReadAppConfigLock) {
                  if (!this.mReadAppConfigListeners.contains(typedListener)) {
                     String.format("removeCommandListener.ReadAppConfigListener.AlreadyRemoved: %s", listener);
                  } else {
                     this.mReadAppConfigListeners.remove(typedListener);
                  }
                  break;
               }
            }
            case 6:
               synchronized (this.mWorldClockLock) {
                  if (!this.mWorldClockListeners.contains(listener)) {
                     String.format("removeCommandListener.SetWorldClockListener.AlreadyRemoved: %s", listener);
                  } else {
                     this.mWorldClockListeners.remove(listener);
                  }
                  break;
               }
            case 7: {
               WorldClockListener typedListener = (WorldClockListener) listener;
               synchronized (this.mReadWorldClockLock) {
                  if (!this.mReadWorldClockListeners.contains(typedListener)) {
                     String.format("removeCommandListener.ReadWorldClockListener.AlreadyRemoved: %s", listener);
                  } else {
                     this.mReadWorldClockListeners.remove(typedListener);
                  }
                  break;
               }
            }
            case 8:
               synchronized (this.mCalendarLock) {
                  if (!this.mCalendarListeners.contains(listener)) {
                     String.format("removeCommandListener.SetCalendarListener.AlreadyRemoved: %s", listener);
                  } else {
                     this.mCalendarListeners.remove(listener);
                  }
                  break;
               }
            case 9: {
               CalendarReadListener typedListener = (CalendarReadListener) listener;
               synchronized (this.mReadCalendarLock) {
                  if (!this.mReadCalendarListeners.contains(typedListener)) {
                     String.format("removeCommandListener.ReadCalendarListener.AlreadyRemoved: %s", listener);
                  } else {
                     this.mReadCalendarListeners.remove(typedListener);
                  }
                  break;
               }
            }
            default:
               switch (command) {
                  case 14: {
                     BatteryListener typedListener = (BatteryListener) listener;
                     synchronized (this.mBatteryInfoLock) {
                        if (!this.mBatteryInfoListeners.contains(typedListener)) {
                           String.format("removeCommandListener.ReadBatteryInfoListener.AlreadyRemoved: %s", listener);
                        } else {
                           this.mBatteryInfoListeners.remove(typedListener);
                        }
                        break;
                     }
                  }
                  case 15:
                     synchronized (this.mSystemConfigLock) {
                        if (!this.mSystemConfigListeners.contains(listener)) {
                           String.format("removeCommandListener.SetSystemConfigListener.AlreadyRemoved: %s", listener);
                        } else {
                           this.mSystemConfigListeners.remove(listener);
                        }
                        break;
                     }
                  case 16: {
                     SysConfigListener typedListener = (SysConfigListener) listener;
                     synchronized (this.mReadSystemConfigLock) {
                        if (!this.mReadSystemConfigListeners.contains(typedListener)) {
                           String.format("removeCommandListener.ReadSystemConfigListener.AlreadyRemoved: %s", listener);
                        } else {
                           this.mReadSystemConfigListeners.remove(typedListener);
                        }
                        break;
                     }
                  }
                  case 17: {
                     AnalyticEntryListener typedListener = (AnalyticEntryListener) listener;
                     synchronized (this.mAnalyticLock) {
                        if (!this.mAnalyticListeners.contains(typedListener)) {
                           String.format("removeCommandListener.ReadAnalyticEntryListener.AlreadyRemoved: %s", listener);
                        } else {
                           this.mAnalyticListeners.remove(typedListener);
                        }
                        break;
                     }
                  }
                  case 18:
                     synchronized (this.mGoalLock) {
                        if (!this.mGoalListeners.contains(listener)) {
                           String.format("removeCommandListener.SetGoalEntryListener.AlreadyRemoved: %s", listener);
                        } else {
                           this.mGoalListeners.remove(listener);
                        }
                        break;
                     }
                  case 19: {
                     GoalEntryListener typedListener = (GoalEntryListener) listener;
                     synchronized (this.mReadGoalLock) {
                        if (!this.mReadGoalListeners.contains(typedListener)) {
                           String.format("removeCommandListener.ReadGoalEntryListener.AlreadyRemoved: %s", listener);
                        } else {
                           this.mReadGoalListeners.remove(typedListener);
                        }
                        break;
                     }
                  }
                  case 20: {
                     ActivityEntryListener typedListener = (ActivityEntryListener) listener;
                     synchronized (this.mActivityLock) {
                        if (!this.mActivityListeners.contains(typedListener)) {
                           String.format("removeCommandListener.ReadActivityListener.AlreadyRemoved: %s", listener);
                        } else {
                           this.mActivityListeners.remove(typedListener);
                        }
                        break;
                     }
                  }
                  case 21: {
                     SysAttributeListener typedListener = (SysAttributeListener) listener;
                     synchronized (this.mSystemAttributeLock) {
                        if (!this.mSystemAttributeListeners.contains(typedListener)) {
                           String.format("removeCommandListener.ReadSystemAttributeListener.AlreadyRemoved: %s", listener);
                        } else {
                           this.mSystemAttributeListeners.remove(typedListener);
                        }
                        break;
                     }
                  }
                  case 22:
                     synchronized (this.mWriteAttributeLock) {
                        if (!this.mWriteAttributeListeners.contains(listener)) {
                           String.format("removeCommandListener.WriteSystemAttributeListener.AlreadyRemoved: %s", listener);
                        } else {
                           this.mWriteAttributeListeners.remove(listener);
                        }
                        break;
                     }
                  default:
                     switch (command) {
                        case 33:
                           synchronized (this.mTriggerLock) {
                              if (!this.mTriggerListeners.contains(listener)) {
                                 String.format("removeCommandListener.TriggerBehaviorListener.AlreadyRemoved: %s", listener);
                              } else {
                                 this.mTriggerListeners.remove(listener);
                              }
                              break;
                           }
                        case 34:
                           synchronized (this.mPingLock) {
                              if (!this.mPingListeners.contains(listener)) {
                                 String.format("removeCommandListener.SetPingListener.AlreadyRemoved: %s", listener);
                              } else {
                                 this.mPingListeners.remove(listener);
                              }
                              break;
                           }
                        case 35:
                           synchronized (this.mClearConnectionLock) {
                              if (!this.mClearConnectionListeners.contains(listener)) {
                                 String.format("removeCommandListener.ClearConnectionListener.AlreadyRemoved: %s", listener);
                              } else {
                                 this.mClearConnectionListeners.remove(listener);
                              }
                              break;
                           }
                        default:
                           switch (command) {
                              case 112:
                                 synchronized (this.mDfuLock) {
                                    if (!this.mDfuListeners.contains(listener)) {
                                       String.format("removeCommandListener.SwitchToDfuModeListener.AlreadyRemoved: %s", listener);
                                    } else {
                                       this.mDfuListeners.remove(listener);
                                    }
                                    break;
                                 }
                              case 113:
                                 synchronized (this.mSoftResetLock) {
                                    if (!this.mSoftResetListeners.contains(listener)) {
                                       String.format("removeCommandListener.SoftResetListener.AlreadyRemoved: %s", listener);
                                    } else {
                                       this.mSoftResetListeners.remove(listener);
                                    }
                                    break;
                                 }
                              case 114: {
                                 BatteryListener typedListener = (BatteryListener) listener;
                                 synchronized (this.mBatteryDebugLock) {
                                    if (!this.mBatteryDebugListeners.contains(typedListener)) {
                                       String.format("removeCommandListener.BatteryDebugListener.AlreadyRemoved: %s", listener);
                                    } else {
                                       this.mBatteryDebugListeners.remove(typedListener);
                                    }
                                    break;
                                 }
                              }
                              case 126: {
                                 ProdTestListener typedListener = (ProdTestListener) listener;
                                 synchronized (this.mProductionTestLock) {
                                    if (!this.mProductionTestListeners.contains(typedListener)) {
                                       String.format("removeCommandListener.ProductionTestListener.AlreadyRemoved: %s", listener);
                                    } else {
                                       this.mProductionTestListeners.remove(typedListener);
                                    }
                                 }
                                 break;
                              }
                              default:
                                 // An unknown command only logs, so nothing is removed.
                                 Log.e("NormalModeController", String.format("removeCommandListener.UnknownCommand = %d", command));
                           }
                     }
               }
         }
      }
   }

   /**
    * Does nothing when the controller is missing, the link is not marked connected, or the
    * controller is not initialized, and no result callback follows in that case. A missing
    * characteristic is reported at once, on this thread, as a failed read, which resets the link
    * through the listener.
    */
   public void readPairKeyCharacteristic() {
      BleGattController gattController = this.mGattController;
      if (gattController != null && this.mConnected && gattController.initialized) {
         BluetoothGattCharacteristic characteristic = gattController.findCharacteristic(gattController.pairKeyCharacteristicId);
         if (characteristic == null) {
            gattController.gattListener.onPairKeyCharacteristicReadResult(false, false);
         } else {
            // readCharacteristic only queues an asynchronous read on BluetoothGatt. Its outcome is
            // reported later, not returned here.
            gattController.gatt.readCharacteristic(characteristic);
         }
      }
   }

   /**
    * Synchronized on this, so resets coming from GATT callbacks and from the reconnect thread run
    * one after another. Teardown acts on the old controller: disconnect, which also notifies
    * connection listeners if the link was marked connected, then closeGatt and disconnectAll.
    * After that it cancels the connect timeout and subscription retries, quits the subscription
    * thread, and clears the flags. The listener lists are left untouched, so registrations survive
    * a reset.
    */
   public synchronized void reset() {
      this.disconnect();
      this.closeGatt();
      this.mGattController.disconnectAll();
      this.mTimeoutHandler.removeCallbacks(this.mConnectTimeoutRunnable);
      Handler handler = this.mExtendedHandler;
      if (handler != null) {
         // Guarded because mExtendedHandler stays null until the first bonded pair-key result of
         // this instance.
         handler.removeCallbacks(this.mDeviceReadyTimeoutRunnable);
      }

      HandlerThread thread = this.mHandlerThread;
      if (thread != null) {
         thread.quitSafely();
      }

      this.mConnected = false;
      this.mServiceDiscovered = false;
      this.mDeviceReady = false;
      this.mPairKeyRead = false;
      this.mWantToDisconnect = false;
      this.mPairKeyNeedsBind = false;
      WatchConfig config = WatchConfig.defaults;
      // The new controller is built last, so every teardown step above still acts on the old one.
      // Any reference to the previous controller held elsewhere is left pointing at the discarded
      // instance.
      this.mGattController = new BleGattController(this.mContext, config.normalPrimaryServiceUuid, config.normalTxRxCharacteristicUuid, config.normalPairKeyCharacteristicUuid, config.clientCharacteristicConfigUuid, this.mBleGattListener, WorkMode.NormalTigerMode);
   }

   /**
    * Sends command 15 with the given config only after subscription has succeeded. The device's
    * reply arrives as command 15, is decoded by SysConfigSetCodec, and goes to the listeners
    * registered for command 15. When the link is not ready, the call only logs, and no listener
    * callback follows.
    */
   public void setSystemConfig(SysConfig config) {
      if (this.isConnected()) {
         byte[] command = ((CommandBuilder) this.mCodec).encode((byte) 15, config);
         this.mGattController.sendCommand(command);
      } else {
         Log.e("NormalModeController", "setSystemConfig.NotConnected");
      }
   }
}
