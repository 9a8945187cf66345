package com.calbevex.easytouch.pink.bean;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One captured notification (or pushed message), handed from the notification listener or the
 * accessibility service to EasyTouchService in the "easytouchMessage" extra.
 */
public final class EasyTouchMessage implements Parcelable {

	public String title;
	public String text;
	public long time;
	/** "go_pushtheme" for a pushed theme message, "et_helpdesk_msg" for help-desk replies. */
	public String type;
	/** Sent when the message is tapped. */
	public PendingIntent contentIntent;
	public String packageName;
	public String source;
	/** Id of this app's own notification for a pushed message; cancelled when it is opened. */
	public int notificationId;
	public Bitmap icon;
	/** Id, tag and key of the StatusBarNotification, used to cancel it. */
	public int id;
	public String tag;
	public String key;

	public EasyTouchMessage() {
	}

	private EasyTouchMessage(Parcel in) {
		title = in.readString();
		text = in.readString();
		time = in.readLong();
		type = in.readString();
		contentIntent = in.readParcelable(PendingIntent.class.getClassLoader());
		packageName = in.readString();
		source = in.readString();
		notificationId = in.readInt();
		icon = in.readParcelable(Bitmap.class.getClassLoader());
		id = in.readInt();
		tag = in.readString();
		key = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(text);
		dest.writeLong(time);
		dest.writeString(type);
		dest.writeParcelable(contentIntent, flags);
		dest.writeString(packageName);
		dest.writeString(source);
		dest.writeInt(notificationId);
		dest.writeParcelable(icon, flags);
		dest.writeInt(id);
		dest.writeString(tag);
		dest.writeString(key);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The same notification (package, id and tag) is one message, so a repost replaces it in the
	 * service's list and a removal broadcast, which carries a new copy, finds it.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof EasyTouchMessage)) {
			return false;
		}
		EasyTouchMessage other = (EasyTouchMessage) o;
		return id == other.id && TextUtils.equals(packageName, other.packageName)
				&& TextUtils.equals(tag, other.tag);
	}

	@Override
	public int hashCode() {
		return 31 * (31 * id + (packageName == null ? 0 : packageName.hashCode()))
				+ (tag == null ? 0 : tag.hashCode());
	}

	public static final Parcelable.Creator<EasyTouchMessage> CREATOR = new Parcelable.Creator<EasyTouchMessage>() {
		@Override
		public EasyTouchMessage createFromParcel(Parcel in) {
			return new EasyTouchMessage(in);
		}

		@Override
		public EasyTouchMessage[] newArray(int size) {
			return new EasyTouchMessage[size];
		}
	};
}
