package app.attrs;

public final class AttrIds {
    /**
     * Array positions follow the listed order, so any index used against this array depends on it.
     */
    public static final int[] ids = {com.hp.wearable.tommy.R.attr.colorAccent, com.hp.wearable.tommy.R.attr.colorPrimary,
            com.hp.wearable.tommy.R.attr.editTextColor, com.hp.wearable.tommy.R.attr.font, com.hp.wearable.tommy.R.attr.fontBold,
            com.hp.wearable.tommy.R.attr.fontLight};
}
