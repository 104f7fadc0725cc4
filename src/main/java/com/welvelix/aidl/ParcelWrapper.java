package com.welvelix.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a Parcelable through IXMPP with a type code telling the service what it holds (2 is an
 * XmppSetting). The inner object is written with its class name, so the service reads it back as
 * the same class.
 */
public class ParcelWrapper implements Parcelable {
	private final int type;
	private final Parcelable parcel;

	public ParcelWrapper(int type, Parcelable parcel) {
		this.type = type;
		this.parcel = parcel;
	}

	public int getType() {
		return type;
	}

	public Parcelable getParcel() {
		return parcel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeParcelable(parcel, flags);
	}

	public static final Creator<ParcelWrapper> CREATOR = new Creator<ParcelWrapper>() {
		@Override
		public ParcelWrapper createFromParcel(Parcel source) {
			int type = source.readInt();
			return new ParcelWrapper(type, source.readParcelable(ParcelWrapper.class.getClassLoader()));
		}

		@Override
		public ParcelWrapper[] newArray(int size) {
			return new ParcelWrapper[size];
		}
	};
}
