/*
 * Reads yes/no answers and single characters from the console, and runs external commands.
 * promptYesNo reads each line through readLine and returns true or false; after retryLimit
 * unmatched answers it returns false. runCommand and runCommandCapture both call runProcess, which
 * drops null arguments and merges stderr into stdout. runProcess either inherits the console or
 * captures output into a writer, and returns the exit code. One static state value is shared by
 * all methods: stateCode derives a code from it, promptYesNo may store a new value when it gives
 * up, and a nonzero value makes readLine call Diagnostics.log.
 */
package unnamed;

import e.e_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ConsoleProcessRunner {

    /**
     * Number of answers promptYesNo accepts before it gives up and returns false.
     */
    private final static int retryLimit = 3;
    /**
     * Shared by all callers; written by setState (also from promptYesNo) and read by getState,
     * stateCode and readLine.
     */
    private static int state = 0;
    /**
     * Filled once by the static initializer; every method reads entries by fixed index, so entries
     * must keep their order.
     */
    private final static String[] messages;

    static {
        // the message table is stored as two encoded blocks of length-prefixed segments, each block with its own key
        String[] decoded = new String[17];
        // Next free slot in decoded; the array has 17 slots, and the methods use indices 0 to 16.
        int count = 0;
        String data = "";
        // Each char is XORed with this key and a position-dependent mask; the first block uses 41
        // and the second uses 18, set at the end of the loop.
        int key = 41;
        for (int block = 0; block < 2; block++) {
            int length = data.length();
            int pos = 0;
            // The first segment of a block has a fixed length of 3; each later segment's length is
            // the char stored just before it.
            int segmentLength = 3;
            while (true) {
                char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
                int j = 0;
                do {
                    // The mask repeats with period 7 over the char positions inside one segment,
                    // restarting at each segment.
                    int mask = switch (j % 7) {
                        case 0 -> 107;
                        case 1 -> 48;
                        case 2 -> 117;
                        case 3 -> 19;
                        case 4 -> 11;
                        case 5 -> 19;
                        default -> 78;
                    };
                    chars[j] ^= key ^ mask;
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                // The block ends when the position reaches or passes its length, so no length char
                // is read past the end.
                if (pos >= length) {
                    break;
                }
                segmentLength = data.charAt(pos);
                pos++;
            }
            data = "";
            key = 18;
        }
        messages = decoded;
    }

    /**
     * Shows the prompt with a choices hint, reads a line, and returns as soon as the lowercased
     * answer matches a case. Otherwise it prints the echoed input, the default if one exists and
     * the remaining count, then asks again. A null defaultValue means there is no default, and
     * empty input is then rejected like any other non-match.
     */
    public static boolean promptYesNo(String prompt, Boolean defaultValue, PrintStream out, InputStream in) throws IOException {
        // 67 when the shared state is 0, otherwise 0; it is only incremented and stored when the
        // tries run out.
        int stateCode = stateCode();
        String choices = messages[0];
        if (defaultValue != null) {
            if (defaultValue) {
                choices = messages[6];
            } else {
                choices = messages[3];
            }
        }

        // With retryLimit 3 the prompt is shown with tries at 3, 2 and 1; the fourth pass sees 0
        // and gives up.
        int tries = retryLimit;
        while (true) {
            if (tries <= 0) {
                out.println(messages[2]);
                // With no current diagnostics the code is stored one higher, so from state 0 it
                // becomes 68 and later readLine calls will log.
                if (Diagnostics.current() == null) {
                    stateCode++;
                    setState(stateCode);
                }
                return false;
            }

            out.println(prompt + " " + choices + messages[10]);

            String input = readLine(in);
            // Lowercasing makes the match case-insensitive; the unchanged input is kept for the
            // echo below.
            String answer = input.toLowerCase();
            // answers are matched by hash code first, then by text
            switch (answer.hashCode()) {
                case 0:
                    // An empty line has hash code 0, so this case returns the default, or falls
                    // through to a retry when there is none.
                    if (answer.equals("") && defaultValue != null) {
                        return defaultValue;
                    }
                    break;
                case 110:
                    if (answer.equals("")) {
                        return false;
                    }
                    break;
                case 111:
                    if (answer.equals("")) {
                        return true;
                    }
                    break;
                case 121:
                    if (answer.equals("")) {
                        return true;
                    }
                    break;
                case 3521:
                    if (answer.equals(messages[9])) {
                        return false;
                    }
                    break;
                case 109261:
                    if (answer.equals(messages[13])) {
                        return false;
                    }
                    break;
                case 110403:
                    if (answer.equals(messages[1])) {
                        return true;
                    }
                    break;
                case 119527:
                    if (answer.equals(messages[8])) {
                        return true;
                    }
                    break;
                default:
                    break;
            }

            out.println(messages[16] + input + messages[11]);
            if (defaultValue != null) {
                String values = messages[5];
                if (defaultValue) {
                    values += messages[15];
                } else {
                    values += messages[7];
                }
                out.println(values);
            }
            // Printed before the decrement, so the user sees 3, 2 and then 1.
            out.println(tries + messages[12]);

            tries--;
        }
    }

    /**
     * Same as promptAndReadChar with System.out as the output.
     */
    public static boolean promptChar(InputStream in, String prompt) {
        return promptAndReadChar(in, prompt, System.out);
    }

    /**
     * The prompt is passed to printf as a format string. One char is read and then dropped; a
     * following char is also consumed when the first is '\r', to swallow the rest of a CRLF.
     * Returns false only when reading throws.
     */
    public static boolean promptAndReadChar(InputStream in, String prompt, PrintStream out) {
        out.printf(prompt);
        try {
            char character = (char) in.read();
            if (character == '\r') {
                in.read();
            }
        } catch (IOException e) {
            Log.Logs.error(Log.describe(e));
            return false;
        }
        return true;
    }

    /**
     * Reads one byte at a time and casts each byte straight to char, until '\n' or end of stream.
     * trim removes surrounding whitespace, including a trailing '\r'. At end of stream it returns
     * whatever was read, possibly an empty string.
     */
    public static String readLine(InputStream in) throws IOException {
        // State is read once on entry; when it is nonzero, each completed line calls
        // Diagnostics.log before returning.
        int stackState = getState();
        StringBuilder line = new StringBuilder();
        while (true) {
            int c = in.read();
            if (c != -1) {
                char received = (char) c;
                if (received == '\n') {
                    String input = line.toString().trim();

                    if (stackState != 0) {
                        Diagnostics.log(new String[4]);
                    }
                    return input;
                }
                line.append(received);
            } else {
                return line.toString().trim();
            }
            // Yields between reads so a busy loop on a slow stream gives up the CPU.
            Thread.yield();
        }
    }

    /**
     * Runs the command with the console's streams inherited and no output captured.
     */
    public static int runCommand(String... args) {
        return runProcess(null, null, args);
    }

    public static int runCommandCapture(StringWriter writer, String... args) {
        return runProcess(writer, null, args);
    }

    /**
     * Both writer and workingDirectory may be null. Returns the process exit code, or 999 when the
     * start fails or the wait is interrupted.
     */
    public static int runProcess(@e_2 StringWriter writer, @e_2 File workingDirectory, String... args) {
        // Null arguments are skipped, so optional arguments can be passed in place as null.
        final List<String> command = new ArrayList<>(args.length);
        for (String arg: args) {
            if (arg == null) {
                continue;
            }

            command.add(arg);
        }
        Log.Logs.debug(messages[14], command);
        try {
            final var pb = new ProcessBuilder().command(command);
            // Streams are inherited only when nothing is captured; with a writer, output goes to a
            // pipe that is read below.
            if (writer == null) {
                pb.inheritIO();
            }
            if (workingDirectory != null) {
                pb.directory(workingDirectory);
            }

            // With stderr merged into stdout, the captured text holds both, and only one pipe
            // needs reading.
            pb.redirectErrorStream(true);

            Process p = pb.start();
            if (writer != null) {
                InputStream is = p.getInputStream();
                // The whole output is read until the process closes it, before waitFor, so a
                // process that fills the pipe is not left blocked.
                writer.append(IOUtils.toString(is, StandardCharsets.UTF_8));
            }

            return p.waitFor();
        } catch (IOException e) {
            Log.Logs.error(Log.describe(e));
        } catch (InterruptedException e) {
            Log.Logs.error(Log.describe(e));
            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // can still see it.
            Thread.currentThread().interrupt();
        }

        return 999;
    }

    @Deprecated
    public static int execCommand(String command, StringBuilder output) {
        // Stays -2 when anything throws before waitFor returns.
        int res = -2;
        try {
            // Runtime.exec splits the command string on whitespace, so quoted arguments are not
            // kept together.
            Process p = Runtime.getRuntime().exec(command);

            InputStream is = p.getInputStream();

            char character;
            while ((character = (char) is.read()) != '\uffff') {
                output.append(character);
            }

            is.close();

            res = p.waitFor();

        } catch (Exception e) {
            Log.Logs.error(messages[4] + e.getMessage() + "\n" + e.getStackTrace());
        }

        return res;
    }

    public static void setState(int state) {
        ConsoleProcessRunner.state = state;
    }
    public static int getState() {
        return state;
    }

    /**
     * Gives 67 when the shared state is 0, otherwise 0; promptYesNo starts its count from this
     * value.
     */
    public static int stateCode() {
        if (getState() == 0) {
            return 67;
        }
        return 0;
    }
}
