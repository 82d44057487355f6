package unnamed;

public class NodeEvent {
   private ConfigMap node=null;

   /** @return the properties of the node, see {@link #getNode()} */
   public ConfigMap getProperties() {
      return getNode();
   }

   public ConfigMap getNode() {
      return(node);
   }
   public NodeEvent(ConfigMap node) {
      this.node=node;
   }
}
