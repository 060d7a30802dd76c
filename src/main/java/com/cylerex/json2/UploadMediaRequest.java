/*
 * Builds an upload request from a chat session id, a timestamp, a content type and a list of local
 * files. setMediaid reads each file whole into memory and stores the Base64 texts in a JSON array
 * under "mediaid", in the same order as the paths.
 */
package com.cylerex.json2;

import android.util.Base64;

import com.cylerex.json.FcsRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;

public class UploadMediaRequest extends FcsRequest {
    public void setCsid(int csid) {
        put("csid", csid);
    }

    public void setDatetime(long datetime) {
        put("datetime", datetime);
    }

    public void setContent_type(int content_type) {
        put("content_type", content_type);
    }

    /**
     * Takes the local paths of the files and sends their contents, each in Base64.
     */
    public void setMediaid(String[] paths) {
        JSONArray media = new JSONArray();
        for (String path : paths) {
            File file = new File(path);
            // The buffer is sized from the file length. A missing file reports length 0, so it
            // gives an empty buffer.
            byte[] bytes = new byte[(int) file.length()];
            try {
                FileInputStream in = new FileInputStream(file);
                int read = 0;
                // A single read may return fewer bytes than asked for, so the loop runs until the
                // buffer is full. It stops early only when read returns -1 at end of file.
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) break;
                    read += n;
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // NO_WRAP keeps each encoded file on one line, with no newline characters inside the
            // JSON string.
            media.put(Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
        put("mediaid", media);
    }
}
