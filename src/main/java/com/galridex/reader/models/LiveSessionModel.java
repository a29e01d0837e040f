package com.galridex.reader.models;

import java.util.ArrayList;

/** A live session (webinar) as the live-session list and meta calls return it. */
public class LiveSessionModel {
    private String id;
    private String title;
    private String description;
    private String type;
    private String coverPath;
    private String startTime;
    private String endTime;
    private String sessionStatus;
    private String currency;
    private String price;
    private String mrp;
    private Boolean isPaid;
    private Boolean isFinancialCreator;
    private Boolean recordingEnabled;
    private Boolean userRegistered;
    private Boolean batchLimit;
    private String batchSize;
    private int registrations;
    private ZoomResource zoomResource;
    private ArrayList<Outcome> outcomes;
    private ArrayList<Testimonial> testimonials;
    private ArrayList<Host> hosts;

    /** The meeting behind the session: its recording and whiteboard notes. */
    public static class ZoomResource {
        private Boolean recordingCompleted;
        private String whiteboardPDFLink;

        public Boolean getRecordingCompleted() { return recordingCompleted; }
        public String getWhiteboardPDFLink() { return whiteboardPDFLink; }
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getType() { return type; }
    public String getCoverPath() { return coverPath; }
    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    public String getSessionStatus() { return sessionStatus; }
    public String getCurrency() { return currency; }
    public String getPrice() { return price; }
    public String getMrp() { return mrp; }
    public Boolean isPaid() { return isPaid; }
    public Boolean isFinancialCreator() { return isFinancialCreator; }
    public Boolean getRecordingEnabled() { return recordingEnabled; }
    public Boolean getUserRegistered() { return userRegistered; }
    public Boolean getBatchLimit() { return batchLimit; }
    public String getBatchSize() { return batchSize; }
    public int getRegistrations() { return registrations; }
    public ZoomResource getZoomResource() { return zoomResource; }
    public ArrayList<Outcome> getOutcomes() { return outcomes; }
    public ArrayList<Testimonial> getTestimonials() { return testimonials; }
    public ArrayList<Host> getHosts() { return hosts; }
}
