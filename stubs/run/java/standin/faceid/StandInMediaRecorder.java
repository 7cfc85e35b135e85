// Stands in for the camera's video recorder (android.media.MediaRecorder) in runs under Robolectric, which writes
// no file: start() leaves a small stand-in video file at the output path and registers its duration (the maximum
// duration set, else 10 s) with the media stand-ins, so MediaMetadataRetriever and MediaPlayer can read it.
package standin.faceid;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@Implements(android.media.MediaRecorder.class)
public class StandInMediaRecorder extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void start() {
        super.start();
        String path = getOutputPath();
        if (path == null) {
            return;
        }
        int duration = getMaxDuration() > 0 ? getMaxDuration() : 10000;
        String text = "stand-in video " + getVideoWidth() + "x" + getVideoHeight() + " " + duration + " ms\n";
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("recorder stand-in cannot write " + path, e);
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }
}
