/*
 * Builds the display text for a propagation job's report and publishes new reports to the job
 * scheduler's listeners, using the same string-table, lookup-table and localized-message scheme as
 * the detection report. launch copies the phase, status and result into a new report. It derives a
 * scale and a level from the result, whose type is Plate or Beam, then passes the report to
 * JobScheduler.notifyListeners wrapped in an OwnerHandle. describe later reads those fields, plus
 * the inherited progress and message, to compose the text.
 */
package unnamed;

public class PropagateTask extends JobReport {
    /**
     * Scale taken from the result in launch; 0.0 when no result was given.
     */
    private double scale;
    /**
     * Level derived from the result in launch; 0 when no result was given.
     */
    private int level;
    private static volatile int[] detectOrdinalMap;
    private static volatile int[] doneOrdinalMap;
    private static final String[] stringTable;

    // Decodes the string table: length-prefixed segments, each XOR-masked with a key and a 7-value cycle.
    static {
        // Twenty slots, filled in segment order and read by index in describe.
        String[] table = new String[20];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = 4;
        int pos = -1;
        int key = 29;
        boolean lastPart = false;
        // Each pass unmasks one segment and reads the next segment's length from the following
        // char; after the first text ends, the loop runs once more over a second text with key 62
        // and first length 7.
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                // The character is XORed with the key combined with a mask chosen by its position
                // mod 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < encodedLength) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = 7;
            pos = -1;
            key = 62;
            lastPart = true;
        }
        stringTable = table;
    }

    public PropagateTask(RenderJob job) {
        super(job);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    @Override
    public String describe(boolean showErrors) {
        String display = "";
        // Unlike the detection report, here a flag of 0 lets each phase case fall through to the
        // next one.
        int popupTrigger = CsgSolid.getPropagateFlag();

        display += new LocalizedMessage(stringTable[8]).toString();
        // With the flag at 0, DETECT appends its own, the PROPAG and the TEXTURING texts, and
        // PROPAG appends its own and the TEXTURING text. With the flag nonzero, each phase appends
        // only its own text. Unmapped phases add nothing.
        switch (detectOrdinals()[mode.ordinal()]) {
            case 1:
                display += new LocalizedMessage(stringTable[6]).toString();
                if (popupTrigger != 0) {
                    break;
                }
            case 2:
                display += new LocalizedMessage(stringTable[17]).toString();
                if (popupTrigger != 0) {
                    break;
                }
            case 3:
                display += new LocalizedMessage(stringTable[13]).toString();
        }
        // Case numbers come from doneOrdinals: ONGOING 1, DONE_SUCCESS 2, DONE_FAIL 3; PENDING,
        // ABORT and unmapped statuses fall to the default branch.
        switch (doneOrdinals()[status.ordinal()]) {
            case 1:
                display = (display + new LocalizedMessage(stringTable[7])
                        .toString());
                // Both values must be nonzero, so a report launched without a result, or a Plate
                // with a single level (level 0), shows no scale and level while ongoing.
                if (scale != 0.0D && level != 0) {
                    display = (display + stringTable[2]);

                    display = (display + stringTable[14] +
                            String.format(stringTable[11], (new Object[] {
                                Double.valueOf(scale)}))
                            + stringTable[18] + level + stringTable[16]);
                }
                // Progress is truncated to an int, for example 99.9 prints as 99.
                if (progress > 0.0D)
                    display = (display + stringTable[1] + (int)progress + stringTable[19]);
                break;
            case 2:
                display = (display + new LocalizedMessage(stringTable[12])
                        .toString());
                display = (display + stringTable[10]);

                // On success, the scale and level are always printed, even when they are 0.
                display = (display + stringTable[15] +
                        String.format(stringTable[0], (new Object[] {
                            Double.valueOf(scale)}))
                        + stringTable[5] + level + stringTable[4]);
                break;
            case 3:
                display = (display + new LocalizedMessage(stringTable[9])
                        .toString() + "");
                break;
            default:
                display = null;
                break;
        }

        // The separator and message are appended only when asked and when a message exists.
        if (showErrors && message != null) {
            display = display + stringTable[3] + message;
        }
        return display;
    }

    @Override
    public int getKind() {
        // Fixed kind code for this report type; DetectTask returns 3.
        return 1;
    }

    public static void launch(RenderJob job, Phase taskMode, Status taskStatus, Item5 result, String message)
    {
        PropagateTask task = new PropagateTask(job);
        task.setMode(taskMode);
        task.setStatus(taskStatus);
        task.setResult(result);

        // With a null result, scale and level keep their default of 0.
        if (result != null) {
            double scale;
            int level;
            if ((result instanceof Plate)) {
                scale = ((Plate)result).getScale();
                // The level is one less than the plate's level count, so a plate with 4 levels
                // reports level 3.
                level = ((Plate)result).getLevelCount() - 1;
            } else {
                // Any non-null result that is not a Plate is cast to Beam, so other types throw
                // ClassCastException; beams always report level 1.
                scale = ((Beam)result).getScale(false);
                level = 1;
            }

            task.setScale(scale);
            task.setLevel(level);
        }

        JobScheduler.notifyListeners(new OwnerHandle(task));
    }

    static int[] detectOrdinals()
    {
        // Cached after the first call; concurrent first calls may each build a table, but every
        // build holds the same values.
        if (PropagateTask.detectOrdinalMap != null) return PropagateTask.detectOrdinalMap;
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
        PropagateTask.detectOrdinalMap = tmp;
        return PropagateTask.detectOrdinalMap;
    }

    static int[] doneOrdinals()
    {
        if (PropagateTask.doneOrdinalMap != null) return PropagateTask.doneOrdinalMap;
        // Statuses not listed keep 0 and reach the default branch of describe; each constant is
        // guarded separately against NoSuchFieldError.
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
        PropagateTask.doneOrdinalMap = tmp;
        return PropagateTask.doneOrdinalMap;
    }
}
