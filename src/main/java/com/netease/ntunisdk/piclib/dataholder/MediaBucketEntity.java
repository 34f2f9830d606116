/*
 * A named group of MediaInfoEntity items that the grid shows, tagged anew for each load.
 */
package com.netease.ntunisdk.piclib.dataholder;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the album, or the "all" bucket, with its media newest first.
 */
public class MediaBucketEntity {
    public String bucketName;
    /**
     * Names this load of the bucket; an adapter shows the tag of the data it holds.
     */
    public String tag;
    /**
     * The reference is final but the list is not; it is filled in place.
     */
    public final List<MediaInfoEntity> mediaList = new ArrayList<>();
}
