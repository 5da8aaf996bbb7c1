/*
 * Replacement for VasDolly's ChannelReaderUtil (com.tencent.vasdolly:helper), which is not
 * available here. It reads the channel written into the app's own APK: first the APK Signing
 * Block entry with id 0x881155ff (V2 channel), then the ZIP comment that ends with the magic
 * "ltlovezh" (V1 channel). No APK, no signing block and no comment all give null.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ChannelReaderUtil {
    private static final int CHANNEL_BLOCK_ID = 0x881155ff;
    private static final String V1_MAGIC = "ltlovezh";
    private static final String SIG_BLOCK_MAGIC = "APK Sig Block 42";

    public static String getChannel(Context context) {
        try {
            String apkPath = context.getApplicationInfo().sourceDir;
            if (apkPath == null || !new File(apkPath).isFile()) {
                return null;
            }
            try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
                long eocd = findEocd(apk);
                if (eocd < 0) {
                    return null;
                }
                String channel = readV2(apk, eocd);
                return channel != null ? channel : readV1(apk, eocd);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * End of central directory record: signature 0x06054b50, up to 65535 bytes of comment after it.
     */
    private static long findEocd(RandomAccessFile apk) throws Exception {
        long length = apk.length();
        if (length < 22) {
            return -1;
        }
        long start = Math.max(0, length - 22 - 0xffff);
        for (long pos = length - 22; pos >= start; pos--) {
            apk.seek(pos);
            if (Integer.reverseBytes(apk.readInt()) == 0x06054b50) {
                return pos;
            }
        }
        return -1;
    }

    private static String readV2(RandomAccessFile apk, long eocd) throws Exception {
        apk.seek(eocd + 16);
        long cdOffset = Integer.toUnsignedLong(Integer.reverseBytes(apk.readInt()));
        if (cdOffset < 24) {
            return null;
        }
        byte[] footer = new byte[24];
        apk.seek(cdOffset - 24);
        apk.readFully(footer);
        ByteBuffer fb = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
        long blockSize = fb.getLong(0);
        if (!SIG_BLOCK_MAGIC.equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))
                || blockSize < 24 || blockSize > cdOffset) {
            return null;
        }
        // block = size (8) + pairs + size (8) + magic (16); blockSize counts all but the first size
        long pairsStart = cdOffset - blockSize;
        byte[] pairs = new byte[(int) (blockSize - 24)];
        apk.seek(pairsStart);
        apk.readFully(pairs);
        ByteBuffer pb = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
        while (pb.remaining() >= 12) {
            long pairLength = pb.getLong();
            if (pairLength < 4 || pairLength > pb.remaining()) {
                return null;
            }
            int id = pb.getInt();
            int valueLength = (int) (pairLength - 4);
            if (id == CHANNEL_BLOCK_ID) {
                byte[] value = new byte[valueLength];
                pb.get(value);
                return new String(value, StandardCharsets.UTF_8);
            }
            pb.position(pb.position() + valueLength);
        }
        return null;
    }

    /**
     * ZIP comment: channel bytes, their length (2 bytes, little endian), then the magic.
     */
    private static String readV1(RandomAccessFile apk, long eocd) throws Exception {
        apk.seek(eocd + 20);
        int commentLength = Short.toUnsignedInt(Short.reverseBytes(apk.readShort()));
        int magicLength = V1_MAGIC.length();
        if (commentLength < magicLength + 2) {
            return null;
        }
        byte[] comment = new byte[commentLength];
        apk.seek(eocd + 22);
        apk.readFully(comment);
        String magic = new String(comment, commentLength - magicLength, magicLength, StandardCharsets.US_ASCII);
        if (!V1_MAGIC.equals(magic)) {
            return null;
        }
        int channelLength = Short.toUnsignedInt(ByteBuffer.wrap(comment, commentLength - magicLength - 2, 2)
                .order(ByteOrder.LITTLE_ENDIAN).getShort());
        int channelStart = commentLength - magicLength - 2 - channelLength;
        if (channelStart < 0) {
            return null;
        }
        return new String(comment, channelStart, channelLength, StandardCharsets.UTF_8);
    }
}
