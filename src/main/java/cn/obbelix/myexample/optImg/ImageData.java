/*
 * Carries one picked media image, its media-store row id and file path, between activities as a
 * Parcelable. ImageSelector builds one for each grid row and returns the checked ones in its
 * result Intent.
 */
package cn.obbelix.myexample.optImg;

import android.os.Parcel;
import android.os.Parcelable;

// 选中的图片
public class ImageData implements Parcelable {
	private long id;
	private String path;

	public ImageData(long id, String path) {
		this.id = id;
		this.path = path;
	}

	public long getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written id first, then path, and createFromParcel reads them back in that same
	 * order, so the two must change together.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(path);
	}

	public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
		public ImageData createFromParcel(Parcel in) {
			return new ImageData(in.readLong(), in.readString());
		}

		public ImageData[] newArray(int size) {
			return new ImageData[size];
		}
	};
}
