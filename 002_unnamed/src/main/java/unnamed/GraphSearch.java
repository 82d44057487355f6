/*
 * Runs a breadth-first search over TreeNode4 nodes from a root and returns the first node the
 * predicate accepts, or null when none does. findFirst queues every child of each tested node with
 * no record of what it has seen. findFirstLogged marks nodes as seen when they are queued, so each
 * distinct node is tested at most once, and it logs each node's name before testing it.
 */
package unnamed;

import annotations.Nullable2;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public class GraphSearch {

    /**
     * Built once at class load by decode and used as the prefix of each debug line.
     */
    private static final String logPrefix = decode("");

    //Suppress default constructor for noninstantiability.
    private GraphSearch() {
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            // The mask repeats every seven characters and is chosen by index position.
            switch (i % 7) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 20;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 61;
                    break;
                case 4:
                    mask = 113;
                    break;
                case 5:
                    mask = 104;
                    break;
                default:
                    mask = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (3 ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Search with a single queue.
     */
    @Nullable2
    public static TreeNode4 findFirst(TreeNode4 root, Predicate<TreeNode4> query) {
        // FIFO order makes this breadth-first: all nodes at depth d are tested before any node at
        // depth d+1.
        Deque<TreeNode4> unvisited = new ArrayDeque<>();
        unvisited.add(root);
        while(!unvisited.isEmpty()) {
            var visited = unvisited.pollFirst();
            if(query.test(visited)) {
                return visited;
            }
            // Nothing is skipped, so a node reachable through two parents is queued and tested
            // once per path.
            unvisited.addAll(visited.getChildren());
        }
        return null;
    }

    /**
     * Search with both a queue and set.
     */
    @Nullable2
    public static TreeNode4 findFirstLogged(TreeNode4 root, Predicate<TreeNode4> query) {
        Set<TreeNode4> visited = new HashSet<>();
        Deque<TreeNode4> unvisited = new ArrayDeque<>();
        // Marking at enqueue time rather than dequeue keeps a node from entering the queue twice;
        // membership uses the nodes' equals and hashCode.
        visited.add(root);
        unvisited.add(root);
        while(!unvisited.isEmpty()) {
            var front = unvisited.pollFirst();
            LogUtil.logger.debug(logPrefix + front.getName());
            if(query.test(front)) {
                return front;
            }
            for(var neighbor : front.getChildren()) {
                if(!visited.contains(neighbor)) {
                    visited.add(neighbor);
                    unvisited.addLast(neighbor);
                }
            }
        }
        return null;
    }
}
