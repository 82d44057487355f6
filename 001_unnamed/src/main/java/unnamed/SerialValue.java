package unnamed;

import geometry.Matrix4dExt;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  Базовый класс количественного значения.<p>
 *  Разрядность числового значения в байтах задается свойством count.
 */
public abstract class SerialValue {
    static final int VERSION = 2;
    /**
     * Состояние объекта
     */
    protected DataFormat state = DataFormat.UNDEFINED;
    /**
     * Разрядность значения. Используется только для чисел
     */
    protected int count = 0;
    /**
     * Имя значения
     */
    protected String name = strings[0];


    public DataFormat getState() {
        return state;
    }
    public int getCount() {
        return count;
    }
    public String getName() {
        return name!=null ? name : strings[5];
    }

    protected SerialValue() {
    }

    public SerialValue(DataInputStream is) throws IOException {
        read(is);
    }

    public abstract int write(DataOutputStream os) throws IOException;

    protected abstract void read(DataInputStream is) throws IOException;

    /** Writes text as NodeType2.writeText does, preceded by its byte length when withLength is set. */
    protected static int writeText(DataOutputStream out, String text, boolean withLength) throws IOException {
        return NodeType2.writeText(out, text, withLength);
    }

    /** Reads a text written by writeText with its length. */
    protected static String readText(DataInputStream in) throws IOException {
        NodeType2.readLength(in);
        return NodeType2.readString(in);
    }

    /**
     * Считать строку из потока. В потоке сначала находится поле типа byte, содержащее количество
     * символов в строке, а затем сами символы (по 2 байта на символ).
     *
     * @param is входной поток данных
     * @return считанная строка
     * @throws IOException может быть сгенерирована потоком
     */
    @Deprecated
    public static String readString(DataInputStream is) throws IOException {
        int n = is.read() & 0xff;
        char[] buf = new char[n];
        for (int i = 0; i < n; i++)
            buf[i] = is.readChar();
        return new String(buf);
    }

    /**
     * Считать юникодную строку из потока. Спецификация метода та же, что и для readUTF.
     *
     * @param is поток чтения данных
     * @return строка
     */
    public static String readUtf(DataInputStream is) throws IOException {
        return is.readUTF();
    }


    /**
     * Записать строку в поток. Строка записывается как последовательность символов в юникоде, длина строки предваряет
     * строку как поле типа byte. Если длина строки более 255 символов, строка автоматически обрезается до 255 символов.
     * Для записи длинных строк есть отдельный метод writeUtf.
     * @param os     выходной поток данных
     * @param string записываемая строка
     * @return количество байт, записанных в поток
     * @throws IOException поток данных может генерировать исключение
     */
    @Deprecated
    public static int writeString(DataOutputStream os, String string) throws IOException {
        int len = string.length();
        if (len > 255) {
            len = 255;
            string = string.substring(0, len);
            Log.Logs.error(strings[7] + string);
        }
        byte n = (byte) len;

        os.write(n);
        os.writeChars(string);
        return 1 + 2 * len;
    }

    /**
     * Записать юникодную строку. Дополнительно по сравнению с writeUTF, при saveLength перед строкой
     * записывается еще 4 байта, содержащие длину закодированной строки.
     * @param os         выходной поток данных
     * @param str        записываемая строка
     * @param saveLength сохранять длину строки
     * @return количество байт закодированной строки (без 4 байт длины)
     * @throws IOException исключение, может быть сгенерировано потоком
     */
    public static int writeUtf(DataOutputStream os, String str, boolean saveLength) throws IOException {
        ByteArrayOutputStream ba = new ByteArrayOutputStream(2 * str.length());
        DataOutputStream baos = new DataOutputStream(ba);
        baos.writeUTF(str);
        int len = ba.size();
        if (saveLength)
            os.writeInt(len);
        ba.writeTo(os);
        return len;
    }

