/*
 * Plain holder of one issue's fields. It is Serializable because each Article keeps its issue, and
 * articles are passed between screens as intent extras.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One issue of the gazette. The bis description is its suffix, and the publication date its date.
 */
public class Diary implements Serializable {

    private Long id;
    private Integer number;
    private String bisDescription;
    private Date publicationDate;
    /**
     * Both lists start empty rather than null, so a newly made issue can be looped over at once.
     * The setters store the caller's list object itself rather than a copy.
     */
    private List<Article> articles = new ArrayList<>();
    private List<Section> sections = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    /**
     * IssueBinder.formatNumber treats both null and the text "null" here as no suffix.
     */
    public String getSuffix() {
        return bisDescription;
    }

    public void setBisDescription(String bisDescription) {
        this.bisDescription = bisDescription;
    }

    public Date getDate() {
        return publicationDate;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }
}
