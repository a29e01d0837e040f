/*
 * States of an attachment's upload: in progress, done, or failed.
 */
package app.upload

enum class UploadStatus {
    UPLOADING, FINISHED, FAILED
}
