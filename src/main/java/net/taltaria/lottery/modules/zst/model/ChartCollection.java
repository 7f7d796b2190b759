package net.taltaria.lottery.modules.zst.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The favourite charts of one lottery, kept in preferences ("PreferenceCharCollection_" + lotid;
 * written with Gson, read with fastjson) and passed in the "chartCollection" extra.
 */
public class ChartCollection implements Serializable {
    private static final long serialVersionUID = 1L;
    private String lotid;
    private List<ChartItem> chartList = new ArrayList<ChartItem>();

    public ChartCollection() {
    }

    public ChartCollection(String lotid) {
        this.lotid = lotid;
    }

    public String getLotid() {
        return lotid;
    }

    public void setLotid(String lotid) {
        this.lotid = lotid;
    }

    public List<ChartItem> getChartList() {
        return chartList;
    }

    public void setChartList(List<ChartItem> chartList) {
        this.chartList = chartList;
    }

}
