/*
 * Carries one picked image, its MediaStore row id and file path, as a Parcelable so a list of them
 * can be returned through an Intent; CREATOR rebuilds each one from the parcel.
 */
package com.calledor.model;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Class		: ImageData
 * 
 * Content		: 선택한 이미지 (MediaStore id, 파일 경로)
 */
public class ImageData implements Parcelable {
	private long id;
	private String path;

	public ImageData(long id, String path) {
		this.id = id;
		this.path = path;
	}

	/**
	 * Must read in the order writeToParcel writes: the long id first, then the path.
	 */
	protected ImageData(Parcel in) {
		id = in.readLong();
		path = in.readString();
	}

	public long getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(path);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
		@Override
		public ImageData createFromParcel(Parcel in) {
			return new ImageData(in);
		}

		@Override
		public ImageData[] newArray(int size) {
			return new ImageData[size];
		}
	};
}
