package app.data.model;

/**
 * A city found by the world clock search. Offsets are in seconds; dstStart is a time in ms.
 */
public class WorldClockModel {
    public int id;
    public String name;
    public String timezone;
    public String country;
    public String state;
    public long dstStart;
    public int rawOffset;
    public int dstOffset;

    public WorldClockModel() {
    }
}
