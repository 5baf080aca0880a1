/*
 * Declares a queue of long ids with push, remove, clear, flush and a string snapshot.
 */
package app.data.filter;

import java.util.List;

public interface SyncQueue {
    void removeById(long id);

    void clear();

    void push(long id);

    List<String> snapshot();

    void flush();
}
