// Stand-in for the voice service's voice-message (PTT) interface, the object ITMGContext.GetPTT()
// returns. There is no microphone, speaker or server here:
// - recording writes a WAV file of silence (8 kHz, 16-bit mono) as long as the time from start to stop;
// - upload keeps a copy in a local store (the app's cache dir) under a new file id;
// - speech to text reads the stored file and answers "语音消息 N 秒" (N = its length in seconds);
// - download copies the stored file to the given path;
// - playback completes when the file's length has passed on the clock (seen at Poll).
// Results come as events through ITMGContext.Poll(), with the extras "result" (0 = success),
// "file_path", "file_id" and "text".
package com.gme.TMG;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.gme.TMG.ITMGContext.ITMG_MAIN_EVENT_TYPE;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class ITMGPTT {
    static final int OK = 0;
    static final int ERR_PARAM = 1;
    static final int ERR_NOT_INIT = 2;
    static final int ERR_AUTH = 3;
    static final int ERR_STATE = 4;
    static final int ERR_FILE = 5;
    static final int ERR_NO_SUCH_ID = 6;
    static final int ERR_STOPPED = 7;

    private static final int SAMPLE_RATE = 8000;
    private static final int BYTES_PER_SAMPLE = 2;

    private final ITMGContext context;
    private final SecureRandom random = new SecureRandom();

    private boolean authorized;
    private String recordPath;
    private long recordStart;
    private String playPath;
    private long playEnd;

    ITMGPTT(ITMGContext context) {
        this.context = context;
    }

    /** Accepts a buffer from AuthBuffer made for the app id and open id of Init. */
    public synchronized int ApplyPTTAuthbuffer(byte[] authBuffer) {
        if (!context.isInited()) {
            return ERR_NOT_INIT;
        }
        authorized = false;
        if (authBuffer == null) {
            return ERR_AUTH;
        }
        String[] parts = new String(authBuffer, StandardCharsets.UTF_8).split("\n");
        if (parts.length != 4 || !parts[0].equals(context.getAppId()) || !parts[2].equals(context.getOpenId())
                || parts[3].isEmpty()) {
            Log.d(ITMGContext.TAG, "auth buffer rejected");
            return ERR_AUTH;
        }
        authorized = true;
        return OK;
    }

    public synchronized int StartRecording(String filePath) {
        if (!context.isInited()) {
            return ERR_NOT_INIT;
        }
        if (filePath == null || filePath.isEmpty()) {
            return ERR_PARAM;
        }
        if (recordPath != null) {
            return ERR_STATE;
        }
        recordPath = filePath;
        recordStart = SystemClock.elapsedRealtime();
        return OK;
    }

    /** Drops the recording in progress; no file, no event. */
    public synchronized int CancelRecording() {
        if (recordPath == null) {
            return ERR_STATE;
        }
        recordPath = null;
        return OK;
    }

    /** Ends the recording: writes the file and queues RECORD_COMPLETE. */
    public synchronized int StopRecording() {
        if (!context.isInited()) {
            return ERR_NOT_INIT;
        }
        if (recordPath == null) {
            queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE, ERR_STATE, null, null, null);
            return ERR_STATE;
        }
        String path = recordPath;
        recordPath = null;
        long millis = SystemClock.elapsedRealtime() - recordStart;
        int result = OK;
        try {
            writeSilence(new File(path), millis);
        } catch (IOException e) {
            Log.d(ITMGContext.TAG, "record write failed: " + e);
            result = ERR_FILE;
        }
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE, result, path, null, null);
        return OK;
    }

    /** Stores the file under a new file id; queues UPLOAD_COMPLETE with it. */
    public synchronized int UploadRecordedFile(String filePath) {
        int check = checkSession();
        String fileId = null;
        int result = check;
        if (check == OK) {
            File source = filePath == null ? null : new File(filePath);
            if (source == null || !source.isFile()) {
                result = ERR_FILE;
            } else {
                String id = newFileId();
                try {
                    copy(source, new File(context.getStoreDir(), id));
                    fileId = id;
                } catch (IOException e) {
                    result = ERR_FILE;
                }
            }
        }
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE, result, filePath, fileId, null);
        return check;
    }

    /** Queues SPEECH2TEXT_COMPLETE with a text made from the stored file. */
    public synchronized int SpeechToText(String fileId) {
        int check = checkSession();
        int result = check;
        String text = null;
        if (check == OK) {
            File stored = stored(fileId);
            int millis = stored == null ? -1 : durationOf(stored);
            if (millis < 0) {
                result = ERR_NO_SUCH_ID;
            } else {
                text = "语音消息 " + ((millis + 500) / 1000) + " 秒";
            }
        }
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE, result, null, fileId, text);
        return check;
    }

    /** Copies the stored file to filePath; queues DOWNLOAD_COMPLETE. */
    public synchronized int DownloadRecordedFile(String fileId, String filePath) {
        int check = checkSession();
        int result = check;
        if (check == OK) {
            File stored = stored(fileId);
            if (stored == null) {
                result = ERR_NO_SUCH_ID;
            } else if (filePath == null || filePath.isEmpty()) {
                result = ERR_PARAM;
            } else {
                try {
                    copy(stored, new File(filePath));
                } catch (IOException e) {
                    result = ERR_FILE;
                }
            }
        }
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE, result, filePath, fileId, null);
        return check;
    }

    /** Starts playing; PLAY_COMPLETE (result 0) is queued once the file's length has passed. */
    public synchronized int PlayRecordedFile(String filePath) {
        if (!context.isInited()) {
            return ERR_NOT_INIT;
        }
        int millis = filePath == null ? -1 : durationOf(new File(filePath));
        if (millis < 0) {
            queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, ERR_FILE, filePath, null, null);
            return ERR_FILE;
        }
        if (playPath != null) {
            queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, ERR_STOPPED, playPath, null, null);
        }
        playPath = filePath;
        playEnd = SystemClock.elapsedRealtime() + millis;
        return OK;
    }

    /** Stops the playback; its PLAY_COMPLETE carries a non-zero result. */
    public synchronized int StopPlayFile() {
        if (playPath == null) {
            return ERR_STATE;
        }
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, ERR_STOPPED, playPath, null, null);
        playPath = null;
        return OK;
    }

    /** Length of a WAV file in milliseconds; 0 when it cannot be read. */
    public int GetVoiceFileDuration(String filePath) {
        int millis = filePath == null ? -1 : durationOf(new File(filePath));
        return Math.max(millis, 0);
    }

    /**
     * Input level 0-100 of the signal being recorded. With no microphone the stand-in records
     * silence, so the level is 0.
     */
    public synchronized int GetMicLevel() {
        return 0;
    }

    synchronized void reset() {
        authorized = false;
        recordPath = null;
        playPath = null;
    }

    /** Called by Poll: queues PLAY_COMPLETE when the playing file's length has passed. */
    synchronized void checkPlayback() {
        if (playPath != null && SystemClock.elapsedRealtime() >= playEnd) {
            queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, OK, playPath, null, null);
            playPath = null;
        }
    }

    private int checkSession() {
        if (!context.isInited()) {
            return ERR_NOT_INIT;
        }
        return authorized ? OK : ERR_AUTH;
    }

    private void queue(ITMG_MAIN_EVENT_TYPE type, int result, String filePath, String fileId, String text) {
        Intent data = new Intent();
        data.putExtra("result", result);
        if (filePath != null) {
            data.putExtra("file_path", filePath);
        }
        if (fileId != null) {
            data.putExtra("file_id", fileId);
        }
        if (text != null) {
            data.putExtra("text", text);
        }
        context.queue(type, data);
    }

    private String newFileId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder("ptt_");
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** The stored file for an id this store issued, else null. */
    private File stored(String fileId) {
        if (fileId == null || !fileId.matches("ptt_[0-9a-f]+")) {
            return null;
        }
        File file = new File(context.getStoreDir(), fileId);
        return file.isFile() ? file : null;
    }

    private static void writeSilence(File file, long millis) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        int dataSize = (int) (SAMPLE_RATE * millis / 1000) * BYTES_PER_SAMPLE;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * BYTES_PER_SAMPLE).putShort((short) BYTES_PER_SAMPLE).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
        }
    }

    /** Reads the WAV chunks: data size / byte rate in ms; -1 when the file is not a readable WAV. */
    private static int durationOf(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] riff = new byte[12];
            in.readFully(riff);
            if (!new String(riff, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                    || !new String(riff, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
                return -1;
            }
            int byteRate = 0;
            byte[] chunk = new byte[8];
            while (true) {
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                int size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[size];
                    in.readFully(fmt);
                    byteRate = ByteBuffer.wrap(fmt, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                } else if (id.equals("data")) {
                    return byteRate <= 0 ? -1 : (int) (size * 1000L / byteRate);
                } else {
                    in.skipBytes(size);
                }
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static void copy(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
