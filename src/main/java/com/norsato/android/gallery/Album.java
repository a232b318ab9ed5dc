/*
 * Filled by GalleryFragment.loadAlbums. coverId is the bucket's first image in the query's
 * newest-first order, and a last summary Album holds one cell per bucket.
 */
package com.norsato.android.gallery;

import java.util.ArrayList;
import java.util.List;

/** One media store bucket: its images' ids, orientations and paths in query order, and its cells. */
public class Album {
    public int bucketId;
    public String name;
    public long coverId;
    public List<Long> imageIds = new ArrayList<>();
    public List<Integer> orientations = new ArrayList<>();
    public List<String> paths = new ArrayList<>();
    public List<GalleryImage> items = new ArrayList<>();
}
