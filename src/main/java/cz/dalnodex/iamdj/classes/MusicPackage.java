package cz.dalnodex.iamdj.classes;

import java.io.Serializable;

/**
 * A pack of the pack server, read by Jackson from its JSON (one bean property per JSON property)
 * or rebuilt from the packages table. Passed between screens as a Serializable extra.
 */
public class MusicPackage implements Serializable {
    String id;
    String name;
    String desc;
    String genre;
    String packagePath;
    int downloaded;
    double priceUsd;
    String soundcloud;
    String image;
    String image_small;
    String inAppID;
    int position;
    int commingSoon;
    // JSON property "new" (through getNew/setNew); null when the server leaves it out
    Integer _new;
    int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public double getPriceUsd() {
        return priceUsd;
    }

    public void setPriceUsd(double priceUsd) {
        this.priceUsd = priceUsd;
    }

    public String getSoundcloud() {
        return soundcloud;
    }

    public void setSoundcloud(String soundcloud) {
        this.soundcloud = soundcloud;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_small() {
        return image_small;
    }

    public void setImage_small(String image_small) {
        this.image_small = image_small;
    }

    public String getInAppID() {
        return inAppID;
    }

    public void setInAppID(String inAppID) {
        this.inAppID = inAppID;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCommingSoon() {
        return commingSoon;
    }

    public void setCommingSoon(int commingSoon) {
        this.commingSoon = commingSoon;
    }

    public Integer getNew() {
        return _new;
    }

    public void setNew(Integer _new) {
        this._new = _new;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
