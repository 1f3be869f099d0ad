/*
 * Mutable holder of two purchase dates and two warranty values, for ups and battery. Dates are
 * free strings and warranties are ints, and the setters check neither.
 */
package cn.com.sellato.bean;

public class BuyInfo {
    /**
     * Dates start as empty strings rather than null, so callers can read them without a null
     * check.
     */
    private String upsBuyDate = "";
    private String batteryBuyDate = "";
    /**
     * Both warranties start at 2; the code gives this number no unit.
     */
    private int upsWarranty = 2;
    private int batteryWarranty = 2;

    public String getUpsBuyDate() {
        return upsBuyDate;
    }

    public void setUpsBuyDate(String upsBuyDate) {
        this.upsBuyDate = upsBuyDate;
    }

    public String getBatteryBuyDate() {
        return batteryBuyDate;
    }

    public void setBatteryBuyDate(String batteryBuyDate) {
        this.batteryBuyDate = batteryBuyDate;
    }

    public int getUpsWarranty() {
        return upsWarranty;
    }

    public void setUpsWarranty(int upsWarranty) {
        this.upsWarranty = upsWarranty;
    }

    public int getBatteryWarranty() {
        return batteryWarranty;
    }

    public void setBatteryWarranty(int batteryWarranty) {
        this.batteryWarranty = batteryWarranty;
    }
}
