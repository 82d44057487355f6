package unnamed;

public class DetectionReport extends JobReport {


    private double threshold;

    private static final int[] DECODE_MASK = {123, 94, 100, 127, 89, 69, 91};
    private static final String[] STRINGS;

    static {

        String[] decoded = new String[17];
        int count = decode("", '\u0003', 32, decoded, 0);
        decode("", '\u001a', 36, decoded, count);
        STRINGS = decoded;
    }

    // The packed text is a run of segments: the first has the given length, each later one
    // is preceded by a char holding its length. Every char is xored with the key and a rotating mask.
    private static int decode(String packed, int firstLength, int key, String[] out, int count) {

        int length = firstLength;
        int pos = 0;
        while (true) {

            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {

                chars[n] = (char) (chars[n] ^ (key ^ DECODE_MASK[n % DECODE_MASK.length]));
            }
            out[count++] = new String(chars).intern();

            pos += length;
            if (pos >= packed.length()) {

                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    public DetectionReport(RenderJob j) {
        super(j);
    }

    @Override
    public String describe(boolean long_) {

        String retval;
        String description = null;

        retval = new LocalizedMessage(STRINGS[6]).toString() + STRINGS[13];
        // Each phase also lists the phases after it: the cases fall through
        switch (this.mode) {

            case DETECT:
                retval += (new LocalizedMessage(STRINGS[14])).toString() + " ";

            case PROPAG:
                retval += (new LocalizedMessage(STRINGS[5])).toString() + " ";

            case TEXTURING:
                retval += (new LocalizedMessage(STRINGS[16])).toString() + " ";
                break;

            default:
                break;
        }

        switch (status) {

            case ONGOING:

                description = retval + " " + (new LocalizedMessage(STRINGS[9])).toString();
				
				if (mode != Phase.TEXTURING) {
					
					description += STRINGS[1] + String.format(STRINGS[7], threshold) + STRINGS[12];
				}
				
				if (progress > 0) {
					
					description += STRINGS[4] + ((int) progress) + STRINGS[8];
				}
                break;

            case DONE_SUCCESS:
                description = retval + " " + (new LocalizedMessage(STRINGS[2])).toString();
				
				if (mode != Phase.TEXTURING) {
					
					description += STRINGS[3] + String.format(STRINGS[10], threshold) + STRINGS[0];
				}
				
                break;

            case DONE_FAIL:
				description = retval + " " + (new LocalizedMessage(STRINGS[15])).toString() + "";
				break;

            default:
                break;
        }

        if (long_) {

            if (message != null) {

                description += STRINGS[11] + message;
            }
        }

        return description;
    }

    @Override
    public int getKind() {
        return 2;
    }

    public void setThreshold(double t) {

        this.threshold = t;
    }
}
