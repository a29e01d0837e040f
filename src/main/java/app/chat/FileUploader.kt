package app.chat

import app.realtime.PlatformFile

/** Uploads a chat file and answers where it can be fetched from ([ChatFileUploader]). */
interface FileUploader {
    suspend fun uploadFile(file: PlatformFile): Result

    sealed class Result {
        data class Success(val fileUrl: String) : Result()
        data class Failure(val errorMessage: String) : Result()
    }
}
