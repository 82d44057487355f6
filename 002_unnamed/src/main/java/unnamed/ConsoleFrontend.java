package unnamed;

import java.awt.GraphicsEnvironment;
import java.io.Console;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.Supplier;

import javax.swing.Icon;

public class ConsoleFrontend extends AppContext4 {

    private static final boolean interactive = true;

    private boolean running;

    private BlockingQueue<String> inputQueue;

    private Thread[] workers;

    public static Supplier<ConsoleFrontend> createFactory(String[] args) {
        boolean graphical = true;
        for (String option : args) {
            if (strings[18].equalsIgnoreCase(option)) {
                graphical = false;
                break;
            }
            if (strings[19].equalsIgnoreCase(option)) {
                graphical = false;
                break;
            }
        }
        return !graphical ? () -> new ConsoleFrontend() : null;
    }

    @Override
    public void printStatus(LocalizedMessage message, LocalizedMessage reason,
                            Severity severity, Icon icon) {
        if (reason != null) {
            printLine(reason.toString());
        }

        waitForEnter(message.toString());
    }

    private boolean waitForEnter(String prompt) {
        Console con = System.console();
        if (con != null) {
            printLine(prompt);

            try {
                return con.reader().read() != -1;
            } catch (IOException ex) {
                Log.logger.error(Log.format(ex));
                return false;
            }
        } else {
            return ProcessRunner.promptKey(System.in, prompt, System.out);
        }
    }

    private String readLine(String message) throws IOException {
        printLine(message);

        Console con = System.console();
        if (con != null) {
            StringBuilder builder = new StringBuilder();
            while (true) {
                int in = con.reader().read();
                if (in != -1) {
                    char c = (char)in;
                    if (c == '\n') {
                        return builder.toString().trim();
                    }

                    builder.append(c);
                }

                Thread.yield();
            }
        } else {
            return ProcessRunner.readLine(System.in);
        }
    }

    private void printLine(String text) {
        if (System.console() != null) {
            System.console().printf(strings[8], text);
        } else {
            System.out.println(text);
        }
    }

    private void printText(String text) {
        if (System.console() != null) {
            System.console().printf(strings[5], text);
        } else {
            System.out.print(text);
        }
    }

