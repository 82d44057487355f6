package unnamed;

public class NodeEvent {
   private ConfigMap node=null;

   public ConfigMap getNode() {
      return(node);
   }
   public NodeEvent(ConfigMap node) {
      this.node=node;
   }
}
