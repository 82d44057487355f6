/*
 * Before each layout pass, gives host's sized component a minimum width of the reference
 * component's width minus 25, and a minimum height of 25.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

class MinWidthPanel extends JPanel {
   private static final long serialVersionUID = -5480653629449387824L;
   final ParentWindow host;
   MinWidthPanel(ParentWindow host) { 
      this.host = host;
   }

   @Override
   public void doLayout() {
      host.sizedComponent.setMinimumSize(new Dimension(host.referenceComponent.getWidth() - 25, 25));
      super.doLayout();
   }
}
