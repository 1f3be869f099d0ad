/*
 * Mutable holder of bypass thresholds: a low and a high voltage as ints, and a low and a high
 * frequency as floats, each stored beside a min and a max companion. The setters store whatever
 * they are given. They do not check that a value lies between its min and max, or that low stays
 * below high, so callers that need those ranges must check them.
 */
package cn.com.sellato.bean;

public class Bypass {

    /**
     * Paired by name with minBypassLowVoltage and maxBypassLowVoltage, but nothing in the class
     * ties the three values together.
     */
    private int bypassLowVoltage;
    private int minBypassLowVoltage;
    private int maxBypassLowVoltage;
    /**
     * The high voltage is an int like the low one, so only whole numbers survive a set and get.
     */
    private int bypassHighVoltage;
    private int minBypassHighVoltage;
    private int maxBypassHighVoltage;
    /**
     * Frequencies are floats, unlike the int voltages, so fractional values are kept.
     */
    private float bypassLowFrequency;
    private float minBypassLowFrequency;
    private float maxBypassLowFrequency;
    /**
     * All twelve fields start at zero until set, so an unset min and max both read 0.
     */
    private float bypassHighFrequency;
    private float minBypassHighFrequency;
    private float maxBypassHighFrequency;

    /**
     * Accessors for the four main values come first, then the eight min and max accessors.
     */
    public int getBypassLowVoltage() {
        return bypassLowVoltage;
    }

    public void setBypassLowVoltage(int bypassLowVoltage) {
        this.bypassLowVoltage = bypassLowVoltage;
    }

    public int getBypassHighVoltage() {
        return bypassHighVoltage;
    }

    public void setBypassHighVoltage(int bypassHighVoltage) {
        this.bypassHighVoltage = bypassHighVoltage;
    }

    public float getBypassLowFrequency() {
        return bypassLowFrequency;
    }

    public void setBypassLowFrequency(float bypassLowFrequency) {
        this.bypassLowFrequency = bypassLowFrequency;
    }

    public float getBypassHighFrequency() {
        return bypassHighFrequency;
    }

    public void setBypassHighFrequency(float bypassHighFrequency) {
        this.bypassHighFrequency = bypassHighFrequency;
    }

    /**
     * Min and max accessors follow the field order: low voltage, high voltage, low frequency, then
     * high frequency.
     */
    public int getMinBypassLowVoltage() {
        return minBypassLowVoltage;
    }

    public void setMinBypassLowVoltage(int minBypassLowVoltage) {
        this.minBypassLowVoltage = minBypassLowVoltage;
    }

    public int getMaxBypassLowVoltage() {
        return maxBypassLowVoltage;
    }

    public void setMaxBypassLowVoltage(int maxBypassLowVoltage) {
        this.maxBypassLowVoltage = maxBypassLowVoltage;
    }

    public int getMinBypassHighVoltage() {
        return minBypassHighVoltage;
    }

    public void setMinBypassHighVoltage(int minBypassHighVoltage) {
        this.minBypassHighVoltage = minBypassHighVoltage;
    }

    public int getMaxBypassHighVoltage() {
        return maxBypassHighVoltage;
    }

    public void setMaxBypassHighVoltage(int maxBypassHighVoltage) {
        this.maxBypassHighVoltage = maxBypassHighVoltage;
    }

    public float getMinBypassLowFrequency() {
        return minBypassLowFrequency;
    }

    public void setMinBypassLowFrequency(float minBypassLowFrequency) {
        this.minBypassLowFrequency = minBypassLowFrequency;
    }

    public float getMaxBypassLowFrequency() {
        return maxBypassLowFrequency;
    }

    public void setMaxBypassLowFrequency(float maxBypassLowFrequency) {
        this.maxBypassLowFrequency = maxBypassLowFrequency;
    }

    public float getMinBypassHighFrequency() {
        return minBypassHighFrequency;
    }

    public void setMinBypassHighFrequency(float minBypassHighFrequency) {
        this.minBypassHighFrequency = minBypassHighFrequency;
    }

    public float getMaxBypassHighFrequency() {
        return maxBypassHighFrequency;
    }

    public void setMaxBypassHighFrequency(float maxBypassHighFrequency) {
        this.maxBypassHighFrequency = maxBypassHighFrequency;
    }
}
