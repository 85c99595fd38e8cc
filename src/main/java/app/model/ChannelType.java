package app.model;

import java.io.Serializable;

/**
 * An entry of a channel's list (section, range, topic or collective), whose id names its articles.
 */
public abstract class ChannelType implements Serializable {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Child entries are indented under their parent.
     */
    public boolean isChild() {
        return false;
    }
}
