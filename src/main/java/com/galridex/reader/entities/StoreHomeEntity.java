/*
 * Each row is a mutable bean that callers fill and then update as pages arrive. The query fields
 * say what to fetch, skip and limit say which slice to fetch, and addItemList appends the fetched
 * books to those already held. Being Serializable lets a whole row, loaded items included, travel
 * as the view-all extra; the transient live sessions list is left out.
 */
package com.galridex.reader.entities;

import app.torvobex.adapters.HomeSectionType;

import com.galridex.reader.models.LiveSessionModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the store's home: its title, the filter that lists its items (query, level, sort) and
 * the paging state of the items loaded so far (skip, limit, isLoading, itemList). A view-all screen
 * gets it as an extra.
 */
public class StoreHomeEntity implements Serializable {
    private String title = "";
    private String type = "";
    private int level;
    private String queryData = "";
    private String sortBy;
    private String sortDir;
    private String filterLabel = "";
    private int skip;
    /**
     * Page size defaults to 12. With skip 0 the first request covers items 0 to 11, and a caller
     * that moves skip on by limit asks for items 12 to 23 next.
     */
    private int limit = 12;
    /**
     * The class never sets this flag itself; it only stores what callers set.
     */
    private boolean isLoading;
    private ArrayList<BookEntity> itemList = new ArrayList<>();
    private int marginTop;
    private int titleIcon;
    private HomeSectionType storeSection;
    private boolean isGraphyCurated;
    /**
     * transient keeps live sessions out of serialization. Java deserialization does not run field
     * initializers, so a deserialized copy holds null here rather than an empty list.
     */
    private transient ArrayList<LiveSessionModel> liveSessionsList = new ArrayList<>();

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getQueryData() { return queryData; }
    public void setQueryData(String queryData) { this.queryData = queryData; }
    public String getSortBy() { return sortBy; }
    public void setSortBy(String sortBy) { this.sortBy = sortBy; }
    public String getSortDir() { return sortDir; }
    public void setSortDir(String sortDir) { this.sortDir = sortDir; }
    public String getFilterLabel() { return filterLabel; }
    public void setFilterLabel(String filterLabel) { this.filterLabel = filterLabel; }
    public int getSkip() { return skip; }
    public void setSkip(int skip) { this.skip = skip; }
    public int getLimit() { return limit; }
    public void setLimit(int limit) { this.limit = limit; }
    public boolean isLoading() { return isLoading; }
    public void setIsLoading(boolean isLoading) { this.isLoading = isLoading; }
    /**
     * Returns the row's own list, not a copy, so callers that add to or clear it change the row
     * directly.
     */
    public ArrayList<BookEntity> getItemList() { return itemList; }
    /**
     * Appends rather than replaces, so loading the same page twice keeps both copies; a null
     * argument throws from addAll.
     */
    public void addItemList(ArrayList<BookEntity> items) { itemList.addAll(items); }
    public int getMarginTop() { return marginTop; }
    public void setMarginTop(int marginTop) { this.marginTop = marginTop; }
    public int getTitleIcon() { return titleIcon; }
    public void setTitleIcon(int titleIcon) { this.titleIcon = titleIcon; }
    public HomeSectionType getStoreSection() { return storeSection; }
    public void setStoreSection(HomeSectionType storeSection) { this.storeSection = storeSection; }
    public boolean isGraphyCurated() { return isGraphyCurated; }
    public ArrayList<LiveSessionModel> getLiveSessionsList() { return liveSessionsList; }
}