    @Override
    public boolean initialize() {
        System.setProperty(strings[11], strings[31]);

        GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsEnvironment.isHeadless();
        if (System.console() != null) {
            printLine(strings[9]);
        } else {
            printLine(strings[28]);
        }

        return true;
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public boolean promptChoice(LocalizedMessage message, LocalizedMessage prompt,
                                Severity severity) {
        if (prompt != null) {
            printLine(prompt.toString());
        }

        try {
            String read = readLine(new LocalizedMessage(strings[24], message)
                .toString()).toLowerCase();
            switch (read.hashCode()) {
            case 111:
                return read.equals("");
            case 121:
                return read.equals("");
            case 110403:
                return read.equals(strings[15]);
            case 119527:
                return read.equals(strings[6]);
            default:
                return false;
            }
        } catch (IOException ex) {
            printLine(Log.format(ex));
            return false;
        }
    }

    @Override
    public boolean isGraphical() {
        return false;
    }

    @Override
    protected FrontEnd createController(AppEnvironment env, String abortLabelName,
                                     ProjectFolder topLevelFolder) {
        return new ConsoleController(this);
    }

    @Override
    protected ProjectFolder chooseFile(AppEnvironment env, EntryStore entries,
                                       ProjectFolder currentProjectFolder) {
        String filePath = "";
        try {
            List<ComicBookInfo> bookInfos = entries.sortedEntries();
            Path basePath = FileUtils2.DEFAULT_DIRECTORY;
            if (!CollectionUtil.isEmpty((Collection<?>) bookInfos)) {
                basePath = bookInfos.get(0).getRootPath();
            }

            if (!CollectionUtil.isEmptyPath(basePath)) {
                filePath = readLine(new LocalizedMessage(strings[23], basePath)
                    .toString());
            } else {
                filePath = readLine(new LocalizedMessage(strings[2]).toString());
            }

            if ("".equalsIgnoreCase(filePath)) {
                int entry = 1;
                for (ComicBookInfo info : bookInfos) {
                    printLine(entry++ + strings[10] + info.getRootPath());
                }

                String input = readLine(new LocalizedMessage(strings[1])
                    .toString());
                if (NumberChecker.isNumber(input)) {
                    int entryIndex = ColorParser.parseInteger(input, (Integer)1) - 1;
                    if (entryIndex >= 0 && entryIndex < bookInfos.size()) {
                        filePath = bookInfos.get(entryIndex)
                            .getRootPath().toString();
                    }
                } else {
                    filePath = input;
                }
            }

            if (CollectionUtil.isBlank(filePath)) {
                filePath = basePath.toString();
            }

            return ProjectFolder.open(Paths.get(filePath), true);

        } catch (InvalidPathException ex) {
            printLine(strings[14] + filePath + strings[29]);
            return chooseFile(env, entries, currentProjectFolder);
        } catch (IOException ex) {
            return null;
        }
    }

    @Override
    public boolean checkReady() {
        return super.checkReady();
    }

    @Override
    public void start(BackgroundTask loadTask) {
        super.start(loadTask);

        String banner = strings[0];

        printLine(banner);
        startThreads();
    }

    @Override
    public void stop() {
        super.stop();

        this.running = false;
        for (Thread worker : this.workers) {
            worker.interrupt();
        }
    }

    private void dispatchCommands() {
        while (running) {
            String command = inputQueue.poll();
            if (command != null) {
                handleCommand(command.trim());
            }

            Thread.yield();
        }
    }

    private void handleCommand(String command) {
        if (strings[16].equalsIgnoreCase(command)) {
            String version = VersionInfo2.getVersionText();
            printLine(strings[3] + version);

        } else if (strings[26].equalsIgnoreCase(command)) {
            AppConfig config = AppContext4.getInstance().getConfig();

            ProjectFolder folder = config instanceof ProjectFolder projectFolder ? projectFolder : null;
            printLine(strings[20] + folder);

            List<Path> imageFiles = config.getImageFiles();
            printLine(strings[25] + imageFiles.toString());

            if (config.hasPendingChanges()) {
                printLine(strings[12]);
            }

        } else if (strings[21].equalsIgnoreCase(command)) {
            if (checkReady()) {
                waitForEnter(strings[22]);
            } else {
                showMessage(LocalizedMessage.GENERIC_ERROR, new DebugMessage(strings[4]),
                    Severity.ERROR, null);
                System.exit(1);
            }

        } else if (strings[7].equalsIgnoreCase(command)) {
            printLine(strings[17]);

        } else {
            printLine(strings[13] + command);
        }
    }

    /* Read console input and enqueue commands */
    private void readInput() {
        while (running) {

            try {
                String input = readLine(strings[27]);
                inputQueue.add(input);
            } catch (IOException ex) {
                Log.logger.error(Log.format(ex));
            }

            Thread.yield();
        }
    }

    private void startThreads() {
        inputQueue = new ArrayBlockingQueue<>(100);
        workers = new Thread[2];
        workers[0] = new Thread(this::readInput);
        workers[1] = new Thread(this::dispatchCommands);

        workers[0].setName(strings[32]);
        workers[1].setName(strings[30]);

        running = true;
        for (Thread worker : workers) {
            worker.start();
        }
    }

    private static final String[] strings;

    // Decodes the string table: each chunk is prefixed by its length and
    // XORed with a per-part key and a position-dependent mask
    static {
        String[] decoded = new String[33];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '2';
        int offset = -1;

        outer: while (true) {
            int key = 91;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int part = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 95;
                        break;
                    }
                    chars[pos] = (char)(chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);

                String value = new String(chars).intern();
                decoded[count++] = value;
                offset += chunkLength;

                if (part == 0) {
                    if (offset < dataLength) {
                        chunkLength = data.charAt(offset);
                    } else {
                        strings = decoded;
                        break outer;
                    }
                } else {
                    if (offset < dataLength) {
                        chunkLength = data.charAt(offset);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u0004';
                    offset = -1;
                }

                key = 102;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                part = 0;
            }
        }
    }
}
