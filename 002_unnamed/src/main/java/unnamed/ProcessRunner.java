package unnamed;

import annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ProcessRunner {

    private static final int MAX_TRIES = 3;

    private static final String[] strings;

    static {
        // the messages are stored XOR-encoded in two blobs of length-prefixed segments
        String[] blobs = {"", ""};
        int[] firstLengths = {7, 3};
        int[] blobKeys = {25, 93};
        String[] decoded = new String[17];
        int count = 0;
        for (int blob = 0; blob < blobs.length; blob++) {
            String data = blobs[blob];
            int segmentLength = firstLengths[blob];
            int pos = 0;
            while (true) {
                decoded[count++] = decode(data.substring(pos, pos + segmentLength), blobKeys[blob]);
                pos += segmentLength;
                if (pos >= data.length()) {
                    break;
                }
                segmentLength = data.charAt(pos);
                pos++;
            }
        }
        strings = decoded;
    }

    private static String decode(String segment, int blobKey) {
        char[] chars = segment.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 27;
                    break;
                case 4:
                    key = 93;
                    break;
                case 5:
                    key = 88;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (blobKey ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static boolean askYesNo(String text, Boolean defaultOption, PrintStream out, InputStream in)
            throws IOException {
        String options =
                defaultOption == null ? strings[7] : defaultOption ? strings[15] : strings[4];
        int tries = MAX_TRIES;
        while(tries > 0) {
            out.println(text + " " + options + strings[3]);
            String line = readLine(in);
            String response = line.toLowerCase();
            switch (response.hashCode()) {
                case 0:
                    if (response.equals("") && defaultOption != null) {
                        return defaultOption;
                    }
                    break;
                case 110:
                    if (response.equals("")) {
                        return false;
                    }
                    break;
                case 111:
                    if (response.equals("")) {
                        return true;
                    }
                    break;
                case 121:
                    if (response.equals("")) {
                        return true;
                    }
                    break;
                case 3521:
                    if (response.equals(strings[2])) {
                        return false;
                    }
                    break;
                case 109261:
                    if (response.equals(strings[16])) {
                        return false;
                    }
                    break;
                case 110403:
                    if (response.equals(strings[6])) {
                        return true;
                    }
                    break;
                case 119527:
                    if (response.equals(strings[8])) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
            out.println(strings[0] + line + strings[9]);
            if (defaultOption != null) {
                out.println(strings[5] + (defaultOption ? strings[13] : strings[10]));
            }
            out.println(tries + strings[11]);
            tries--;
        }
        out.println(strings[14]);
        return false;
    }

    public static boolean promptKey(InputStream is, String promptmessage) {
        return promptKey(is, promptmessage, System.out);
    }

    public static boolean promptKey(InputStream is, String promptmessage, PrintStream out) {
        out.printf(promptmessage);
        try {
            char c = (char) is.read();
            try {
                if (c == '\r') {
                    is.read();
                }
                return true;
            } catch (IOException e) {
                Log.logger.error(Log.describe(e));
                return false;
            }
        } catch (IOException e) {
            Log.logger.error(Log.describe(e));
            return false;
        }
    }

    public static String readLine(InputStream in) throws IOException {
        StringBuilder builder = new StringBuilder();
        while (true) {
            int c = in.read();
            if (c != -1) {
                char ch = (char) c;
                if (ch == '\n') {
                    return builder.toString().trim();
                }
                builder.append(ch);
            }
            Thread.yield();
        }
    }

    // run the command, inheriting stdio, and return an error code (0 is success)
    public static int run(String... params) {
        return runInDirectory(null, null, params);
    }

    /**
     * runs a command, producing a result code and capturing all the output of the run.
     * @param sw the StringWriter into which the results can be written.
     * @param params  the command to be run.
     * @return the exit code of the process, or 999 if it could not be run
     */
    public static int runCapture(StringWriter sw, String... params) {
        return runInDirectory(sw, null, params);
    }

    /**
     * runs a command, optionally capturing all the output of the run.
     * optionally specifies a directory to run the command in.
     * @param sw the StringWriter into which the results can be written, or null to inherit output.
     * @param dataDirectory a File with the directory in which to run the command, or null to inherit the current process's.
     * @param params  the command to be run.
     * @return the exit code of the process, or 999 if it could not be run
     */
    public static int runInDirectory(@Nullable StringWriter sw, @Nullable File dataDirectory, String... params) {
        List<String> cmdlineParams = new ArrayList<>(params.length);
        for( String s : params) {
            if(s != null) {
                cmdlineParams.add(s);
            }
        }

        Log.logger.debug(strings[1], cmdlineParams);
        int retValue = 999;
        Process p = null;
        InputStream is = null;
        try {
            ProcessBuilder pBuilder = new ProcessBuilder().command(cmdlineParams);
            if(sw == null) {
                pBuilder.inheritIO();
            }
            if (dataDirectory != null) {
                pBuilder.directory(dataDirectory);
            }
            pBuilder.redirectErrorStream(true);
            p = pBuilder.start();
            if (sw != null) {
                is = p.getInputStream();
                //get program output...
                String buffer = IOUtils.toString(is, StandardCharsets.UTF_8);
                sw.append(buffer);
            }
            retValue = p.waitFor();
        } catch (IOException e) {
            Log.logger.error(Log.describe(e));
        } catch (InterruptedException e) {
            // Preserve interrupt status
            Log.logger.error(Log.describe(e));
            Thread.currentThread().interrupt();
        }
        return retValue;
    }

    /**
     * @param commandLine - a command
     */
    @Deprecated
    public static int execCapture(String commandLine, StringBuilder sb) {
        int retValue = -2;
        try {
            Runtime run = Runtime.getRuntime();
            Process p = run.exec(commandLine);
            InputStream is = p.getInputStream();
            // read each char of its output until EOF, then wait for the end of the process
            char c;
            while ((c = (char) is.read()) != (char) -1) {
                sb.append(c);
            }
            is.close();
            retValue = p.waitFor();
        } catch(Exception e){
            Log.logger.error(strings[12] + e.getMessage() + "\n" +
                    e.getStackTrace());
        }
        return retValue;
    }

    private static boolean flag = false;

    public static void setFlag(boolean f) {
        flag = f;
    }

    public static boolean getFlag() {
        return flag;
    }

    public static boolean isFlagClear() {
        return !getFlag();
    }
}
