/*
 * Holds one face value of a card product with its original and real price and its repository id.
 */
package com.jaltenor.trade.assistor.data.to;

public class FacePriceDetialTO extends ResTO {
	public String facePrice;
	public String oriPrice;
	public String realPrice;
	public String repositoryId;

	public FacePriceDetialTO() {

	}
	
	/**
	 * The arguments come in a different order from the fields (repository id, original, face,
	 * real), so callers must pass them in that order.
	 */
	public FacePriceDetialTO(String repositoryIdArg, String oriPriceArg,
			String facePriceArg, String realPriceArg) {
		repositoryId = repositoryIdArg;
		oriPrice = oriPriceArg;
		facePrice = facePriceArg;
		realPrice = realPriceArg;
	}

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses facePrice, so two prices with the same face value hash alike.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + facePrice;
	}

}
