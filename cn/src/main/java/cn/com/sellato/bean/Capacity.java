/*
 * Mutable holder of two float values, loadCapacity and batteryCapacity, both zero until set.
 * Floats keep fractional readings, and the setters accept any value without a range check.
 */
package cn.com.sellato.bean;

public class Capacity {
    private float loadCapacity;
    private float batteryCapacity;

    public float getLoadCapacity() {
        return loadCapacity;
    }

    public void setLoadCapacity(float loadCapacity) {
        this.loadCapacity = loadCapacity;
    }

    public float getBatteryCapacity() {
        return batteryCapacity;
    }

    public void setBatteryCapacity(float batteryCapacity) {
        this.batteryCapacity = batteryCapacity;
    }
}
