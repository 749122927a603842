// Stand-in for the ad SDK (com.mngads), not the real SDK: a banner's size in dp.
package com.mngads.util;

public class MNGFrame {
    private final int width;
    private final int height;

    public MNGFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
