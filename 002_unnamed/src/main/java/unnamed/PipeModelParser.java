/*
 * Builds a tree of ShapeNode objects from a line-oriented text model read through a
 * StreamTokenizer. parseRecord handles one record at a time: a first line met before any block is
 * read as plain words, and later input goes to parseBlock. parseBlock dispatches on each line's
 * leading keyword, either opening a nested node (parseNestedBlock, beginNode, a recursive
 * parseBlock, then finishNode), closing one, setting a position or rotation, or storing the line
 * as upper-cased style entries. Calls share currentNode, rootNode, savedNode and inBlock, and
 * several branches take a different path when MarkerRegistry.getCounters() returns a non-null
 * array. The line helpers test ttype 10 ('\n', TT_EOL) and -1 (TT_EOF).
 */
package unnamed;

import annotations.Nullable2;
import geometry.Point3dExt;
import geometry.Transform;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Map;

public class PipeModelParser extends AbstractSceneLoader
{
    public static final boolean verbose
                 = true;

    protected int lineIndex2 = 0;

    protected int lineLimit = 0;

    /**
     * Node that parseRecord hands to parseBlock. beginNode sets it to each new node,
     * setCurrentNode moves it to the closed node's parent, and finishNode may set it to savedNode
     * or to the root.
     */
    protected ShapeNode currentNode = null;

    /**
     * Set through setRootNode by beginNode and by addComment, which in append mode replaces it
     * with a new wrapper node.
     */
    protected ShapeNode rootNode;

    /**
     * When above zero, storeAttribute logs a warning for each attribute it handles.
     */
    protected int reportLevel = 0;

    protected boolean inBlock = false;

    /**
     * Lookups that miss fall back to Keyword.NULL in getKeyword, so a token absent from this map
     * reaches the default branch of parseBlock's switch.
     */
    private final Map<String, Keyword> keywordMap
        = CollectionUtil.newMap(Keyword.class);

    private final Map<String, ElementType> elementTypeMap
        = CollectionUtil.newMap(ElementType.class);

    /**
     * Pattern that parseKeyword uses to split a "name, value" piece; assigned from decoded entry 7
     * in the static block.
     */
    public static final String optionLabel;

    public static final String defaultLabel;

    public static final String delimiter;

    protected String lastToken = null;

    /**
     * First node whose tag matches the end keyword; finishNode reports a second such node as an
     * error instead of replacing this one.
     */
    protected ShapeNode savedNode = null;

    public int getLineIndex()
    {
        return lineIndex2;
    }

    public int getLineLimit()
    {
        return lineLimit;
    }

    public ShapeNode getRootNode()
    {
        return rootNode;
    }

    public PipeModelParser(@Nullable2 DataSource2 dataSource)
    {
        super(dataSource);
    }

    public Keyword getKeyword(String name)
    {
        Keyword keyword = this.keywordMap.get(name);
        // Returning Keyword.NULL rather than null means the switch in parseBlock never receives
        // null.
        return keyword == null ? Keyword.NULL : keyword;
    }

    public ElementType getElementType(String name)
    {
        ElementType elementType = this.elementTypeMap.get(name);
        return elementType == null ? ElementType.NULL : elementType;
    }

    @Override
    public int parseRecord(StreamTokenizer tokenizer,
                           URL url)
        throws IOException
    {
        if (tokenizer.lineno() % 1000000 == 0)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(stringTable[2]).
              append(tokenizer.lineno()/1000000);
            Log.logger.debug(sb.toString());
        }

        // Returns the length in characters of the joined words, for example 9 for "abc defgh".
        if (!inBlock && 1 == tokenizer.lineno())
        {
            String line = readWords(tokenizer, " ");
            return line.length();
        }
        
        parseBlock(currentNode, tokenizer);

