/*
 * Mutable holder of two float values, freh and frel, both zero until set, with no check on how
 * they relate.
 */
package cn.com.sellato.bean;

public class FreeRunFrequency {
    private float freh;
    private float frel;

    public float getFreh() {
        return freh;
    }

    public void setFreh(float freh) {
        this.freh = freh;
    }

    public float getFrel() {
        return frel;
    }

    public void setFrel(float frel) {
        this.frel = frel;
    }
}
