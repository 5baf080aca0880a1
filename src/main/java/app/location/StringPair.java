/*
 * Mutable pair of strings; the no-argument constructor starts both as empty, never null.
 */
package app.location;

public class StringPair
{
  public String first;
  public String second;

  public StringPair() {
    this.first = "";
    this.second = "";
  }

  public StringPair(String first, String second) {
    this.first = first;
    this.second = second;
  }
}
