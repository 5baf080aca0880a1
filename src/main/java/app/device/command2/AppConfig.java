/*
 * Holds one app setting as an index and its switch byte, with value equality and a readable form.
 */
package app.device.command2;

import android.util.Log;

public class AppConfig extends BaseObj {
   public byte index;
   public byte switchValue;

   public AppConfig() {
      setIndexSwitch((byte) 0, (byte) 0);
   }

   /**
    * Only index 0, 1 or 2 is accepted; any other index logs an error and leaves both fields,
    * switch included, as they were.
    */
   public void setIndexSwitch(byte b, byte b2) {
      if (b == 0 || b == 1 || b == 2) {
         this.index = b;
         this.switchValue = b2;
      } else {
         Log.e("CMD.Obj.AppConfig", "setIndexSwitch.InvalidIndex");
      }
   }

   @Override 
   public boolean equals(Object obj) {
      return obj != null && obj.getClass() == AppConfig.class && this.index == ((AppConfig) obj).index && this.switchValue == ((AppConfig) obj).switchValue;
   }

   @Override
   public int hashCode() {
      // e.g. index 1 with switch 1 gives 1*31+1 = 32.
      return (((int) this.index) * 31) + ((int) this.switchValue);
   }

   @Override
   public String toString() {
      String str;
      if (this.ok) {
         Object[] objArr = new Object[4];
         objArr[0] = Byte.valueOf(this.index);
         byte b = this.index;

         // Index 1 prints WorldClock, 2 ActivityTracking; index 0 passes the setter but prints
         // Unknown.
         objArr[1] = b != 1 ? b != 2 ? "Unknown" : "ActivityTracking" : "WorldClock";
         objArr[2] = Byte.valueOf(this.switchValue);
         byte b2 = this.switchValue;

         objArr[3] = b2 != 0 ? b2 != 1 ? "BOOM" : "ON" : "OFF";
         str = String.format("AppConfig(%d=%s, %d=%s)", objArr);
      } else {
         str = super.toString();
      }
      return str;
   }

   /**
    * true becomes switch 1 and false 0, which toString names ON and OFF.
    */
   public AppConfig(byte b, boolean z) {
      setIndexSwitch(b, z ? (byte) 1 : 0);
   }
}
