package cz.dalnodex.iamdj.classes;

import java.io.File;
import java.io.Serializable;

/**
 * A song project: its row id, name and main genre, the samples of its slots (tracker, never null)
 * and the sample on the play area (tester, null when none). seconds is the song's length
 * in seconds, set by the editor and read by the render progress.
 */
public class Project implements Serializable {
    int id;
    String name;
    String genre;
    Tracker tracker = new Tracker();
    File tester;
    long seconds;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public File getTester() {
        return tester;
    }

    public void setTester(File tester) {
        this.tester = tester;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }
}
