/*
 * Carries one report page between screens. Its fields are only strings and a boolean, so as a
 * Serializable it can go into an Intent or Bundle as it is.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/** One page of an assessment's report: its title, the report's JSON, and the post-submit flags. */
public class AssessmentReportEntity implements Serializable {
    /**
     * The report's JSON is kept as unparsed text and starts empty.
     */
    private String reportData = "";
    private String reportTitle = "";
    private boolean instantReport;
    private String postSubmitMessage = "";

    public String getReportData() { return reportData; }
    public void setReportData(String reportData) { this.reportData = reportData; }
    public String getReportTitle() { return reportTitle; }
    public void setReportTitle(String reportTitle) { this.reportTitle = reportTitle; }
    public boolean isInstantReport() { return instantReport; }
    public void setInstantReport(boolean instantReport) { this.instantReport = instantReport; }
    public String getPostSubmitMessage() { return postSubmitMessage; }
    public void setPostSubmitMessage(String postSubmitMessage) { this.postSubmitMessage = postSubmitMessage; }
}
