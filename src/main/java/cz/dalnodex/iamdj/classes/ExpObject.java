package cz.dalnodex.iamdj.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the sample trees (root, groups, packs, parts, files). children starts empty.
 */
public class ExpObject {
    String title;
    String path;
    String id;
    String genre;
    List<ExpObject> children = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public List<ExpObject> getChildren() {
        return children;
    }
}
