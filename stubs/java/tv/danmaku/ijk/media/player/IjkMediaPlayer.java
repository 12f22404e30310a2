// Stand-in for ijkplayer, which no registry serves: playback is handed on to android.media.MediaPlayer,
// and the preferred H.264 decoder is read from MediaCodecList.
package tv.danmaku.ijk.media.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;

import java.io.IOException;

public class IjkMediaPlayer {
    /**
     * Unlike ijkplayer, whose listener is IMediaPlayer.OnPreparedListener and takes an
     * IMediaPlayer.
     */
    public interface OnPreparedListener {
        void onPrepared(IjkMediaPlayer player);
    }

    /**
     * No native library is loaded here, unlike ijkplayer's constructor, which loads its
     * FFmpeg-based libraries.
     */
    private final MediaPlayer mPlayer = new MediaPlayer();

    /**
     * The first hardware H.264 decoder, or null; software codecs don't count.
     */
    public static String getPreferH264Decoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            String name = info.getName();
            if (info.isEncoder() || name.startsWith("OMX.google.") || name.startsWith("c2.android."))
                continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/avc"))
                    return name;
            }
        }
        return null;
    }

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void release() {
        mPlayer.release();
    }
}
