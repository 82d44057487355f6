/*
 * Builds the display text for a detection job's report from a per-class string table and localized
 * messages, and publishes new reports to the job scheduler's listeners. The static initializer
 * fills the string table once, when the class loads. describe maps the inherited mode and status
 * through two lazily built lookup tables to choose which pieces to append. The launch methods
 * create a report in the DETECT phase, set its status (and, on success, a threshold) and pass it
 * to JobScheduler.notifyListeners wrapped in an OwnerHandle.
 */
package unnamed;

public class DetectTask extends JobReport {
    /**
     * Stays 0.0 unless setThreshold is called; while the job is ongoing, a value of exactly 0.0
     * hides the threshold part of the text.
     */
    private double threshold;
    /**
     * Lazily filled map from Phase ordinal to the fixed case numbers that describe switches on
     * (DETECT 1, PROPAG 2, TEXTURING 3), so the switch does not depend on enum declaration order.
     */
    private static volatile int[] detectOrdinalMap;
    /**
     * Same idea for Status: ONGOING 1, DONE_SUCCESS 2, DONE_FAIL 3, PENDING 4, ABORT 5.
     */
    private static volatile int[] doneOrdinalMap;
    private static final String[] stringTable;

    // Decodes the string table: length-prefixed segments, each XOR-masked with a key and a 7-value cycle.
    static {
        // Seventeen slots; describe reads indices 0 to 16 by position.
        String[] table = new String[17];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = 3;
        int pos = -1;
        int key = 127;
        boolean lastPart = false;
        // Each pass unmasks one segment, stores it, and then takes the next segment's length from
        // the char right after it; when the first text runs out, the loop restarts once on a
        // second text with a new key and a new first length.
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                // The mask depends on the position mod 7, so positions 0 and 7 share a mask; the
                // key is folded into each mask.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < encodedLength) {
                // The char's numeric value is used directly as the next segment length.
                segmentLength = encoded.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = 24;
            pos = -1;
            key = 48;
            lastPart = true;
        }
        stringTable = table;
    }

    public DetectTask(RenderJob job) {
        super(job);
    }

    public void setThreshold(double value) {
        threshold = value;
    }

    @Override
    public String describe(boolean showErrors) {
        String display = "";
        // In the DETECT case, a flag of 0 stops before the TEXTURING text is added.
        int popupTrigger = CsgSolid.getDetectFlag();

        display += new LocalizedMessage(stringTable[9]).toString();
        // DETECT appends its text and, when the flag is nonzero, falls through to case 3; PROPAG
        // (2) and unmapped phases (0) match no case and add nothing.
        switch (detectOrdinals()[mode.ordinal()]) {
            case 1:
                display += new LocalizedMessage(stringTable[3]).toString();
                if (popupTrigger == 0) {
                    break;
                }
            case 3:
                display += new LocalizedMessage(stringTable[14]).toString();
        }
        // ONGOING may show the threshold and progress, DONE_SUCCESS always shows the threshold,
        // and DONE_FAIL shows only its message; PENDING, ABORT and unmapped statuses take the
        // default branch.
        switch (doneOrdinals()[status.ordinal()]) {
            case 1:
                display = (display + new LocalizedMessage(stringTable[5])
                        .toString());
                if (threshold != 0.0D) {
                    display = (display + stringTable[16]);

                    display = (display + stringTable[1] +
                            String.format(stringTable[10], (new Object[] {
                                Double.valueOf(threshold)}))
                            + stringTable[4]);
                }
                // The cast truncates, so 42.7 prints as 42; a progress of zero or below is left
                // out.
                if (progress > 0.0D)
                    display = (display + stringTable[0] + (int)progress + stringTable[12]);
                break;
            case 2:
                display = (display + new LocalizedMessage(stringTable[15])
                        .toString());
                display = (display + stringTable[6]);

                display = (display + stringTable[7] +
                        String.format(stringTable[8], (new Object[] {
                            Double.valueOf(threshold)}))
                        + stringTable[11]);
                break;
            case 3:
                display = (display + new LocalizedMessage(stringTable[13])
                        .toString() + "");
                break;
            default:
                display = null;
                break;
        }

        // The separator and message are added only on request and only when a message was set.
        if (showErrors && message != null) {
            display = display + stringTable[2] + message;
        }
        return display;
    }

    public static void launch(RenderJob job) {
        DetectTask task = new DetectTask(job);
        task.setMode(Phase.DETECT);
        // DONE_FAIL sends describe to its third status branch, which shows no threshold.
        task.setStatus(Status.DONE_FAIL);

        JobScheduler.notifyListeners(new OwnerHandle(task));
    }

    public static void launchWithThreshold(RenderJob job, double threshold) {
        DetectTask task = new DetectTask(job);
        task.setMode(Phase.DETECT);
        // DONE_SUCCESS sends describe to its second branch, which always prints the threshold set
        // on the next line.
        task.setStatus(Status.DONE_SUCCESS);
        task.setThreshold(threshold);

        JobScheduler.notifyListeners(new OwnerHandle(task));
    }

    @Override
    public int getKind() {
        // Fixed kind code for this report type; PropagateTask returns 1.
        return 3;
    }

    static int[] detectOrdinals() {
        try {
            int[] ordinals;
            if ((ordinals = DetectTask.detectOrdinalMap) != null) {
                return ordinals;
            }
        } catch (NoSuchFieldError e) {
            throw (e);
        }
        // Phases not listed keep slot value 0 and reach no case; each constant has its own catch,
        // so one missing constant still leaves the others mapped.
        int[] tmp = new int[Phase.values().length];
        try {
            tmp[Phase.DETECT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            tmp[Phase.PROPAG.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            tmp[Phase.TEXTURING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Concurrent first calls may each build a table, but every build holds the same values.
        DetectTask.detectOrdinalMap = tmp;
        return DetectTask.detectOrdinalMap;
    }

    static int[] doneOrdinals() {
        // Returns the cached table after the first call; otherwise builds it the same way
        // detectOrdinals does.
        if (DetectTask.doneOrdinalMap != null) return DetectTask.doneOrdinalMap;
        int[] tmp = new int[Status.values().length];
        try {
            tmp[Status.ABORT.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            tmp[Status.DONE_FAIL.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            tmp[Status.DONE_SUCCESS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            tmp[Status.ONGOING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            tmp[Status.PENDING.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        DetectTask.doneOrdinalMap = tmp;
        return DetectTask.doneOrdinalMap;
    }
}
