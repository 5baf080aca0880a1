/*
 * Empty interface with no members; CommandBuilder implements it.
 */
package app.event.codec;

public interface Command {
}
