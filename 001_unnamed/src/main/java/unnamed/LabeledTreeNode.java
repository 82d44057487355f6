/*
 * Tree node that carries a PathRegistry scope and shows a fixed label, rather than its value,
 * through toString.
 */
package unnamed;

class LabeledTreeNode extends TreeNode {
        private final String label;
        final PathRegistry scope;
        LabeledTreeNode(PathRegistry scope, Object value, boolean selected, boolean isLeaf, String label) {
            super(value,selected,isLeaf);
            this.scope = scope;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
