/*
 * Holds the full detail of one trade item (texts, prices, flags, statuses, icon and snapshot
 * lists) and turns it into and from an Android Parcel. writeToParcel writes the fields in one
 * fixed order and the Parcel constructor reads them back in that same order, so the two must be
 * changed together; any change in order or type shifts every later value. Only fields declared
 * here are written and read, not inherited ones.
 */
package com.jaltenor.trade.assistor.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ItemTO extends ResTO {

	public short resultCode;
	public String token;
	public String gameId;
	public String title;
	public String server;
	public String type;
	public String tradeCnt;
	public String sallerDesc;
	public String jaltenorDesc;
	public String rewardPoint;
	public String expireDate;
	public String price;
	public String salerCreditPoint;
	public String safePoint;
	public String stockCnt;

	public List<String> icons;
	public List<String> snapshots;
	public boolean isOnlineTrade;
	public boolean isFavor;
	public boolean isStock;
	public boolean isMyGoods;
	public int status;
	public int sellStatus;
	public String gameLogo;
	public boolean canBargain;

	public int snapshotCnt;
	public List<String> viewSnapshots_ori;
	public List<String> viewSnapshots_app;

	public String sallerDescHTML;

	public long id;

	/**
	 * Equality compares only the key texts, so items with the same id are equal even when their
	 * other details differ; any other type gives false.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ItemTO ? o.toString().equals(toString())
				: false;
	}

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + id;
	}

	/**
	 * Android looks up this static CREATOR field to rebuild items, one at a time through the
	 * Parcel constructor and as arrays through newArray.
	 */
	public static final Parcelable.Creator<ItemTO> CREATOR = new Parcelable.Creator<ItemTO>() {
		public ItemTO createFromParcel(Parcel in) {
			return new ItemTO(in);
		}

		public ItemTO[] newArray(int size) {
			return new ItemTO[size];
		}
	};

	/**
	 * Each read must match the write at the same position in writeToParcel: id first as a long,
	 * then resultCode, then the strings, lists, flags and ints in the same order.
	 */
	public ItemTO(Parcel in) {
		id = in.readLong();
		// resultCode was written as an int, so it is read as an int and narrowed back to short.
		resultCode = (short) in.readInt();
		token = in.readString();
		gameId = in.readString();
		title = in.readString();
		server = in.readString();
		type = in.readString();
		tradeCnt = in.readString();
		sallerDesc = in.readString();
		jaltenorDesc = in.readString();
		rewardPoint = in.readString();
		expireDate = in.readString();
		price = in.readString();
		salerCreditPoint = in.readString();
		safePoint = in.readString();
		stockCnt = in.readString();
		// Each list is read with the String class loader, which matches lists of String written by
		// writeList.
		icons = in.readArrayList(String.class.getClassLoader());
		snapshots = in.readArrayList(String.class.getClassLoader());
		// Each flag came across as one byte, 1 for true and 0 for false; any other byte reads as
		// false.
		isOnlineTrade = in.readByte()==1?true:false;
		isFavor = in.readByte()==1?true:false;
		isStock = in.readByte()==1?true:false;
		isMyGoods = in.readByte()==1?true:false;
		status = in.readInt();
		sellStatus = in.readInt();
		gameLogo = in.readString();
		canBargain = in.readByte()==1?true:false;
		snapshotCnt = in.readInt();
		viewSnapshots_ori = in.readArrayList(String.class.getClassLoader());
		viewSnapshots_app = in.readArrayList(String.class.getClassLoader());
		sallerDescHTML = in.readString();
	}

	/**
	 * The no-argument constructor leaves every field at its default, for code that fills the
	 * fields itself.
	 */
	public ItemTO() {
	}

	/**
	 * Writes id first and sallerDescHTML last; a new field must be added at the same position here
	 * and in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		// The short widens to an int here; the reader narrows it back.
		dest.writeInt(resultCode);
		dest.writeString(token);
		dest.writeString(gameId);
		dest.writeString(title);
		dest.writeString(server);
		dest.writeString(type);
		dest.writeString(tradeCnt);
		dest.writeString(sallerDesc);
		dest.writeString(jaltenorDesc);
		dest.writeString(rewardPoint);
		dest.writeString(expireDate);
		dest.writeString(price);
		dest.writeString(salerCreditPoint);
		dest.writeString(safePoint);
		dest.writeString(stockCnt);
		dest.writeList(icons);
		dest.writeList(snapshots);
		// Each boolean becomes the byte 1 or 0, since the reader compares against 1.
		dest.writeByte((byte)(isOnlineTrade?1:0));
		dest.writeByte((byte)(isFavor?1:0));
		dest.writeByte((byte)(isStock?1:0));
		dest.writeByte((byte)(isMyGoods?1:0));
		dest.writeInt(status);
		dest.writeInt(sellStatus);
		dest.writeString(gameLogo);
		dest.writeByte((byte)(canBargain?1:0));
		dest.writeInt(snapshotCnt);
		dest.writeList(viewSnapshots_ori);
		dest.writeList(viewSnapshots_app);
		dest.writeString(sallerDescHTML);
	}
}
