package app.attrs;

/**
 * Collects six ringPie attribute ids in one public array in a fixed order.
 */
public final class AttrIds {
    public static final int[] ids = {com.hp.wearable.tommy.R.attr.ringPieCurrent, com.hp.wearable.tommy.R.attr.ringPieGoal,
            com.hp.wearable.tommy.R.attr.ringPieTextFont, com.hp.wearable.tommy.R.attr.ringPieTrackColor, com.hp.wearable.tommy.R.attr.ringPieValueColor,
            com.hp.wearable.tommy.R.attr.ringPieWidth};
}
