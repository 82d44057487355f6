/*
 * Searches a NodeTree breadth-first from a root for the first node a predicate accepts, returning
 * null when none does. Nodes are taken from the front of an ArrayDeque and their children appended
 * at the back, so nodes are tested level by level. searchFirst queues children without any record,
 * while searchUnique tracks visited nodes in a HashSet and logs each node it tests at debug level
 * with logPrefix, which the static initializer builds once.
 */
package unnamed;

import annotations.Nullable2;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;

public class TreeSearch {

    /**
     * Prevents instantiation; every member is static.
     */
    private TreeSearch() {
    }

    /***
     * Breadth-first search to return the first result that matches the predicate.
     */
    @Nullable2
    public static NodeTree<?> searchFirst(NodeTree<?> root, Predicate<NodeTree<?>> predicate) {
        int flag = CollectionUtil.primaryFlag();
        Deque<NodeTree<?>> queue = new ArrayDeque<>();
        queue.add(root);
        boolean check = flag != 0;
        while (true) {
            if (check && queue.isEmpty()) {
                return null;
            }
            NodeTree node = queue.pollFirst();
            if (predicate.test(node)) {
                return node;
            }
            // Without a visited set, a node reachable through several parents is queued and tested
            // once per path.
            queue.addAll(node.getChildren());
            check = true;
        }
    }


    /***
     * Breadth-first search to return a single result that matches the predicate.
     * Maintains a set of visited nodes so that no node is queued twice.
     */
    @Nullable2
    public static NodeTree<?> searchUnique(NodeTree<?> root, Predicate<NodeTree<?>> predicate) {
        int flag = CollectionUtil.secondaryFlag();
        Set<NodeTree<?>> visited = new HashSet<>();
        Deque<NodeTree<?>> queue = new ArrayDeque<>();
        // The root is marked before the loop so that a child link back to it is not queued again.
        visited.add(root);
        queue.add(root);
        boolean check = flag == 0;
        while (true) {
            if (check && queue.isEmpty()) {
                return null;
            }
            NodeTree node = queue.pollFirst();
            Logs.log.debug(new StringBuilder(logPrefix).append(node.getName()).toString());
            if (predicate.test(node)) {
                return node;
            }
            Iterator iterator = node.getChildren().iterator();
            boolean checkChildren = flag == 0;
            while (true) {
                if (checkChildren && !iterator.hasNext()) {
                    break;
                }
                NodeTree child = (NodeTree) iterator.next();
                // Nodes are marked when queued rather than when polled, so a node reached from two
                // parents in the same level enters the queue once; equality follows NodeTree's
                // equals and hashCode.
                if (!visited.contains(child)) {
                    visited.add(child);
                    queue.addLast(child);
                }
                checkChildren = true;
            }
            check = true;
        }
    }

    /**
     * Text put in front of each node name in the debug log of searchUnique.
     */
    private static final String logPrefix;

    // decodes the prefix literal in place
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // literals of at most one char are decoded before the length is checked
        boolean check = length > 1;
        while (true) {
            if (check && length <= index) {
                break;
            }
            int key;
            switch (index % 7) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 85;
                    break;
                case 4:
                    key = 6;
                    break;
                case 5:
                    key = 70;
                    break;
                default:
                    key = 97;
                    break;
            }
            // Each char is XORed with 9 XOR the key chosen by its index mod 7.
            chars[index] = (char) (chars[index] ^ (9 ^ key));
            index++;
            check = true;
        }
        logPrefix = new String(chars).intern();
    }
}
