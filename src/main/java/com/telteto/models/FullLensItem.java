/*
 * Holds the full detail record of one lens as Gson fills it from JSON, plus nested value types for
 * similar lenses, links, ratings, user reviews, photos and picture previews. Every type can travel
 * through an Android Parcel. Instance initializers give most fields shared empty defaults, so most
 * getters return an empty string or collection instead of null when the JSON lacks a field. Each
 * Parcel constructor reads fields in exactly the order its writeToParcel writes them, and the
 * outer class reads its lists through the nested CREATORs. Equality and hashing depend on the
 * numeric id alone.
 */
package com.telteto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.telteto.extgson.ArrayToMap;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FullLensItem implements Parcelable, ILensSimple {
    /**
     * Shared empty defaults that every instance lacking the matching JSON field points to. One
     * object is shared by all items, so callers must treat collections returned by the getters as
     * read-only.
     */
    static final String EMPTY_STRING = new String();
    static final List<PicturePreview> EMPTY_PREVIEW_LIST = new ArrayList<>();
    static final List<LensPhoto> EMPTY_LENS_PHOTO_LIST = new ArrayList<>();
    static final List<String> EMPTY_STRING_LIST = new ArrayList<>();
    static final Map<String, Boolean> EMPTY_MAP_STRING_BOOLEAN = new TreeMap<>();
    static final TreeMap<String, String> EMPTY_MAP_STRING_STRING = new TreeMap<>();
    static final List<Link> EMPTY_LINK_LIST = new ArrayList<>();
    static final List<Rating> EMPTY_RATING_LIST = new ArrayList<>();
    static final List<Recall> EMPTY_RECALL_LIST = new ArrayList<>();
    static final List<Similar> EMPTY_SIMILAR_LIST = new ArrayList<>();
    static final LinkedHashMap<String, String> EMPTY_ORDER_MAP_STRING_STRING = new LinkedHashMap<>();
    /**
     * Has no initializer, so it stays 0 when the JSON has no id.
     */
    @SerializedName("id")
    int id;
    @SerializedName("url")
    String url;
    @SerializedName("fullname")
    String name;
    @SerializedName("img")
    String imageUrl;
    @SerializedName("info")
    String description;
    /**
     * Filled through the project's ArrayToMap annotation rather than SerializedName. Because the
     * map is a LinkedHashMap, it keeps insertion order, and getCharacteristics preserves that
     * order.
     */
    @ArrayToMap(keyName = "name", name = "characteristics", valueName = "value")
    LinkedHashMap<String, String> characteristics;
    /**
     * A TreeMap keeps features sorted by key, which fixes the order of getFeaturesList.
     */
    @SerializedName("features")
    TreeMap<String, String> features;
    @SerializedName("links")
    List<Link> links;
    @SerializedName("login")
    String login;
    @SerializedName("pdf")
    List<Link> pdf;
    @SerializedName("photos")
    List<LensPhoto> photos;
    @SerializedName("pictures")
    List<PicturePreview> pictures;
    @SerializedName("ratings")
    List<Rating> ratings;
    @SerializedName("recalls")
    List<Recall> recalls;
    @SerializedName("similar")
    List<Similar> similar;
    @SerializedName("system")
    String system;
    @SerializedName("forum")
    String forum;
    {
        // Runs before the constructor body. Gson builds this class through its no-argument
        // constructor, so these defaults are in place first and only fields present in the JSON
        // replace them. url, system and forum are not listed here and stay null when absent.
        characteristics = EMPTY_ORDER_MAP_STRING_STRING;
        features = EMPTY_MAP_STRING_STRING;
        name = EMPTY_STRING;
        imageUrl = EMPTY_STRING;
        description = EMPTY_STRING;
        links = EMPTY_LINK_LIST;
        login = EMPTY_STRING;
        pdf = EMPTY_LINK_LIST;
        photos = EMPTY_LENS_PHOTO_LIST;
        pictures = EMPTY_PREVIEW_LIST;
        ratings = EMPTY_RATING_LIST;
        recalls = EMPTY_RECALL_LIST;
        similar = EMPTY_SIMILAR_LIST;
    }
    /**
     * Lazily built cache of the non-blank characteristics. It is not written to the Parcel, so an
     * unparcelled copy rebuilds it on its first call.
     */
    Map<String, String> visibleCharacteristics;

    /**
     * Builds the filtered map on the first call and returns that same instance afterwards, so
     * later changes to characteristics are not reflected. Entries whose key or value is null or
     * empty are skipped, and the rest keep their order: {Mount=EF, Weight=, Mass=480} gives
     * {Mount=EF, Mass=480}.
     */
    public final Map<String, String> getCharacteristics() {
        if (visibleCharacteristics == null) {
            visibleCharacteristics = new LinkedHashMap<>();
            for (Map.Entry<String, String> i : characteristics.entrySet()) {
                String k = i.getKey();
                String v = i.getValue();
                if (k != null && v != null && !k.isEmpty() && !v.isEmpty()) {
                    visibleCharacteristics.put(i.getKey(), i.getValue());
                }
            }
        }
        return visibleCharacteristics;
    }

    /**
     * @return map [feature_name] -> feature_value
     */
    public final Map<String, String> getFeatures() {
        return features;
    }

    /**
     * @return list of not empty features values [feature_value1, feature_value2, ...]
     */
    public List<String> getFeaturesList() {
        // Walks the TreeMap in key order and keeps only non-empty values: {b=x, a=, c=y} yields
        // [x, y]. Values must be non-null, since isEmpty is called on each one.
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, String> i : features.entrySet()) {
            if (!i.getValue().isEmpty()) result.add(i.getValue());
        }
        return result;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    /**
     * ILensSimple view of the same imageUrl field that getImageUrl returns.
     */
    @Override
    public String getImagePath() {
        return imageUrl;
    }

    public final String getDescription() {
        return description;
    }

    public final List<Link> getLinks() {
        return links;
    }

    public final String getLogin() {
        return login;
    }

    public final List<Link> getPdf() {
        return pdf;
    }

    public final List<LensPhoto> getPhotos() {
        return photos;
    }

    public final List<PicturePreview> getPictures() {
        return pictures;
    }

    public final List<Rating> getRatings() {
        return ratings;
    }

    public final List<Recall> getRecalls() {
        return recalls;
    }

    public final List<Similar> getSimilar() {
        return similar;
    }

    public final String getSystem() {
        return system;
    }

    public final String getUrl() {
        return url;
    }

    public final String getForum() {
        return forum;
    }

    /**
     * Summary of a related lens, exposed through ILensSimple with fullname as its name and img as
     * its image path. Every string field starts as the shared empty string, and id defaults to 0.
     */
    public static class Similar implements Parcelable, ILensSimple {
        @SerializedName("id")
        int id;
        @SerializedName("url")
        String url;
        @SerializedName("fullname")
        String fullname;
        @SerializedName("system")
        String system;
        @SerializedName("img")
        String img;
        @SerializedName("diaphragm")
        String diaphragm;
        @SerializedName("focallength")
        String focalLength;
        @SerializedName("mindiaphragm")
        String mindiaphragm;
        @SerializedName("diaphragm2")
        String diaphragm2;
        @SerializedName("focallength2")
        String focalLength2;

        {
            diaphragm = EMPTY_STRING;
            focalLength = EMPTY_STRING;
            fullname = EMPTY_STRING;
            img = EMPTY_STRING;
            mindiaphragm = EMPTY_STRING;
            diaphragm2 = EMPTY_STRING;
            focalLength2 = EMPTY_STRING;
            system = EMPTY_STRING;
            url = EMPTY_STRING;
        }

        @Override
        public String getImagePath() {
            return img;
        }

        @Override
        public String getName() {
            return fullname;
        }

        @Override
        public int getId() {
            return id;
        }

        public static final Creator<Similar> CREATOR = new Creator<Similar>() {
            @Override
            public Similar[] newArray(int size) {
                return new Similar[size];
            }

            @Override
            public Similar createFromParcel(Parcel source) {
                return new Similar(source);
            }
        };

        public Similar() {
        }

        /**
         * Reads fields in the order writeToParcel writes them, which is not the declaration order.
         * Changing one side alone misaligns every later field.
         */
        public Similar(Parcel p) {
            diaphragm = p.readString();
            diaphragm2 = p.readString();
            focalLength = p.readString();
            focalLength2 = p.readString();
            fullname = p.readString();
            id = p.readInt();
            img = p.readString();
            mindiaphragm = p.readString();
            system = p.readString();
            url = p.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(diaphragm);
            dest.writeString(diaphragm2);
            dest.writeString(focalLength);
            dest.writeString(focalLength2);
            dest.writeString(fullname);
            dest.writeInt(id);
            dest.writeString(img);
            dest.writeString(mindiaphragm);
            dest.writeString(system);
            dest.writeString(url);
        }
    }

    /**
     * Has no SerializedName annotations, so Gson maps the JSON keys link and descr straight to the
     * fields. getUrl and getDescription expose them under other names.
     */
    public static class Link implements Parcelable {
        String link;
        String descr;

        {
            link = EMPTY_STRING;
            descr = EMPTY_STRING;
        }

        public static final Creator<Link> CREATOR = new Creator<Link>() {
            @Override
            public Link[] newArray(int size) {
                return new Link[size];
            }

            @Override
            public Link createFromParcel(Parcel source) {
                return new Link(source);
            }
        };

        public Link() {
        }

        /**
         * Order must match writeToParcel: link, then descr.
         */
        public Link(Parcel p) {
            link = p.readString();
            descr = p.readString();
        }

        public String getDescription() {
            return descr;
        }

        public String getUrl() {
            return link;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(link);
            dest.writeString(descr);
        }
    }

    /**
     * A name/value pair. Unlike the other nested types, its fields have no empty defaults and stay
     * null when missing from the JSON.
     */
    public static class Rating implements Parcelable {
        static final String[] EMPTY_ARRAY = new String[2];
        @SerializedName("name")
        String name;
        @SerializedName("value")
        String value;

        public static final Creator<Rating> CREATOR = new Creator<Rating>() {
            @Override
            public Rating[] newArray(int size) {
                return new Rating[size];
            }

            @Override
            public Rating createFromParcel(Parcel source) {
                return new Rating(source);
            }
        };

        public Rating() {
        }

        public Rating(Parcel p) {
            name = p.readString();
            value = p.readString();
        }

        public String getValue() {
            return value;
        }

        public final String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(value);
        }
    }

    /**
     * One user review. Its JSON keys differ from the field names, for example strongside maps to
     * strongSides. The primitive rating is 0.0 when absent.
     */
    public static class Recall implements Parcelable {
        @SerializedName("termofuse")
        String termOfUse;
        @SerializedName("strongside")
        String strongSides;
        @SerializedName("weakside")
        String weakSides;
        @SerializedName("comment")
        String comment;
        @SerializedName("userlogin")
        String userLogin;
        @SerializedName("rating")
        double rating;
        {
            termOfUse = EMPTY_STRING;
            strongSides = EMPTY_STRING;
            weakSides = EMPTY_STRING;
            comment = EMPTY_STRING;
            userLogin = EMPTY_STRING;
        }
        public static final Creator<Recall> CREATOR = new Creator<Recall>() {
            @Override
            public Recall[] newArray(int size) {
                return new Recall[size];
            }

            @Override
            public Recall createFromParcel(Parcel source) {
                return new Recall(source);
            }
        };
        public Recall() {
        }
        /**
         * Reads the five strings and then the double, in the same order writeToParcel writes them.
         */
        public Recall(Parcel src) {
            termOfUse = src.readString();
            strongSides = src.readString();
            weakSides = src.readString();
            comment = src.readString();
            userLogin = src.readString();
            rating = src.readDouble();
        }

        public final String getTermOfUse() {
            return termOfUse;
        }
        public double getRating() {
            return rating;
        }
        public String getComment() {
            return comment;
        }
        public String getStrongSides() {
            return strongSides;
        }
        public String getUserLogin() {
            return userLogin;
        }
        public String getWeakSides() {
            return weakSides;
        }

        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(termOfUse);
            dest.writeString(strongSides);
            dest.writeString(weakSides);
            dest.writeString(comment);
            dest.writeString(userLogin);
            dest.writeDouble(rating);
        }
    }

    /**
     * Public fields. login and rating have no SerializedName, so their JSON keys are the field
     * names themselves. rating is a string here, unlike the double in Recall.
     */
    public static class LensPhoto implements Parcelable {
        @SerializedName("file")
        public String fullPath;
        @SerializedName("descr")
        public String description;
        public String login;
        public String rating;

        {
            fullPath = EMPTY_STRING;
            description = EMPTY_STRING;

            login = EMPTY_STRING;
            rating = EMPTY_STRING;
        }

        public static final Creator<LensPhoto> CREATOR = new Creator<LensPhoto>() {
            @Override
            public LensPhoto createFromParcel(Parcel source) {
                return new LensPhoto(source);
            }

            @Override
            public LensPhoto[] newArray(int size) {
                return new LensPhoto[size];
            }
        };

        public LensPhoto() {
        }

        public LensPhoto(Parcel src) {
            fullPath = src.readString();
            description = src.readString();
            login = src.readString();
            rating = src.readString();
        }

        /**
         * Null arguments become the shared empty string, and login and rating keep their
         * initializer values, so no field is null after this constructor.
         */
        public LensPhoto(String full, String descr) {
            fullPath = full == null ? EMPTY_STRING : full;
            description = descr == null ? EMPTY_STRING : descr;
        }

        public String getLogin() {
            return login;
        }

        public String getRating() {
            return rating;
        }

        public final String getDescription() {
            return description;
        }

        public final String getFullPath() {
            return fullPath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fullPath);
            dest.writeString(description);
            dest.writeString(login);
            dest.writeString(rating);
        }
    }

    /**
     * Pairs an optional preview image path with the full image path. Both start as the empty
     * string.
     */
    public static class PicturePreview implements Parcelable {
        @SerializedName("preview")
        String previewPath;
        @SerializedName("url")
        String fullPath;

        {
            previewPath = EMPTY_STRING;
            fullPath = EMPTY_STRING;
        }

        public static final Creator<PicturePreview> CREATOR = new Creator<PicturePreview>() {
            @Override
            public PicturePreview createFromParcel(Parcel source) {
                return new PicturePreview(source);
            }

            @Override
            public PicturePreview[] newArray(int size) {
                return new PicturePreview[size];
            }
        };

        public PicturePreview() {
        }

        /**
         * Order must match writeToParcel: preview path, then full path.
         */
        public PicturePreview(Parcel p) {
            previewPath = p.readString();
            fullPath = p.readString();
        }

        public PicturePreview(String preview, String full) {
            previewPath = preview == null ? EMPTY_STRING : preview;
            fullPath = full == null ? EMPTY_STRING : full;
        }

        public String getFullPath() {
            return fullPath;
        }

        public String getPreviewPath() {
            return previewPath;
        }

        /**
         * Requires a non-null previewPath. The initializer and the two-argument constructor
         * guarantee that, while the Parcel constructor takes whatever was written.
         */
        public boolean hasPreview() {
            return !previewPath.isEmpty();
        }

        /**
         * Falls back to the full image when there is no preview: preview "" with url "a.jpg" gives
         * "a.jpg", while preview "p.jpg" gives "p.jpg".
         */
        public final String getPreview() {
            return hasPreview() ? previewPath : fullPath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(previewPath);
            dest.writeString(fullPath);
        }
    }

    /**
     * Gson instantiates through this constructor, so the instance initializers supply the defaults
     * before any JSON values are applied.
     */
    public FullLensItem() {
    }

    /**
     * Rebuilds an item in the exact order writeToParcel wrote it: the two serializable maps, the
     * scalar fields, the typed lists with login between links and pdf, and finally system, url and
     * forum. Each list gets a fresh ArrayList, so unparcelled copies never share the static empty
     * defaults. visibleCharacteristics starts null and is rebuilt on demand.
     */
    public FullLensItem(Parcel p) {

        // readSerializable returns Object. These casts hold because writeToParcel writes fields
        // whose static types are LinkedHashMap and TreeMap.
        characteristics = (LinkedHashMap<String, String>) p.readSerializable();
        features = (TreeMap<String, String>) p.readSerializable();
        name = p.readString();
        id = p.readInt();
        imageUrl = p.readString();
        description = p.readString();
        // One creator wraps Link.CREATOR and is reused for both links and pdf. Both overloads
        // delegate to it, so whichever one readTypedList invokes yields the same Link.
        Creator<Link> c_link = new ClassLoaderCreator<Link>() {
            @Override
            public Link createFromParcel(Parcel source, ClassLoader loader) {
                assert false; //should not be called
                return Link.CREATOR.createFromParcel(source);
            }

            @Override
            public Link createFromParcel(Parcel source) {
                return Link.CREATOR.createFromParcel(source);
            }

            @Override
            public Link[] newArray(int size) {
                return Link.CREATOR.newArray(size);
            }
        };
        links = new ArrayList<>();
        p.readTypedList(links, c_link);
        login = p.readString();
        pdf = new ArrayList<>();
        p.readTypedList(pdf, c_link);
        photos = new ArrayList<>();
        // Uses the same delegation pattern as c_link, created inline for each element type. The
        // order of the list reads must follow the order of the writes in writeToParcel.
        p.readTypedList(photos, new ClassLoaderCreator<LensPhoto>() {
            @Override
            public LensPhoto createFromParcel(Parcel source, ClassLoader loader) {
                assert false; //should not be called
                return LensPhoto.CREATOR.createFromParcel(source);
            }

            @Override
            public LensPhoto createFromParcel(Parcel source) {
                return LensPhoto.CREATOR.createFromParcel(source);
            }

            @Override
            public LensPhoto[] newArray(int size) {
                return LensPhoto.CREATOR.newArray(size);
            }
        });
        pictures = new ArrayList<>();
        p.readTypedList(pictures, new ClassLoaderCreator<PicturePreview>() {
            @Override
            public PicturePreview createFromParcel(Parcel source, ClassLoader loader) {
                assert false; //should not be called
                return PicturePreview.CREATOR.createFromParcel(source);
            }

            @Override
            public PicturePreview createFromParcel(Parcel source) {
                return PicturePreview.CREATOR.createFromParcel(source);
            }

            @Override
            public PicturePreview[] newArray(int size) {
                return PicturePreview.CREATOR.newArray(size);
            }
        });
        ratings = new ArrayList<>();
        p.readTypedList(ratings, new ClassLoaderCreator<Rating>() {
            @Override
            public Rating createFromParcel(Parcel source, ClassLoader loader) {
                assert false; //should not be called
                return Rating.CREATOR.createFromParcel(source);
            }

            @Override
            public Rating createFromParcel(Parcel source) {
                return Rating.CREATOR.createFromParcel(source);
            }

            @Override
            public Rating[] newArray(int size) {
                return Rating.CREATOR.newArray(size);
            }
        });
        recalls = new ArrayList<>();
        p.readTypedList(recalls, new ClassLoaderCreator<Recall>() {
            @Override
            public Recall createFromParcel(Parcel source, ClassLoader loader) {
                assert false; //should not be called
                return Recall.CREATOR.createFromParcel(source);
            }

            @Override
            public Recall createFromParcel(Parcel source) {
                return Recall.CREATOR.createFromParcel(source);
            }

            @Override
            public Recall[] newArray(int size) {
                return Recall.CREATOR.newArray(size);
            }
        });
        similar = new ArrayList<>();
        // similar is the last list; the three strings after it close the record.
        p.readTypedList(similar, new ClassLoaderCreator<Similar>() {
            @Override
            public Similar createFromParcel(Parcel source, ClassLoader loader) {
                assert false; //should not be called
                return Similar.CREATOR.createFromParcel(source);
            }

            @Override
            public Similar createFromParcel(Parcel source) {
                return Similar.CREATOR.createFromParcel(source);
            }

            @Override
            public Similar[] newArray(int size) {
                return Similar.CREATOR.newArray(size);
            }
        });
        system = p.readString();
        url = p.readString();
        forum = p.readString();
    }

    /**
     * Entry point Android uses to rebuild a FullLensItem from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<FullLensItem> CREATOR = new Creator<FullLensItem>() {
        @Override
        public FullLensItem createFromParcel(Parcel source) {
            return new FullLensItem(source);
        }

        @Override
        public FullLensItem[] newArray(int size) {
            return new FullLensItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the contract the Parcel constructor reads back. Maps go through Java
        // serialization, while nested objects go through their own writeToParcel via
        // writeTypedList.
        dest.writeSerializable(characteristics);
        dest.writeSerializable(features);
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeTypedList(links);
        dest.writeString(login);
        dest.writeTypedList(pdf);
        dest.writeTypedList(photos);
        dest.writeTypedList(pictures);
        dest.writeTypedList(ratings);
        dest.writeTypedList(recalls);
        dest.writeTypedList(similar);
        dest.writeString(system);
        dest.writeString(url);
        dest.writeString(forum);
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal whenever their ids match, whatever their other content. hashCode
        // returns the id, so it stays consistent with equals.
        return o instanceof FullLensItem && ((FullLensItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
