package com.galrifen.nw.okhttp.chache;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {
    /**
     * The buffer pool, arranged both by last use and by buffer size
     */
    public List<byte[]> buffersByLastUse = new LinkedList<>();
    /**
     * The 64 only presizes the list; it does not cap its length.
     */
    public List<byte[]> buffersBySize = new ArrayList<>(64);

    /**
     * The total size of the buffers in the pool
     */
    public int currentSize = 0;

    public ByteArrayPool(int sizeLimit) {
        this.currentSize = 0;
    }
}
