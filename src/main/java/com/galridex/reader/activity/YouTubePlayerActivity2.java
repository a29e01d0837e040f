package com.galridex.reader.activity;

/**
 * The player the course contents open for youtube links of uploaded or linked videos; it takes
 * the same extras as YouTubePlayerActivity (without VIMEO_H_PARAM) and plays them the same way.
 */
public class YouTubePlayerActivity2 extends YouTubePlayerActivity {
}
