package app.keyvalue;

import com.google.common.annotations.Beta;
import com.google.common.annotations.GwtCompatible;

/**
 * Entry types for {@link DelimitedMapParser}, each with the two codes that can end an entry.
 */
@Beta
@GwtCompatible
public enum CodeSeparator {
  /**
   * firstCode ends an entry and lets nested entries follow; secondCode ends the entry and closes
   * its level.
   */
  PRIVATE(':', ','),
  REGISTRY('!', '?');
  
  public final char firstCode;
  public final char secondCode;
  
  private CodeSeparator(char firstCode, char secondCode) {
    this.firstCode = firstCode;
    this.secondCode = secondCode;
  }
}
