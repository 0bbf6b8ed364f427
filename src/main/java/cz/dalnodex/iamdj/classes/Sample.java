/*
 * Serializable sample record holding a path, a duration and a zrychleni value behind plain getters
 * and setters.
 */
package cz.dalnodex.iamdj.classes;

import java.io.Serializable;

public class Sample implements Serializable {
    String path;
    double duration;
    double zrychleni;



    public String getPath() {
        return path;
    }

    public double getDuration() {
        return duration;
    }

    public double getZrychleni() {
        return zrychleni;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setZrychleni(double zrychleni) {
        this.zrychleni = zrychleni;
    }

    /**
     * Duration is taken as an int and widened to the double field, so fractional values can only
     * come through setDuration.
     */
    public Sample(String path, int duration, double zrychleni){
        this.path = path;
        this.duration = duration;
        this.zrychleni = zrychleni;
    }
}
