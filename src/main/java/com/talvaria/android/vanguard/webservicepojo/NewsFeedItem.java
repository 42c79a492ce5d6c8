/*
 * News feed entry that serves as both a Gson model and an Android Parcelable. Exposed fields are
 * read from or written to JSON, some under @SerializedName keys such as ItemType and Id, while
 * DateTimeEpoch, LocalItemType and journey carry no @Expose and are set only through the full
 * constructor or the setters. writeToParcel and the private Parcel constructor must stay in
 * lockstep, writing and reading the same fields in the same order with a one-byte presence flag
 * before each nullable list, Long or Integer. CREATOR exposes that private constructor to the
 * framework.
 */
package com.talvaria.android.vanguard.webservicepojo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedItem implements Parcelable {
    /**
     * Gson uses a no-arg constructor when one exists, so an item whose JSON lacks IsFirst ends up
     * false.
     */
    public NewsFeedItem() {
        IsFirst = false;
    }
    /**
     * Sets every field, including the three local ones that JSON never fills, and stores the lists
     * as passed rather than copying them.
     */
    public NewsFeedItem(String article, String dateTime, List<String> imageUrls, List<String> infoUrls, int remoteType, String title, long remoteId, boolean pinned, Long itemContextualId, boolean isFirst, @Nullable Integer itemLevel, long dateTimeEpoch, int localItemType, VGDJourney journey) {
        Article = article;
        DateTime = dateTime;
        ImageUrls = imageUrls;
        InfoUrls = infoUrls;
        RemoteType = remoteType;
        Title = title;
        RemoteId = remoteId;
        Pinned = pinned;
        this.itemContextualId = itemContextualId;
        IsFirst = isFirst;
        ItemLevel = itemLevel;
        DateTimeEpoch = dateTimeEpoch;
        LocalItemType = localItemType;
        this.journey = journey;
    }

    /**
     * Reads in exactly the order that writeToParcel writes, because reordering or adding a field
     * on only one side shifts every later read and corrupts the item.
     */
    private NewsFeedItem(Parcel in) {
        IsFirst = false;
        Article = in.readString();
        DateTime = in.readString();
        // A flag of 0x01 means a list follows, and any other value restores null, so null lists
        // and empty lists survive the round trip as distinct values.
        if (in.readByte() == 0x01) {
            ImageUrls = new ArrayList<String>(0);
            in.readList(ImageUrls, String.class.getClassLoader());
        } else {
            ImageUrls = null;
        }
        if (in.readByte() == 0x01) {
            InfoUrls = new ArrayList<String>(0);
            in.readList(InfoUrls, String.class.getClassLoader());
        } else {
            InfoUrls = null;
        }
        RemoteType = in.readInt();
        Title = in.readString();
        RemoteId = in.readLong();
        Pinned = in.readByte() != 0;
        // The same presence-flag scheme covers this boxed Long and, below, the Integer ItemLevel;
        // when the value was null, only the flag byte is read.
        itemContextualId= in.readByte() == 0 ? null : in.readLong();

        IsFirst = in.readByte() != 0;

        if (in.readByte() == 0x01) {
            ItemLevel = in.readInt();
        } else {
            ItemLevel = null;
        }

        DateTimeEpoch = in.readLong();
        LocalItemType = in.readInt();
        // readValue returns Object, hence the cast, and it must pair with the writeValue call at
        // the end of writeToParcel.
        journey = (VGDJourney) in.readValue(VGDJourney.class.getClassLoader());
    }

    public String getArticle() {
        return Article;
    }
    public void setArticle(String article) {
        Article = article;
    }
    public String getDateTime() { return DateTime; }
    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }
    public  List<String> getImageUrls() {
        return ImageUrls;
    }
    public void setImageUrls(List<String> imageUrls) {
        ImageUrls = imageUrls;
    }
    public List<String> getInfoUrls() {
        return InfoUrls;
    }
    public void setInfoUrls(List<String> infoUrls) {
        InfoUrls = infoUrls;
    }
    public int getRemoteType() {
        return RemoteType;
    }
    public void setRemoteType(int remoteType) {
        RemoteType = remoteType;
    }
    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        Title = title;
    }
    public long getRemoteId() {
        return RemoteId;
    }
    public void setRemoteId(long remoteId) {
        RemoteId = remoteId;
    }
    public boolean isPinned() {
        return Pinned;
    }
    public void setPinned(boolean pinned) {
        Pinned = pinned;
    }

    public Long getItemContextualId() {
        return itemContextualId;
    }
    public void setItemContextualId(Long itemContextualId) {
        this.itemContextualId = itemContextualId;
    }

    @Expose
    @SerializedName("IsFirst")
    private boolean IsFirst;

    public boolean isFirst() {
        return IsFirst;
    }

    public void setFirst(boolean first) {
        IsFirst = first;
    }

    @Nullable
    public Integer getItemLevel() {
        return ItemLevel;
    }

    public void setItemLevel(@Nullable Integer itemLevel) {
        ItemLevel = itemLevel;
    }

    public long getDateTimeEpoch() {
        return DateTimeEpoch;
    }

    public void setDateTimeEpoch(long dateTimeEpoch) {
        DateTimeEpoch = dateTimeEpoch;
    }

    public int getLocalItemType() {
        return LocalItemType;
    }

    public void setLocalItemType(int localItemType) {
        LocalItemType = localItemType;
    }

    @Expose
    private String Article;

    @Expose
    private String DateTime;

    @Expose
    private List<String> ImageUrls;

    @Expose
    private List<String> InfoUrls;

    /**
     * The JSON key ItemType lands here as RemoteType and Id lands as RemoteId, so keep the
     * annotations when renaming these fields.
     */
    @Expose
    @SerializedName("ItemType")
    private int RemoteType;
    @Expose
    private String Title;
    @Expose
    @SerializedName("Id")
    private long RemoteId;
    @Expose
    private boolean Pinned;
    @Expose
    @SerializedName("ItemContextualId")
    private Long itemContextualId;

    @Expose
    @SerializedName("ItemLevel")
    @Nullable
    private Integer ItemLevel;

    // Local variables which are not posted back to server.
    private long DateTimeEpoch;
    private int LocalItemType;
    private VGDJourney journey;

    public VGDJourney getJourney() {
        return journey;
    }
    public void setJourney(VGDJourney journey) {
        this.journey = journey;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild items: createFromParcel
     * delegates to the private constructor and newArray supplies typed arrays.
     */
    public static final Creator<NewsFeedItem> CREATOR = new Creator<NewsFeedItem>() {
        @Override
        public NewsFeedItem createFromParcel(Parcel in) {
            return new NewsFeedItem(in);
        }

        @Override
        public NewsFeedItem[] newArray(int size) {
            return new NewsFeedItem[size];
        }
    };

    /**
     * Returning 0 declares that the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Article);
        dest.writeString(DateTime);
        // For example, a null ImageUrls writes a single 0x00 byte and nothing else, while a
        // two-element list writes 0x01 followed by the list, and the reader mirrors both cases.
        if (ImageUrls == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(ImageUrls);
        }
        if (InfoUrls == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(InfoUrls);
        }
        dest.writeInt(RemoteType);
        dest.writeString(Title);
        dest.writeLong(RemoteId);
        dest.writeByte((byte) (Pinned ? 1 : 0));

        if (itemContextualId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(itemContextualId);
        }

        dest.writeByte((byte) (IsFirst ? 1 : 0));

        // ItemLevel writes its flag first and its int only when non-null, which matches the branch
        // in the reading constructor even though the null case is checked second here.
        if (ItemLevel != null) {
            dest.writeByte((byte) (0x01));
            dest.writeInt(ItemLevel);
        } else {
            dest.writeByte((byte) (0x00));
        }

        dest.writeLong(DateTimeEpoch);
        dest.writeInt(LocalItemType);

        dest.writeValue(journey);
    }

}
