/*
 * While the button is held, a worker thread reads 16-bit mono samples at 8000 Hz from the
 * microphone into a file. Release stops the loop through the volatile flag, waits for the thread
 * and then reports the file. The thread writes 44 blank bytes first and, after the samples, goes
 * back to fill them with the WAV header once the data length is known. The touch handler and the
 * worker share recording, recordThread, fileName and startTime.
 */
package com.cyriria.widgets;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Press and hold to record from the microphone into a new WAV file under the save path; on
 * release the file's full path and the length in seconds go to the listener.
 */
public class RecordButton extends Button
{
    public interface OnFinishedRecordListener
    {
        void onFinishedRecord(String file, int seconds);
    }

    private static final int RATE = 8000;

    /**
     * Joined to the file name with no separator added, so it must end with one: a directory
     * /x/rec/ gives /x/rec/voice_ followed by the millisecond count and .wav.
     */
    private String savePath;
    private OnFinishedRecordListener listener;
    /**
     * Volatile because the touch thread clears it while the worker's loop reads it.
     */
    private volatile boolean recording;
    private Thread recordThread;
    private String fileName;
    private long startTime;

    public RecordButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setSavePath(String dir)
    {
        savePath = dir;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener l)
    {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopRecording();
                break;
        }
        // Passing the event on keeps the button's pressed look and clicks.
        return super.onTouchEvent(event);
    }

    private void startRecording()
    {
        // A second press while recording is ignored.
        if (recording)
        {
            return;
        }
        fileName = savePath + "voice_" + System.currentTimeMillis() + ".wav";
        startTime = System.currentTimeMillis();
        recording = true;
        recordThread = new Thread(new Runnable()
        {
            public void run()
            {
                record(fileName);
            }
        });
        recordThread.start();
    }

    private void stopRecording()
    {
        if (!recording)
        {
            return;
        }
        recording = false;
        try
        {
            // Waiting for the thread means the header is written before the listener gets the
            // file; the touch thread blocks until the worker's last read returns.
            recordThread.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        if (listener != null)
        {
            // Seconds are counted from the press and truncated, so 2.9 s reports 2.
            listener.onFinishedRecord(fileName, (int) ((System.currentTimeMillis() - startTime) / 1000));
        }
    }

    private void record(String file)
    {
        // The read buffer is the smallest size the device accepts for this format.
        int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        byte[] buffer = new byte[size];
        int total = 0;
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            // Blank room for the header, which writeWavHeader fills once the length is known.
            out.write(new byte[44]);
            audio.startRecording();
            while (recording)
            {
                int n = audio.read(buffer, 0, buffer.length);
                if (n > 0)
                {
                    out.write(buffer, 0, n);
                    // Counts bytes, not samples: one second is 16000 bytes at 2 bytes per sample.
                    total += n;
                }
            }
            out.close();
            writeWavHeader(file, total);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every path, so the microphone is freed even after a write error.
            audio.stop();
            audio.release();
        }
    }

    /** The RIFF header of 16-bit mono PCM at RATE, for dataLength bytes of samples. */
    private static void writeWavHeader(String file, int dataLength) throws IOException
    {
        java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Fields in order: chunk size 36 plus the data, fmt size 16, format 1 for PCM, 1 channel,
        // 8000 samples a second, 16000 bytes a second, 2 bytes per frame, 16 bits, then the data
        // size. Three seconds of sound is 48000 data bytes and a chunk size of 48036.
        h.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLength);
        // Mode rw overwrites the first 44 bytes in place and leaves the samples after them.
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.write(h.array());
        raf.close();
    }
}
