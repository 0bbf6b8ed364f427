package cz.dalnodex.iamdj.ffmpeg;

/**
 * A media file given to FfmpegController by its path.
 */
public class Clip {
    public String path;

    public Clip(String path) {
        this.path = path;
    }
}
