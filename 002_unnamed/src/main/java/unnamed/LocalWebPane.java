package unnamed;

import com.sun.javafx.runtime.VersionInfo;
import com.sun.javafx.webkit.WebConsoleListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JFrame;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.apache.logging.log4j.Logger;

public class LocalWebPane extends Region {
    private static boolean loaded;
    private static String token;

    private final WebView webView = new WebView();
    private final WebEngine webEngine = webView.getEngine();

    private static final Path pagePath;

    private FormUploader bridge;

    /** строки. */
    private static final String[] strings;

    static {
        // Расшифровка таблицы строк: две упакованные части, каждая делится на куски,
        // длина следующего куска хранится символом перед ним.
        String[] decoded = new String[74];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u001b';
        int pos = -1;
        int key = 80;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 23;
                        break;

                    case 1:
                        mask = 62;
                        break;

                    case 2:
                        mask = 114;
                        break;

                    case 3:
                        mask = 111;
                        break;

                    case 4:
                        mask = 91;
                        break;

                    case 5:
                        mask = 108;
                        break;

                    default:
                        mask = 95;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0004';
            pos = -1;
            key = 71;
            secondPart = true;
        }
        strings = decoded;
        try {
            token = FormUploader.readRemoteString();
            loaded = true;
        } catch (IOException e) {
            loaded = false;
            Log.logger.error(e.getMessage());
        }
        pagePath = Paths.get(strings[23], strings[24], strings[25], strings[35]);
    }

    /**
     * LocalWebPane constructor.
     */
    public LocalWebPane() {
        Logger logger = Log.logger;

        logger.info(strings[31], pagePath);

        webEngine.getLoadWorker().stateProperty().
                addListener((ov, oldState, newState) -> {
                    boolean nameEqual = new File(webEngine.getLocation()).
                            getName().
                            equals(pagePath.getFileName().toString());
                    if (Boolean.FALSE.equals(nameEqual)) {
                        return;
                    }

                    if (Worker.State.SUCCEEDED == newState) {
                        logger.info(strings[61]);

                        JSObject window = (JSObject) webEngine.executeScript(strings[6]);

                        JSObject app = (JSObject) webEngine.executeScript(strings[54]);

                        try {
                            Log.logger.info(strings[15]);

                            buildPageParams().entrySet().
                                    forEach(e -> app.call(strings[48], e.getKey(), e.getValue()));

                            app.call(strings[40], strings[7], new String[]{
                                    LocalizedMessage.translate(strings[50]),
                                    LocalizedMessage.translate(strings[70])}, 1);

                            app.call(strings[8], strings[41], new String[]{
                                    LocalizedMessage.translate(strings[27]),
                                    LocalizedMessage.translate(strings[34]),
                                    LocalizedMessage.translate(strings[43]),
                                    LocalizedMessage.translate(strings[17])}, 2);

                            // привязываем java-объект, все его открытые методы становятся
                            // видны на стороне JS.
                            bridge = new FormUploader();
                            window.setMember(strings[71], bridge);
                        } catch (IOException | JSException e) {
                            Log.logger.error(e.getMessage());
                        }
                    }
                });

        WebConsoleListener.setDefaultListener((view, message, lineNumber, sourceId) ->
                logger.info(strings[45],
                        sourceId.replaceFirst(strings[19], ""),
                        lineNumber,
                        message)
        );

        webEngine.load(toResourceUri(pagePath.toString()));

        logger.info(strings[33], webEngine.getUserAgent());

        logger.info(strings[2], VersionInfo.getVersion());

        logger.info(strings[0], VersionInfo.getRuntimeVersion());

        getChildren().add(webView);
    }

    /**
     * Формирование URI.
     *
     * @param path - относительный путь до страницы.
     */
    private static String toResourceUri(String path) {
        Path appPath = Paths.get(AppContext.getInstance().getAppDirectory());
        return appPath.resolve(path).
                toUri().
                toString();
    }

    /** {@inheritDoc} */
    @Override
    protected void layoutChildren() {
        double w = getWidth();
        double h = getHeight();
        layoutInArea(webView, 0, 0, w, h, 0, HPos.CENTER, VPos.CENTER);
    }

    @Override
    protected double computePrefWidth(double height) {
        return 750;
    }

    /**
     * Метод вызывается системой для определения приемлемой высоты.
     * Данное значение используется для объекта {@link LocalWebPane}.
     */
    @Override
    protected double computePrefHeight(double width) {
        return 500;
    }

    /**
     * Параметры страницы.
     */
    private HashMap<String, String> buildPageParams() {
        String login = Settings.getInstance().getUserName();
        String version = VersionInfo2.getVersionText();
        String url = AppContext.getInstance().getBaseUrl();

        HashMap<String, String> p = new HashMap<>();

        p.put(strings[36], login);
        p.put(strings[22], version);
        p.put(strings[1], LocalizedMessage.translate(strings[67]));
        p.put(strings[42], LocalizedMessage.translate(strings[16]));
        p.put(strings[3], LocalizedMessage.translate(strings[44]));
        p.put(strings[62], LocalizedMessage.translate(strings[9]));
        p.put(strings[65], url);
        p.put(strings[26], LocalizedMessage.translate(strings[20]));
        p.put(strings[49], LocalizedMessage.translate(strings[51]));
        p.put(strings[37], LocalizedMessage.translate(strings[63]));
        p.put(strings[4], LocalizedMessage.translate(strings[18]));
        p.put(strings[39], LocalizedMessage.translate(strings[46]));
        p.put(strings[14], LocalizedMessage.translate(strings[21]));
        p.put(strings[64], LocalizedMessage.translate(strings[38]));
        p.put(strings[55], LocalizedMessage.translate(strings[32]));
        p.put(strings[29], LocalizedMessage.translate(strings[5]));
        p.put(strings[13], LocalizedMessage.translate(strings[56]));
        p.put(strings[52], LocalizedMessage.translate(strings[58]));
        p.put(strings[12], LocalizedMessage.translate(strings[11]));
        p.put(strings[59], LocalizedMessage.translate(strings[68]));
        p.put(strings[72], LocalizedMessage.translate(strings[57]));
        p.put(strings[60], LocalizedMessage.translate(strings[47]));
        p.put(strings[69], LocalizedMessage.translate(strings[28]));
        p.put(strings[30], LocalizedMessage.translate(strings[10]));

        return p;
    }

    public static void prepareSession() {
        Path sessionPath = Cleanup.resolvePath(strings[73], true);
        Cleanup.clean(sessionPath);
    }

    /** Закрываем окно. */
    public static void closeWindow() {
        MainWindowListener.getInstance().windowClosing(null);
    }

    private static void showWindow() {
        JFrame frame = MainWindowListener.getFrame();
        frame.setLocationRelativeTo(AppContext2.getInstance().getMainWindow());

        Log.logger.info(strings[53]);

        JFXPanel fxPanel = new JFXPanel();
        frame.add(fxPanel);

        Platform.runLater(() -> {
            Log.logger.info(strings[66]);

            LocalWebPane webPane = new LocalWebPane();
            fxPanel.setScene(new Scene(webPane, 750, 500));
        });

        Platform.setImplicitExit(false);
    }

    public static boolean isLoaded() {
        return loaded;
    }

}
