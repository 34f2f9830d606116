/*
 * A plain data record for one listed or picked media item, passed between screens as a Parcelable.
 * The copy constructor and the Parcel pair carry every field except previewListSelected, so that
 * flag starts false in a copy or in an entity read back from a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order, because values are read back by position.
 */
package com.netease.ntunisdk.piclib.dataholder;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.netease.ntunisdk.piclib.constant.ConstantLegacy;

/**
 * One image or video: where it is, what it is and its place in the selection. The picker hands a
 * list of these back as its result.
 */
public class MediaInfoEntity implements Parcelable {
    public Uri uri;
    public String absolutePath;
    public String name;
    public String suffix;
    public String mimeType;
    public String bucketName;
    /**
     * "image" or "video", as the game is told.
     */
    public String mediaTypeString;
    public ConstantLegacy.MediaType mediaType;
    public int width;
    public int height;
    /**
     * In milliseconds; the grid divides it by 1000 to show minutes and seconds.
     */
    public int duration;
    public int orientation;
    public long size;
    /**
     * Place in the selection, 1..n; 0 when not selected.
     */
    public int selectedIndex;
    /**
     * A drawable shown instead of a file (the camera cell of the album); 0 for a file.
     */
    public int resId;
    /**
     * Whether the preview strip marks this item as the page shown.
     */
    public boolean previewListSelected;

    public MediaInfoEntity() {
    }

    /**
     * The Uri and the strings are shared references with other; the numbers are copied.
     */
    public MediaInfoEntity(MediaInfoEntity other) {
        uri = other.uri;
        absolutePath = other.absolutePath;
        name = other.name;
        suffix = other.suffix;
        mimeType = other.mimeType;
        bucketName = other.bucketName;
        mediaTypeString = other.mediaTypeString;
        mediaType = other.mediaType;
        width = other.width;
        height = other.height;
        duration = other.duration;
        orientation = other.orientation;
        size = other.size;
        selectedIndex = other.selectedIndex;
        resId = other.resId;
    }

    protected MediaInfoEntity(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        absolutePath = in.readString();
        name = in.readString();
        suffix = in.readString();
        mimeType = in.readString();
        bucketName = in.readString();
        mediaTypeString = in.readString();
        int type = in.readInt();
        // -1 stands for a null type; any other value indexes values(), so 2 reads back as VIDEO.
        mediaType = type < 0 ? null : ConstantLegacy.MediaType.values()[type];
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
        orientation = in.readInt();
        size = in.readLong();
        selectedIndex = in.readInt();
        resId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must line up with the read at the same place in the Parcel constructor.
        dest.writeParcelable(uri, flags);
        dest.writeString(absolutePath);
        dest.writeString(name);
        dest.writeString(suffix);
        dest.writeString(mimeType);
        dest.writeString(bucketName);
        dest.writeString(mediaTypeString);
        // The ordinal is written rather than the name, so the enum's order is part of the parcel
        // format.
        dest.writeInt(mediaType == null ? -1 : mediaType.ordinal());
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(duration);
        dest.writeInt(orientation);
        dest.writeLong(size);
        dest.writeInt(selectedIndex);
        dest.writeInt(resId);
    }

    @Override
    public int describeContents() {
        // The entity holds no file descriptors, hence 0.
        return 0;
    }

    public static final Creator<MediaInfoEntity> CREATOR = new Creator<MediaInfoEntity>() {
        @Override
        public MediaInfoEntity createFromParcel(Parcel in) {
            return new MediaInfoEntity(in);
        }

        @Override
        public MediaInfoEntity[] newArray(int size) {
            return new MediaInfoEntity[size];
        }
    };
}