        int stepValue = tokenizer.lineno() * 5;
        return stepValue;
    }

    /**
     * Handles one line per loop pass, starting from the current token, then moves to the next
     * non-empty line. It returns 5 on EOF, INPUT or END, and the rest-of-line length on ONERROR.
     */
    protected int parseBlock(ShapeNode node,
                             final StreamTokenizer tokenizer)
        throws IOException
    {
        final Counter2[] counters;

        counters = MarkerRegistry.getCounters();

        // with counters present the first pass skips the end-of-file check
        boolean checkEnd = (null == counters);

        while (true)
        {
            // When counters are present the first pass skips this test, so a loop entered at EOF
            // still dispatches once.
            if (checkEnd && tokenizer.ttype == StreamTokenizer.TT_EOF)
            {
                return 5;
            }

            // sval is null when the current token is not a word.
            String token = tokenizer.sval;

            Keyword keyword = getKeyword(token);

            boolean parseAttributes = false;

            switch (keyword)
            {
                case INPUT:
                {
                    parseElement(node, tokenizer);
                    return 5;
                }

                case NEW:
                {
                    // A true result means finishNode met a duplicate end node and reset
                    // currentNode to the root; dropping node here makes the next line continue
                    // from currentNode.
                    if (parseNestedBlock(node, tokenizer))
                    {
                        node = null;
                    }
                    break;
                }

                case END:
                {
                    // Closing a block moves currentNode to the parent and ends this recursion
                    // level.
                    setCurrentNode(node, tokenizer);
                    return 5;
                }

                case ONERROR:
                {
                    String line = readWords(tokenizer, " ");
                    return line.length();
                }

                case LABEL:
                {
                    parseAttributes = (null != counters);
                    break;
                }

                // Parses a point from the rest of the line; with counters present it falls into
                // ORI and reads the next words as a rotation as well.
                case POS:
                {
                    String line = readWords(tokenizer, " ");
                    applyDefinition(node, line);

                    if (null == counters)
                    {
                        break;
                    }
                }
                // falls through when counters are present

                case ORI:
                {
                    String line = readWords(tokenizer, " ");
                    applyValue(node, line);
                    parseAttributes = (null != counters);
                    break;
                }

                // Any token that is not a known keyword is stored as an attribute name together
                // with the rest of its line.
                default:
                {
                    parseAttributes = true;
                    break;
                }
            }

            if (parseAttributes)
            {
                parseKeyword(node, tokenizer, token);
            }

            // readWords has already stopped at the line end, so this mainly skips blank lines and
            // leaves the tokenizer on the next line's first token.
            skipToNextLine(tokenizer);

            if (null == node)
            {
                // Restores a node after a nested block dropped it, using the node finishNode
                // chose.
                node = currentNode;
            }

            checkEnd = true;
        }
    }

    private void parseKeyword(ShapeNode node,
                              StreamTokenizer tokenizer,
                              String keyword)
        throws IOException
    {
        final Counter2[] counters;

        counters = MarkerRegistry.getCounters();

        // Drops the last two characters of the keyword when it ends with stringTable[3].
        if (keyword.endsWith(stringTable[3]))
        {
            keyword = keyword.substring(0, keyword.length() - 2);
        }

        String line = readWords(tokenizer, " ");
        // split yields at least one element even for an empty line, so the loop below runs at
        // least once. The first trimmed piece is the value for the given keyword; each later piece
        // supplies its own name, and a value only if it contains optionLabel.
        String[] strings = line.split(stringTable[1]);
        String value = strings[0].trim();

        // the first entry belongs to the given keyword, the others carry their own
        boolean checkEnd = (null == counters);
        int i = 0;

        while (!checkEnd || i < strings.length)
        {
            // A later piece without optionLabel gets a null value, which storeAttribute logs but
            // does not store.
            if (keyword == null)
            {
                String[] strings1 = strings[i].split(optionLabel);
                keyword = strings1[0].trim();
                value = strings1.length > 1 ? strings1[1].trim() : null;
            }

            storeAttribute(node, tokenizer, keyword, value);
            keyword = null;
            ++i;
            checkEnd = true;
        }
    }

    protected void storeAttribute(ShapeNode node,
                                  StreamTokenizer tokenizer,
                                  String keyword,
                                  String value)
    {
        final Counter2[] counters;

        counters = MarkerRegistry.getCounters();

        // The do-while(false) lets a null keyword log only the short warning; with counters
        // present, the full warning follows it.
        if (reportLevel > 0)
        {
            do
            {
                if (keyword == null)
                {
                    getSettings().warn(value + stringTable[10]
                                       + tokenizer.lineno());

                    if (null == counters)
                    {
                        break;
                    }
                }

                getSettings().warn(stringTable[13] + keyword
                                   + stringTable[9] + value
                                   + stringTable[6] + tokenizer.lineno());
            }
            while (false);
        }

        // With no node, the attribute is reported against the current token and line; without
        // counters, nothing is stored.
        if (node == null)
        {
            getSettings().error(stringTable[15]
                                + tokenizer.sval + stringTable[6]
                                + tokenizer.lineno());

            if (null == counters)
            {
                return;
            }
        }

        if (value != null)
        {
            // Keys are upper-cased, so "color" and "COLOR" write the same style entry.
            node.putStyle(keyword.toUpperCase(), value);
        }
    }

    /**
     * Parses a point from the definition and sets it on the element.
     * @param element The receiver.
     * @param definition The definition.
     * @return true if a point was parsed.
     */
    public static boolean applyDefinition(ShapeNode element,
                                          String definition)
        throws IOException
    {
        // Converts the parsed double coordinates to float; if nothing is parsed, the element is
        // left unchanged and false is returned.
        final Point3dExt vector;

        vector = TransformUtil.parseVector3dFlip(definition, true);

        if (vector != null)
        {
            element.setPosition((float) vector.x, (float) vector.y, (float) vector.z, true);
            return true;
        }

        return false;
    }

    /**
     * Parses a rotation into the element's Transform and writes it back with setShape only when
     * parsing succeeded.
     */
    public static void applyValue(ShapeNode element, String spec)
    {
        Transform transform = element.getShape();

        boolean b = TransformUtil.parseRotationInto(spec, transform, true);

        if (b)
        {
            element.setShape(transform);
        }
    }

    protected void setCurrentNode(SceneNode2 node,
                                  StreamTokenizer tokenizer)
    {
        currentNode = (ShapeNode) node.getParent();
    }

    /**
     * Creates a node tagged with the keyword, with its value resolved through ProjectProcessor,
     * and makes it currentNode. Without a parent the node becomes the root; otherwise, if no root
     * exists yet, the parent becomes the root. The node is added to its parent only when
     * currentNode was already set.
     */
    public ShapeNode beginNode(ShapeNode parentNode,
                               String keyword)
        throws IOException
    {
        final Counter2[] counters;

        counters = MarkerRegistry.getCounters();

        final ShapeNode node = new ShapeNode();

        do
        {
            if (null == parentNode)
            {
                setRootNode(node);

                if (null == counters)
                {
                    break;
                }
            }

            if (rootNode == null)
            {
                setRootNode(parentNode);

                if (null == counters)
                {
                    break;
                }
            }

            if (currentNode != null)
            {
                parentNode.addChild(node);
            }
        }
        while (false);

        currentNode = node;

        node.setValue(ProjectProcessor.resolve(keyword));
        node.setTag(keyword);
        return node;
    }

    /**
     * Logs an info message when the root is cleared to null.
     */
    private void setRootNode(ShapeNode iNode)
    {
        this.rootNode = iNode;

        if (iNode == null)
        {
            getSettings().info(stringTable[11]);
        }
    }

    /**
     * Sets the node's value from its stringTable[14] style entry, resolved through
     * ProjectProcessor.
     */
    private static void applyDefaults(ShapeNode ell)
    {
        final String value = ell.getStyle(stringTable[14]);
        ell.setValue(ProjectProcessor.resolve(value));
    }

    protected boolean isEndKeyword(String keyword)
    {
        // Calling equals on the constant means a null tag gives false.
        return stringTable[0].equals(keyword);
    }

    /**
     * Reads the rest of the NEW line as the new node's tag, parses its body recursively until END,
     * EOF or INPUT, then lets finishNode decide whether the caller keeps its node. The
     * reassignment of node stays local.
     */
    protected boolean parseNestedBlock(ShapeNode node,
                                       StreamTokenizer tokenizer)
        throws IOException
    {
        inBlock = true;

        String line = readWords(tokenizer, " ");

        node = beginNode(node, line);

        skipToNextLine(tokenizer);

        parseBlock(node, tokenizer);

        return finishNode(node);
    }

    /**
     * Only nodes tagged with the end keyword are treated specially; all other nodes return false.
     */
    private boolean finishNode(ShapeNode node)
    {
        if (isEndKeyword(node.getTag()))
        {
            if (savedNode != null)
            {
                getSettings().error(stringTable[5]);
                currentNode = getRootNode();
                return true;
            }
            else
            {
                savedNode = node;
                applyDefaults(savedNode);
                currentNode = savedNode;
                return false;
            }
        }

        return false;
    }

    /**
     * Reads one token after INPUT and only logs: an unknown word type gets stringTable[8] and,
     * without counters, returns; otherwise stringTable[4] is logged. The rest of the line is not
     * consumed here.
     */
    protected void parseElement(ShapeNode node,
                                StreamTokenizer tokenizer)
        throws IOException
    {
        final Counter2[] counters;

        counters = MarkerRegistry.getCounters();

        tokenizer.nextToken();

        if (tokenizer.ttype == StreamTokenizer.TT_WORD)
        {
            ElementType elementType = getElementType(tokenizer.sval);

            switch (elementType)
            {
                case NULL:
                {
                    getSettings().info(stringTable[8] + tokenizer.sval);

                    if (null == counters)
                    {
                        return;
                    }
                    break;
                }

                default:
                {
                    break;
                }
            }

            getSettings().info(stringTable[4] + tokenizer.sval);
        }
    }

    /**
     * Advances to the next line end or EOF; if the tokenizer is already on one, it reads nothing
     * unless counters are present.
     */
    public static void skipLine(StreamTokenizer tokenizer)
        throws IOException
    {
        final Counter2[] counters;

        counters = MarkerRegistry.getCounters();

        boolean checkEnd = (null == counters);

        while (true)
        {
            if (checkEnd && (tokenizer.ttype == 10 || tokenizer.ttype == -1))
            {
                return;
            }

            tokenizer.nextToken();
            checkEnd = true;
        }
    }

    /**
     * After skipLine, keeps reading while the token is a line end, so "\n\n\nfoo" leaves the
     * tokenizer on the word "foo", or on EOF.
     */
    public static void skipToNextLine(StreamTokenizer tokenizer)
        throws IOException
    {
        final Counter2[] counters;

        counters = MarkerRegistry.getCounters();

        skipLine(tokenizer);

        // skip the line ends that follow
        boolean checkEnd = (null == counters);

        while (true)
        {
            if (checkEnd && (tokenizer.ttype != 10 || tokenizer.ttype == -1))
            {
                return;
            }

            tokenizer.nextToken();
            checkEnd = true;
        }
    }

    /**
     * The end test runs before nextToken, so the current token is never included. On "NEW box
     * red\n" with the tokenizer on NEW, it returns "box red". Non-word tokens such as numbers are
     * dropped.
     */
    public static String readWords(StreamTokenizer tokenizer,
                                   String delim)
        throws IOException
    {
        StringBuilder builder = new StringBuilder();
        // Despite its name, this is true once any word has been appended, so delim goes only
        // between words.
        boolean firstWord = false;

        final Counter2[] counters;

        counters = MarkerRegistry.getCounters();

        boolean checkEnd = (null == counters);

        while (true)
        {
            if (checkEnd && (tokenizer.ttype == 10 || tokenizer.ttype == -1))
            {
                return builder.toString();
            }

            tokenizer.nextToken();

            if (tokenizer.ttype == StreamTokenizer.TT_WORD)
            {
                if (firstWord)
                {
                    builder.append(delim);
                }

                firstWord = true;
                builder.append(tokenizer.sval);
            }

            checkEnd = true;
        }
    }

    public void addComment(String string)
    {
        final Counter2[] counters;

        counters = MarkerRegistry.getCounters();

        ShapeNode iNode;

        // In append mode the existing root becomes the child of a new root, and that new root
        // receives the name; otherwise the existing root is renamed.
        if (ProjectProcessor.appendMode)
        {
            iNode = new ShapeNode();
            iNode.addChild(getRootNode());
            setRootNode(iNode);

            if (null != counters)
            {
                iNode = getRootNode();
            }
        }
        else
        {
            iNode = getRootNode();
        }

        iNode.setName(string);
    }

    @Override
    public SceneNode2 createContext()
    {
        // Returns the parsed tree's root, which is null if no node was begun.
        final SceneNode2 context = getRootNode();
        return context;
    }

    // decodes the string table
    static
    {
        // Each chunk of the encoded literal is XORed character by character. The length of the
        // next chunk is read from the character that follows each chunk. The key is 100 in the
        // first phase and 38 in the second.
        final String[] strings = new String[17];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = 18;
        int offset = -1;

        outer:
        while (true)
        {
            int key = 100;
            String chunk = encoded.substring(++offset, offset + chunkLength);
            int mode = -1;

            while (true)
            {
                char[] chars = chunk.toCharArray();
                int index = 0;

                do
                {
                    int mask;

                    // The mask repeats every seven characters; character 8, for example, uses the
                    // case-1 mask because 8 % 7 is 1.
                    switch (index % 7)
                    {
                        case 0:
                            mask = 93;
                            break;
                        case 1:
                            mask = 106;
                            break;
                        case 2:
                            mask = 21;
                            break;
                        case 3:
                            mask = 100;
                            break;
                        case 4:
                            mask = 81;
                            break;
                        case 5:
                            mask = 118;
                            break;
                        default:
                            mask = 53;
                            break;
                    }

                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
                while (index < chars.length);

                String decoded = new String(chars).intern();

                // mode is -1 in the first phase and 0 in the second. Running out of input in the
                // first phase switches to a second literal with chunk length 15; running out in
                // the second phase ends decoding.
                if (mode == 0)
                {
                    strings[count++] = decoded;

                    if ((offset += chunkLength) >= encodedLength)
                    {
                        break outer;
                    }

                    chunkLength = encoded.charAt(offset);
                }
                else
                {
                    strings[count++] = decoded;

                    if ((offset += chunkLength) < encodedLength)
                    {
                        chunkLength = encoded.charAt(offset);
                        continue outer;
                    }

                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = 15;
                    offset = -1;
                }

                key = 38;
                chunk = encoded.substring(++offset, offset + chunkLength);
                mode = 0;
            }
        }

        // The table holds 17 entries, indices 0 to 16, and three of them are also published as
        // named constants.
        stringTable = strings;
        optionLabel = strings[7];
        defaultLabel = strings[16];
        delimiter = strings[12];
    }

    /**
     * Decoded messages and keywords, read by index throughout the class; assigned once by the
     * static block.
     */
    private static final String[] stringTable;
}