    /**
     * Записать целое число в разрядности <B>count</B>
     *
     * @param os выходной поток данных
     * @return количество байт, записанных в поток
     * @throws IOException поток может генерировать исключение
     */
    public static int writeInteger(DataOutputStream os, long x, int count) throws IOException {
        switch (count) {
            case 0:
                return count;
            case 1:
                os.write((int)x);
                return count;
            case 2:
                os.writeShort((int)x);
                return count;
            case 4:
                os.writeInt((int)x);
                return count;
            case 8:
                os.writeLong(x);
                return count;
            default:
                throw new IOException(strings[3] + count);
        }

    }

    /**
     * Считать целое число с учетом знака в разрядности <B>count</B>.
     *
     * @param is    входной поток данных
     * @param count разрядность слова
     * @return считанное и преобразованное число
     * @throws IOException может генериратся потоком
     */
    public static long readSigned(DataInputStream is, int count) throws IOException {
        switch (count) {
            case 1:
                return is.readByte();
            case 2:
                return is.readShort();
            case 4:
                return is.readInt();
            case 8:
                return is.readLong();
        }
        throw new IOException(strings[2] + count);
    }

    /**
     * Считать целое число без учета знака в разрядности <B>count</B>.
     *
     * @param is    входной поток данных
     * @param count разрядность слова
     * @return беззнаковое целое
     * @throws IOException может генериратся потоком
     */
    public static long readUnsigned(DataInputStream is, int count) throws IOException {
        switch (count) {
            case 1:
                return is.readByte() & 0xff;
            case 2:
                return is.readShort() & 0xffff;
            case 4:
                return is.readInt() & 0xffffffffL;
        }
        throw new IOException(strings[6] + count);
    }

    public long readValue(DataInputStream is) throws IOException {
        return readSigned(is, getCount());
    }

    public long readUnsignedValue(DataInputStream is) throws IOException {
        return readUnsigned(is, getCount());
    }

    public int writeValue(DataOutputStream os, long data) throws IOException {
        return writeInteger(os, data, getCount());
    }

    /**
     * Считать число вещественное с плавающей точкой в разрядности <B>count</B>
     *
     * @param is    поток чтения данных
     * @param count разрядность числа
     * @return вещественное число
     * @throws IOException поток может генерировать исключение
     */
    public static double readReal(DataInputStream is, int count) throws IOException {
        switch (count) {
            case 4:
                return is.readFloat();
            case 8:
                return is.readDouble();
        }
        throw new IOException(strings[4] + count);
    }

    /**
     * Записать число с плавающей точкой в разрядности <B>count</B>
     *
     * @param os поток записи данных
     * @return число записанных байт
     * @throws IOException поток может генерировать исключение
     */
    public static int writeReal(DataOutputStream os, double data, int count) throws IOException {
        switch (count) {
            case 4:
                os.writeFloat((float) data);
                return count;
            case 8:
                os.writeDouble(data);
                return count;
        }
        throw new IOException(strings[1] + count);
    }

    public int writeValue(DataOutputStream os, double data) throws IOException {
        return writeReal(os, data, getCount());
    }

    /**
     * Считать из потока матрицу 4*4
     *
     * @param is входной поток
     * @return считанная матрица
     * @throws IOException
     */
    public static Matrix4dExt readMatrix(DataInputStream is) throws IOException {
        Matrix4dExt matrix = new Matrix4dExt();
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                matrix.setElement(i, j, is.readDouble());
        return matrix;
    }


    /**
     * Записать в поток матрицу 4*4
     *
     * @param os     выходной поток
     * @param matrix записываемая матрица
     * @return количество записанных байт
     * @throws IOException в потоке может быть сгенерировано исключение
     */
    public static int writeMatrix(DataOutputStream os, Matrix4dExt matrix) throws IOException {
        if (matrix == null)
            matrix = ArrayUtil.defaultMatrix();
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                os.writeDouble(matrix.getElement(i, j));
        return 128;
    }

    private static final String[] strings;


    // Decodes the packed string table: each chunk is prefixed by its length and XOR-encoded.
    static {
        String[] decoded = new String[8];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        int key = 39;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[index++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = '7';
            pos = -1;
            key = 121;
            lastPart = true;
        }
        strings = decoded;
    }
}
