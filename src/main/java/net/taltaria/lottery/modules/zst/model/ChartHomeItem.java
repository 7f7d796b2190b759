package net.taltaria.lottery.modules.zst.model;

/**
 * A lottery of the chart home: k is its lotid, v its name; collect marks it as a favourite.
 */
public class ChartHomeItem {
    private String k;
    private String v;
    private boolean collect;

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

}
