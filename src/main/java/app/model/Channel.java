package app.model;

import java.io.Serializable;

/**
 * A way of browsing the articles; its identifier names the list it opens.
 */
public class Channel implements Serializable {

    private String identifier;
    private String name;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The title is the channel's name.
     */
    public String getTitle() {
        return name;
    }
}
