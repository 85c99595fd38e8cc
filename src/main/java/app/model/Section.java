package app.model;

import java.util.Objects;

/**
 * A section of the gazette, with an optional parent section. Sections are equal by id.
 */
public class Section extends ChannelType {

    private Section parent;

    public Section getParent() {
        return parent;
    }

    public void setParent(Section parent) {
        this.parent = parent;
    }

    @Override
    public boolean isChild() {
        return parent != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Section && Objects.equals(getId(), ((Section) o).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }
}
