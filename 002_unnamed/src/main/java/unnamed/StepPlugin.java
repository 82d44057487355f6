package unnamed;

import cadex.STEP_Reader;

/** The STEP format, read by the CAD exchange library. */
public class StepPlugin extends FormatPlugin {

    public StepPlugin() {
        // The arguments after the reader class are step and stp, two names for this format.
        super("STEP", STEP_Reader.class, "step", "stp");
    }
}
