package com.obdara.lagulirikeriesuzan.model;

import java.io.Serializable;

/**
 * One song of a list: the server's id, title and stream url, and the local file once downloaded.
 */
public class Song implements Serializable
{
    /**
     * Boxed, so it may be null. Compare two ids with equals, not ==.
     */
    private Integer id;
    private String title;
    private String url;
    private String filePath;

    public Song(Integer id, String title, String url)
    {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public Integer getId() { return id; }

    public String getTitle() { return title; }

    public String getUrl() { return url; }

    public String getFilePath() { return filePath; }

    /**
     * Not set by the constructor; it stays null until a download stores it.
     */
    public void setFilePath(String filePath) { this.filePath = filePath; }
}
