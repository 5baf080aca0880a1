package app.keyvalue;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * A static utility class for creating delimited maps from their string representation.
 */
@GwtCompatible
public final class DelimitedMapParser {
  
  /** Joins elements in a list without inserting any delimiters between them. */
  public static final Joiner joiner = Joiner.on("");
  
  /**
   * Consumes all the characters representing an entry in the map. If the end code is not a comma
   * or question mark, consumes all the entries in the subtree.
   */
  public static int parseEntry(List<CharSequence> prefix, CharSequence input, int index,
      ImmutableMap.Builder<String, CodeSeparator> builder) {
    // Returns how many characters were consumed so the caller can advance. Segments are stored
    // reversed with the innermost first, so "ab&c,?" yields the key "cba".
    final int inputLength = input.length();
    final int startIndex = index;
    // Stays MIN_VALUE if the input ends before any code, so the trailing text adds no key.
    char endCode = Character.MIN_VALUE;
    
    while (index < inputLength) {
      endCode = input.charAt(index);
      if (endCode == '&' || endCode == CodeSeparator.REGISTRY.secondCode
          || endCode == CodeSeparator.REGISTRY.firstCode
          || endCode == CodeSeparator.PRIVATE.firstCode 
          || endCode == CodeSeparator.PRIVATE.secondCode) {
        break;
      } 
      index++;
    }
    
    CharSequence input2 = input.subSequence(startIndex, index);
    prefix.add(0, new StringBuilder(input2).reverse());
    
    // Check if this is the end of an entry
    if (endCode == CodeSeparator.REGISTRY.firstCode
        || endCode == CodeSeparator.REGISTRY.secondCode
        || endCode == CodeSeparator.PRIVATE.firstCode 
        || endCode == CodeSeparator.PRIVATE.secondCode) {
      final String key = joiner.join(prefix);
      // An entry whose joined prefix is empty, such as a leading ':', adds nothing.
      if (key.length() > 0) {
        boolean found = false;
        for (CodeSeparator codeSeparator : CodeSeparator.values()) {
          if (codeSeparator.firstCode == endCode || codeSeparator.secondCode == endCode) {
            builder.put(key, codeSeparator);
            found = true;
            break;
          }
        }
        if (!found) {
          throw new IllegalArgumentException("No enum corresponding to given code: " + endCode);
        }
      }
    }
    index++;

    // Check if this is the end of a map
    if (endCode == CodeSeparator.PRIVATE.secondCode 
        || endCode == CodeSeparator.REGISTRY.secondCode) {
      ;  // Do nothing
    } else {    
      // Otherwise parse map normally
      while (index < inputLength) {
        // Nested entries share the prefix list; each pushes its segment at the front and removes
        // it before returning.
        index += parseEntry(prefix, input, index, builder);
        if (input.charAt(index) == CodeSeparator.REGISTRY.secondCode 
            || input.charAt(index) == CodeSeparator.PRIVATE.secondCode) {
          index++;
          break;
        }
      }
    }
    
    // Popping here keeps later siblings from seeing this entry's segment.
    prefix.remove(0);
    return index - startIndex;
  }

  /**
   * Parses a code string representing a map, where the characters are separated by a delimiter.
   */
  public static ImmutableMap<String, CodeSeparator> parseMap(CharSequence input) {
    final ImmutableMap.Builder<String, CodeSeparator> builder = ImmutableMap.builder();
    final int inputLength = input.length();
    int index = 0;
    while (index < inputLength) {
      // Every top-level entry starts from an empty prefix.
      index += parseEntry(Lists.<CharSequence>newLinkedList(), input, index, builder);
    }
    // build() throws IllegalArgumentException if the same key was produced twice.
    return builder.build();
  }
}
