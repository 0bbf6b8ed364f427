package cz.dalnodex.iamdj.classes.loops;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * A loop being made: the file paths of its slots (parts, "" for an empty slot), the sample on the
 * play area (tester), its length in ms (totalDuration) and, once named, its name and output path.
 * Passed between the loop screens as a Serializable extra, so parts must be a serializable list.
 */
public class Loop implements Serializable {
    UUID id;
    String name;
    String path;
    List<String> parts;
    String tester;
    int totalDuration;

    public void setId(UUID id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<String> getParts() {
        return parts;
    }

    public void setParts(List<String> parts) {
        this.parts = parts;
    }

    public String getTester() {
        return tester;
    }

    public void setTester(String tester) {
        this.tester = tester;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }
}
