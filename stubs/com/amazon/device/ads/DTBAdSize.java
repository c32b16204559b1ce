// Stand-in for Amazon APS's DTBAdSize (not served).
package com.amazon.device.ads;

public class DTBAdSize {
    private final String text;

    public DTBAdSize(int width, int height, String slotUUID) { text = width + "x" + height + " " + slotUUID; }

    @Override
    public String toString() { return text; }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) { super(width, height, slotUUID); }
    }
}
