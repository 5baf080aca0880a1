/*
 * Describes a production test: testMode picks the test and testResult holds its outcome, while the
 * nested sensor and battery records carry extra readings. toString names the mode and the result,
 * and appends the sensor record only for mode 4 and the battery record only for mode 5.
 */
package app.device.command2;

import app.util.Logger;

public class ProdTest extends BaseObj
{
	public SensorStats sensor = new SensorStats();
	public BatteryStats battery = new BatteryStats();
	public byte testMode = 0;
	public byte testResult = 0;


	/**
	 * This is an inner class, so each instance needs an enclosing ProdTest, which the field
	 * initializer above supplies.
	 */
	public class SensorStats
	{
		public byte accelX = 0;
		public byte accelY = 0;
		public byte accelZ = 0;
		public int stepCount = 0;


		@Override
		public String toString()
		{
			return String.format("Sensor(X=%d, Y=%d, Z=%d, Step=%d)", accelX, accelY, accelZ, stepCount);
		}
	}

	public class BatteryStats
	{
		public int count = 0;
		public byte charge = 0;
		public byte power = 0;


		@Override
		public String toString()
		{
			return String.format("Battery(Count=%d, Charge=%d, Power=%d)", count, charge, power);
		}
	}


	@Override
	public String toString()
	{
		String text;

		if (!ok) {
            return super.toString();
        }

        // A mode outside 1 to 7 or a result outside 1 to 4 prints as Unknown.
        text = String.format("ProdTest(Mode=%s, Result=%s)", testMode==1 ? "EnableKeyTest" : testMode==2 ? "LedSequenceTest" : testMode==3 ? "FlashReadWriteTest" : testMode==4 ? "SensorTest" : testMode==5 ? "BatteryTest" : testMode==6 ? "ClearStepCount" : testMode==7 ? "EnterShipping" : "Unknown", testResult==1 ? "OK" : testResult==2 ? "NG" : testResult==3 ? "KeyHolding" : testResult==4 ? "KeyReleasing" : "Unknown");

        switch (testMode)
        {
            case 4:
                text = Logger.builder(text).append(sensor.toString()).toString();
                break;

            case 5:
                text = Logger.builder(text).append(battery.toString()).toString();
                break;
        }

        return text;
	}


	public ProdTest() { }
}
