/*
 * Carries one circuit's download state as three ints through a Parcel; writeToParcel and CREATOR
 * must keep the same order: id, progress, status.
 */
package com.fenvevel.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Download state of one circuit, sent by the download service to its clients.
 */
public class Data implements Parcelable {

	public int id;
	public int progress;
	public int status;

	public Data(int id, int progress, int status) {
		this.id = id;
		this.progress = progress;
		this.status = status;
	}

	public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
		public Data createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three reads come back in the written
			// order.
			return new Data(in.readInt(), in.readInt(), in.readInt());
		}

		public Data[] newArray(int size) {
			return new Data[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(progress);
		dest.writeInt(status);
	}
}
