package com.syviza.tools.funny.camera.Classes;

/**
 * One sticker of a category: its full-size drawable, the thumbnail the strip shows, and its type.
 */
public class StickerModel {
    private final int image;
    private final int thumb;
    private final String type;

    public StickerModel(int image, int thumb, String type) {
        this.image = image;
        this.thumb = thumb;
        this.type = type;
    }

    public int getImage() {
        return image;
    }

    public int getThumb() {
        return thumb;
    }

    public String getType() {
        return type;
    }
}
