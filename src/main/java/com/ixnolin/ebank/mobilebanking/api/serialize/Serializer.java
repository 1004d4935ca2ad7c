/*
 * Turns values into a one-byte type tag plus a body and back, with DTO objects nested as
 * length-counted blobs. serialize chooses the tag; deserialize reads it and dispatches through
 * readValue, which recurses into readArray for arrays. For an object, readValue goes through
 * deserialize(in, finder) to build an instance from its serial id, then through readElementOfArray
 * to give it exactly its own bytes. Each DTO's own read pulls its fields back through
 * deserialize(in), so nested objects take the same path. All methods are static and keep no state
 * between calls.
 */
package com.ixnolin.ebank.mobilebanking.api.serialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Writes and reads tagged values on data streams. Every value starts with a one-byte type tag.
 * <p>
 * Wire form (big-endian, as DataOutput writes it):
 * <ul>
 * <li>null: tag only.</li>
 * <li>String and BigDecimal: i32 byte count, then the UTF-8 bytes (BigDecimal uses its plain text).</li>
 * <li>Boolean, Byte, Short, Character, Integer, Long, Float, Double: the DataOutput primitive.</li>
 * <li>Date: i64 epoch milliseconds.</li>
 * <li>Externalizable: i16 serial id, then the object as an array element with the length written.</li>
 * <li>Object[]: i32 count, then each element as a tagged value.</li>
 * </ul>
 * A reply is exactly serialize(replyDto): the client skips the tag byte, since it knows a reply is
 * an object, and reads the rest with deserialize(in, finder).
 * <p>
 * An array element is written with writeElementOfArray: with the length flag, an i32 byte count
 * and then the element's bytes; without it, the bare bytes. readElementOfArray always expects the
 * counted form, because the DTOs read their full body whatever the flag was on the writer.
 */
public class Serializer {

    /**
     * Tag values are fixed wire bytes shared by writer and reader; changing or reusing one makes
     * earlier-written data decode as the wrong type.
     */
    private static final byte NULL = 0;
    private static final byte EXTERNALIZABLE = 1;
    private static final byte STRING = 2;
    private static final byte BOOLEAN = 3;
    private static final byte BYTE = 4;
    private static final byte SHORT = 5;
    private static final byte CHARACTER = 6;
    private static final byte INTEGER = 7;
    private static final byte LONG = 8;
    private static final byte FLOAT = 9;
    private static final byte DOUBLE = 10;
    private static final byte DATE = 11;
    private static final byte BIG_DECIMAL = 12;
    private static final byte ARRAY = 13;

    /**
     * Charset name for every string and BigDecimal body, so byte counts are UTF-8 byte counts.
     */
    private static final String UTF8 = "UTF-8";

    /**
     * Private, so the class is used only through its static methods.
     */
    private Serializer() {
    }

