package unnamed;

import annotations.Nullable2;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;

public class ComponentParser extends PipeSpecParser {

    private static volatile int[] keywordOrdinalCache;
    private static volatile int[] componentTypeOrdinalCache;
    private static final String[] messages6;

    // Decodes the message table: each segment is XOR-ed with a key and a rotating mask.
    static {
        String[] tokens = new String[19];
        int tokenIndex = 0;

        String encoded = "";
        int encodedLen = "".length();
        char segmentLength = '\u001c';
        int pos = -1;

        decoding:
        while (true) {
            int key = 60;
            pos += 1;
            String segment = encoded.substring(pos, pos + segmentLength);
            int mode = -1;
            while (true) {
                char[] chars = segment.toCharArray();
                int index = 0;
                do {
                    int maskByte;
                    switch (index % 7) {
                        case 0:
                            maskByte = 88;
                            break;
                        case 1:
                            maskByte = 100;
                            break;
                        case 2:
                            maskByte = 31;
                            break;
                        case 3:
                            maskByte = 121;
                            break;
                        case 4:
                            maskByte = 100;
                            break;
                        case 5:
                            maskByte = 43;
                            break;
                        default:
                            maskByte = 95;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ maskByte));
                    index += 1;
                } while (index < chars.length);
                String token = new String(chars).intern();
                switch (mode) {
                    case 0:
                        tokens[tokenIndex++] = token;
                        if ((pos += segmentLength) < encodedLen) {
                            segmentLength = encoded.charAt(pos);
                            break;
                        }
                        messages6 = tokens;
                        break decoding;
                    default:
                        tokens[tokenIndex++] = token;
                        if ((pos += segmentLength) < encodedLen) {
                            segmentLength = encoded.charAt(pos);
                            continue decoding;
                        }
                        encoded = "";
                        encodedLen = "".length();
                        segmentLength = '\u0006';
                        pos = -1;
                        break;
                }
                key = 123;
                pos += 1;
                segment = encoded.substring(pos, pos + segmentLength);
                mode = 0;
            }
        }
    }

    public ComponentParser(@Nullable2 ImportResult importResult) {
        super(importResult);
    }

    @Override
    public int parseRecord(StreamTokenizer tokenizer, URL url) throws IOException {
        try {
            if (tokenizer.lineno() % 1000000 == 0) {
                Log.Logs.debug(new StringBuilder(messages6[7]).append(tokenizer.lineno() / 1000000).toString());
            }
            if (messages6[4].equals(tokenizer.sval)) {
                return readLineTokens(tokenizer, " ").length();
            }
            if (!this.headerRead && tokenizer.sval.startsWith(messages6[16])) {
                return readLineTokens(tokenizer, " ").length();
            }
            setParentElement(this.currentElement, tokenizer);
            return tokenizer.lineno() * 5;
        } catch (Throwable e) {
            throw rethrow(asThrowable(e));
        }
    }

    @Override
    protected int parseTokens(DrawNode parentElement, StreamTokenizer tokenizer) throws IOException {
        try {
            Diagnostics[] diagnostics = FrameTracker.getDiagnostics();
            boolean checkEnd = diagnostics != null;
            while (true) {
                if (checkEnd) {
                    if (tokenizer.ttype == -1) {
                        return 5;
                    }
                    checkEnd = false;
                    continue;
                }
                String value = tokenizer.sval;
                Keyword keyword = keywordOf(value);
                lineDone:
                {
                    attribute:
                    {
                        endElement:
                        {
                            switch (lookupKeywordOrdinals()[keyword.ordinal()]) {
                                case 2:
                                    parseComponent(parentElement, tokenizer);
                                    return 5;
                                case 3:
                                    parseSection(parentElement, tokenizer);
                                    if (diagnostics == null) {
                                        break endElement;
                                    }
                                    break lineDone;
                                case 4:
                                    break endElement;
                                case 5:
                                    return readLineTokens(tokenizer, " ").length();
                                case 10:
                                    applySpec(parentElement, readLineTokens(tokenizer, " "));
                                    if (diagnostics == null) {
                                        break;
                                    }
                                    break lineDone;
                                case 11:
                                    break;
                                default:
                                    break attribute;
                            }
                            loadAttributes(parentElement, readLineTokens(tokenizer, " "));
                            if (diagnostics == null) {
                                break attribute;
                            }
                            break lineDone;
                        }
                        setParentElement((TreeNode4) parentElement, tokenizer);
                        return 5;
                    }
                    String readLineTokens = readLineTokens(tokenizer, " ");
                    if (strictLevel > 0) {
                        if (tokenizer.sval == null) {
                            Log.Logs.info(new StringBuilder(String.valueOf(readLineTokens)).append(messages6[1])
                                    .append(tokenizer.lineno()).toString());
                        }
                        if (tokenizer.sval != null || diagnostics == null) {
                            Log.Logs.info(new StringBuilder(messages6[5])
                                    .append(keyword == Keyword.NULL ? value : keyword)
                                    .append(messages6[3]).append(readLineTokens).append(messages6[17])
                                    .append(tokenizer.lineno()).toString());
                        }
                    }
                    if (parentElement == null) {
                        Log.Logs.warn(new StringBuilder(messages6[14]).append(tokenizer.sval).toString());
                        if (diagnostics != null) {
                            break lineDone;
                        }
                    }
                    if (readLineTokens != null) {
                        parentElement.putAttribute(value, readLineTokens);
                    }
                }
                skipToNextLine(tokenizer);
                checkEnd = true;
            }
        } catch (Throwable e) {
            throw rethrow(asThrowable(e));
        }
    }

    @Override
    protected boolean parseSection(DrawNode parentElement, StreamTokenizer tokenizer) throws IOException {
        try {
            Diagnostics[] diagnostics = FrameTracker.getDiagnostics();
            tokenizer.nextToken();
            ComponentType type = componentTypeOf(tokenizer.sval);
            switch (lookupComponentTypeOrdinals()[type.ordinal()]) {
                case 1:
                    Log.Logs.error(new StringBuilder(messages6[8]).append(tokenizer.sval).append(messages6[6]).append(tokenizer.lineno()).toString());
                    break;
                default:
                    Log.Logs.info(new StringBuilder(messages6[9]).append(tokenizer.sval).toString());
                    if (diagnostics == null) {
                        Log.Logs.error(new StringBuilder(messages6[8]).append(tokenizer.sval).append(messages6[6]).append(tokenizer.lineno()).toString());
                    }
                    break;
            }
            String sval = tokenizer.sval;
            tokenizer.nextToken();
            String name = tokenizer.ttype == -3 ? tokenizer.sval : sval;
            DrawNode element = createElement(parentElement, name);
            Log.Logs.info(new StringBuilder(messages6[18]).append(type).append(" ").append(name).toString());
            element.putAttribute(messages6[15], type == ComponentType.NULL ? sval : type.name());
            skipToNextLine(tokenizer);
            parseTokens(element, tokenizer);
            return false;
        } catch (Throwable e) {
            throw rethrow(asThrowable(e));
        }
    }

    @Override
    protected void parseComponent(DrawNode parentElement, StreamTokenizer tokenizer) throws IOException {
        try {
            Diagnostics[] diagnostics = FrameTracker.getDiagnostics();
            tokenizer.nextToken();
            if (tokenizer.ttype == -3) {
                ComponentType type = componentTypeOf(tokenizer.sval);
                checkEnd:
                {
                    openElement:
                    {
                        switch (lookupComponentTypeOrdinals()[type.ordinal()]) {
                            case 1:
                                Log.Logs.error(new StringBuilder(messages6[12]).append(tokenizer.sval).toString());
                                if (diagnostics == null) {
                                    break openElement;
                                }
                                return;
                            case 2:
                                break openElement;
                            case 3:
                                setParentElement((TreeNode4) parentElement, tokenizer);
                                return;
                            case 4:
                                break checkEnd;
                            default:
                                Log.Logs.error(new StringBuilder(messages6[2]).append(tokenizer.sval).toString());
                                return;
                        }
                    }
                    this.headerRead = true;
                    DrawNode element = createElement(parentElement, type.toString());
                    skipToNextLine(tokenizer);
                    parseTokens(element, tokenizer);
                    if (diagnostics != null) {
                        return;
                    }
                }
                tokenizer.nextToken();
                String sval = tokenizer.sval;
                tokenizer.nextToken();
                String name = tokenizer.sval;
                TreeNode4 node = parentElement.findByName(name, true);
                if (node == null) {
                    Log.Logs.error(new StringBuilder(messages6[0]).append(parentElement).append(messages6[11]).append(name).toString());
                    if (diagnostics != null) {
                        return;
                    }
                }
                String attribute = node.getAttribute(messages6[10]);
                if (!CollectionUtil.areEqual((Object) attribute, (Object) sval)) {
                    Log.Logs.error(new StringBuilder(messages6[13]).append(attribute).append(" ").append(sval).toString());
                }
            }
        } catch (Throwable e) {
            throw rethrow(asThrowable(e));
        }
    }

    static int[] lookupKeywordOrdinals() {
        int[] cached = keywordOrdinalCache;
        if (cached != null) {
            return cached;
        }
        int[] ordinals = new int[Keyword.values().length];
        try {
            ordinals[Keyword.BUIL.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.CCEN.ordinal()] = 29;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.CCLA.ordinal()] = 30;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.DELDSG.ordinal()] = 36;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.DSCO.ordinal()] = 33;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.DUTY.ordinal()] = 32;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.END.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.FALS.ordinal()] = 39;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.HBOR.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.HCON.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.HDIR.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.HPOS.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.HSTU.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.INPUT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.INSC.ordinal()] = 35;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.LABEL.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.LHEA.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.LNTP.ordinal()] = 31;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.LSTU.ordinal()] = 41;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.LTAI.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.NEW.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.NULL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.ONERROR.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.ORI.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.ORIF.ordinal()] = 42;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.PLANU.ordinal()] = 37;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.POS.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.POSF.ordinal()] = 43;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.PRES.ordinal()] = 26;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.PSPE.ordinal()] = 28;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.PTSP.ordinal()] = 34;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.RETURN.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.SHOP.ordinal()] = 24;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.SPKBRK.ordinal()] = 44;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.SPRE.ordinal()] = 40;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.TBOR.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.TCON.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.TDIR.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.TEMP.ordinal()] = 25;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.TPOS.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.TPRESS.ordinal()] = 27;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.TRUE.ordinal()] = 38;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.endhandle.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[Keyword.handle.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        keywordOrdinalCache = ordinals;
        return ordinals;
    }

    static int[] lookupComponentTypeOrdinals() {
        int[] cached = componentTypeOrdinalCache;
        if (cached != null) {
            return cached;
        }
        int[] ordinals = new int[ComponentType.values().length];
        try {
            ordinals[ComponentType.ARCHIV.ordinal()] = 37;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.ATTACHMENT.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.BEGIN.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.BEND.ordinal()] = 28;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.BOX.ordinal()] = 32;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.BRANCH.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.CAP.ordinal()] = 29;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.CBOX.ordinal()] = 34;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.CTOR.ordinal()] = 35;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.CYLINDER.ordinal()] = 30;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.DAMPER.ordinal()] = 43;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.ELBOW.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.END.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.EQUIPMENT.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.FBLI.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.FILTER.ordinal()] = 27;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.FINISH.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.FLANGE.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.FRMWORK.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.FTUBE.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.GASKET.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.GENPRI.ordinal()] = 36;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.GENSEC.ordinal()] = 40;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.HACC.ordinal()] = 45;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.HVAC.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.INSTRUMENT.ordinal()] = 38;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.NBOX.ordinal()] = 33;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.NCYLINDER.ordinal()] = 31;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.NOZZLE.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.NULL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.OLET.ordinal()] = 24;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.PCOMPONENT.ordinal()] = 26;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.PIPE.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.POINSP.ordinal()] = 42;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.REDUCER.ordinal()] = 25;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.SILENCER.ordinal()] = 44;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.SITE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.SPINE.ordinal()] = 41;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.STRUCTURE.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.SUBEQUIPMENT.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.TEE.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.TUBING.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.VALVE.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.WELD.ordinal()] = 39;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ComponentType.ZONE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        componentTypeOrdinalCache = ordinals;
        return ordinals;
    }

    private static Throwable asThrowable(Throwable th) {
        return th;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
