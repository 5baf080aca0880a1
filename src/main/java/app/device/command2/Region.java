package app.device.command2;

import app.model.config.WatchConfig;

public enum Region
{
	UNKNOWN, LIMERICK_I, LIMERICK_II, TRALEE_I, TRALEE_II;

	/**
	 * The code is looked up in sensorIds, and the name at the same index of hwPlatforms picks
	 * the region. Both arrays must stay parallel. No match or an unlisted name gives UNKNOWN.
	 */
	public static Region fromCode(short code)
	{
		Region r = UNKNOWN;
		int index = 0;

		short[] codeList = WatchConfig.defaults.sensorIds;

		while (index < codeList.length && code != codeList[index])
		{
			++index;
		}

		if (index == codeList.length) {
            return r;
        }

        String name = WatchConfig.defaults.hwPlatforms[index];

        switch (name)
        {
            case "Limerick":
                r = LIMERICK_I;
                break;

            case "Limerick II":
                r = LIMERICK_II;
                break;

            case "Tralee":
                r = TRALEE_I;
                break;

            case "Tralee II":
                r = TRALEE_II;
                break;
        }

		return r;
	}


    @Override
    public String toString()
    {
        String r = "";

        // Depends on declaration order. UNKNOWN prints "". The names must match those fromCode
        // recognises.
        switch (ordinal())
        {
            case 1:
                r = "Limerick";
                break;

            case 2:
                r = "Limerick II";
                break;

            case 3:
                r = "Tralee";
                break;

            case 4:
                r = "Tralee II";
                break;
        }

        return r;
    }
}
