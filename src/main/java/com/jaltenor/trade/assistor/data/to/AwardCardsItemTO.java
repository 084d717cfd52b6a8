/*
 * Describes one award that needs up to three kinds of cards, giving each card's id, name and
 * count, the award status, its limit and notices.
 */
package com.jaltenor.trade.assistor.data.to;

public class AwardCardsItemTO extends ResTO {

	public String id;
	public String status;
	public String type;
	public String awardName;
	public String awardExplain;
	public String cardOneId;
	public String cardOneName;
	public String cardOneCnt;
	public String cardTwoId;
	public String cardTwoName;
	public String cardTwoCnt;
	public String cardThreeId;
	public String cardThreeName;
	public String cardThreeCnt;
	public String cardExplain;
	public String tip;
	public String notice;
	public String awardLimitCnt;
	
	public AwardCardsItemTO() {

	}

	/**
	 * Equality compares only the key text, so two awards that share clz, dataType and awardName
	 * are equal even when their ids or cards differ; any other type gives false.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof AwardCardsItemTO ? o.toString().equals(toString())
				: false;
	}

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * Since awardName is part of the key, it must not change while the object sits in a hash set.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + awardName;
	}

}
