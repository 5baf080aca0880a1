/*
 * Holds two constant int arrays as public static fields for shared use.
 */
package app.ui;

public final class ViewIds {
    public static final int[] barChartAttrs = {2130903089, 2130903090, 2130903091, 2130903098, 2130903099, 2130903173, 2130903220,
            2130903359};
    public static final int[] scrollViewAttrs = {2130903308};
}
