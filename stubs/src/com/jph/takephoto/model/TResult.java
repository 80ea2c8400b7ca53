/* Stand-in for the TakePhoto library (com.jph.takephoto, not served by any registry here): the
   images a pick produced. */
package com.jph.takephoto.model;

import java.util.ArrayList;

/**
 * The images of one pick; getImage is the first of them or null.
 */
public class TResult {
    private final ArrayList<TImage> images;

    private TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public static TResult of(ArrayList<TImage> images) {
        return new TResult(images == null ? new ArrayList<TImage>() : images);
    }

    public ArrayList<TImage> getImages() {
        return images;
    }

    public TImage getImage() {
        return images.isEmpty() ? null : images.get(0);
    }
}
