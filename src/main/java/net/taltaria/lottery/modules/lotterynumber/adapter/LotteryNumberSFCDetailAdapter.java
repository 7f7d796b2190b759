package net.taltaria.lottery.modules.lotterynumber.adapter;

import android.content.Context;

import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberJC;

/**
 * The matches of a 胜负彩 issue; the result of match i is character i of the result string
 * (setCg).
 */
public class LotteryNumberSFCDetailAdapter extends LotteryNumberJCAdapter {

	private String cg;

	public LotteryNumberSFCDetailAdapter(Context context) {
		super(context);
	}

	public void setCg(String cg) {
		this.cg = cg;
	}

	@Override
	protected String resultOf(int position, LotteryNumberJC data) {
		return cg != null && cg.length() > position ? cg.substring(position, position + 1) : data.getResult();
	}
}
