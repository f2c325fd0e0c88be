/*
 * Room entity for the local_video table, holding a video's id as primary key, its file path, its
 * duration and a thumbnail path as plain fields with getters and setters.
 */
package com.soldaren.videotemplate.repository.db.entitiy;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "local_video")
public class LocalVideo {
    @PrimaryKey
    private long id;
    private String path;
    private long duration;
    private String thumbPath;

    public LocalVideo() {

    }

    @Ignore
    public LocalVideo(long id, String path, long duration, String thumbPath) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.thumbPath = thumbPath;
    }

    public long getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
