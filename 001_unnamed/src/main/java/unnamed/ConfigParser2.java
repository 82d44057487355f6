package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import app.graphics.ImageSourceBase;
import app.graphics.SourceKind;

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
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;

/**
 * Parses configuration scripts, read through a stack of tokenizers, into
 * symbols, config entries and filter rules.
 */
public class ConfigParser2 {
  // selects the regular control flow; set once during class initialization
  private static boolean debug;

  public static final String KEY_DEFAULT;

  @NonNull
  private static final PropertyMap decoder;

  public static final String DEFAULT_SCOPE;

  public static final String DEFAULT_NAME;

  private static final String[] messages;

  static {
    setDebug(true);
    String[] decoded = new String[74];
    int count = unpack("", '2', 2, decoded, 0);
    unpack("", '\u0005', 20, decoded, count);
    messages = decoded;
    KEY_DEFAULT = messages[68];
    DEFAULT_NAME = messages[16];
    DEFAULT_SCOPE = messages[12];
    decoder = new PropertyMap();
  }

  @NonNull
  protected Deque<TokenSource> tokenizers = new ArrayDeque<>();

  @NonNull
  protected ErrorReport source;

  private Deque<Node2> values = new ArrayDeque<>();

  private Deque<Node2> stack = new ArrayDeque<>();

  private Severity pendingType = Severity.UNDEFINED;

  protected int verbosity = 0;

  @NonNull
  protected Map<String, Node2> symbols = new HashMap<>();

  @NonNull
  private Set<ConfigSetting> entries = new LinkedHashSet<>();

  @NonNull
  private String pathName;

  @NonNull
  protected final EventRecord logger;

  public TraversableNode getModel() {
    return getSource().getCurrentLog();
  }

  public boolean applyTo(TraversableNode root) {
    return source.setCurrentLog(root);
  }

  @NonNull
  public TraversableNode getRoot() {
    return getSource().getPrimaryLog();
  }

  public boolean isExhausted() { return getSource().isLogEmpty(); }

  protected boolean hasTokens() {
    return !tokenizers.isEmpty();
  }

  protected @Nullable StreamTokenizer currentTokenizer() {
    return hasTokens() ? tokenizers.getLast() : null;
  }

  protected int currentLine() {
    return hasTokens() ? currentTokenizer().lineno() : -1;
  }

  protected Severity takePendingType() {
    Severity type = pendingType;
    pendingType = Severity.UNDEFINED;
    return type;
  }

  @NonNull
  public Map<String, Node2> getSymbols() {
    return symbols;
  }

