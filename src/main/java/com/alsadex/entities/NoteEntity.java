package com.alsadex.entities;

/**
 * A media note of a visit (photo, audio or video), whose file the server keeps in a blob.
 */
public interface NoteEntity {

    String getId();

    String getAzureBlob();

    void setAzureBlob(String azureBlob);

    /** "photo", "audio" or "video". */
    String getNoteType();

    void setUri(String uri);

    void update();
}
