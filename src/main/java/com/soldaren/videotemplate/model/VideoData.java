/*
 * Defines a template video record that serves both as a Room row in table "video", keyed by
 * dataid, and as a Parcelable passed between Android components. Every field maps to a column
 * except _id, which Room ignores but the parcel still carries. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order and with the same types, because a
 * Parcel has no field names. CREATOR rebuilds instances from a Parcel. isVideo lets wallpaper code
 * treat every instance as a video.
 */
package com.soldaren.videotemplate.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 模板视频数据.
 */
@Entity(tableName = "video")
public class VideoData extends BaseData implements Parcelable, IWallpaperData {
    /**
     * 素材id
     */
    @PrimaryKey
    private int dataid;

    /**
     * 素材url
     */
    private String url;

    /**
     * 素材预览url
     */
    private String preview_url;

    /**
     * 预览缩略图url
     */
    private String thumb_url;

    /**
     * 视频是否有声音
     */
    private boolean has_sound;

    /**
     * 素材名称
     */
    private String name;

    /**
     * 素材简介
     */
    private String intro;
    /**
     * 视频时长
     */
    private int duration;

    /**
     * 素材来源
     */
    private String from;

    /**
     * 素材本地路径
     */
    private String path;
    /**
     * 素材大小
     */
    private int size_in_byte;
    /**
     * 素材上传日期
     */
    private String upload_date;

    @Ignore
    private long _id;

    /**
     * The other constructor is protected and takes a Parcel, so Room builds rows through this
     * empty constructor and fills each column through the setters.
     */
    public VideoData() {
    }

    /**
     * dataid is both the table's primary key and the ID required by IWallpaperData, so two rows
     * can never share it.
     */
    public int getDataid() {
        return dataid;
    }

    public int getDuration() {
        return duration;
    }

    public String getFrom() {
        return from;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public int getSize_in_byte() {
        return size_in_byte;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public String getUpload_date() {
        return upload_date;
    }

    public String getUrl() {
        return url;
    }

    public long get_id() {
        return _id;
    }

    public boolean isHas_sound() {
        return has_sound;
    }

    public void setDataid(int dataid) {
        this.dataid = dataid;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setHas_sound(boolean has_sound) {
        this.has_sound = has_sound;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public void setSize_in_byte(int size_in_byte) {
        this.size_in_byte = size_in_byte;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public void setUpload_date(String upload_date) {
        this.upload_date = upload_date;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here has a read in the same position in VideoData(Parcel); adding a field
        // means adding it at the same spot in both places.
        dest.writeInt(this.dataid);
        dest.writeString(this.url);
        dest.writeString(this.preview_url);
        dest.writeString(this.thumb_url);
        // Parcel has no boolean write in this form, so true is stored as byte 1 and false as byte
        // 0.
        dest.writeByte(this.has_sound ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.intro);
        dest.writeInt(this.duration);
        dest.writeString(this.from);
        dest.writeString(this.path);
        dest.writeInt(this.size_in_byte);
        dest.writeString(this.upload_date);
        // _id is written last even though it is not persisted, so an unparceled copy keeps the
        // in-memory value.
        dest.writeLong(this._id);
    }

    /**
     * The reads mirror writeToParcel one for one; for example, reading duration before intro would
     * shift every later field and corrupt the object.
     */
    protected VideoData(Parcel in) {
        this.dataid = in.readInt();
        this.url = in.readString();
        this.preview_url = in.readString();
        this.thumb_url = in.readString();
        // Any nonzero byte reads back as true, so 1 restores true and 0 restores false.
        this.has_sound = in.readByte() != 0;
        this.name = in.readString();
        this.intro = in.readString();
        this.duration = in.readInt();
        this.from = in.readString();
        this.path = in.readString();
        this.size_in_byte = in.readInt();
        this.upload_date = in.readString();
        this._id = in.readLong();
    }

    /**
     * Android looks up a static field with exactly this name to unparcel the type, including
     * inside lists and bundles.
     */
    public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel source) {
            return new VideoData(source);
        }

        @Override
        public VideoData[] newArray(int size) {
            // Returns an array of the given size with every slot null, which the Parcel then
            // fills.
            return new VideoData[size];
        }
    };

    @Override
    public boolean isVideo() {
        // Always true for this type, whatever the file at path or url holds.
        return true;
    }
}