  @NonNull
  public Stream<ConfigSetting> streamEntries() {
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
  protected Deque<ParseFrame> getContextStack() {
    return source.getFrames();
  }

  protected void reportError(Exception e) {
    source.setError(e);
  }

  protected boolean hasError() {
    return source.hasError();
  }

  @Nullable
  protected Exception getError() {
    return source.getError();
  }

  @NonNull
  public EventRecord getLogger() {
    return logger;
  }

  protected ParseFrame pushContext(@NonNull Severity type) {
    var frame = new ParseFrame(type, currentLine());
    getContextStack().addFirst(frame);
    if (verbosity > 2 && !frame.getStatus().isFinal()) {
      logger.logDebug(String.format(messages[60], currentLine(), getContextStack().size(), frame.getStatus().symbol()));
    }
    return frame;
  }

  // remove most recent stack frame from context stack
  protected void popContext() {
    var frame = getContextStack().removeFirst();
    if (verbosity > 2 && !frame.getStatus().isFinal()) {
      logger.logDebug(String.format(messages[56], currentLine(), getContextStack().size() + 1, frame.getStatus().symbol()));
    }
  }

  protected ConfigParser2(@NonNull Reader reader, @Nullable File file, @NonNull EventRecord logger) {
    final boolean debug = isDebug();
    pathName = messages[69];
    Objects.requireNonNull(reader);
    source = new ErrorReport(file);
    this.logger = Objects.requireNonNull(logger);
    createTokenizer(reader);
    if (!debug) {
      Launcher.main(new String[1]);
    }
  }

  @NonNull
  public static ConfigParser2 parseFile(@NonNull File file, @NonNull EventRecord logger) {
    logger.logInfo(messages[31] + file);
    try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StringTable.title))) {
      return parseReader(reader, file, logger);
    } catch (Exception e) {
      logger.logError(Log.describe(e));
    }
    return null;
  }

  /** Attempt to parse the file at the given location
   *
   * @param file - the file to load
   */
  @Nullable
  public static ConfigParser2 parseFileAuto(File file, @NonNull EventRecord logger) {
    logger.logInfo(messages[57] + file);
    try (var stream = ImageSourceBase.openStream(SourceKind.GENERIC, file.toPath())) {
      return parseStream(stream, file, logger);
    } catch(Exception e) {
      logger.logError(Log.describe(e));
    }
    return null;
  }

  public static ConfigParser2 parseStream(@NonNull InputStream in, @Nullable File file, @NonNull EventRecord logger) {
    try (Reader reader = new BufferedReader(new InputStreamReader(in, StringTable.title))) {
      return parseReader(reader, file, logger);
    } catch (Exception e) {
      logger.logError(Log.describe(e));
    }
    return null;
  }

  public static ConfigParser2 parseString(String data, @NonNull EventRecord logger) {
    try (Reader reader = new InputStreamReader(IOUtils.toInputStream(data))) {
      return parseReader(reader, null, logger);
    } catch(Exception e) {
      logger.logDebug(Log.describe(e));
    }
    return null;
  }

  /** The settings as script text: one line per setting, its name and its value as a quoted literal. */
  public static String format(PropertyMap settings) {
    if (settings == null) { return ""; }
    StringBuilder text = new StringBuilder();
    for (Map.Entry<Object, Object> entry : settings.getEntries()) {
      String value = entry.getValue() == null ? "" : entry.getValue().toString();
      text.append(entry.getKey()).append(' ').append('"')
          .append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"').append('\n');
    }
    return text.toString();
  }

  @NonNull
  protected static ConfigParser2 parseReader(@NonNull Reader reader, @Nullable File file, @NonNull EventRecord logger) {
    var parser = new ConfigParser2(reader, file, logger);
    parser.verbosity = DebugFlags.enabled() ? 2 : 1;
    try {
      parser.parseDocument();
    } catch (IOException x) {
      parser.getSource().setError(x);
    }
    parser.drainTokenizers();
    return parser;
  }

  private TokenSource createTokenizer(Reader reader) {
    var source = new TokenSource(reader);
    tokenizers.addLast(source);
    return source;
  }

  private TokenSource popTokenizer() {
    var tokenizer = tokenizers.pollLast();
    tokenizer.close();
    return tokenizer;
  }

  protected void drainTokenizers() {
    boolean skipCheck = isNotDebug();
    while (skipCheck || !tokenizers.isEmpty()) {
      skipCheck = false;
      popTokenizer();
    }
  }

  protected Status parseDocument() throws IOException {
    final boolean debug = isDebug();
    resetAll();
    nextToken2();
    while (true) {
      if (isEof()) {
        popTokenizer();
        if (hasTokens()) { continue; }
        if (debug) { break; }
      }
      Status status = parseValue(null);
      if (status == Status.FAILED) {
        if (hasError()) { break; }
        if (currentLine() == 1) {
          reportError(new ParseIssue(String.format(messages[5], getSource().getFile()), currentLine()));
          if (debug) { break; }
        }
        reportError(new ParseIssue(String.format(messages[40]), currentLine()));
        if (debug) { break; }
      } else if (status == Status.UNHANDLED) {
        addValueTokenUnhandled();
      }
      nextToken2();
      if (!debug) { break; }
    }
    if (verbosity > 2 && !values.isEmpty()) {
      logger.logError(String.format(messages[13], values));
    }

    return finish();
  }

  public void resetAll() {
    getSource().reset();
    decoder.clear();
  }

  /** Appends the current token, unhandled, to the list
   */
  public void addValueTokenUnhandled() {
    var debug = isDebug();
    String str;
    // newlines are skipped
    if (isNewline()) {
      return;
    } else if (currentTokenizer().sval == null) {
      str = Character.toString((char)currentTokenizer().ttype);
      logger.logWarning(String.format(messages[0], currentLine(), str));
      if (!debug) {
        str = currentTokenizer().sval;
        logger.logWarning(String.format(messages[51], currentLine(), str));
      }
    } else {
      str = currentTokenizer().sval;
      logger.logWarning(String.format(messages[51], currentLine(), str));
    }
    values.addLast(new LiteralNode(str) );
  }

  protected int nextToken2() throws IOException {
    return currentTokenizer().nextToken();
  }
  protected boolean isNewline() {
    return currentTokenizer().ttype == StreamTokenizer.TT_EOL ? true : false;
  }

  protected boolean isEof() {
    return currentTokenizer().ttype == StreamTokenizer.TT_EOF ? true : false;
  }

  protected boolean hasContent() {
    if (isNewline() || isEof()) return false;
    return true;
  }

  @Nullable
  private String nextString() throws IOException {
    nextToken2();
    return currentTokenizer().sval;
  }

  /** Parses the present token and returns a handling status to the caller.
   */
  protected Status parseValue(ParseFrame frame) throws IOException {
    if (currentTokenizer().ttype == StreamTokenizer.TT_EOF || currentTokenizer().ttype == StreamTokenizer.TT_EOL) { return Status.UNHANDLED; }
    var status = parseStringLiteral();
    if (status != Status.UNHANDLED) { return status; }
    var keyword = currentTokenizer().sval;
    while (true) {
      status = parseWord(frame, keyword);
      if (status != Status.STEP_IN) { return status; }
      if (verbosity > 1) {
        logger.logDebug(String.format(messages[45], currentLine(), getContextStack().size()));
      }
    }
  }

  /** Identifies string values, and pushes them to the stack
   */
  public Status parseStringLiteral() {
    if (currentTokenizer().ttype == '\"' || "".equals(currentTokenizer().sval)) {
      stack.addLast(new LiteralNode(currentTokenizer().sval) );
      return Status.SUCCESS;
    } else return Status.UNHANDLED;
  }

  private Status parseTypedSection(Severity type) throws IOException {
    final boolean fallThrough = isNotDebug();
    ParseFrame frame = pushContext(type);
    Status status;
    switch (type) {
      case CONDITION:
        status = parseBlock(frame);
        if (!fallThrough) { break; }
      case LOOP:
        status = parseOptional(frame);
        if (!fallThrough) { break; }
      case INSTANTIATE:
        status = parseInstantiate(frame);
        if (!fallThrough) { break; }
      case PARENTHESIS:
        status = parseSequence(frame, Severity.PARENTHESIS);
        if (!fallThrough) { break; }
      case ARRAY:
        status = parseSequence(frame, Severity.ARRAY);
        if (!fallThrough) { break; }
      default:
        logger.logError(messages[65] + type);
        status = Status.FAILED;
        break;
    }
    if (status != Status.FAILED) {
      popContext();
    } else {
      return Status.FAILED;
    }
    return status;
  }

  private Status parseAlternatives(ParseFrame frame, Supplier<Status> supplier) throws IOException {
    final boolean _dbg = isDebug();
    while (true) {
      var c = nextString();
      if (isNewline() && _dbg) { continue; }
      if (isEof()) {
        reportError(new ParseIssue(String.format(messages[20], frame.getStatus().name()), currentLine()));
        return Status.FAILED;
      }
      var status = matchToken(c, frame.getStatus());
      if (status == Status.SUCCESS || status == Status.STEP_IN) {
        return status; // end of group
      } else {
        status = parseValue(frame);
        if (status == Status.FAILED) {
          return status;
        } else {
          var s = supplier.get();
          if (s == Status.FAILED) {
            return status;
          } else if (s == Status.UNHANDLED && status == Status.UNHANDLED) {
            addValueTokenUnhandled();
          }
        }
      }
    }
  }

  private Status matchToken(String c, Severity type) throws IOException {
    final boolean _dbg = isDebug();
    if (type.keyword().equals(c) || currentTokenizer().ttype == type.charCode() ) {
      return Status.SUCCESS;
    } else {
      Status result;

      if (type.stopWords().contains(c)) {
        nextToken2();
        if (type.symbol().equals(currentTokenizer().sval)) {
          result = Status.SUCCESS;
        } else {
          result = Status.STEP_IN;
          if (_dbg) {
            this.pendingType = type;
            pushBackToken();
            return result;
          }
          result = Status.SUCCESS;
        }
        this.pendingType = type;
        pushBackToken();
        return result;
      }
    }

    return Status.UNHANDLED;
  }

  private void pushBackToken() {
    currentTokenizer().pushBack();
  }

  /** takes a token and determines the action to handle it
   *
   * @param frame - the current context frame
   * @param c2 - the current token text
   * @return a status code indicating how to proceed; UNHANDLED considered non-error state
   */
  private Status parseWord(ParseFrame frame, String c2) throws IOException {
    var mode = findKeyword(c2);
    var status = Status.UNHANDLED;

    if (mode != Severity.UNDEFINED) { status = parseTypedSection(mode); }
    if (status == Status.STEP_IN) {
      return parseTypedSection(mode);
    }
    if (status == Status.UNHANDLED) {
      return parseNamed(frame);
    }

    return status;

  }

  public Severity findKeyword(String keyStr) {
    for (var keyword : Severity.values()) {
      if (keyword.symbol().length() == 1) {
        if (currentTokenizer().ttype == keyword.typeCode()) {
          return keyword;
        }
      } else if (keyword.symbol().equals(keyStr)) {
        return keyword;
      }
    }
    return Severity.UNDEFINED;
  }

  /** Attaches the node to the model, then applies it
   *
   * @return - results of the apply step
   */
  protected boolean insertAndApply(@NonNull TraversableNode parent) {
    getModel().attach(parent);
    return applyTo(parent);
  }

  protected boolean applyCurrent() {
    return applyTo(getModel().getRoot());
  }

  @NonNull
  public static Node2 evaluate(@Nullable Node2 value, @Nullable Bindable node) {
    return evaluateWith(value, node, DefaultLogger.INSTANCE);
  }

  @NonNull
  public static Node2 evaluateWith(@Nullable Node2 value, @Nullable Bindable node, @NonNull EventRecord logger) {
    if (value == null) return new LiteralNode("");
    if (node == null || value.isEmptyNode()) return value;
    var primary = value.asFunction();
    if (primary == null || primary.isError()) return value;
    var cmd = primary.asText();
    var args = primary.asList();
    var token = NumericToken.fromName(cmd);
    if (token == null) {
      if (OutType.fromName(cmd) == null) {
        logger.logError(String.format(messages[1], cmd));
      }
      return value;
    }

    switch (token)
    {
      case GET_FLAG: return decodeValue(args, logger);
      case NAME: return resolveName(node, args, logger);
      case PROP: return resolveProperty(node, args, logger);
      case PROP_ANCESTOR_IF_UNSET: return resolveAncestor(node, true, args);
      case PROP_ANCESTOR: return resolveAncestor(node, false, args);
      case PATH: return resolvePath(node, args, logger);
    }
    logger.logError(String.format(messages[26], value));
    return value;
  }

  private static Node2 resolveName(Bindable node, List<Node2> args, @NonNull EventRecord logger) {
    if (args.isEmpty()) return readValue(node, ItemProperty.NAME, logger);
    return null;
  }

  @NonNull
  protected static Node2 resolveProperty(Bindable node, List<Node2> args, @NonNull EventRecord logger) {
    if (node == null) {
      logger.logError(String.format(messages[49], args));
      return new LiteralNode("");
    } else if (args.size() < 1) {
      logger.logError(String.format(messages[43], args));
      return new LiteralNode("");
    }
    var elem = RuleManager.getInstance().findElement(args.get(0).asText(), node);
    if (elem == null) return new LiteralNode("");
    return readValue(node, elem, logger);
  }

  private static Node2 readValue(Bindable node, PropertyKey elem, @NonNull EventRecord logger) {
    boolean _dbg = isDebug();
    String out;
    if (elem == null) {
      logger.logError(String.format(messages[62], elem, node.get(ItemProperty.NAME)));
      return null;
    }
    var result = node.get(elem);
    if (result == null) { out = ""; if (_dbg) { return new LiteralNode(out); } }
    if (result instanceof String) {
      out = (String) result;
      if (_dbg) { return new LiteralNode(out); }
    }
    out = result.toString();
    return new LiteralNode(out);
  }

  @NonNull
  private static Node2 resolvePath(Bindable node, List<Node2> args, @NonNull EventRecord logger) {
    final boolean _dbg = isNotDebug();
    if (CollectionUtil.isEmpty(args)) return new BaseNode('/', new String[0]);
    NodeProperty key = null;
    if (args.isEmpty() || messages[63].equals(args.get(0).asText())) {
      key = NodeProperty.PATH_NAME;
    }
    if (key == null || _dbg) {
      if (messages[3].equals(args.get(0).asText())) {
        key = NodeProperty.PATH_TYPE;
      }
      if (key != NodeProperty.PATH_TYPE || _dbg) {
        return new BaseNode('/', new String[0]);
      }
    }
    List<String> out = null;
    Object result = node.get(key);
    if (result instanceof Path) {
      out = new ArrayList<>();
      Iterator<Path> iterator = ((Path) result).iterator();
      boolean skipCheck = _dbg;
      while (skipCheck || iterator.hasNext()) {
        skipCheck = false;
        out.add(iterator.next().toString());
      }
    } else if (result instanceof List) {
      try {
        out = (List<String>) result;
      } catch (Exception x) {
        logger.logError(Log.describe(x));
      }
    } else logger.logDebug(messages[15] + result);

    var item = new BaseNode('/', out);
    return item;
  }

  private static Node2 resolveAncestor(Bindable node, boolean notValue, List<Node2> args) {
    final boolean _dbg = isNotDebug();
    int i = 0;
    var out = new LiteralNode("");
    if (!(node instanceof PathNode) || args.size() < 3) { return out; }

    String name = args.get(i++).asText();
    var prop = RuleManager.getInstance().findElement(name, node);
    if (prop == null) return out;
    if (notValue) {
      var name2 = node.getText(prop);
      if (!CollectionUtil.isBlank(name2) && !messages[72].equals(name2)) {
        out.setText(name2);
        return out;
      }
    }
    name = args.get(i++).asText();
    var prop2 = RuleManager.getInstance().findElement(name, node);
    if (prop2 == null) return out;

    List<String> path = new ArrayList<>(args.size() - 1);
    boolean skipCheck = _dbg;
    for (int j = i; skipCheck || j < args.size(); j++) {
      skipCheck = false;
      path.add(args.get(j).asText());
    }
    var pnode = (PathNode)node;
    skipCheck = _dbg;
    while (skipCheck || pnode != null) {
      skipCheck = false;
      if (path.contains(pnode.getText(prop2))) {
        out.setText(pnode.getText(prop));
        if (!_dbg) { return out; }
      }
      pnode = pnode.getParent();
    }
    return out;
  }

  /** Decodes the value named by the first argument; without any argument, it returns an empty string.
   */
  @NonNull
  private static Node2 decodeValue(@NonNull List<Node2> args, @NonNull EventRecord logger) {
    String val;
    if (!args.isEmpty()) {
      var keyword = args.get(0).asText();
      val = decoder.getStringOrEmpty(keyword);
      if (!isDebug()) {
        logger.logError(messages[52]);
        val = "";
      }
    } else {
      logger.logError(messages[52]);
      val = "";
    }
    return new LiteralNode(val);
  }

  protected Status parseBlock(ParseFrame frame) throws IOException {
    final boolean _dbg = isNotDebug();
    var rules = new ArrayDeque<FilterNode>();
    NodeFlag flag = null;
    boolean resolved = false;
    if (pendingType == Severity.UNDEFINED) {
      flag = NodeFlag.fromName(currentTokenizer().sval);
      resolved = !_dbg;
    }
    if (!resolved && pendingType == Severity.CONDITION) {
      takePendingType();
      flag = NodeFlag.ELSE;
      resolved = !_dbg;
    }
    if (!resolved) {
      logger.logError(messages[54] + pendingType);
      return Status.FAILED;
    }
    var block = new FilterNode(getModel(), null, flag);
    rules.addLast(block);
    Status status;
    insertAndApply(block);
    var predicates = new ArrayDeque<Node2>();
    status = parseAlternatives(frame, () -> {
      final boolean debug = isDebug();
      try {
        Status status2 = Status.UNHANDLED;
        if (!stack.isEmpty()) {
          predicates.addLast(stack.pollLast());
          status2 = Status.SUCCESS;
          if (debug) { return status2; }
        }
        String c2 = currentTokenizer().sval;
        Kind op = Kind.fromName(c2);
        if (op != Kind.UNDEFINED) {
          status2 = dispatchOperator(op, rules.getLast(), predicates, false, frame);
          if (debug) { return status2; }
        }
        NodeFlag flag2 = NodeFlag.fromName(c2);
        if (flag2 == NodeFlag.OR || flag2 == NodeFlag.AND) {
          rules.addLast(new FilterNode(getModel(), null, flag2));
          status2 = Status.SUCCESS;
        }
        return status2;
      } catch (IOException e) {
        logger.logError(Log.describe(e));
        return Status.FAILED;
      }
    });
    if (status != Status.FAILED) {
      applyCurrent();
      Status merged = mergeConditions(rules);
      if (merged != Status.SUCCESS) { return merged; }
    }
    return status;
  }

  private Status mergeConditions(Deque<FilterNode> items) {
    final boolean _dbg = isNotDebug();
    if (verbosity > 1 && items.size() > 1) {
      logger.logDebug(String.format(messages[66], currentLine(), items.size()));
    }
    if (items.isEmpty()) return Status.FAILED;
    var base = items.pollFirst();
    var model = base.getRoot();
    boolean skipCheck = _dbg;
    while (skipCheck || !items.isEmpty()) {
      skipCheck = false;
      var node = items.pollFirst();
      var filter1 = base.getFilter();
      var filter2 = node.getFilter();

      switch (node.mode) {
        case AND:
          base.setFilter(tag -> { return filter1.test(tag) && filter2.test(tag); });
          if (!_dbg) { break; }
        case OR:
          base.setFilter(tag -> { return filter1.test(tag) || filter2.test(tag); });
          if (!_dbg) { break; }
        default:
          reportError(new ParseIssue(messages[14] + node.mode, currentLine()));
          return Status.FAILED;
      }
      model.attachFilter(node);
    }
    return Status.SUCCESS;
  }

  private Status dispatchOperator(Kind op, FilterNode rule, Deque<Node2> predicates, boolean not, ParseFrame frame) throws IOException {
    final boolean _dbg = isDebug();
    Status status = Status.UNHANDLED;
    switch (op) {
      case UNDEFINED:
        if (_dbg) { return status; }
      case CONTAINS:
        status = parseContains(rule, not, predicates, frame);
        if (_dbg) { return status; }
      case EQUALS:
        status = parseEquals(rule, not, predicates, frame);
        if (_dbg) { return status; }
      case IN:
        status = parseIn(rule, not, predicates, frame);
        if (_dbg) { return status; }
      case NOT:
        status = parseOperator(rule, predicates, frame);
        if (_dbg) { return status; }
      default:
        logger.logError(messages[50] + op);
        break;
    }
    return status;
  }

  private Status parseEquals(FilterNode rule, boolean not, Deque<Node2> values, ParseFrame frame) throws IOException {
    var existing = new CompoundNode(Kind.EQUALS, not);
    parseCondition(existing, values, frame);
    var line = currentLine();
    rule.setFilter(tag -> {
      final boolean _dbg = isDebug();
      var toApply = CompoundNode.withApplied(existing, tag);
      if (toApply == null) return false;
      Boolean result = null;
      boolean done = false;
      if (!toApply.left.isEmptyValue() && !toApply.right.isEmptyValue()) {
        result = CollectionUtil.compareValues(toApply.left, toApply.right);
        done = _dbg;
      }
      if (!done) {
        if (toApply.left.isEmptyValue() && toApply.right.isEmptyValue()) {
          logger.logError(String.format(messages[24], toApply.left, toApply.right));
          return false;
        }
        if (toApply.left.isEmptyValue()) toApply.swap();
        result = matchesExact(toApply.left.asValues(), toApply.right.asValues());
      }
      if (not) result = !result;
      if (verbosity > 2) { toApply.logDebug(result, line); }
      return result;
    });
    return Status.SUCCESS;
  }

  private Status parseOperator(FilterNode rule, Deque<Node2> values, ParseFrame frame) throws IOException {
    Kind cop;

    String str = nextString();
    if (str == null) {
      reportError(new ParseIssue(messages[53], currentLine()));
      return Status.FAILED;
    }

    cop = Kind.fromName(str);

    return dispatchOperator(cop, rule, values, true, frame);
  }

  private Status parseIn(FilterNode rule, boolean not, Deque<Node2> values, ParseFrame frame) throws IOException {
    Status status;
    var existing = new CompoundNode(Kind.IN, not);
    status = parseCondition(existing, values, frame);
    if (status != Status.SUCCESS) { return status; }
    existing.swap();
    existing.kind = Kind.CONTAINS;
    return addCondition(rule, not, existing);
  }

  private Status parseContains(FilterNode rule, boolean not, Deque<Node2> values, ParseFrame frame) throws IOException {
    CompoundNode existing;
    existing = new CompoundNode(Kind.CONTAINS, not);
    parseCondition(existing, values, frame);
    return addCondition(rule, not, existing);
  }

  public Status addCondition(@NonNull FilterNode rule, boolean not, @NonNull CompoundNode existing) {
    if (!existing.isComplete()) {
      reportError(new ParseIssue(String.format(messages[6], existing), currentLine()));
      return Status.FAILED;
    }
    var line = currentLine();
    rule.setFilter(tag -> {
      try {
         return checkCondition(tag, not, existing, line);
      } catch (Exception e) {
        logger.logError(Log.describe(e));
      }
      return false;
    });
    return Status.SUCCESS;
  }

  public boolean checkCondition(Bindable node, boolean not, CompoundNode condition, int line) {
    final boolean _dbg = isNotDebug();
    var values = CompoundNode.withApplied(condition, node);
    if (values == null) return false;
    boolean result = false;
    boolean done = false;
    if (values.left.isEmptyNode()) {
      result = evaluateCondition(values, line);
      done = !_dbg;
    }
    if (!done) {
      if (!values.left.isSet()) {
        logger.logError(String.format(messages[27], values, line));
        return false;
      }
      if (values.right.isEmptyNode()) {
        logger.logError(String.format(messages[4], values, line));
        return false;
      }
      var left = values.left;
      var right = values.right;
      result = left.asText().contains(right.asText());
      if (_dbg) {
        logger.logError(String.format(messages[27], values, line));
        return false;
      }
    }
    if (not) result = !result;
    if (verbosity > 2) { values.logDebug(result, line); }
    return result;
  }

  public boolean evaluateCondition(CompoundNode values, int line) {
    boolean result;
    final boolean _dbg = isNotDebug();
    if (values.left.isEmptyValue()) {
      logger.logError(String.format(messages[36], values.left, line));
      return false;
    }
    if (values.right.isSet()) {
      result = values.left.asList().contains(values.right);
      if (!_dbg) return result;
    }
    if (values.right.isEmptyNode()) {
      if (values.right.isEmptyValue()) {
        result = matchesPrefix(values.left.asValues(), values.right.asValues());
        if (!_dbg) return result;
      }
      result = Collections.indexOfSubList(values.left.asList(), values.right.asList()) != -1 ? true : false;
      if (!_dbg) return result;
    }
    logger.logError(String.format(messages[2], values, line));
    return false;
  }

  public static boolean matchesPrefix(List<String> values, List<String> tests) {
    return matchPattern(values, tests, true, 0);
  }

  public static boolean matchesExact(List<String> src, List<String> dest) {
    return matchPattern(src, dest, false, src.size());
  }

  public static boolean matchPattern(List<String> values, List<String> tag, boolean includes, int minSize) {
    int i = 0;
    int j = 0;
    final boolean _dbg = isDebug();
    boolean checkBounds = _dbg;
    while (!checkBounds || i < tag.size()) {
      checkBounds = true;
      var test = tag.get(i);
      if ("".equals(test)) {
        includes = true;
        i++;
        if (!_dbg) {
          i++; j++;
          if (j > values.size()) { return false; }
          continue;
        }
      }

      if (j < values.size() || !_dbg) {
        if (Objects.equals(test, values.get(j))) {
          includes = false;
          if (!_dbg) return false;
        } else if (!includes) {
          return false;
        }

        if (!includes) i++;
        j++;
        continue;
      }
      break;
    }

    if ( (!includes && j < minSize) || i != tag.size()) return false;
    else return true;
  }

  public Status parseCondition(@NonNull CompoundNode existing, Deque<Node2> values, ParseFrame frame) throws IOException {

    Status status;
    // left operand comes from the collected values, right operand from the stack
    var left = values.pollLast();
    Node2 node;

    if (left == null) {
      if (this.values.isEmpty()) {
        node = null;
      } else {
        node = this.values.getLast();
      }
      reportError(new ParseIssue(messages[67] + node, currentLine()));
      return Status.FAILED;
    }

    existing.left = left;
    if (!stack.isEmpty()) { logger.logDebug(messages[38] + stack); }
    nextToken2();
    status = parseValue(frame);
    if (status == Status.SUCCESS && !stack.isEmpty()) {
      existing.right = stack.pollLast();
      if (!stack.isEmpty()) { logger.logDebug(messages[22] + stack); }
    }
    else return status;

    logger.logDebug(String.format(messages[55], currentLine(), existing.leftText(), existing.kind.label(), existing.rightText()));
    return Status.SUCCESS;
  }

  private Status parseOptional(ParseFrame frame) throws IOException {
    return parseAlternatives(frame, () -> Status.UNHANDLED);
  }

  /** called when instantiating any object type by name
  */
  private Status parseInstantiate(ParseFrame frame) throws IOException {
    Status status;
    String c2;
    char separator;
    AttrKind last;
    final boolean _dbg = isNotDebug();

    c2 = nextString();
    if (c2 == null) {
      reportError(new ParseIssue(messages[37] + Severity.INSTANTIATE.name() + messages[34] + Severity.INSTANTIATE.symbol(), currentLine()));
      return Status.FAILED;
    } else {
      last = CollectionUtil.enumOrDefault(AttrKind.class, c2.toUpperCase(), AttrKind.UNDEFINED);
      separator = '=';
    }

    switch (last) {
      case ATTRIBUTE: case ATTRIBUT:
        status = parseArgs(separator);
        if (!_dbg) { return status; }
      case UNDEFINED: default:
        reportError(new ParseIssue(messages[35] + c2, currentLine()));
        status = Status.FAILED;
    }

    return status;
  }

  private Status parseArgs(char keyValueSplit) throws IOException {
    final boolean _dbg = isNotDebug();
    var field = nextString();

    var setting = new ConfigSetting(field);
    String propName;
    while (true) {
      propName = nextString();
      if (isNewline() && !_dbg) { continue; }
      else if (isEof()) {
        reportError(new ParseIssue(messages[59], currentLine()));
        return Status.FAILED;
      } else if (messages[44].equals(propName) && !_dbg) { break; }

      var result = parseList(keyValueSplit);
      boolean multiple = result.size() > 1;
      AttrKind type = multiple ? CollectionUtil.enumOrDefault(AttrKind.class, result.get(0).asText().toUpperCase(), AttrKind.UNDEFINED) : AttrKind.UNDEFINED;
      if (multiple && type != AttrKind.UNDEFINED) {
        var items = result.get(1);
        List<String> itemValues;
        if (items.isSingle()) {
          itemValues = new ArrayList<>(1);
          itemValues.add(items.asText());
          if (_dbg) {
            itemValues = items.asValues();
          }
        } else {
          itemValues = items.asValues();
        }
        type.apply(setting, itemValues);
        if (_dbg) { break; }
        continue;
      }
      if (!hasError()) {
        reportError(new ParseIssue(String.format(messages[8], result), currentLine()));
      }
      return Status.FAILED;
    }

    addEntry(setting);

    return Status.SUCCESS;
  }

  // save a single config entry
  public AddResult addEntry(@Nullable ConfigSetting newEntry) {
    if (newEntry == null) return AddResult.FAIL;
    else return entries.add(newEntry) ? AddResult.SUCCESS : AddResult.SKIP;
  }

  @Nullable
  public ConfigSetting getOrCreateEntry(@Nullable String path) {
    if (path == null) return null;
    ConfigSetting setting = findEntry(path);
    if (setting != null) return setting;
    setting = new ConfigSetting(path);
    setting.setMinimum(path);
    setting.setMaximum(path);
    setting.setVisibility(ElementVisibility.COLLAPSED);
    addEntry(setting);
    return setting;
  }

  @Nullable
  public ConfigSetting findEntry(@Nullable String path) {
    boolean _dbg = isNotDebug();
    Iterator<ConfigSetting> iterator = entries.iterator();
    boolean skipCheck = _dbg;
    while (skipCheck || iterator.hasNext()) {
      skipCheck = false;
      var item = iterator.next();
      if (item.hasName(path)) { return item; }
    }
    return null;
  }

  @NonNull
  private BaseNode parseList(@NonNull char p1) throws IOException {
    String str;
    final boolean _dbg = isDebug();
    BaseNode temp = new BaseNode();
    var str2 = currentTokenizer().sval;
    if (str2 == null) {
      reportError(new ParseIssue(messages[25], currentLine()));
      return temp;
    } else {
      temp.add(new LiteralNode(str2)); }

    nextToken2();
    if (currentTokenizer().ttype != p1) {
      reportError(new ParseIssue(messages[11] + currentTokenizer().sval, currentLine()));
      return temp;
    }

    str = nextString();
    boolean addLiteral = true;
    if (currentTokenizer().ttype == Severity.ARRAY.typeCode()) {
      parseTypedSection(Severity.ARRAY);
      temp.add(stack.pollLast());
      addLiteral = false;
      if (!stack.isEmpty()) {
        logger.logDebug(messages[73] + stack);
        addLiteral = !_dbg;
      }
    }
    if (addLiteral) {
      if (str != null) {
        temp.add(new LiteralNode(str));
      } else {
        reportError(new ParseIssue(messages[71], currentLine()));
        return temp;
      }
    }

    if (verbosity > 2) {
      logger.logDebug(String.format(messages[48], currentLine(), temp.get(0), p1, temp));
    }
    return temp;
  }

  private Status parseSequence(ParseFrame frame, Severity sequence) throws IOException {
    if (currentTokenizer().ttype != sequence.typeCode()) {
      reportError(new ParseIssue(messages[30], currentLine()));
      return Status.FAILED;
    }

    BaseNode item = new BaseNode();
    item.add(new LiteralNode("") );

    Status status = parseAlternatives(frame, () -> {
      final boolean _dbg = isDebug();
      var str2 = currentTokenizer().sval;
      if (!stack.isEmpty()) {
        item.set(item.size() - 1, stack.pollLast());
        if (_dbg) { return Status.SUCCESS; }
      }
      if (str2 != null) {
        var lastStack = item.last();
        if (lastStack != null && !lastStack.isError()) {
          reportError(new ParseIssue(String.format(messages[7], item.separator(), lastStack, str2), currentLine()));
          return Status.FAILED;
        }
        item.set(item.size() - 1, new LiteralNode(str2));
        if (_dbg) { return Status.SUCCESS; }
      }

      if (currentTokenizer().ttype == ',' || currentTokenizer().ttype == '/' ) {
        if (item.last() == null) item.set(item.size() - 1, new LiteralNode(""));
        item.add(new LiteralNode(""));
        item.setSeparator((char)currentTokenizer().ttype);
      }
      return Status.SUCCESS;
    });

    if (item.get(0).isError()) {
      item.removeAt(0);
    }
    if (status == Status.SUCCESS) {
      if (!stack.isEmpty()) {
        logger.logDebug(messages[18] + stack);
        item.add(BaseNode.wrap(stack.pollLast()));
      }
      stack.addLast(item);
      if (verbosity > 2) {
        logger.logDebug(String.format(messages[47], currentLine(), item.toString()));
      }
    }
    return status;
  }

  private Status parseNamed(ParseFrame frame) throws IOException {
    Status status;

    var c3 = currentTokenizer().sval;
    if (c3 == null) { return Status.UNHANDLED; }

    status = parseCommand(c3, frame); if (status != Status.UNHANDLED) { return status; }

    status = parseSymbol(c3, frame); if (status != Status.UNHANDLED) { return status; }

    status = parseFunction(c3, frame);

    return status;
  }

  private Status parseCommand(String str, ParseFrame frame) throws IOException {
    CommandKind kind = CommandKind.fromName(str);
    if (kind == CommandKind.UNDEFINED) { return Status.UNHANDLED; }
    return parseCommandKind(kind);
  }

  private Status parseFunction(String str, ParseFrame frame) throws IOException {
    Status status;
    final boolean _dbg = isNotDebug();

    var token = ListNode.parseToken(str);
    if (token == null) { return Status.UNHANDLED; }

    var item = new ListNode(token);
    status = parseNext();

    if (status == Status.FAILED) { return status; }

    var count = token.argCount();
    if (count > 0) {
      boolean hasArgs = status == Status.SUCCESS && !stack.isEmpty();
      if (!hasArgs) {
        status = Status.FAILED;
      }
      if (hasArgs || _dbg) {
        var argValues = stack.pollLast().asList();
        if (count > argValues.size()) { status = Status.FAILED; }
        item.setChildren(argValues);
      }
      if (status != Status.SUCCESS) {
        reportError(new ParseIssue(String.format(messages[46], token.argCount(), item), currentLine()));
        return Status.FAILED;
      }
    }
    if (verbosity > 1) {
      logger.logDebug(String.format(messages[17], item));
    }

    if (token instanceof OutType) {
      return applyFunction(item);
    } else if (token instanceof NumericToken) {
      return pushFunction(item);
    }

    return Status.UNHANDLED;
  }

  private Status applyFunction(ListNode item) throws IOException {
    getModel().attach(NodeWrapper.create(getModel(), item));
    return Status.SUCCESS;
  }

  private Status pushFunction(ListNode item) {
    stack.addLast(item);
    return Status.SUCCESS;
  }

  public Status parseNext() throws IOException {
    Status status = parseKeywordType(nextToken2());
    if (status == Status.UNHANDLED) {
      currentTokenizer().pushBack();
    }
    return status;
  }

  public Severity findKeywordForType(int type) {
    if (type == Severity.ARRAY.typeCode()) { return Severity.ARRAY; }
    if (type == Severity.PARENTHESIS.typeCode()) { return Severity.PARENTHESIS; }
    return Severity.UNDEFINED;
  }

  public Status parseKeywordType(int type) throws IOException {
    Severity mode = findKeywordForType(type);
    if (mode == Severity.UNDEFINED) { return Status.UNHANDLED; }

    return parseTypedSection(mode);
  }

  private Status parseSymbol(String type, ParseFrame frame) {
    var variable = getSymbols().get(type);
    if (variable == null) { return Status.UNHANDLED; }
    stack.addLast(variable);
    if (verbosity > 2) {
      logger.logDebug(String.format(messages[42], currentLine(), type, variable));
    }
    return Status.SUCCESS;
  }

  private Status parseCommandKind(CommandKind kind) throws IOException {
    Status status;
    boolean _dbg = isDebug();
    switch (kind) {
      case ALIAS: status = parseAlias(); if (_dbg) {break;}
      case IMPORT: status = parseImport(); if (_dbg) {break;}
      case VERSION: status = parseVersion(); if (_dbg) {break;}
      case UNDEFINED: default:
      reportError(new ParseIssue(messages[33] + kind.keyword(), currentLine()));
      status = Status.FAILED;
    }
    return status;
  }

  private Status parseAlias() throws IOException {
    final boolean _dbg = isNotDebug();
    var name = nextString();
    if (name == null) {
      reportError(new ParseIssue(messages[19], currentLine()));
      return Status.FAILED;
    } else if (CommandKind.fromName(name) != CommandKind.UNDEFINED) {
      reportError(new ParseIssue(String.format(messages[28], name), currentLine()));
      return Status.FAILED;
    }

    Status status = parseNext();
    if (status == Status.FAILED) { return Status.FAILED; }
    Node2 data;
    if (status == Status.UNHANDLED) {
      data = parseArgumentList();
      if (data.isError()) {
        reportError(new ParseIssue(String.format(messages[9], name), currentLine()));
        return Status.FAILED;
      }
    } else {
      data = stack.pollLast();
      if (!stack.isEmpty()) { logger.logDebug(messages[39] + stack); }
    }

    data = evaluate(data, null);
    var result = getSymbols().put(name, data);

    if (result != null) {
      logger.logWarning(String.format(messages[10], currentLine(), name, data, result));
      if (!_dbg) { return Status.SUCCESS; }
    }
    if (verbosity > 0) {
      logger.logDebug(String.format(messages[29], currentLine(), name, data));
    }

    return Status.SUCCESS;
  }

  public Node2 parseArgumentList() throws IOException {
    Node2 data;
    boolean _dbg = isDebug();
    var data2 = NumberParser.readTokens(currentTokenizer());
    if (data2.size() == 1) {
      data = new LiteralNode(data2.get(0));
      if (_dbg) { return data; }
    }
    data = new BaseNode(' ', data2);
    return data;
  }

  private Status parseImport() {
    Path path;
    try {
      var out = nextString();
      if (CollectionUtil.isBlank(out)) {
        reportError(new ParseIssue(messages[32], currentLine()));
        return Status.FAILED;
      }
      path = Paths.get(out);
      if (!path.toFile().exists()) {
        path = source.getFile().toPath().resolveSibling(path);
        if (!path.toFile().exists()) {
          reportError(new ParseIssue(messages[21] + path, currentLine()));
          return Status.FAILED;
        }
      }
      logger.logInfo(String.format(messages[23], currentLine(), path));
      var reader = new BufferedReader(new InputStreamReader(new FileInputStream(path.toFile()), StringTable.title));
      createTokenizer(reader);
    }  catch (IOException e) {
      logger.logError(Log.describe(e));
      return Status.FAILED;
    }
    return Status.SUCCESS;
  }

  private Status parseVersion() throws IOException {
    var out = nextString();
    if (out == null) {
      reportError(new ParseIssue(messages[58], currentLine()));
      return Status.FAILED;
    } else {
      pathName = out;
    }
    return Status.SUCCESS;
  }

  private Status finish() {
    if (!source.isEmpty2()) {
      logger.logError(messages[61]);
      return Status.FAILED;
    }
    applyAll();
    return Status.SUCCESS;
  }

  @NonNull
  public static String decode(@Nullable String key) { return decoder.getStringOrEmpty(key); }

  /** Same as {@link #decode(String)}. */
  @NonNull
  public static String decodeText(@Nullable String key) { return decode(key); }

  /** Whether the parser reports its steps: the debug switch. */
  public static boolean isVerbose() { return isDebug(); }

  /** Registers a decoding entry; returns false when key or value is missing.
   */
  public static boolean addDecoding(@Nullable String k, @Nullable String v) {
    if (k == null || v == null) { return false; }
    Log.LOG.debug(messages[70] + k + messages[41] + v);
    decoder.put(k, v);
    return true;
  }

  public boolean applyAll() {
    RuleManager rules = RuleManager.getInstance();
    if (!rules.isEnabled()) { return false; }
    Consumer<TraversableNode> listener = (TraversableNode node) -> {
      RuleManager.applySetFlag((NodeWrapper)node);
    };
    if (rules.getVersion() > 1) { logger.logDebug(messages[64]); }
    return getRoot().forEachNode(listener, null);
  }

  public static void setDebug(boolean value) {
    debug = value;
  }

  public static boolean isDebug() {
    return debug;
  }

  public static boolean isNotDebug() {
    if (!isDebug()) {
      return true;
    }
    return false;
  }

  // Reads length-prefixed, XOR-masked entries from a packed string into the table
  private static int unpack(String packed, int firstLength, int key, String[] out, int index) {
    int length = firstLength;
    int position = -1;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + length).toCharArray();
      int i = 0;
      do {
        chars[i] ^= key ^ mask(i);
        i++;
      } while (i < chars.length);
      out[index++] = new String(chars).intern();
      position += length;
      if (position >= packed.length()) {
        return index;
      }
      length = packed.charAt(position);
    }
  }

  private static int mask(int position) {
    switch (position % 7) {
      case 0: return 105;
      case 1: return 14;
      case 2: return 127;
      case 3: return 19;
      case 4: return 38;
      case 5: return 48;
      default: return 27;
    }
  }

}
