/*
 * Builds resource ids from a name and a prefix or suffix chosen from the suffixes array. When an
 * index is out of range, it falls back to entry 0, and then to an unprefixed raw name. suffixes,
 * codes and context are plain public fields that must be filled before lookups; a null suffixes
 * array makes every lookup return 0.
 */
package app.location;

import android.content.Context;

public class ResourceResolver {

    public static ResourceResolver instance = null;

    public String[] suffixes;
    public short[] codes;
    public int index;

    public Context context;

    public static ResourceResolver getInstance() {
        if (instance == null) {
            instance = new ResourceResolver();
        }
        return instance;
    }

    /**
     * Returns the first position holding the code; null codes or no match also give 0, which
     * cannot be told apart from a match at 0.
     */
    public int indexOfCode(short localeTags) {
        if (codes == null) {
            return 0;
        }
        for (int i = 0; i < codes.length; i++) {
            if (localeTags == codes[i]) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Indexes at or past the end use entry 0. With suffixes {"a_", "b_"} and name "icon", index 5
     * looks up "a_icon", and if that is missing it retries entry 0.
     */
    public int getDrawableId(final String name, final int index, final String pkg) {

        if (this.suffixes == null) {
            return 0;
        }
        final int idx = index >= this.suffixes.length ? 0 : index;
        String rsrc = this.suffixes[idx] + name;

        int resid = context.getResources().getIdentifier(
                rsrc, "drawable", pkg);
        if (resid == 0) {
            rsrc = this.suffixes[0] + name;
            resid = context.getResources().getIdentifier(
                    rsrc, "drawable", pkg);
        }
        return resid;
    }

    /**
     * Strips every "m" from the chosen suffix and appends it after an underscore. Suffix "mfr" and
     * name "clip" look up "clip_fr"; if that is missing, it tries "clip" itself.
     */
    public int getRawId(final String name, final short localeTags, final String pkg) {

        final int idx = this.indexOfCode(localeTags);
        int resid = 0;

        if (this.suffixes != null) {
            final int j = idx >= this.suffixes.length ? 0 : idx;
            final String suffix = "_" + this.suffixes[j].replace("m", "");
            resid = context.getResources().getIdentifier(
                    name + suffix, "raw", pkg);
            if (resid == 0) {
                resid = context.getResources().getIdentifier(name, "raw", pkg);
            }
        }

        return resid;
    }

    // The bound check is made against the new index.
    public void setIndex(final int i) {
        this.index = (this.suffixes != null && i < this.suffixes.length) ? i : 0;
    }
}
