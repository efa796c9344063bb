/*
 * Extracts channel metadata from an APK by finding the ZIP end-of-central-directory record,
 * stepping back from the central directory to the APK signing block, and scanning that block's
 * ID-value pairs for two channel IDs. read drives the walk, calling findEocd and the little-endian
 * read helpers, and each helper advances the shared file pointer, so every seek must come before
 * the reads that depend on it. The selected pair's bytes go to parseJson. Any structural mismatch,
 * oversized pair or exception yields an empty map instead of an error.
 */
package com.selrodor.sdk;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

final class ChannelReader {
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(Charset.forName("US-ASCII"));
    private static final int WALLE_CHANNEL_ID = 0x71777777;
    private static final int BACKUP_CHANNEL_ID = 0x43504B32;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private ChannelReader() {
    }

    // Reads the channel JSON stored as an ID-value pair in the APK signing block.
    static Map<String, String> read(String apkPath) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apkPath, "r");
            long eocd = findEocd(file);
            if (eocd < 0) return Collections.emptyMap();

            // The central directory offset sits 16 bytes into the EOCD record, stored as an
            // unsigned 32-bit value.
            file.seek(eocd + 16);
            long centralDirOffset = readUInt32(file);
            // A signing block needs its 24-byte footer plus an 8-byte leading size field before
            // the central directory, which sets the 32-byte floor.
            if (centralDirOffset < 32) return Collections.emptyMap();

            // The footer is an 8-byte size followed by the 16-byte magic and ends exactly at the
            // central directory, so with the directory at 1000 the footer starts at 976.
            long sigFooterOffset = centralDirOffset - 24;
            file.seek(sigFooterOffset);
            long sigBlockSize = readInt64(file);
            byte[] magic = new byte[16];
            file.readFully(magic);
            if (!equalsBytes(magic, MAGIC)) return Collections.emptyMap();

            // The size field does not count the leading 8-byte copy of itself, so a size of 200
            // with the directory at 1000 puts the block start at 792.
            long sigBlockOffset = centralDirOffset - sigBlockSize - 8;
            if (sigBlockOffset < 0 || sigBlockSize < 24) return Collections.emptyMap();

            file.seek(sigBlockOffset);
            long firstSize = readInt64(file);
            // The two copies of the size must agree before any pair is read.
            if (firstSize != sigBlockSize) return Collections.emptyMap();

            byte[] walle = null;
            byte[] backup = null;
            // Pairs run from just after the leading size field up to the footer, and each pair is
            // an 8-byte length covering a 4-byte ID plus its data.
            while (file.getFilePointer() < sigFooterOffset) {
                long pairSize = readInt64(file);
                if (pairSize < 4 || pairSize > Integer.MAX_VALUE || file.getFilePointer() + pairSize > sigFooterOffset) {
                    return Collections.emptyMap();
                }
                int id = readInt32(file);
                int dataLen = (int) pairSize - 4;
                if (id == WALLE_CHANNEL_ID || id == BACKUP_CHANNEL_ID) {
                    // A matching payload above 1 MiB aborts the whole read instead of being
                    // skipped.
                    if (dataLen > 1024 * 1024) return Collections.emptyMap();
                    byte[] data = new byte[dataLen];
                    file.readFully(data);
                    // A later pair with the same ID replaces an earlier one.
                    if (id == WALLE_CHANNEL_ID) walle = data;
                    else backup = data;
                } else {
                    file.seek(file.getFilePointer() + dataLen);
                }
            }

            // The first ID takes precedence when both are present, and the second is used only as
            // a fallback.
            byte[] payload = walle == null ? backup : walle;
            if (payload == null) return Collections.emptyMap();
            return parseJson(payload);
        } catch (Exception ignored) {
            return Collections.emptyMap();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static Map<String, String> parseJson(byte[] bytes) throws Exception {
        JSONObject json = new JSONObject(new String(bytes, UTF8));
        Map<String, String> values = new LinkedHashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            Object value = json.opt(key);
            // JSON nulls are dropped, and numbers, booleans or nested values are kept in their
            // string forms.
            if (value != null && value != JSONObject.NULL) {
                values.put(key, String.valueOf(value));
            }
        }
        return values;
    }

    private static long findEocd(RandomAccessFile file) throws Exception {
        long length = file.length();
        // The EOCD record is 22 bytes plus a comment of up to 65535 bytes, so it must lie within
        // this tail.
        int maxTail = (int) Math.min(length, 22 + 65535);
        byte[] tail = new byte[maxTail];
        long start = length - maxTail;
        file.seek(start);
        file.readFully(tail);
        // The scan runs backwards from the last position where a full record fits, and a signature
        // counts only when its comment length reaches exactly to the end of the file, which
        // rejects signature bytes that appear inside a comment.
        for (int i = maxTail - 22; i >= 0; i--) {
            if ((tail[i] & 0xff) == 0x50 && (tail[i + 1] & 0xff) == 0x4b && (tail[i + 2] & 0xff) == 0x05 && (tail[i + 3] & 0xff) == 0x06) {
                int commentLength = (tail[i + 20] & 0xff) | ((tail[i + 21] & 0xff) << 8);
                if (i + 22 + commentLength == maxTail) return start + i;
            }
        }
        return -1;
    }

    private static int readInt32(RandomAccessFile file) throws Exception {
        byte[] buf = new byte[4];
        file.readFully(buf);
        return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static long readUInt32(RandomAccessFile file) throws Exception {
        // Masking keeps offsets at or above 2^31 positive.
        return readInt32(file) & 0xffffffffL;
    }

    private static long readInt64(RandomAccessFile file) throws Exception {
        byte[] buf = new byte[8];
        file.readFully(buf);
        return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    private static boolean equalsBytes(byte[] a, byte[] b) {
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }
}
