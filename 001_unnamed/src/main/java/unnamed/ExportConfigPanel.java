package unnamed;

/** The settings dialog's page of the rule manager: its rule file, on/off switch and loaded rule elements. */
public class ExportConfigPanel extends FileSourcePanel {

   /**
    * All its behaviour comes from FileSourcePanel; this only passes the rules on.
    */
   public ExportConfigPanel(RuleManager rules) {
      super(rules);
   }
}
