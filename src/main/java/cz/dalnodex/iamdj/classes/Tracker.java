/*
 * Serializable holder for a Sample list and a maxDuration used to compute seek bar offsets.
 */
package cz.dalnodex.iamdj.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Tracker implements Serializable {
    double maxDuration = 0;
    List<Sample> samples;

    public Tracker(){
        this.samples = new ArrayList<>();
    }

    /**
     * Stores the caller's list reference directly.
     */
    public Tracker(int maxDuration, List<Sample> samples){
        this.maxDuration = maxDuration;
        this.samples = samples;
    }

    public double getMaxDuration() {
        return maxDuration;
    }

    public List<Sample> getSamples() {
        return samples;
    }

    public void setMaxDuration(double maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setSamples(List<Sample> samples) {
        this.samples = samples;
    }

    public int getSeekBarOffset(int songIndex){
        // Multiplies in double, then the cast truncates: index 3 with maxDuration 12.5 gives 37.5,
        // returned as 37.
        return (int)(songIndex * maxDuration);
    }
}
