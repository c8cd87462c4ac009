/*
 * Remembers the most recently added puzzle ids in order, up to a capacity, using a deque for order
 * and a set for fast lookup. Re-adding an id moves it to the newest end, and the oldest ids are
 * dropped past capacity. toKey and fromKey store the list as one space-separated string.
 */
package de.brirovex.moveapiece.puzzle;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public final class RecentPuzzles {

  private static final int CAPACITY = 1000;

  private final int capacity;
  private final Deque<String> order = new ArrayDeque<>();
  private final Set<String> ids = new HashSet<>();

  public RecentPuzzles(int capacity) {
    this.capacity = capacity;
  }

  public RecentPuzzles() {
    this(CAPACITY);
  }

  public void add(String id) {
    // With capacity 2, adding a, b, a gives order b, a, and then adding c evicts b, leaving a, c.
    if (ids.remove(id)) {
      order.remove(id);
    }
    order.addLast(id);
    ids.add(id);
    while (order.size() > capacity) {
      ids.remove(order.removeFirst());
    }
  }

  public boolean contains(String id) {
    return ids.contains(id);
  }

  public String toKey() {
    return String.join(" ", order);
  }

  public static RecentPuzzles fromKey(String key) {
    // Always uses the default capacity, so a key holding more than 1000 ids keeps only the last
    // 1000; a null or blank key gives an empty list.
    RecentPuzzles recent = new RecentPuzzles();
    if (key != null) {
      for (String id : key.trim().split("\\s+")) {
        if (!id.isEmpty()) recent.add(id);
      }
    }
    return recent;
  }
}
