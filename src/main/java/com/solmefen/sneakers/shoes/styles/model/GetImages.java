package com.solmefen.sneakers.shoes.styles.model;

/**
 * One image document: the image's address and the counters that the Trend tab sorts by.
 */
public class GetImages {
    public String url;
    public long t;
    public long like;
    public long pin;
    public long count;
}
