package com.galridex.reader.entities;

import com.galridex.reader.utility.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A blog post: its id, title, author, text (HTML), link (the post's slug on the blog), share deep
 * link, cover size, publication date and the membership circles it belongs to.
 */
public class RSSItem implements Serializable {
    private String id = "";
    private String title = "";
    private String author = "";
    private String description = "";
    private String link = "";
    private String deepLink = "";
    private String pubdate = "";
    private boolean cover;
    private int imgHeight;
    private int imgWidth;
    private ArrayList<String> circleArticles = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getDeepLink() { return deepLink; }
    public void setDeepLink(String deepLink) { this.deepLink = deepLink; }
    public String getPubdate() { return pubdate; }
    public void setPubdate(String pubdate) { this.pubdate = pubdate; }
    /** The date as the lists show it ("" when the server's date did not parse). */
    public void setPubdate(Date pubdate) { this.pubdate = pubdate == null ? "" : AppUtils.formatDate(pubdate.getTime()); }
    public boolean isCover() { return cover; }
    public void setCover(boolean cover) { this.cover = cover; }
    public int getImgHeight() { return imgHeight; }
    public void setImgHeight(int imgHeight) { this.imgHeight = imgHeight; }
    public int getImgWidth() { return imgWidth; }
    public void setImgWidth(int imgWidth) { this.imgWidth = imgWidth; }
    public ArrayList<String> getCircleArticles() { return circleArticles; }
    public void setCircleArticles(ArrayList<String> circleArticles) { this.circleArticles = circleArticles; }

    /** The post's text without its HTML tags. */
    public String getCleanRegex() {
        return description.replaceAll("<[^>]*>", "").trim();
    }
}
