/*
 * Base class of all these objects: clz and dataType tag the kind of data, isValid marks usable
 * data, and the default parcel format carries those three.
 */
package com.jaltenor.trade.assistor.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;

public class ResTO implements Parcelable {
	public Clz clz;
	public DataType dataType;
	public boolean isValid;


	public ResTO() {

	}

	/**
	 * Reads isValid as an int flag, then a two-name string array; a name not found in Clz or
	 * DataType makes valueOf throw.
	 */
	public ResTO(Parcel in) {
		isValid=in.readInt()==1;

		String [] array = new String[2];
		in.readStringArray(array);
		clz=Clz.valueOf(array[0]);
		dataType=DataType.valueOf(array[1]);
	}

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * clz and dataType must be set, since name() is called on both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isValid ?  1: 0);
		dest.writeStringArray(new String[] { clz.name(), dataType.name() });
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// The key of a subclass without its own toString; Object's would call hashCode again.
		return clz + "_" + dataType;
	}
}
