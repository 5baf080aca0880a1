/*
 * Keeps up to five named clocks as two parallel lists, names and offsets, where index i of one
 * belongs with index i of the other. addEntries checks the incoming lists with isInvalid, shortens
 * each name to 16 bytes, clamps each offset to between -86400 and 86400, and appends both.
 * toString prints the pairs only while the stored lists pass that check, and equals compares the
 * lists index by index, so order matters.
 */
package app.device.command2;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WorldClock extends BaseObj
{
	public ArrayList<String> names = new ArrayList<>();
	public ArrayList<Integer> offsets = new ArrayList<>();


	/**
	 * True when either list is null, either has more than five items, or their sizes differ.
	 */
	public static boolean isInvalid(List<String> n, List<Integer> o)
	{
		return (n == null || n.size() > 5 || o == null || o.size() > 5 || n.size() != o.size());
	}


	@Override
	public boolean equals(Object obj)
	{
		boolean r = false;

		if (obj != null) {
            Class<?> type = obj.getClass();
            if (WorldClock.class == type) {
                WorldClock wc = (WorldClock) obj;
                List<String> n = wc.names;
                List<Integer> o = wc.offsets;
                if (n.size() == offsets.size()) {
                    r = true;
                    for (int i = 0; i < names.size(); i++) {
                        if (!names.get(i).equals(n.get(i))) {
                            r = false;
                            break;
                        } else if (!offsets.get(i).equals(o.get(i))) {
                            r = false;
                            break;
                        }
                    }
                }
            }
		}

		return r;
	}

	/**
	 * Entries are added to whatever the lists already hold, and only the incoming lists are
	 * checked against the five-item limit.
	 */
	public void addEntries(List<String> n, List<Integer> o)
	{
		if (isInvalid(n, o)) {
            Log.e("CMD.Obj.WorldClock", "InvalidListSize");
        } else {
            int i, count = n.size();

            for (i = 0; i < count; i++) {
                String name = n.get(i);
                // Characters are dropped from the end until the default-charset encoding fits in
                // 16 bytes.
                if (name.getBytes().length > 16) {
                    int length = name.getBytes().length;
                    while (name.getBytes().length > 16) {
                        name = name.substring(0, name.length() - 1);
                    }
                }
                names.add(name);

                Integer offset = o.get(i);
                // Out-of-range offsets are clamped, so 90000 becomes 86400 and -90000 becomes
                // -86400.
                if (offset > 86400) {
                    String note = "PruneInvalidTimeRange: " + o.get(i);
                    offset = 86400;
                }
                if (offset < -86400) {
                    String note = "PruneInvalidTimeRange: " + o.get(i);
                    offset = -86400;
                }
                offsets.add(offset);
            }
        }
	}


	@Override
	public String toString()
	{
		String text;

		if (ok) {
            List<String> labels = names;
            List<Integer> times = offsets;
            String list = "";

            // If the stored lists fail the check, the text is just {}.
            if (!isInvalid(labels, times)) {
                for (int i = 0; i < labels.size(); i++) {
                    list += "(" + labels.get(i) + ", " + times.get(i) + ")";
                }
            }

            text = String.format("{%s}", list);
        } else {
            text = super.toString();
        }

		return text;
	}


	public WorldClock(List<String> n, List<Integer> o)
	{
		addEntries(n, o);
	}

    public WorldClock() { }
}
