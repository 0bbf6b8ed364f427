package cz.dalnodex.iamdj.ffmpeg;

import android.content.Context;

import cz.dalnodex.iamdj.MyApp;
import cz.dalnodex.iamdj.SettingsActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Runs the system's ffmpeg program. Each output line (progress lines end with '\r') goes to
 * shellOut, then the exit value to processComplete.
 */
public class FfmpegController {

    public FfmpegController(Context context, File workDir) {
    }

    public void convertToMp3Audio(Clip in, Clip out, ShellCallback sc) throws IOException, InterruptedException {
        execFFMPEG(Arrays.asList("ffmpeg", "-y", "-i", in.path, "-c:a", "libmp3lame", "-q:a", "2", out.path), sc);
    }

    /**
     * Plays the inputs together, as long as the longest, then applies the loop volume (dB) from
     * the settings; a value that is not a number counts as the default 6.
     */
    public void mixAudioFile(List<File> inputs, File out, ShellCallback sc) throws IOException, InterruptedException {
        String db = MyApp.mSharedPref.getString(SettingsActivity.VOLUME_LOOPS_DB, "6");
        if (!db.matches("[-+]?\\d+(\\.\\d+)?")) db = "6";

        List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-y"));
        for (File f : inputs) {
            cmd.add("-i");
            cmd.add(f.getPath());
        }
        cmd.add("-filter_complex");
        cmd.add("amix=inputs=" + inputs.size() + ":duration=longest,volume=" + db + "dB");
        cmd.add(out.getPath());
        execFFMPEG(cmd, sc);
    }

    private void execFFMPEG(List<String> cmd, ShellCallback sc) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("[\r\n]+");
        while (scanner.hasNext()) {
            sc.shellOut(scanner.next());
        }
        sc.processComplete(process.waitFor());
    }
}
