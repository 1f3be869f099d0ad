/*
 * Plain mutable holder of two int values, batn and batgn, both starting at zero, with a getter and
 * setter each.
 */
package cn.com.sellato.bean;

public class BatteryNumber {
    private int batn = 0;
    private int batgn;

    public int getBatn() {
        return batn;
    }

    public void setBatn(int batn) {
        this.batn = batn;
    }

    public int getBatgn() {
        return batgn;
    }

    public void setBatgn(int batgn) {
        this.batgn = batgn;
    }
}
