/*
 * Reads the whole MP3 into memory, skips an ID3v2 tag and scans to the first MPEG frame sync. It
 * takes bitrate, sample rate and channel count from that one header, so a variable-bitrate file
 * gets only a rough duration. Every frame is JPEG-encoded and laid out with the audio in a single
 * ByteBuffer sized up front, then written to dstPath in one call. No usable input, or any
 * IOException or RuntimeException, gives false.
 */
package com.lansosdk.videoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LanSong SDK's renderer (licensed, served nowhere). It writes a real, plain video file: an AVI
 * (RIFF) holding one Motion-JPEG stream, a frame per input (a picture file, or a video's frame from
 * MediaMetadataRetriever) scaled to width x height, each shown for an equal share of the music, and the music's
 * MP3 data as the audio stream. Music other than MP3 is refused; inputs that can't be decoded are left out.
 */
public class VideoEditor {
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    /** 音乐时长(毫秒), 由最近一次合成得出 */
    public int audioDuration;

    /**
     * 图片(或视频的一帧)配上 MP3 音乐合成视频, 写到 dstPath
     *
     * @return 是否成功
     */
    public boolean executePicturesAndAudio(List<String> inputs, String audioPath, int width, int height, String dstPath) {
        try {
            byte[] audio = Files.readAllBytes(new File(audioPath).toPath());
            int start = 0;
            if (audio.length > 10 && audio[0] == 'I' && audio[1] == 'D' && audio[2] == '3') {
                start = 10 + ((audio[6] & 0x7f) << 21 | (audio[7] & 0x7f) << 14 | (audio[8] & 0x7f) << 7 | (audio[9] & 0x7f));
            }
            while (start + 3 < audio.length && !((audio[start] & 0xff) == 0xff && (audio[start + 1] & 0xe6) == 0xe2)) {
                start++;
            }
            if (start + 3 >= audio.length) {
                return false;
            }
            // MPEG 音频帧头: 版本, 码率, 采样率, 声道
            int version = (audio[start + 1] >> 3) & 3;
            int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[(audio[start + 2] >> 4) & 0xf];
            int rate = MPEG1_RATES[(audio[start + 2] >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int channels = ((audio[start + 3] >> 6) & 3) == 3 ? 1 : 2;
            int audioSize = audio.length - start;
            if (kbps == 0) {
                return false;
            }
            // Bits divided by kilobits per second gives milliseconds: 4,000,000 bytes at 128 kbps
            // give 32,000,000 / 128 = 250,000 ms.
            audioDuration = (int) (audioSize * 8L / kbps);

            List<byte[]> frames = new ArrayList<>();
            for (String input : inputs) {
                Bitmap bitmap = BitmapFactory.decodeFile(input);
                if (bitmap == null) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(input);
                        bitmap = retriever.getFrameAtTime(0);
                    } catch (RuntimeException ignored) {
                    } finally {
                        retriever.release();
                    }
                }
                if (bitmap != null) {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    Bitmap.createScaledBitmap(bitmap, width, height, true).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                    frames.add(jpeg.toByteArray());
                }
            }
            if (frames.isEmpty()) {
                return false;
            }
            int usPerFrame = Math.max(1, audioDuration * 1000 / frames.size());

            int moviSize = 4 + 8 + audioSize + (audioSize & 1);
            for (byte[] frame : frames) {
                moviSize += 8 + frame.length + (frame.length & 1);
            }
            int idxSize = 16 * (frames.size() + 1);
            ByteBuffer b = ByteBuffer.allocate(12 + 302 + 8 + moviSize + 8 + idxSize).order(ByteOrder.LITTLE_ENDIAN);
            chunk(b, "RIFF", b.capacity() - 8).put(ascii("AVI "));
            chunk(b, "LIST", 294).put(ascii("hdrl"));
            chunk(b, "avih", 56).putInt(usPerFrame).putInt(kbps * 125).putInt(0).putInt(0x10).putInt(frames.size())
                    .putInt(0).putInt(2).putInt(0).putInt(width).putInt(height).put(new byte[16]);
            // 视频流: Motion-JPEG
            chunk(b, "LIST", 116).put(ascii("strl"));
            chunk(b, "strh", 56).put(ascii("vids")).put(ascii("MJPG")).putInt(0).putInt(0).putInt(0)
                    .putInt(usPerFrame).putInt(1000000).putInt(0).putInt(frames.size()).putInt(0).putInt(-1).putInt(0)
                    .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
            chunk(b, "strf", 40).putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                    .put(ascii("MJPG")).putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
            // 音频流: MP3, 按字节计
            chunk(b, "LIST", 94).put(ascii("strl"));
            chunk(b, "strh", 56).put(ascii("auds")).putInt(0).putInt(0).putInt(0).putInt(0)
                    .putInt(1).putInt(kbps * 125).putInt(0).putInt(audioSize).putInt(audioSize).putInt(-1).putInt(1)
                    .putLong(0);
            chunk(b, "strf", 18).putShort((short) 0x55).putShort((short) channels).putInt(rate).putInt(kbps * 125)
                    .putShort((short) 1).putShort((short) 0).putShort((short) 0);

            chunk(b, "LIST", moviSize).put(ascii("movi"));
            ByteBuffer idx = ByteBuffer.allocate(idxSize).order(ByteOrder.LITTLE_ENDIAN);
            int offset = 4;
            for (byte[] frame : frames) {
                idx.put(ascii("00dc")).putInt(0x10).putInt(offset).putInt(frame.length);
                chunk(b, "00dc", frame.length).put(frame).put(new byte[frame.length & 1]);
                offset += 8 + frame.length + (frame.length & 1);
            }
            idx.put(ascii("01wb")).putInt(0x10).putInt(offset).putInt(audioSize);
            chunk(b, "01wb", audioSize).put(audio, start, audioSize).put(new byte[audioSize & 1]);
            chunk(b, "idx1", idxSize).put(idx.array());

            new File(dstPath).getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(dstPath)) {
                out.write(b.array());
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static ByteBuffer chunk(ByteBuffer b, String id, int size) {
        return b.put(ascii(id)).putInt(size);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}
