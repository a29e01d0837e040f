package com.galridex.reader.entities;

/** One submission of a course assignment: message, date, review status, notes and the attached file. */
public class AssignmentHistoryEntity {
    private String message = "";
    private String date = "";
    private String status = "";
    private String notes = "";
    private String fileName = "";
    private String filePath = "";
    private String fileSize = "";

    public String getMessage() { return message; }
    public String getDate() { return date; }
    public String getStatus() { return status; }
    public String getNotes() { return notes; }
    public String getFileName() { return fileName; }
    public String getFilePath() { return filePath; }
    public String getFileSize() { return fileSize; }
}
