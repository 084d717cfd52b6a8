/*
 * Order details for buyer or seller views, with price parts, status and arbitration flags,
 * parcelable through CREATOR. writeToParcel and the Parcel constructor must keep the same field
 * order, and equals and hashCode key on clz, dataType and orderId.
 */
package com.jaltenor.trade.assistor.data.to;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderTO extends ResTO {
	public short resultCode;
	public String token;
	public int orderId;

	/**
	 * 用户购买金额+优惠卷 = 订单原始金额-手续费
	 */
	public int itemPrice;

	/** 优惠卷 */
	public int couponPrice;

	/**
	 * 订单编号
	 */
	public String orderNo;

	/**
	 * 订单类型
	 */
	public String orderType;

	/**
	 * 商品编号
	 */
	public String itemId;

	/**
	 * 商品标题
	 */
	public String itemTitle;

	/**
	 * 游戏图标
	 */
	public String gameIcon;
	public String createdDate;
	public String completeDate;
	public String differenceDesc;
	public String arbitrateDesc;
	public String arbitrateResult;
	public String notice;
	/**
	 * 手续费
	 */
	public String itemFee;
	public int sellerGrade;

	public OrderState orderStatus;

	/**
	 * 是否为卖家
	 */
	public boolean isSeller;

	/**
	 * 是否显示仲裁
	 */
	public boolean canArbitrate;

	/** 是否显示官方客服卡 */
	public boolean hasCsAdmin;

	public OrderTO() {

	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OrderTO ?o.toString().equals(toString()) : false; 
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+orderId;
	}

	/**
	 * Reads back in writeToParcel's order, with clz and dataType last after the OrderState
	 * parcelable; fields not read here keep their defaults in the copy.
	 */
	public OrderTO(Parcel in) {
		resultCode = (short) in.readInt();
		token = in.readString();
		orderId = in.readInt();
		itemPrice = in.readInt();
		couponPrice = in.readInt();
		orderNo = in.readString();
		orderType = in.readString();
		itemId = in.readString();
		itemTitle = in.readString();
		gameIcon = in.readString();
		createdDate = in.readString();
		differenceDesc = in.readString();
		arbitrateDesc = in.readString();
		arbitrateResult = in.readString();
		notice = in.readString();
		orderStatus = in.readParcelable(OrderState.class.getClassLoader());
		clz = readBase(in);
		dataType = readBase(in);
	}

	/**
	 * The unchecked generic cast lets one helper serve both enum fields; the type is inferred from
	 * the assigned field, and a mismatch throws ClassCastException at that assignment.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T readBase(Parcel in) {
		return (T) in.readValue(OrderTO.class.getClassLoader());
	}

	public static final Parcelable.Creator<OrderTO> CREATOR = new Parcelable.Creator<OrderTO>() {
		public OrderTO createFromParcel(Parcel source) {
			OrderTO mInfo = new OrderTO(source);
			return mInfo;
		}

		public OrderTO[] newArray(int size) {
			return new OrderTO[size];
		}
	};

	/**
	 * This order is the wire format: a new field must go at the same position in the Parcel
	 * constructor, or every later read shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(resultCode);
		dest.writeString(token);
		dest.writeInt(orderId);
		dest.writeInt(itemPrice);
		dest.writeInt(couponPrice);
		dest.writeString(orderNo);
		dest.writeString(orderType);
		dest.writeString(itemId);
		dest.writeString(itemTitle);
		dest.writeString(gameIcon);
		dest.writeString(createdDate);
		dest.writeString(differenceDesc);
		dest.writeString(arbitrateDesc);
		dest.writeString(arbitrateResult);
		dest.writeString(notice);
		// Written with the same flags and read back with OrderState's class loader.
		dest.writeParcelable(orderStatus, flags);
		// The enums go through writeValue, so ResTO's string-array format is not used for this
		// type.
		dest.writeValue(clz);
		dest.writeValue(dataType);
	}
}
