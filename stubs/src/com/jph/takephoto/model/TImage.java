/* Stand-in for the TakePhoto library (com.jph.takephoto, not served by any registry here): one
   picked image. */
package com.jph.takephoto.model;

/**
 * A picked image's original path and, when compressed, the compressed copy's path.
 */
public class TImage {
    private final String originalPath;
    private String compressPath;
    private boolean compressed;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
        this.compressed = compressPath != null;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
