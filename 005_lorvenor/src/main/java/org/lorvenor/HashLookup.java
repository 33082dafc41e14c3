/*
 * Looks up ChildEntry items by long key in a Bucketed entry's list; iteration is handed to
 * BucketIterator. find first reads the shared SlotPool array, whose null-ness decides between
 * bucket indexing plus a chain walk and skipping the walk.
 */
package org.lorvenor;

import java.util.Iterator;
import java.util.List;

public final class HashLookup {
    public static Iterator<ChildEntry> iterator(Bucketed entry) {
        return new BucketIterator(entry);
    }

    public static ChildEntry find(Bucketed entry, long key) {
        Slot[] slots = SlotPool.getSlots();
        if (key < 0L) {
            return null;
        }

        List<ChildEntry> list = entry.getEntries();
        if (list == null) {
            return null;
        }

        Object first;
        if (slots == null) {
            first = list;
        } else {
            if (list.isEmpty()) {
                return null;
            }
            // The subtraction binds before the mask, so with size 8 and key 13 the bucket is 13 &
            // 7 = 5; only power-of-two sizes reach every bucket.
            int index = (int) (key & list.size() - 1);
            first = list.get(index);
        }
        ChildEntry head = (ChildEntry) first;
        // The head is never compared; matching starts at its successor.
        ChildEntry node = head.getNext();

        while (node != null) {
            // With no slots array the walk stops at once and find returns null.
            if (slots == null) {
                break;
            }

            // The chain has wrapped around to the bucket head.
            if (node.getNode().getIdentity() == head.getNode().getIdentity()) {
                return null;
            }

            if (node.getKey() == key) {
                return node;
            }

            node = node.getNext();
        }

        return null;
    }
}
