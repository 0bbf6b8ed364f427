package cz.dalnodex.iamdj.classes;

/**
 * A banner of the home screen, read by Jackson. type 0 leads to packs, 1 to loops, any other to
 * projects.
 */
public class Banner {
    int type;
    String imageUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
