/*
 * Holds one alarm-centre area record in five public fields and moves it through Android Parcels.
 * The Parcel constructor and writeToParcel must keep the same field order: type, index, name,
 * status, switchflag.
 */
package com.cyriria.xmlparser;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmCenterAreaData implements Parcelable{

	public int type;
	public int index;
	public String name;
	public int status;
	public int switchflag;
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder()
			.append("type:").append(type)
			.append(" index:").append(index)
			.append(" name:").append(name)
			.append(" status:").append(status)
			.append(" flag:").append(switchflag);
		return s.toString();
	}
	
	public AlarmCenterAreaData ()
	{
		
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
	 * shifts every later value.
	 */
	public AlarmCenterAreaData(Parcel in) {
		this.type = in.readInt();
		this.index = in.readInt();
		this.name = in.readString();
		this.status = in.readInt();
		this.switchflag = in.readInt();
		
	}

	/**
	 * Android uses this to rebuild instances from a Parcel and to allocate typed arrays.
	 */
	public static final Creator<AlarmCenterAreaData> CREATOR = new Creator<AlarmCenterAreaData>() {

		@Override
		public AlarmCenterAreaData createFromParcel(Parcel in) {
			return new AlarmCenterAreaData(in);
		}

		@Override
		public AlarmCenterAreaData[] newArray(int size) {
			return new AlarmCenterAreaData[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeInt(this.index);
		dest.writeString(this.name);
		dest.writeInt(this.status);
		dest.writeInt(this.switchflag);
	}

	
}
