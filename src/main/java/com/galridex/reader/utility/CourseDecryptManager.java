package com.galridex.reader.utility;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import androidx.documentfile.provider.DocumentFile;

import com.galridex.applicationlevel.ApplicationLevel;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * Reads a downloaded course. The download zip is unpacked into the course folder
 * (storage root / user id / course id); each item has a folder named by its id that holds
 * item.json (the item's JSON, encrypted), its content file (pdf, video or audio, as served) and,
 * for articles, the encrypted images and assets its page loads. The server's format is not known:
 * encrypted data here is a 16-byte IV followed by AES/CBC/PKCS5 cipher text, under a key bound to
 * the device id that the download request sends (the first 16 bytes of its SHA-256); single
 * values in JSON are that, Base64-encoded.
 */
public class CourseDecryptManager {

    /** The manager a player from a download notification set up (VideoPlayerFragment2). */
    public static CourseDecryptManager decryptor;

    private File courseFolder;
    private DocumentFile courseDocument;
    private Context context;

    public static CourseDecryptManager forCourse(String courseId, String path) {
        CourseDecryptManager manager = new CourseDecryptManager();
        manager.courseFolder = new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
        return manager;
    }

    public static CourseDecryptManager forDocument(Context context, String courseId, DocumentFile folder) {
        CourseDecryptManager manager = new CourseDecryptManager();
        manager.context = context;
        manager.courseDocument = folder;
        return manager;
    }

    /** A value of the item JSON (or of an online item) decrypted to text. */
    public String decrypt(String value) {
        try {
            return new String(decryptBytes(Base64.decode(value, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The item's JSON (item.json of its folder) decrypted. */
    public String decryptItem(String itemId) {
        try (InputStream in = open(itemId, "item.json")) {
            return new String(decryptBytes(IOUtils.toByteArray(in)), StandardCharsets.UTF_8);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPassword(String itemId) {
        return decrypt(itemJson(itemId).optString("p"));
    }

    public boolean isAllowDownload(String itemId) {
        return itemJson(itemId).optBoolean("allowDownload");
    }

    /** Where the item's content file (the one that is not item.json) lies: a path or a content URI. */
    public String getPdfPath(String itemId) {
        if (courseDocument != null) {
            DocumentFile folder = courseDocument.findFile(itemId);
            for (DocumentFile file : folder == null ? new DocumentFile[0] : folder.listFiles()) {
                if (!"item.json".equals(file.getName())) {
                    return file.getUri().toString();
                }
            }
            return "";
        }
        File[] files = new File(courseFolder, itemId).listFiles((dir, name) -> !name.equals("item.json"));
        return files == null || files.length == 0 ? "" : files[0].getAbsolutePath();
    }

    public Uri getVideoUri(String itemId) {
        String path = getPdfPath(itemId);
        return path.startsWith("content") ? Uri.parse(path) : Uri.fromFile(new File(path));
    }

    /** An article's image or asset, decrypted from the item's folder, for the WebView. */
    public WebResourceResponse getDecryptedResource(String url, String itemId, String fileName) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        byte[] data;
        try (InputStream in = open(itemId, fileName)) {
            data = decryptBytes(IOUtils.toByteArray(in));
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        return new WebResourceResponse(mime, "UTF-8", new ByteArrayInputStream(data));
    }

    private JSONObject itemJson(String itemId) {
        try {
            return new JSONObject(decryptItem(itemId));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private InputStream open(String itemId, String name) throws IOException {
        if (courseDocument == null) {
            return new FileInputStream(new File(new File(courseFolder, itemId), name));
        }
        DocumentFile folder = courseDocument.findFile(itemId);
        DocumentFile file = folder == null ? null : folder.findFile(name);
        if (file == null) {
            throw new IOException("missing " + itemId + "/" + name);
        }
        return context.getContentResolver().openInputStream(file.getUri());
    }

    private static byte[] decryptBytes(byte[] data) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(AppUtils.getDeviceId(ApplicationLevel.getInstance()).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"),
                new IvParameterSpec(Arrays.copyOf(data, 16)));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
