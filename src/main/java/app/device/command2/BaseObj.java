/*
 * Parses the header of a device response and serves as base class for the typed command objects.
 * parse takes the command code and success flag from the second byte and, on failure, the error
 * code from the third. The no-argument constructor parses null, which leaves an object that
 * reports ok with command and error code both -1. toString names both codes through commandName
 * and a fixed error table, and subclasses fall back to it when ok is false.
 */
package app.device.command2;

public class BaseObj {
   /**
    * The array last given to parse, kept by reference.
    */
   public byte[] payload;
   public boolean ok;
   public byte commandCode;
   public byte errorCode;

   public BaseObj() {
      parse((byte[]) null);
   }

   /**
    * Names codes 1 to 35 and the codes 112 to 114, 126 and 127; any other value, including the
    * default -1, gives "UnknownCommand = " followed by the number.
    */
   public static String commandName(byte b) {
      switch (b) {
         case 1:
            return "ReadSystemStatus";

         case 2:
            return "OnSystemEvent";

         case 3:
            return "SetTimeConfig";

         case 4:
            return "SetAppConfig";

         case 5:
            return "ReadAppConfig";

         case 6:
            return "SetWorldClock";

         case 7:
            return "ReadWorldClock";

         case 8:
            return "SetCalendarEntry";

         case 9:
            return "ReadCalendarEntry";

         case 10:
            return "SetNotificationFilter";

         case 11:
            return "UpdateNotificationFilter";

         case 12:
            return "AppendKnownApplication";

         case 13:
            return "NotifyNewApplication";

         case 14:
            return "ReadBatteryInfo";

         case 15:
            return "SetSystemConfig";

         case 16:
            return "ReadSystemConfig";

         case 17:
            return "ReadAnalyticEntry";

         case 18:
            return "SetGoalEntry";

         case 19:
            return "ReadGoalEntry";

         case 20:
            return "ReadActivityEntry";

         case 21:
            return "ReadSystemAttribute";

         case 22:
            return "WriteSystemAttribute";

         case 23:
            return "ReadNotificationFilter";

         case 24:
            return "SetContactsFilter";

         case 25:
            return "ReadContactsFilter";

         case 26:
            return "UpdateContactsFilter";

         case 27:
            return "UpdateContactsApplication";

         case 28:
            return "SetCategoryPriority";

         case 29:
            return "ReadCategoryPriority";

         case 30:
            return "SetAppPriority";

         case 31:
            return "ReadAppPriority";

         case 32:
            return "UpdateAppPriority";

         case 33:
            return "TriggerBehavior";

         case 34:
            return "SetPingCallback";

         case 35:
            return "ClearConnection";

         case 112:
            return "SwitchToDfuMode";

         case 113:
            return "SoftReset";

         case 114:
            return "BatteryDebug";

         case 126:
            return "ProductionTest";

         case 127:
            return "FlashOperation";

         default:
            return "UnknownCommand = " + b;
      }

   }

   /**
    * Copies the four header fields; payload ends up as the same array reference as the source's.
    */
   public void copyFrom(BaseObj baseObj) {
      this.payload = baseObj.payload;
      this.ok = baseObj.ok;
      this.commandCode = baseObj.commandCode;
      this.errorCode = baseObj.errorCode;
   }

   public void parse(byte[] bArr) {
      boolean z = false;
      this.payload = bArr;
      // Null or one-byte input takes defaults: ok is true while both codes are -1, so toString
      // reports UnspecifiedError.
      if (bArr == null || bArr.length < 2) {
         this.ok = true;
         this.commandCode = -1;
         this.errorCode = -1;
         return;
      }

      // The high bit of the second byte marks an error response.
      if ((bArr[1] & 128) == 0) {
         z = true;
      }

      this.ok = z;
      // The low seven bits are the command code: a second byte 0x84 gives command 4 (SetAppConfig)
      // with ok false, and a third byte 2 then gives errorCode 2 (InvalidArguments); 0x05 gives
      // command 5, ok true, errorCode 0.
      this.commandCode = (byte) (bArr[1] & 127);
      this.errorCode = !this.ok ? bArr[2] : 0;
   }

   public boolean isOK() {
      return this.ok;
   }

   public byte getCommandCode() {
      return this.commandCode;
   }

   public byte getErrorCode() {
      return this.errorCode;
   }

   /**
    * Keeps ok in step with the code: only 0 counts as success.
    */
   public void setErrorCode(byte b) {
      this.errorCode = b;
      this.ok = b == 0;
   }

   @Override
   public String toString() {
      String str;

      Object[] objArr = new Object[4];
      objArr[0] = this.commandCode;
      objArr[1] = commandName(this.commandCode);
      objArr[2] = this.errorCode;
      byte errorCode = this.errorCode;
      // Codes -1 to 9 have names; anything else prints as Unknown error code with its value.
      switch (errorCode) {
         case -1:
            str = "UnspecifiedError";
            break;

         case 0:
            str = "Acknowledgement";
            break;

         case 1:
            str = "BadSequenceFraming";
            break;

         case 2:
            str = "InvalidArguments";
            break;

         case 3:
            str = "RequestNotFound";
            break;

         case 4:
            str = "InsufficientResourcesToOperate";
            break;

         case 5:
            str = "NoMoreDataInFIFO";
            break;

         case 6:
            str = "InvalidCommandLength";
            break;

         case 7:
            str = "InvalidInternalState";
            break;

         case 8:
            str = "InvalidCommand";
            break;

         case 9:
            str = "OperationTimeout";
            break;

         default:
            str = "Unknown error code: " + errorCode;
            break;
      }
      objArr[3] = str;
      String format = "BaseObj(%d=%s, %d=%s)";
      return String.format(format, objArr);

   }

   public BaseObj(byte[] bArr) {
      parse(bArr);
   }
}
