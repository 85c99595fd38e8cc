package app.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * An article of an issue. Its link is its URL and its diary its issue. Articles are equal by id.
 */
public class Article implements Serializable {

    private final Long id;
    private String title;
    private String link;
    private String organism;
    private Diary diary;
    private Section section;

    public Article(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The body text that the search reads: the service's article lists carry none, so it is empty.
     */
    public String getText() {
        return "";
    }

    public String getOrganism() {
        return organism;
    }

    public void setOrganism(String organism) {
        this.organism = organism;
    }

    public Diary getIssue() {
        return diary;
    }

    public Diary getDiary() {
        return diary;
    }

    public void setDiary(Diary diary) {
        this.diary = diary;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Article && Objects.equals(id, ((Article) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
