/*
 * Splits a byte array into consecutive copies of at most CHUNK_SIZE bytes and queues them in their
 * original order, so the caller can take them front to back.
 */
package app.chunks;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class ChunkSplitter {

    public static final int CHUNK_SIZE = 20;

    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public static Queue<byte[]> splitIntoChunks(byte[] data) {
        //reject missing or empty input
        if (data == null || data.length == 0) {
            // Gives null rather than an empty queue, so callers must check for null.
            return null;
        }

        //list of chunks
        Queue<byte[]> query = new LinkedList<>();

        //calculate number of chunks needed

        final int chunkNum = (int) Math.ceil(data.length / (double) CHUNK_SIZE);
        // The last chunk holds the remainder, or a full chunk when the length divides evenly. For
        // example, 45 bytes give chunks of 20, 20 and 5, and 40 bytes give two chunks of 20.
        final int lastChunkLength = data.length % CHUNK_SIZE == 0 ? CHUNK_SIZE : data.length % CHUNK_SIZE;

        for (int i = 0; i < chunkNum; ++i) {
            final int offset = i * CHUNK_SIZE;
            final boolean isLastChunk = i == chunkNum - 1;
            final int splittedLength = isLastChunk ? lastChunkLength : CHUNK_SIZE;
            query.add(Arrays.copyOfRange(data, offset, offset + splittedLength));
        }

        return query;
    }
}
