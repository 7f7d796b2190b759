package net.taltaria.lottery.modules.lotterynumber.model;

/**
 * A prize tier of a draw: its name, the prize per bet and the number of winning bets.
 */
public class LotteryNumberAward {
	private String awards;
	private String amount;
	private String number;

	public String getAwards() {
		return awards;
	}

	public void setAwards(String awards) {
		this.awards = awards;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
