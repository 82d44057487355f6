/*
 * Parses a line-oriented configuration text into a node tree, alias variables and Setting entries,
 * then registers the tree's nodes with RuleManager. The static parse methods build an instance and
 * run parseDocument, which reads tokens one at a time and hands each to parseItem. From there
 * dispatchWord opens blocks (conditions, loops, instantiations, bracketed lists) through
 * parseBlock, or handles plain words as directives, variables or function calls. Parsed values
 * travel between steps on the operands stack, and block nesting is kept as frames in the
 * ErrorReport. Conditions are compiled into predicates on StatusImpl nodes, and the static resolve
 * methods evaluate function-call expressions against a Context3 when a predicate runs.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;

import app.core.DataSource;
import app.core.FileKind;

public class ConfigParser {

    /**
     * Assigned in the static initializer from the message table, so it, EMPTY_TEXT and
     * DEFAULT_NAME hold values only once that block has finished.
     */
    public static final String EMPTY_VALUE;

    public static final String EMPTY_TEXT;

    public static final String DEFAULT_NAME;

    /**
     * Shared by every parser instance and by the static helpers. reset() clears it at the start of
     * each parseDocument, so symbols registered with addSymbol last only until the next document
     * is parsed.
     */
    @NonNull
    private static final SettingsMap symbols = new SettingsMap();

    /**
     * Stack of open token streams, and the last element is the one every token read uses. An
     * import pushes a new stream whose tokens are read until its end, after which parseDocument
     * pops it and resumes the including stream.
     */
    @NonNull
    protected Deque<TokenStream> tokenizers = new ArrayDeque<>();

    /**
     * Holds the parse state that the delegate methods below reach: the recorded error, the scope
     * frames, the current scope, the root node and the file used in messages.
     */
    @NonNull
    protected ErrorReport source;
    /**
     * Tokens that no parse step recognised, collected by addWord. They are used only in later
     * error text and in a trace at the end of parseDocument.
     */
    private Deque<Expression> pendingWords = new ArrayDeque<>();
    /**
     * Value stack shared between steps. parseQuoted, lookupVariable, pushFunction and parseWrapped
     * push onto the end, and whichever step needs a value (condition handling, list parsing,
     * function arguments, alias values) polls the last element.
     */
    private Deque<Expression> operands = new ArrayDeque<>();
    /**
     * Set by matchKeyword when a chain keyword ends a block, and read by parseCondition so that
     * the following block becomes ELSE. takePendingState resets it to UNDEFINED.
     */
    private Kind pendingState = Kind.UNDEFINED;
    /**
     * Thresholds used below: above 0 traces aliases, above 1 traces step-ins and calls, above 2
     * traces scopes and conditions. parseReader sets it to 1 or 2, so the level-3 traces appear
     * only if the field is raised afterwards.
     */
    protected int logLevel = 0;
    /**
     * Alias table filled by parseAliasDirective. When a word matches a key, lookupVariable pushes
     * the stored expression itself as an operand.
     */
    @NonNull
    protected Map<String, Expression> variables = new HashMap<>();
    /**
     * Settings produced by instantiate blocks. The LinkedHashSet keeps insertion order for
     * entryStream and findEntry, and it rejects an entry equal to one already present.
     */
    @NonNull
    private Set<Setting> entries = new LinkedHashSet<>();
    /**
     * Replaced by the VERSION directive. The initializer can read the message table because static
     * initialization completes before any instance is created.
     */
    @NonNull
    private String label = messages[28];

    @NonNull
    protected final ActionResult log;

    /**
     * Message and keyword table read by fixed index throughout the class. All format strings and
     * the few literal words the parser compares against come from here.
     */
    private static final String[] messages;

    // The message table is stored packed and decoded once at class load.
    static {
        String[] strings = new String[74];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Holds the length of the first chunk. After each chunk, the char that follows it gives
        // the length of the next chunk.
        char chunkLength = '\u0019';
        // Starts at -1 because the loop increments pos before reading, which also skips the length
        // char after each chunk.
        int pos = -1;
        int key = 119;
        boolean lastPart = false;
        // Runs in two passes. When the first packed string is used up, the state switches to the
        // second string with its own key and first length, and lastPart stops the loop once that
        // string is used up too.
        while (true) {
            pos++;
            // Each decoded chunk becomes the next table entry, so a message's index is its
            // position across both packed strings in order.
            strings[count++] = decodeChunk(packed.substring(pos, pos + chunkLength), key);
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = '%';
            pos = -1;
            key = 67;
            lastPart = true;
        }
        messages = strings;
        DEFAULT_NAME = messages[65];
        EMPTY_TEXT = messages[13];
        EMPTY_VALUE = messages[35];
    }

    /**
     * Runs the body once before testing the length, and XORs each char with the key combined with
     * a mask chosen by the char's position.
     */
    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            // The mask repeats every seven characters, so positions 0, 7 and 14 share one mask.
            switch (i % 7) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 66;
                    break;
                case 4:
                    mask = 49;
                    break;
                case 5:
                    mask = 58;
                    break;
                default:
                    mask = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        // Interning makes equal entries share a single String instance.
        return new String(chars).intern();
    }

    public Item4 getScope() {
        return getSource().getScope();
    }

    /**
     * Delegates to the report, which decides what accepting a node does for the current scope.
     */
    public boolean accept(Item4 node) {
        return source.accept(node);
    }

    @NonNull
    public Item4 getNode() {
        return getSource().getRoot();
    }

    public boolean hasMore() {
        return getSource().hasMore();
    }

    protected boolean hasTokenizer() {
        return !tokenizers.isEmpty();
    }

    /**
     * Returns null once every stream has been closed. The token helpers below dereference it
     * directly, so they require at least one open stream.
     */
    protected @Nullable2 StreamTokenizer currentTokenizer() {
        return hasTokenizer() ? tokenizers.getLast() : null;
    }

    protected int getLineNumber() {
        // Returns -1 when no stream is open, for example after closeAllSources.
        return hasTokenizer() ? currentTokenizer().lineno() : -1;
    }

    /**
     * Reads and clears the flag in one step, so a pending chain state applies to exactly one
     * following block.
     */
    protected Kind takePendingState() {
        Kind state = pendingState;
        pendingState = Kind.UNDEFINED;
        return state;
    }

    @NonNull
    public Map<String, Expression> getVariables() {
        return variables;
    }

    @NonNull
    public Stream<Setting> entryStream() {
        return entries.stream();
    }

    public void clearEntries() {
        entries.clear();
    }

    @NonNull
    public ErrorReport getSource() {
        return source;
    }

    @NonNull
    protected Deque<ErrorFrame> getScopeStack() {
        return source.getFrames();
    }

    protected void setError(Exception error) {
        source.setError(error);
    }

    protected boolean hasFailed() {
        return source.hasError();
    }

    protected @Nullable2 Exception getError() {
        return source.getError();
    }

    @NonNull
    public ActionResult getLog() {
        return log;
    }

    /**
     * Adds the frame at the front of the deque, so the front is the innermost block and the deque
     * size is the nesting depth. The frame records the line on which the block opened.
     */
    protected ErrorFrame pushScope(@NonNull Kind kind) {
        ErrorFrame frame = new ErrorFrame(kind, getLineNumber());

        getScopeStack().addFirst(frame);

        if (logLevel > 2 && !frame.getKind().isQuiet())
            log.logDebug(String.format(messages[22], getLineNumber(), getScopeStack().size(), frame.getKind().getKeyword()));

        return frame;
    }

    /**
     * Must mirror pushScope in reverse order. The logged depth is size()+1, which is the depth the
     * frame had before it was removed.
     */
    protected void popScope() {
        ErrorFrame frame = getScopeStack().removeFirst();

        if (logLevel > 2 && !frame.getKind().isQuiet())
            log.logDebug(String.format(messages[59], getLineNumber(), getScopeStack().size() + 1, frame.getKind().getKeyword()));
    }

    /**
     * Protected, so instances come from the static parse methods. The reader becomes the first and
     * outermost token stream, and nothing is parsed until parseDocument runs.
     */
    protected ConfigParser(@NonNull Reader reader, @Nullable2 File file, @NonNull ActionResult log) {
        Objects.requireNonNull(reader);
        source = new ErrorReport(file);
        this.log = Objects.requireNonNull(log);

        addSource(reader);
    }

    @NonNull
    public static ConfigParser parseFile(@NonNull File file, @NonNull ActionResult log) {
        log.logInfo(messages[52] + file);

        try (var reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ResourceLoader.CHARSET))) {
            return parseReader(reader, file, log);
        } catch (Exception e) {
            log.logError(Log.stackTrace(e));
            return null;
        }
    }

    @Nullable2
    public static ConfigParser loadFile(File file, @NonNull ActionResult log) {
        log.logInfo(messages[46] + file);

        try (InputStream reader = DataSource.openStream(FileKind.GENERIC, file.toPath())) {
            return parseStream(reader, file, log);
        } catch (Exception e) {
            log.logError(Log.stackTrace(e));
            return null;
        }
    }

    /**
     * Wraps the stream in a buffered reader with ResourceLoader.CHARSET. The stream is closed with
     * the reader when the method returns.
     */
    public static ConfigParser parseStream(@NonNull InputStream stream, @Nullable2 File file, @NonNull ActionResult log) {
        try (var reader = new BufferedReader(new InputStreamReader(stream, ResourceLoader.CHARSET))) {
            return parseReader(reader, file, log);
        } catch (Exception e) {
            log.logError(Log.stackTrace(e));
            return null;
        }
    }

    /**
     * The one-argument IOUtils.toInputStream and InputStreamReader both use the platform default
     * charset. No file is passed, and failures are logged at debug level only.
     */
    public static ConfigParser parseString(String string, @NonNull ActionResult log) {
        try (var reader = new InputStreamReader(IOUtils.toInputStream(string))) {
            return parseReader(reader, null, log);
        } catch (Exception e) {
            log.logDebug(Log.stackTrace(e));
            return null;
        }
    }

    @NonNull
    protected static ConfigParser parseReader(@NonNull Reader reader,
                                              @Nullable2 File file,
                                              @NonNull ActionResult actionResult) {
        ConfigParser doc = new ConfigParser(reader, file, actionResult);
        // Picks the verbosity level from Debugmode.
        doc.logLevel = Debugmode.isEnabled() ? 2 : 1;
        try {
            doc.parseDocument();
        } catch (IOException e) {
            doc.getSource().setError(e);
        }
        doc.closeAllSources();
        return doc;
    }

    /**
     * Makes the new stream current, because every token read goes to the last element of
     * tokenizers.
     */
    private TokenStream addSource(Reader reader) {
        TokenStream tokenizer = TokenizerUtil.open(reader);
        tokenizers.addLast(tokenizer);
        return tokenizer;
    }

    /**
     * Removes and closes the current stream, which makes the previously pushed one current again.
     */
    private TokenStream popSource() {
        TokenStream tokenizer = tokenizers.pollLast();
        tokenizer.close();
        return tokenizer;
    }

    protected void closeAllSources() {
        while (!tokenizers.isEmpty()) {
            popSource();
        }
    }

    /**
     * Main loop: each pass handles the token at the current position and then advances by one
     * token. The loop ends when the outermost stream is exhausted or when parseItem fails.
     */
    protected Result parseDocument() throws IOException {
        reset();

        // Primes the tokenizer so that the first isEof check sees a real token.
        nextToken2();

        while (true) {
            if (isEof()) {
                popSource();
                // an imported file has ended, continue with the including one
                if (hasTokenizer())
                    continue;
                break;
            }

            // A null frame marks top level, where no block end keyword applies.
            Result result = parseItem(null);

            if (result == Result.FAILED) {
                if (hasFailed())
                    break;

                if (getLineNumber() == 1) {
                    setError(new ValidationException(String.format(messages[63], getSource().getFile()),
                            getLineNumber()));
                    break;
                }

                setError(new ValidationException(String.format(messages[9]), getLineNumber()));
                break;
            }

            if (result == Result.UNHANDLED) {
                // Top-level tokens that no step claims are recorded as warnings rather than
                // failing the parse.
                addWord();
            }

            nextToken2();
        }

        if (logLevel > 2 && !pendingWords.isEmpty())
            log.logError(String.format(messages[72], pendingWords));

        return finish();
    }

    /**
     * Clears the report's state and the static symbol table shared by every instance.
     */
    public void reset() {
        getSource().reset();
        symbols.clear();
    }

    /**
     * Ordinary character tokens have no sval, so the character is taken from ttype. Words use
     * sval, and newline tokens are skipped entirely.
     */
    public void addWord() {
        String word;
        if (isNewline()) {
            return;
        } else if (currentTokenizer().sval == null) {
            word = Character.toString((char) currentTokenizer().ttype);
            log.logWarning(String.format(messages[58], getLineNumber(), word));
        } else {
            word = currentTokenizer().sval;
            log.logWarning(String.format(messages[18], getLineNumber(), word));
        }
        pendingWords.addLast(new StringSelector(word));
    }

    protected int nextToken2() throws IOException {
        return currentTokenizer().nextToken();
    }

    protected boolean isNewline() {
        return currentTokenizer().ttype == StreamTokenizer.TT_EOL;
    }

    protected boolean isEof() {
        return currentTokenizer().ttype == StreamTokenizer.TT_EOF;
    }

    protected boolean isContent() {
        return !isNewline() && !isEof();
    }

    /**
     * Advances one token and returns its string, or null for tokens that carry no sval such as
     * ordinary characters, line ends and end of input.
     */
    private @Nullable2
    String nextWord() throws IOException {
        nextToken2();
        return currentTokenizer().sval;
    }

    /**
     * Tries a quoted string first and then the word dispatch. STEP_IN from dispatchWord means a
     * chained block was just handled, so the same word is dispatched again until some other result
     * comes back.
     */
    protected Result parseItem(ErrorFrame frame) throws IOException {
        if (currentTokenizer().ttype == StreamTokenizer.TT_EOF) {
            return Result.UNHANDLED;
        } else if (currentTokenizer().ttype == StreamTokenizer.TT_EOL) {
            return Result.UNHANDLED;
        }

        Result result = parseQuoted();
        if (result != Result.UNHANDLED)
            return result;

        String word = currentTokenizer().sval;

        for (;;) {
            result = dispatchWord(frame, word);

            if (result != Result.STEP_IN)
                return result;

            if (logLevel > 1)
                log.logDebug(String.format(messages[50], getLineNumber(), getScopeStack().size()));
        }
    }

    public Result parseQuoted() {
        // A token whose type is the double quote is pushed onto operands as its text. Other tokens
        // are left for word handling.
        if (currentTokenizer().ttype == '"'
         || "".equals(currentTokenizer().sval)) {
            operands.addLast(new StringSelector(currentTokenizer().sval));
            return Result.SUCCESS;
        }
        return Result.UNHANDLED;
    }

    /**
     * Opens a scope frame for the block, parses the body, and pops the frame on any result other
     * than FAILED. A failed block leaves its frame pushed, and parseDocument stops on that
     * failure.
     */
    private Result parseBlock(Kind pendingState) throws IOException {
        final ErrorFrame frame = pushScope(pendingState);
        final Result result;

        switch (pendingState) {
            case CONDITION:
                result = parseCondition(frame);
                break;

            // Loop bodies get no word handling of their own, because parseSimple only scans items
            // until the end keyword.
            case LOOP:
                result = parseSimple(frame);
                break;

            case INSTANTIATE:
                result = parseInstantiate(frame);
                break;

            case PARENTHESIS:
                result = parseWrapped(frame, Kind.PARENTHESIS);
                break;

            case ARRAY:
                result = parseWrapped(frame, Kind.ARRAY);
                break;

            default:
                log.logError(messages[71] + pendingState);
                result = Result.FAILED;
                break;
        }

        if (result == Result.FAILED)
            return Result.FAILED;

        popScope();
        return result;
    }

    /**
     * Shared body loop that reads tokens, skipping line ends, until matchKeyword reports the end
     * (SUCCESS) or a chain (STEP_IN). Every other token goes to parseItem and then to afterWord,
     * which lets the caller consume what parseItem produced. A token that both leave unhandled is
     * recorded by addWord.
     */
    private Result parseOperands(ErrorFrame frame, Supplier<Result> afterWord) throws IOException {
        for (;;) {
            String word = nextWord();

            if (isNewline()) {
                continue;
            } else if (isEof()) {
                setError(new ValidationException(String.format(messages[68], frame.getKind().name()),
                        getLineNumber()));
                return Result.FAILED;
            }

            Result result = matchKeyword(word, frame.getKind());

            if (result == Result.SUCCESS
             || result == Result.STEP_IN)
                return result;

            Result result2 = parseItem(frame);

            if (result2 == Result.FAILED)
                return result2;

            result = afterWord.get();

            if (result == Result.FAILED)
                return result2;

            if (result == Result.UNHANDLED
             && result2 == Result.UNHANDLED) {
                addWord();
            }
        }
    }

    /**
     * A block ends on its end keyword or its end token type. A chain keyword looks one token
     * ahead: if that token is the block's own keyword, the block ends and the keyword is pushed
     * back so the caller reads it again as a new block. Otherwise STEP_IN makes dispatchWord open
     * another block of the same kind, starting at the pushed-back token. Either way, pendingState
     * marks the next block as a chain continuation.
     */
    private Result matchKeyword(String word, Kind state) throws IOException {
        if (state.getEndKeyword().equals(word)) {
            return Result.SUCCESS;
        }

        if (currentTokenizer().ttype == state.getEndTokenType()) {
            return Result.SUCCESS;
        }

        if (!state.getChainKeywords().contains(word))
            return Result.UNHANDLED;

        nextToken2();
        if (state.getKeyword().equals(currentTokenizer().sval)) {
            pendingState = state;
            pushBackToken();
            return Result.SUCCESS;
        }
        pendingState = state;
        pushBackToken();
        return Result.STEP_IN;
    }

    /**
     * StreamTokenizer.pushBack makes the next nextToken call return the current token again. Only
     * one token can be pushed back at a time.
     */
    private void pushBackToken() {
        currentTokenizer().pushBack();
    }

    private Result dispatchWord(ErrorFrame frame, String word) throws IOException {
        // This local shadows the field of the same name. It is the kind looked up from the word,
        // so a STEP_IN reopens a block of that same kind.
        Kind pendingState = lookupState(word);

        Result result = Result.UNHANDLED;

        if (pendingState != Kind.UNDEFINED)
            result = parseBlock(pendingState);

        if (result == Result.STEP_IN)
            return parseBlock(pendingState);

        if (result == Result.UNHANDLED)
            return parseWord(frame);

        return result;
    }

    /**
     * Single-character keywords match on token type, because the tokenizer reports those
     * characters as ordinary tokens without sval. Longer keywords match on the word text. The
     * first kind in declaration order that matches wins, and UNDEFINED is the fallback.
     */
    public Kind lookupState(String word) {
        for (Kind state : Kind.values()) {
            if (state.getKeyword().length() == 1) {
                if (currentTokenizer().ttype == state.getTokenType())
                    return state;
            } else if (state.getKeyword().equals(word)) {
                return state;
            }
        }
        return Kind.UNDEFINED;
    }

    /**
     * Adds the node as a child of the current scope and then passes it to the report's accept.
     */
    protected boolean accept2(@NonNull Item4 node) {
        getScope().addChild(node);
        return accept(node);
    }

    /**
     * Passes the current scope's parent to accept, which a condition uses once its body has been
     * read.
     */
    protected boolean acceptCurrent() {
        return accept(getScope().getParent());
    }

    @NonNull
    public static Expression resolveValue(@Nullable2 Expression origin,
                                          @Nullable2 Context3 context) {
        return resolveValueWithLog(origin, context, Loggers.DEFAULT);
    }

    @NonNull
    public static Expression resolveValueWithLog(@Nullable2 Expression origin,
                                                 @Nullable2 Context3 context,
                                                 @NonNull ActionResult log) {
        // A null origin gives an empty selector. A missing context or a list origin is returned
        // unchanged, so without a context nothing is evaluated.
        if (origin == null)
            return new StringSelector("");
        if (context == null
         || origin.isList())
            return origin;

        final CompoundSelector compound = origin.getCall();

        if (compound == null
         || compound.isEmpty())
            return origin;

        String lower = compound.getText();
        List<Expression> args = compound.getItems();

        final KeywordToken token = KeywordToken.fromName(lower);
        // Only names known as KeywordToken are evaluated here. An unknown name is reported unless
        // NameToken knows it, and the origin is returned as it was.
        if (token == null) {
            if (NameToken.fromName(lower) == null) {
                log.logError(String.format(messages[27], lower));
            }
            return origin;
        }

        switch (token) {
            case NAME:
                return resolveName(context, args, log);

            case PROP:
                return resolveReference(context, args, log);

            case PROP_ANCESTOR:
                return resolveContains(context, false, args);

            case PROP_ANCESTOR_IF_UNSET:
                return resolveContains(context, true, args);

            case PATH:
                return resolvePath(context, args, log);

            case GET_FLAG:
                return normalizePathList(args, log);

            default:
                log.logError(String.format(messages[32], origin));
                return origin;
        }

    }

    /**
     * Only the argument-less form reads the context's NAME value.
     */
    private static Expression resolveName(Context3 context,
                                          List<Expression> args,
                                          @NonNull ActionResult log) {
        if (args.isEmpty())
            return readValue(context, LockKey.NAME, log);
        return null;
    }

    @NonNull
    protected static Expression resolveReference(Context3 origin,
                                                 List<Expression> args,
                                                 @NonNull ActionResult log) {
        if (origin == null) {
            log.logError(String.format(messages[3], args));
            return new StringSelector("");
        }
        if (args.size() < 1) {
            log.logError(String.format(messages[7], args));
            return new StringSelector("");
        }

        String s = args.get(0).getText();
        PropertyKey lhs = RuleManager.getInstance().findItem(s, origin);

        if (lhs == null) {
            return new StringSelector("");
        }
        return readValue(origin, lhs, log);
    }

    /**
     * Converts the context's value for the key to text: null becomes an empty string, a String is
     * used as it is, and anything else goes through toString.
     */
    private static Expression readValue(Context3 origin,
                                        PropertyKey lhs,
                                        @NonNull ActionResult log) {
        if (lhs == null) {
            log.logError(String.format(messages[69], lhs, origin.getValue(LockKey.NAME)));
            return null;
        }

        Object resolved = origin.getValue(lhs);
        String string;
        if (resolved == null) {
            string = "";
        } else if (resolved instanceof String) {
            string = (String) resolved;
        } else {
            string = resolved.toString();
        }
        return new StringSelector(string);
    }

    @NonNull
    private static Expression resolvePath(Context3 context,
                                          List<Expression> args,
                                          @NonNull ActionResult log) {
        if (CollectionUtil.isEmpty(args)) {
            return new ExpressionList('/', new String[0]);
        }

        final FileAttribute attribute;

        if (!args.isEmpty()
         && !messages[12].equals(args.get(0).getText())) {
            if (!messages[8].equals(args.get(0).getText()))
                return new ExpressionList('/', new String[0]);

            attribute = FileAttribute.PATH_TYPE;
        } else {
            attribute = FileAttribute.PATH_NAME;
        }

        Object result = context.getValue(attribute);
        List<String> chain = null;
        if (result instanceof Path) {
            chain = new ArrayList<>();

            // Iterating a Path yields its name elements without the root, so /a/b/c becomes [a, b,
            // c].
            for (Path x : (Path) result) {
                chain.add(x.toString());
            }

        } else if (result instanceof List) {
            try {
                chain = (List<String>) result;
            } catch (Exception e) {
                log.logError(Log.stackTrace(e));
            }
        } else {
            log.logDebug(messages[56] + result);
        }
        return new ExpressionList('/', chain);

    }

    /**
     * Needs an Identifiable context and at least three arguments. args[0] names the property to
     * return, args[1] the property to test, and the rest are accepted values. For args [k0, k1, x,
     * y], with the context's k1 = z and its parent's k1 = y, the parent's k0 is returned.
     */
    private static Expression resolveContains(Context3 context,
                                              boolean overridden,
                                              List<Expression> args) {
        StringSelector result = new StringSelector("");

        if (!(context instanceof Identifiable)
         || args.size() < 3) {
            return result;
        }

        int offset = 0;

        String s1 = args.get(offset++).getText();
        PropertyKey key0 = RuleManager.getInstance().findItem(s1, context);

        if (key0 == null)
            return result;

        // In the if-unset form, the context's own k0 wins when it is not blank and does not equal
        // messages[47], and the ancestor walk is skipped.
        if (overridden) {
            String s0 = context.getString(key0);

            if (!CollectionUtil.isBlank(s0)
             && !messages[47].equals(s0)) {
                result.setText(s0);
                return result;
            }
        }

        String s2 = args.get(offset++).getText();
        PropertyKey key1 = RuleManager.getInstance().findItem(s2, context);

        if (key1 == null)
            return result;

        List<String> collection = new ArrayList<>(args.size() - 1);

        for (int i = offset; i < args.size(); i++) {
            collection.add(args.get(i).getText());
        }

        Identifiable v = (Identifiable) context;

        // walk up the ancestors until one matches the wanted values
        while (v != null) {
            if (collection.contains(v.getString(key1))) {
                result.setText(v.getString(key0));
                return result;
            }
            v = v.getParent();
        }
        return result;
    }

    @NonNull
    private static Expression normalizePathList(@NonNull List<Expression> args,
                                                @NonNull ActionResult log) {
        String norm;
        if (!args.isEmpty()) {
            String name = args.get(0).getText();
            norm = symbols.lookup(name);
        } else {
            log.logError(messages[57]);
            norm = "";
        }
        return new StringSelector(norm);
    }

    /**
     * Builds a StatusImpl whose predicate tests the condition, and adds one more StatusImpl for
     * each AND/OR word in the body. combineConditions then folds all of them into the first one.
     */
    protected Result parseCondition(ErrorFrame frame) throws IOException {
        final Deque<StatusImpl> conditions = new ArrayDeque<>();
        final LogicKind kind;

        // With no chain pending, the current token is the condition keyword and gives the logic
        // kind. A pending CONDITION means this block follows a chain keyword, so it becomes ELSE
        // and the pending state is consumed.
        if (pendingState == Kind.UNDEFINED) {
            kind = LogicKind.fromName(currentTokenizer().sval);
        } else if (pendingState == Kind.CONDITION) {
            takePendingState();
            kind = LogicKind.ELSE;
        } else {
            log.logError(messages[30] + pendingState);
            return Result.FAILED;
        }

        final StatusImpl logic = new StatusImpl(getScope(), null, kind);
        conditions.addLast(logic);

        accept2(logic);

        Deque<Expression> parameters = new ArrayDeque<>();
        // parameters collects left operands until an operator consumes them.
        Result result = parseOperands(frame, () -> parseConditionWord(parameters, conditions, frame));

        if (result != Result.FAILED) {
            // Combining is skipped on failure. If combining fails, its result replaces the body's
            // result.
            acceptCurrent();

            Result combined = combineConditions(conditions);

            if (combined != Result.SUCCESS) {
                return combined;
            }
        }
        return result;

    }

    /**
     * Runs after each body item. It moves an operand that parseItem produced into parameters, so
     * the next operator finds its left side there. An operator word builds a check on the latest
     * StatusImpl, and an AND/OR word starts a new StatusImpl.
     */
    private Result parseConditionWord(Deque<Expression> parameters,
                                      Deque<StatusImpl> conditions,
                                      ErrorFrame frame) {
        try {
            Result result = Result.UNHANDLED;
            if (!operands.isEmpty()) {
                parameters.addLast(operands.pollLast());
                result = Result.SUCCESS;
            } else {
                String word = currentTokenizer().sval;
                Operator operator = Operator.fromName(word);
                if (operator != Operator.UNDEFINED) {
                    result = applyOperator(operator, conditions.getLast(), parameters, false, frame);
                } else {
                    LogicKind kind = LogicKind.fromName(word);
                    if (kind == LogicKind.OR || kind == LogicKind.AND) {
                        conditions.addLast(new StatusImpl(getScope(), null, kind));
                        result = Result.SUCCESS;
                    }
                }
            }
            return result;
        } catch (IOException e) {
            log.logError(Log.stackTrace(e));
            return Result.FAILED;
        }
    }

    /**
     * Folds the predicates left to right with no precedence. For the parts [p, AND q, OR r], the
     * first part's predicate ends as (p && q) || r. Any later part that is neither AND nor OR is
     * an error.
     */
    private Result combineConditions(Deque<StatusImpl> conditions) {
        if (logLevel > 1 && conditions.size() > 1)
            log.logDebug(String.format(messages[42], getLineNumber(), conditions.size()));
        if (conditions.isEmpty()) {
            return Result.FAILED;
        }

        final StatusImpl x0 = conditions.pollFirst();
        final Item4 r0 = x0.getParent();

        while (!conditions.isEmpty()) {
            StatusImpl x1 = conditions.pollFirst();
            Predicate<Context3> m0 = x0.getPredicate();
            Predicate<Context3> m1 = x1.getPredicate();

            if (x1.kind == LogicKind.AND) {
                x0.setPredicate(given -> m0.test(given) && m1.test(given));
            } else if (x1.kind == LogicKind.OR) {
                x0.setPredicate(given -> m0.test(given) || m1.test(given));
            } else {
                setError(new ValidationException(messages[45] + x1.kind, getLineNumber()));
                return Result.FAILED;
            }
            // Each later part is attached to the first part's parent after its predicate has been
            // folded in.
            r0.attach(x1);
        }
        return Result.SUCCESS;
    }

    /**
     * negated is true only when NOT reads the operator that follows it and calls back here.
     */
    private Result applyOperator(Operator operator,
                                 StatusImpl r0,
                                 Deque<Expression> parameters,
                                 boolean negated,
                                 ErrorFrame frame) throws IOException {
        Result result = Result.UNHANDLED;

        switch (operator) {
            case UNDEFINED:
                return result;

            case EQUALS:
                result = parseEquals(r0, negated, parameters, frame);
                break;

            case IN:
                result = parseIn(r0, negated, parameters, frame);
                break;

            case CONTAINS:
                result = parseContains(r0, negated, parameters, frame);
                break;

            case NOT:
                result = parseOperator(r0, parameters, frame);
                break;

            default:
                log.logError(messages[37] + operator);
                return result;
        }
        return result;
    }

    /**
     * Captures the line number now, because the predicate runs later, when the tokenizer is
     * elsewhere.
     */
    private Result parseEquals(StatusImpl logic,
                               boolean negated,
                               Deque<Expression> parameters,
                               ErrorFrame frame) throws IOException {
        ExpressionNode condition = new ExpressionNode(Operator.EQUALS, negated);
        addCondition(condition, parameters, frame);
        int lineNumber = getLineNumber();

        logic.setPredicate(givenVariables -> checkEquals(condition, negated, lineNumber, givenVariables));
        return Result.SUCCESS;
    }

    /**
     * Reads the next word as the real operator and applies it negated, so NOT followed by IN
     * builds an IN check whose result is inverted. A missing word is an error.
     */
    private Result parseOperator(StatusImpl logic,
                                 Deque<Expression> parameters,
                                 ErrorFrame frame) throws IOException {
        String word = nextWord();

        if (word == null) {
            setError(new ValidationException(messages[5], getLineNumber()));

            return Result.FAILED;
        }

        Operator operator2 = Operator.fromName(word);
        return applyOperator(operator2, logic, parameters, true, frame);
    }

    /**
     * Fills both operands first, then swaps them and switches to CONTAINS, so "a in b" is tested
     * as "b contains a".
     */
    private Result parseIn(StatusImpl logic,
                           boolean negated,
                           Deque<Expression> parameters,
                           ErrorFrame frame) throws IOException {
        ExpressionNode condition = new ExpressionNode(Operator.IN, negated);

        Result result = addCondition(condition, parameters, frame);

        if (result != Result.SUCCESS)
            return result;

        // "a in b" is evaluated as "b contains a"
        condition.swap();
        condition.operator = Operator.CONTAINS;

        return addCondition(logic, negated, condition);
    }

    private Result parseContains(StatusImpl logic,
                                 boolean negated,
                                 Deque<Expression> parameters,
                                 ErrorFrame frame) throws IOException {
        ExpressionNode condition = new ExpressionNode(Operator.CONTAINS, negated);

        addCondition(condition, parameters, frame);

        return addCondition(logic, negated, condition);
    }

    /**
     * Rejects a condition that lacks an operand. Otherwise it replaces the logic's predicate with
     * one that evaluates the condition at call time, where an exception is logged and counts as
     * false.
     */
    public Result addCondition(@NonNull StatusImpl logic,
                               boolean negated,
                               @NonNull ExpressionNode condition) {
        if (!condition.isComplete()) {
            setError(new ValidationException(String.format(messages[73], condition),
                    getLineNumber()));
            return Result.FAILED;
        }
        int lineNumber = getLineNumber();
        logic.setPredicate(variables12 -> {
            try {
                return checkCondition(variables12, negated, condition, lineNumber);
            } catch (Exception e) {
                log.logError(Log.stackTrace(e));
                return false;
            }
        });

        return Result.SUCCESS;
    }

    /**
     * Non-pattern operands are compared with valueEquals. If exactly one side is a pattern it is
     * moved to the right and tested with listMatchesSuffix. Two patterns are an error and give
     * false.
     */
    private boolean checkEquals(ExpressionNode condition,
                                boolean negated,
                                int lineNumber,
                                Context3 origin) {
        ExpressionNode node = ExpressionNode.withContext(condition, origin);

        if (node == null) {
            return false;
        }

        Boolean b;

        if (!node.left.isPattern() && !node.right.isPattern()) {
            b = CollectionUtil.valueEquals(node.left, node.right);
        } else {
            if (node.left.isPattern() && node.right.isPattern()) {
                log.logError(String.format(messages[33], node.left, node.right));
                return false;
            }
            // keep the pattern on the right side
            if (node.left.isPattern()) {
                node.swap();
            }
            b = listMatchesSuffix(node.left.getStrings(), node.right.getStrings());
        }

        if (negated) {
            b = !b;
        }

        if (logLevel > 2) {
            node.trace(b, lineNumber);
        }
        return b;
    }

    /**
     * Implements CONTAINS. A list on the left goes to evaluateCondition. A single value on the
     * left needs a single value on the right and becomes a substring test, so "abcd" contains "bc"
     * is true.
     */
    public boolean checkCondition(Context3 origin,
                                  boolean negated,
                                  ExpressionNode condition,
                                  int lineNumber) {
        ExpressionNode node = ExpressionNode.withContext(condition, origin);

        if (node == null) {
            return false;
        }

        boolean b;

        if (node.left.isList()) {
            b = evaluateCondition(node, lineNumber);
        } else if (node.left.isSingle()) {

            if (node.right.isList()) {
                log.logError(String.format(messages[51], node, lineNumber));
                return false;
            }

            Expression string_a = node.left;
            Expression string_b = node.right;
            b = string_a.getText().contains(string_b.getText());

        } else {
            log.logError(String.format(messages[20], node, lineNumber));
            return false;
        }

        if (negated) {
            b = !b;
        }

        if (logLevel > 2) {
            node.trace(b, lineNumber);
        }
        return b;
    }

    /**
     * A single right value must be an element of the left list. A right list must appear as a
     * contiguous run, so [a, b, c] contains [b, c] is true, but [a, c] is false. A right pattern
     * list goes to listMatches, and a pattern on the left is an error.
     */
    public boolean evaluateCondition(ExpressionNode condition, int lineNumber) {
        if (condition.left.isPattern()) {
            log.logError(String.format(messages[55], condition.left, lineNumber));
            return false;
        }

        boolean result;

        if (condition.right.isSingle()) {
            result = condition.left.getItems().contains(condition.right);
            return result;
        } else if (condition.right.isList()) {
            if (condition.right.isPattern()) {
                result = listMatches(condition.left.getStrings(), condition.right.getStrings());
                return result;
            }

            result = Collections.indexOfSubList(condition.left.getItems(), condition.right.getItems()) != -1;
            return result;
        }

        log.logError(String.format(messages[67], condition, lineNumber));
        return false;


    }

    /**
     * Aggressive mode lets leading elements of list0 be skipped until the first match. For list0
     * [x, a, b] and list1 [a, b], x is skipped and the result is true.
     */
    public static boolean listMatches(List<String> list0, List<String> list1) {
        return matchLists(list0, list1, true, 0);
    }

    /**
     * Non-aggressive with the limit set to list0's size, so the match must start at list0's first
     * element and use up all of list0. For list0 [a, b, c] and list1 [a, b], the loop stops at j =
     * 2 < 3 and the result is false.
     */
    public static boolean listMatchesSuffix(List<String> list0, List<String> list1) {
        return matchLists(list0, list1, false, list0.size());
    }

    /**
     * i walks list1 and j walks list0. While unknown is true, a mismatched list0 element is
     * skipped without advancing i. Once an element matches, unknown turns false, and any later
     * mismatch returns false at once.
     */
    public static boolean matchLists(List<String> list0,
                                     List<String> list1,
                                     boolean aggressive,
                                     int limit) {
        boolean unknown = aggressive;
        int i = 0, j = 0;

        while (i < list1.size()) {
            String value1 = list1.get(i);
            if ("".equals(value1)) {
                unknown = true;
                i += 1;
            } else if ("".equals(value1)) {
                i += 1;
                j += 1;
                if (j > list0.size())
                    return false;
                continue;
            }
            if (j < list0.size()) {
                String value0 = list0.get(j);
                if (Objects.equals(value1, value0)) {
                    unknown = false;
                } else if (!unknown) {
                    return false;
                }
                if (!unknown)
                    i += 1;
                j += 1;
            } else break;
        }

        // Fails if list1 was not fully matched, or if matching was strict at the end while fewer
        // than limit list0 elements were used.
        if (!unknown && j < limit
         || i != list1.size())
            return false;

        return true;

    }

    /**
     * The left operand is the last collected parameter. The next token is parsed as the right
     * operand, which must end on operands. If parseItem succeeds without pushing a value, SUCCESS
     * is returned with no right side, and addCondition(logic, ...) later rejects the incomplete
     * condition.
     */
    public Result addCondition(@NonNull ExpressionNode condition,
                               Deque<Expression> parameters,
                               ErrorFrame frame) throws IOException {
        Expression expr = parameters.pollLast();
        if (expr == null) {
            Expression previous = pendingWords.isEmpty() ? null : pendingWords.getLast();
            setError(new ValidationException(messages[23] + previous, getLineNumber()));
            return Result.FAILED;
        }
        condition.left = expr;

        if (!operands.isEmpty())
            log.logDebug(messages[66] + operands);

        nextToken2();
        Result result = parseItem(frame);

        if (result != Result.SUCCESS) {
            return result;
        } else if (operands.isEmpty()) {
            return result;
        }

        condition.right = operands.pollLast();

        if (!operands.isEmpty())
            log.logDebug(messages[4] + operands);

        log.logDebug(String.format(messages[24], getLineNumber(), condition.describeLeft(),
                condition.operator.getSymbol(), condition.describeRight()));

        return Result.SUCCESS;
    }

    /**
     * The body is only scanned: every item is handled by parseItem, and nothing extra is taken
     * from it.
     */
    private Result parseSimple(ErrorFrame frame) throws IOException {
        return parseOperands(frame, () -> Result.UNHANDLED);
    }

    /**
     * The word after the block keyword must name an attribute, matched upper-cased against
     * Attribute with UNDEFINED as the default. Only ATTRIBUT and ATTRIBUTE are accepted, and both
     * go to parseListUntil('=').
     */
    private Result parseInstantiate(ErrorFrame frame) throws IOException {
        final String attributeName = nextWord();
        if (attributeName == null) {
            setError(new ValidationException(
                    messages[15] + Kind.INSTANTIATE.name() + messages[29]
                            + Kind.INSTANTIATE.getKeyword(),
                    getLineNumber()));
            return Result.FAILED;
        }

        final Attribute attribute = CollectionUtil.enumValue(Attribute.class, attributeName.toUpperCase(), Attribute.UNDEFINED);
        switch (attribute) {
            case ATTRIBUT:
            case ATTRIBUTE:
                return parseListUntil('=');

        }
        setError(new ValidationException(messages[43] + attributeName, getLineNumber()));
        return Result.FAILED;
    }

    /**
     * The first word names the new Setting. Each following item must have the form name=value,
     * where the name is an Attribute applied to the entry. The loop ends at the word messages[38],
     * and the entry is added only after every item has been applied.
     */
    private Result parseListUntil(char end) throws IOException {
        String word = nextWord();

        final Setting entry = new Setting(word);

        for (;;) {
            String cr = nextWord();

            if (isNewline()) {
                continue;
            } else if (isEof()) {
                setError(new ValidationException(messages[11], getLineNumber()));
                return Result.FAILED;
            } else if (messages[38].equals(cr)) {
                break;
            }

            ExpressionList list = parseList(end);

            Attribute attribute;
            boolean isAttribute = list.size() > 1;
            if (isAttribute)
                attribute = CollectionUtil.enumValue(Attribute.class, list.get(0).getText().toUpperCase(), Attribute.UNDEFINED);
            else
                attribute = Attribute.UNDEFINED;

            if (isAttribute && attribute != Attribute.UNDEFINED) {
                Expression cs = list.get(1);
                List<String> values;
                // A text value is wrapped in a one-element list, so Attribute.apply receives a
                // list of strings in both cases.
                if (cs.isText()) {
                    values = new ArrayList<>(1);
                    values.add(cs.getText());
                } else {
                    values = cs.getStrings();
                }
                attribute.apply(entry, values);
            } else {
                // Keeps an error already recorded by parseList, so the first error is the one
                // reported.
                if (!hasFailed()) {
                    setError(new ValidationException(String.format(messages[62], list),
                            getLineNumber()));
                }
                return Result.FAILED;
            }
        }
        addEntry(entry);

        return Result.SUCCESS;
    }

    /**
     * A null entry gives FAIL. An entry equal to one already held gives SKIP and is not added
     * again.
     */
    public CopyResult addEntry(@Nullable2 Setting entry) {
        if (entry == null)
            return CopyResult.FAIL;
        return entries.add(entry) ? CopyResult.SUCCESS : CopyResult.SKIP;
    }

    /**
     * Returns the existing entry with a matching key. Otherwise it creates one whose minimum and
     * maximum are both the name, collapses its display, and registers it.
     */
    public @Nullable2
    Setting getOrCreateEntry(@Nullable2 String name) {
        if (name == null) {
            return null;
        }

        Setting entry = findEntry(name);
        if (entry != null) {
            return entry;
        }

        entry = new Setting(name);
        entry.setMinimum(name);
        entry.setMaximum(name);
        entry.applyDisplayMode(ItemVisibility.COLLAPSED);

        addEntry(entry);

        return entry;
    }

    /**
     * Linear scan in insertion order that returns the first entry whose matchesKey accepts the
     * key.
     */
    public @Nullable2
    Setting findEntry(@Nullable2 String key) {
        for (Setting entry : entries) {
            if (entry.matchesKey(key)) {
                return entry;
            }
        }
        return null;
    }

    @NonNull
    private ExpressionList parseList(@NonNull char end) throws IOException {
        final ExpressionList list = new ExpressionList();

        String word = currentTokenizer().sval;

        if (word == null) {
            setError(new ValidationException(messages[6], getLineNumber()));
            return list;
        }

        list.add(new StringSelector(word));

        nextToken2();

        if (currentTokenizer().ttype != end) {
            setError(new ValidationException(messages[39] + currentTokenizer().sval, getLineNumber()));
            return list;
        }

        String word2 = nextWord();

        if (currentTokenizer().ttype == Kind.ARRAY.getTokenType()) {
            parseBlock(Kind.ARRAY);
            list.add(operands.pollLast());

            if (!operands.isEmpty()) {
                log.logDebug(messages[70] + operands);
            }
        } else {
            if (word2 == null) {
                setError(new ValidationException(messages[26], getLineNumber()));
                return list;
            }
            list.add(new StringSelector(word2));
        }

        if (logLevel > 2)
            log.logDebug(String.format(messages[2], getLineNumber(), list.get(0), end, list));

        return list;

    }

    /**
     * The current token must be the kind's opening token. The list starts with one empty slot that
     * parseListValue fills, and each separator adds a new slot. For "( a , b )" the result is [a,
     * b] with ',' as separator. An empty first slot is dropped, so "()" gives an empty list.
     */
    private Result parseWrapped(ErrorFrame frame, Kind state) throws IOException {
        if (currentTokenizer().ttype != state.getTokenType()) {
            setError(new ValidationException(messages[44], getLineNumber()));
            return Result.FAILED;
        }
        ExpressionList list = new ExpressionList();

        list.add(new StringSelector(""));

        Result result = parseOperands(frame, () -> parseListValue(list));

        if (list.get(0).isEmpty())
            list.remove(0);

        // On success, an operand still left on the stack is appended as an extra element. The
        // finished list is then pushed as an operand for the enclosing step.
        if (result == Result.SUCCESS) {
            if (!operands.isEmpty()) {
                log.logDebug(messages[64] + operands);
                list.add(ExpressionList.from(operands.pollLast()));
            }
            operands.addLast(list);

            if (logLevel > 2)
                log.logDebug(String.format(messages[49], getLineNumber(), list.toString()));
        }
        return result;
    }

    /**
     * An operand produced by parseItem, such as a quoted string or a nested list, replaces the
     * last slot. A word fills the last slot only while it is empty, so two words without a
     * separator between them are an error.
     */
    private Result parseListValue(ExpressionList list) {
        String word = currentTokenizer().sval;

        if (!operands.isEmpty()) {
            list.set(list.size() - 1, operands.pollLast());
            return Result.SUCCESS;
        }

        if (word != null) {
            Expression last = list.getLast();
            if (last != null && !last.isEmpty()) {
                setError(new ValidationException(String.format(messages[14], list.getSeparator(), last, word),
                        getLineNumber()));
                return Result.FAILED;
            }
            list.set(list.size() - 1, new StringSelector(word));
            return Result.SUCCESS;
        }

        // a ',' or '/' starts the next element
        if (currentTokenizer().ttype == 44 || currentTokenizer().ttype == 47) {
            if (list.getLast() == null) {
                list.set(list.size() - 1, new StringSelector(""));
            }
            list.add(new StringSelector(""));
            list.setSeparator((char) currentTokenizer().ttype);
        }
        return Result.SUCCESS;
    }

    /**
     * Tries the word as a directive, then as an alias variable, then as a function name. The first
     * of these that handles it wins.
     */
    private Result parseWord(ErrorFrame frame) throws IOException {
        final String word = currentTokenizer().sval;

        if (word == null) {
            return Result.UNHANDLED;
        }

        Result result = parseDirective(word, frame);

        if (result != Result.UNHANDLED) {
            return result;
        }

        result = lookupVariable(word, frame);

        if (result != Result.UNHANDLED) {
            return result;
        }

        return parseFunctionCall(word, frame);
    }

    private Result parseDirective(String word, ErrorFrame frame) throws IOException {
        Directive directive = Directive.fromName(word);

        if (directive == Directive.UNDEFINED) {
            return Result.UNHANDLED;
        }

        return handleDirective(directive);
    }

    /**
     * An optional bracketed block after the name supplies the arguments. A function that needs
     * arguments fails if the block is missing or has fewer items than required, while extra items
     * are accepted. NameToken calls become statement nodes in the current scope, and KeywordToken
     * calls become operands to be evaluated later by resolveValue.
     */
    private Result parseFunctionCall(String word, ErrorFrame frame) throws IOException {
        FunctionToken function = CompoundSelector.findFunction(word);

        if (function == null) {
            return Result.UNHANDLED;
        }

        CompoundSelector call = new CompoundSelector(function);
        Result result = parseBracket();

        if (result == Result.FAILED) {
            return result;
        }

        if (function.getArgumentCount() > 0) {
            if (result == Result.SUCCESS && !operands.isEmpty()) {
                List<Expression> args = operands.pollLast().getItems();
                if (function.getArgumentCount() > args.size()) {
                    result = Result.FAILED;
                }
                call.setArguments(args);
            } else {
                result = Result.FAILED;
            }

            if (result != Result.SUCCESS) {
                setError(new ValidationException(String.format(messages[36], function.getArgumentCount(), call),
                        getLineNumber()));
                return Result.FAILED;
            }
        }

        if (logLevel > 1)
            log.logDebug(String.format(messages[61], call));

        if (function instanceof NameToken) {
            return addStatement(call);
        }

        if (function instanceof KeywordToken) {
            return pushFunction(call);
        }

        return Result.UNHANDLED;
    }

    private Result addStatement(CompoundSelector call) throws IOException {
        Item4 node = Node3.create(getScope(), call);
        getScope().addChild(node);
        return Result.SUCCESS;
    }

    private Result pushFunction(CompoundSelector call) {
        operands.addLast(call);
        return Result.SUCCESS;
    }

    /**
     * Reads one token. If it does not open an ARRAY or PARENTHESIS block, it is pushed back and
     * UNHANDLED is returned.
     */
    public Result parseBracket() throws IOException {
        Result result = parseBlockFor(nextToken2());

        if (result == Result.UNHANDLED) {
            currentTokenizer().pushBack();
        }
        return result;
    }

    public Result parseBlockFor(int type) throws IOException {
        Kind kind = lookupKind(type);

        if (kind == Kind.UNDEFINED) {
            return Result.UNHANDLED;
        }

        return parseBlock(kind);
    }

    /**
     * Pushes the stored expression for a known alias onto operands. Other words are left
     * UNHANDLED.
     */
    private Result lookupVariable(String word, ErrorFrame frame) {
        final Expression value = getVariables().get(word);

        if (value == null) {
            return Result.UNHANDLED;
        }
        operands.addLast(value);

        if (logLevel > 2)
            log.logDebug(String.format(messages[1], getLineNumber(), word, value));

        return Result.SUCCESS;
    }

    /**
     * Each handler reads its own arguments from the token stream. Directive kinds without a
     * handler are errors.
     */
    private Result handleDirective(Directive type) throws IOException {
        Result result;

        switch (type) {
            case ALIAS:
                result = parseAliasDirective();
                break;

            case IMPORT:
                result = includeFile();
                break;

            case VERSION:
                result = setLabel();
                break;

            default:
                setError(new ValidationException(messages[60] + type.getKeyword(), getLineNumber()));
                return Result.FAILED;
        }
        return result;
    }

    /**
     * The alias name must be a word that is not a directive keyword. The value is either a
     * bracketed block or the rest of the line. Redefining a name replaces the old value and logs a
     * warning with both values.
     */
    private Result parseAliasDirective() throws IOException {
        final String word = nextWord();
        if (word == null) {
            setError(new ValidationException(messages[21], getLineNumber()));
            return Result.FAILED;
        } else if (Directive.fromName(word) != Directive.UNDEFINED) {
            setError(new ValidationException(String.format(messages[41], word),
                    getLineNumber()));
            return Result.FAILED;
        }

        Result result = parseBracket();

        if (result == Result.FAILED) {
            return Result.FAILED;
        }

        Expression value;
        if (result == Result.UNHANDLED) {
            value = readValueLine();
            if (value.isEmpty()) {
                setError(new ValidationException(String.format(messages[48], word),
                        getLineNumber()));
                return Result.FAILED;
            }
        } else {
            value = operands.pollLast();
            if (!operands.isEmpty())
                log.logDebug(messages[31] + operands);
        }

        // With a null context, resolveValue returns the value unchanged, so function calls stored
        // in an alias stay unevaluated.
        Expression resolved = resolveValue(value, null);
        Expression previous = getVariables().put(word, resolved);

        if (previous != null) {
            log.logWarning(String.format(messages[16], getLineNumber(), word, resolved, previous));
        } else if (logLevel > 0) {
            log.logDebug(String.format(messages[34], getLineNumber(), word, resolved));
        }
        return Result.SUCCESS;
    }

    /**
     * A single word becomes a plain selector. Any other count becomes a list separated by ' '.
     */
    public Expression readValueLine() throws IOException {
        List<String> words = TokenizerUtil.readWords(currentTokenizer());

        if (words.size() == 1) {
            return new StringSelector(words.get(0));
        }
        return new ExpressionList(' ', words);
    }

    /**
     * The path is tried as given first, and otherwise resolved next to the current file. The
     * opened stream becomes the current tokenizer, so parseDocument's next read comes from the
     * imported file.
     */
    private Result includeFile() {
        try {
            String string = nextWord();
            if (CollectionUtil.isBlank(string)) {
                setError(new ValidationException(messages[10], getLineNumber()));
                return Result.FAILED;
            }
            Path file = Paths.get(string);
            // relative imports are resolved next to the current file
            if (!file.toFile().exists()) {
                file = source.getFile().toPath().resolveSibling(file);
                if (!file.toFile().exists()) {
                    setError(new ValidationException(messages[0] + file, getLineNumber()));
                    return Result.FAILED;
                }
            }
            log.logInfo(String.format(messages[53], getLineNumber(), file));
            addSource(new BufferedReader(new InputStreamReader(new FileInputStream(file.toFile()),
                    ResourceLoader.CHARSET)));
        } catch (IOException e) {
            log.logError(Log.stackTrace(e));
            return Result.FAILED;
        }
        return Result.SUCCESS;
    }

    /**
     * Stores the next word as the label, and a missing word is an error.
     */
    private Result setLabel() throws IOException {
        String string = nextWord();

        if (string == null) {
            setError(new ValidationException(messages[17], getLineNumber()));
            return Result.FAILED;
        }

        label = string;
        return Result.SUCCESS;
    }

    /**
     * Runs execute only when the report is valid. Its boolean result is not used here.
     */
    private Result finish() {
        if (!source.isValid()) {
            log.logError(messages[25]);
            return Result.FAILED;
        }
        this.execute();
        return Result.SUCCESS;
    }

    @NonNull
    public static String normalizeName(@Nullable2 String name) {
        return symbols.lookup(name);
    }

    /**
     * Null keys or values are ignored and give false. The entry goes into the static table shared
     * by every instance, which the next reset clears.
     */
    public static boolean addSymbol(@Nullable2 String key,
                                    @Nullable2 String value) {
        if (key == null
         || value == null)
            return false;
        Log.LOGGER.debug(messages[19] + key + messages[54] + value);
        symbols.put(key, value);
        return true;
    }

    /**
     * Does nothing and returns false while RuleManager is disabled. Otherwise it visits the tree
     * from the root and registers each visited node, casting it to Node3.
     */
    public boolean execute() {
        final RuleManager manager = RuleManager.getInstance();
        if (!manager.isEnabled())
            return false;

        final Consumer<Item4> consumer = child -> RuleManager.register((Node3) child);
        if (manager.getDebugLevel() > 1)
            log.logDebug(messages[40]);
        return getNode().visit(consumer, null);
    }

    /**
     * Maps a token type to the bracket kind it opens. Any other type gives UNDEFINED.
     */
    public Kind lookupKind(int type) {
        if (type == Kind.ARRAY.getTokenType()) {
            return Kind.ARRAY;
        } else if (type == Kind.PARENTHESIS.getTokenType()) {
            return Kind.PARENTHESIS;
        } else {
            return Kind.UNDEFINED;
        }
    }

}