    /**
     * Writes one tagged value. An Externalizable is written with its length flag set, the only
     * form the reader accepts.
     */
    public static void serialize(Object obj, DataOutputStream out) throws IOException {
        // The branch order picks the tag: each value takes the first instanceof test it passes,
        // and a type matching none falls through to the IOException.
        if (obj == null) {
            out.writeByte(NULL);
        } else if (obj instanceof String) {
            out.writeByte(STRING);
            writeText((String) obj, out);
        } else if (obj instanceof Externalizable) {
            Externalizable externalizable = (Externalizable) obj;
            out.writeByte(EXTERNALIZABLE);
            out.writeShort(externalizable.getSerialVersionId());
            // This sets the flag on the object itself, so it stays set after the call.
            externalizable.setWritingTheLengthOfArrayElement(true);
            writeElementOfArray(out, externalizable, true);
        } else if (obj instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean((Boolean) obj);
        } else if (obj instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte((Byte) obj);
        } else if (obj instanceof Short) {
            out.writeByte(SHORT);
            out.writeShort((Short) obj);
        } else if (obj instanceof Character) {
            out.writeByte(CHARACTER);
            out.writeChar((Character) obj);
        } else if (obj instanceof Integer) {
            out.writeByte(INTEGER);
            out.writeInt((Integer) obj);
        } else if (obj instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) obj);
        } else if (obj instanceof Float) {
            out.writeByte(FLOAT);
            out.writeFloat((Float) obj);
        } else if (obj instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble((Double) obj);
        } else if (obj instanceof Date) {
            out.writeByte(DATE);
            out.writeLong(((Date) obj).getTime());
        } else if (obj instanceof BigDecimal) {
            out.writeByte(BIG_DECIMAL);
            writeText(((BigDecimal) obj).toPlainString(), out);
        } else if (obj instanceof Object[]) {
            Object[] array = (Object[]) obj;
            out.writeByte(ARRAY);
            out.writeInt(array.length);
            // Each element gets its own tag, so arrays may hold nulls, mixed types or nested
            // arrays.
            for (int i = 0; i < array.length; i++)
                serialize(array[i], out);
        } else {
            throw new IOException("Cannot serialize " + obj.getClass().getName());
        }
    }

    /**
     * Reads one tagged value. An Externalizable is looked up through ArraySerialClassFinder.
     */
    public static Object deserialize(DataInputStream in) throws IOException {
        // The first byte is the tag; a stream that ends before it throws EOFException.
        return readValue(in, in.readByte(), null);
    }

    /**
     * Reads an Externalizable whose tag byte has already been consumed: the serial id, which the
     * finder maps to a class, then the object's counted body.
     */
    public static Object deserialize(DataInputStream in, SerialVersionFinder finder) throws IOException {
        short id = in.readShort();
        Class aClass = finder.getClass(id);
        Object obj;
        try {
            // The class needs a no-argument constructor that can be reached from here; if the
            // finder gives null, the NullPointerException is caught here as well and comes out as
            // this IOException.
            obj = aClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IOException("Cannot create serial class with Id " + id + ": " + e, e);
        }
        // The cast fails with ClassCastException if the id maps to a class that is not
        // Externalizable.
        readElementOfArray(in, (Externalizable) obj);
        return obj;
    }

    /**
     * With the flag, the element's bytes go out behind their i32 count; without it, bare. The
     * element's own flag, which decides how much of its body it writes, is set by the caller.
     */
    public static void writeElementOfArray(DataOutputStream out, Externalizable element, boolean writingTheLengthOfArrayElement) throws IOException {
        if (!writingTheLengthOfArrayElement) {
            element.write(out);
            return;
        }
        // The body is buffered first because its length must be written before it; for a 7-byte
        // body, out gets the count 7 as four bytes and then the 7 bytes, 11 in all.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream elementOut = new DataOutputStream(buffer);
        element.write(elementOut);
        // Flushing before size() makes the count cover every byte the element wrote.
        elementOut.flush();
        out.writeInt(buffer.size());
        buffer.writeTo(out);
    }

    /**
     * Reads the i32 count and exactly that many bytes, and lets the element read them. Bytes the
     * element does not read are skipped, so a writer may append fields an older reader ignores.
     */
    public static void readElementOfArray(DataInputStream in, Externalizable element) throws IOException {
        // A negative count throws NegativeArraySizeException, and a stream shorter than the count
        // throws EOFException from readFully.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        // The element reads from its own sub-stream, so reading past its bytes ends in
        // EOFException there instead of taking bytes from the next value.
        element.read(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    private static Object readValue(DataInputStream in, byte tag, SerialVersionFinder finder) throws IOException {
        switch (tag) {
            case NULL:
                return null;
            case EXTERNALIZABLE:
                // With no finder, a new ArraySerialClassFinder is made for each object read.
                return deserialize(in, finder != null ? finder : new ArraySerialClassFinder());
            case STRING:
                return readText(in);
            case BOOLEAN:
                // Returns the shared Boolean constants instead of new objects.
                return in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
            case BYTE:
                return Byte.valueOf(in.readByte());
            case SHORT:
                return Short.valueOf(in.readShort());
            case CHARACTER:
                return Character.valueOf(in.readChar());
            case INTEGER:
                return Integer.valueOf(in.readInt());
            case LONG:
                return Long.valueOf(in.readLong());
            case FLOAT:
                return Float.valueOf(in.readFloat());
            case DOUBLE:
                return Double.valueOf(in.readDouble());
            case DATE:
                return new Date(in.readLong());
            case BIG_DECIMAL:
                // Parses the plain text written by toPlainString, so the scale survives: 1.50
                // comes back as 1.50, not 1.5.
                return new BigDecimal(readText(in));
            case ARRAY:
                return readArray(in, finder);
            default:
                throw new IOException("Unknown serialized type tag: " + tag);
        }
    }

    /**
     * The array comes back typed by its elements' class when they all share one (a BranchDto[] for
     * branches), and as Object[] otherwise.
     */
    private static Object[] readArray(DataInputStream in, SerialVersionFinder finder) throws IOException {
        int length = in.readInt();
        Object[] elements = new Object[length];
        Class common = null;
        boolean mixed = false;
        for (int i = 0; i < length; i++) {
            elements[i] = readValue(in, in.readByte(), finder);
            if (elements[i] == null)
                continue;
            // Classes are compared exactly, so a class and its subclass count as mixed; nulls are
            // skipped and do not decide the type.
            if (common == null)
                common = elements[i].getClass();
            else if (common != elements[i].getClass())
                mixed = true;
        }
        // For example, ["a", null, "b"] comes back as a String[] holding the null; ["a", 1] and an
        // all-null or empty array come back as Object[].
        if (common == null || mixed)
            return elements;
        Object[] typed = (Object[]) Array.newInstance(common, length);
        System.arraycopy(elements, 0, typed, 0, length);
        return typed;
    }

    private static void writeText(String text, DataOutputStream out) throws IOException {
        // The count is bytes, not characters: "é" is one character but two UTF-8 bytes, so its
        // count is 2.
        byte[] bytes = text.getBytes(UTF8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readText(DataInputStream in) throws IOException {
        // Malformed UTF-8 bytes are replaced when the String is built, not rejected.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, UTF8);
    }
}
