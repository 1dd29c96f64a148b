package com.telteto.models;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.telteto.utils.SortUtils;
import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Client for one server address. It holds the downloaded parameters and tracks their download
 * state for waiting listeners.
 */
public class Server
{
	/**
	 * Shared sentinel meaning "no parameters yet". Checks compare it by identity, so it must never
	 * be handed out as real loaded data.
	 */
	static ServerParams NULL_PARAMS = new ServerParams();
	public static enum Status
	{
		NOT_INITIALIZED, INITIALIZATION, INITIALIZATION_OK, INITIALIZATION_FAILED;
	}
	public interface InitializationCompletedListener
	{
		void completed();
		void error(Exception exc);
	}
	ServerParams mParams = NULL_PARAMS;
	Status mInitStatus = Status.NOT_INITIALIZED;
	ArrayList<InitializationCompletedListener> mInitializationListener = new ArrayList<> ();
	Exception mInitError;
	String mPrefix;
	final ServerLoader mLoader;

	/**
	 * Constructor
	 * @param prefix string containing server address and path without params
	 * @see ServerLoader
	 */
	public Server (String prefix)
	{
		mPrefix = prefix;
		mLoader = new ServerLoader (prefix);
	}
	/**
	 * Return parameters of server. You should ensure server is initialized before calling this method
	 * @return not null instance of server parameters containing all information that we can load.
	 */
	public ServerParams getParams ()
	{
		return mParams;
	}
	/**
	 * Returns if we have the parameters downloaded. Again the fact that we have parameters doesn't means that it's up to date or it was downloaded successfully.
	 * @return If this method returns <c>true</c>, you are able to use parameters.
	 */
	public boolean hasParam ()
	{
		// True once any download has replaced the sentinel, even if a later reload failed.
		return mParams != NULL_PARAMS;
	}
	/**
	 * Return the flag indicating was parameters were downloaded successfully
	 * @return true if parameters were downloaded successfully
	 */
	public boolean isInitialized ()
	{
		return mParams != NULL_PARAMS && mInitStatus == Status.INITIALIZATION_OK;
	}
	/**
	 * Returns status of parameters downloading
	 * @return Status of parameters downloading
	 */
	public Status getInitializationStatus ()
	{
		return mInitStatus;
	}
	/**
	 * Get server address/path (without parameters)
	 */
	public String getPrefix ()
	{
		return mPrefix;
	}
	/**
	 * Returns loader for server
	 * @return loader for current server
	 */
	public ServerLoader getLoader ()
	{
		return mLoader;
	}
	/**
	 * Add initialization listener to get notification when initialization is completed successfully or with an exception
	 * @param initializationListener initialization listener
	 */
	public void addInitializationListener (InitializationCompletedListener initializationListener)
	{
		// Not started or in progress: the listener waits for the pending result. Already loaded:
		// it is notified at once. Failed: it is queued and a new download is started.
		switch (mInitStatus)
		{
			case INITIALIZATION:
			case NOT_INITIALIZED:
				mInitializationListener.add (initializationListener);
			break;
			case INITIALIZATION_OK:
				initializationListener.completed();
			break;
			case INITIALIZATION_FAILED:
				mInitializationListener.add (initializationListener);
				connect();
			break;
		}
	}
	/**
	 * Remove initialization listener to prevent it to receive completion of parameters initialization
	 */
	public void removeInitializationListener (InitializationCompletedListener initializationListener)
	{
		mInitializationListener.remove (initializationListener);

	}
	/**
	 * Connect to server and initialize server parameters. Wouldn't do anything if parameters already initialized.
	 */
	public void connect ()
	{
		// Reloads whenever parameters are missing or the last attempt failed. The INITIALIZATION
		// state is not in this check, so a second call during a download starts another load
		// unless mParams has already been set.
		if (mParams == NULL_PARAMS || mInitError != null || mInitStatus == Status.INITIALIZATION_FAILED || mInitStatus == Status.NOT_INITIALIZED)
		{
			mInitStatus = Status.INITIALIZATION;
			mLoader.loadParams (new ServerLoader.ResponseListener<ServerParams>()
			{
				@Override
				public void downloaded (ServerParams item)
				{
					// Status and params are stored before listeners run, so listeners can call
					// getParams() and isInitialized().
					mInitStatus = Status.INITIALIZATION_OK;
					mInitError = null;
					mParams = item;
					for (InitializationCompletedListener listener: mInitializationListener)
						listener.completed();
					// Each listener is notified once. The queue is emptied after a success or a
					// failure.
					mInitializationListener.clear();
				}
				@Override
				public void error (Exception item)
				{
					mInitStatus = Status.INITIALIZATION_FAILED;
					mInitError = item;
					// The queue is emptied before the listeners run, so one that registers again
					// to retry waits for the new download.
					ArrayList<InitializationCompletedListener> listeners = new ArrayList<> (mInitializationListener);
					mInitializationListener.clear();
					for (InitializationCompletedListener listener: listeners)
						listener.error (item);
				}
			});
		}
	}
	/**
	 * starts loading brand page. You should ensure that server is initialized by using {@link #addInitializationListener(InitializationCompletedListener)} or {@link
	 * #isInitialized()} before using this method.
	 * @param listener listener which will be notified when loading completed
	 * @param page number of page that should be loaded
	 * @param brandId id of brand for which we are going to load brand pages
	 * @return AsnTask which can be used to cancel operation
	 */

	public AsyncTask loadPageBrandLenses (ServerLoader.ResponseListListener<TopLensItem> listener, int page, int count, Integer brandId, String formatId)
	{
		return getLoader().loadTopBrandLens (listener, brandId, formatId, page, count, false);
	}
	/**
	 * Starts loading page. You should ensure that server is initialized by using {@link #addInitializationListener(InitializationCompletedListener)} or {@link #isInitialized()} before
	 * using this method
	 * @param listener listener which will be notified when loading completed
	 * @param page page which should be loaded from server
	 * @param count number of lenses per page
	 * @return AsyncTask which can be used to cancel operation
	 */
	public AsyncTask loadPageMainLenses (ServerLoader.ResponseListListener<TopLensItem> listener, int page, int count, Integer brandId, String formatId)
	{
		return getLoader().loadTopBrandLens (listener, brandId, formatId, page, count, true);
	}
	/**
	 * Starts loading page. You should ensure that server is initialized by using {@link #addInitializationListener(InitializationCompletedListener)} or {@link #isInitialized()} before
	 * using this method
	 * @param listener listener which will be notified when loading completed
	 * @param page page which should be loaded from server
	 * @param count number of lenses per page
	 * @param systemId id of system for which we will load lenses
	 * @param formatId frameSizeId
	 * @return AsyncTask which can be used to cancel operation
	 */
	public AsyncTask loadPageSystemLenses (ServerLoader.ResponseListListener<TopLensItem> listener,
		int page, int count, Integer systemId, String formatId)
	{
		return getLoader().loadTopSystemLens (listener, systemId, formatId, page, count);
	}
	/**
	 * Start loading information about lens. You should ensure that server is initialized by using {@link #addInitializationListener(InitializationCompletedListener)} or {@link
	 * #isInitialized()} before using this method.
	 * @param listener listener which should be notified when download completed
	 * @param lensId if of lens which info we are going to load
	 * @return AsyncTask which can be stopped by calling {@link AsyncTask#cancel(boolean)}
	 */
	public AsyncTask loadInfo (ServerLoader.ResponseListener<FullLensItem> listener, int lensId)
	{
		return getLoader().loadAbout (listener, lensId);
	}
	/**
	 * Load page for param search. You should ensure that server is initialized by using {@link #addInitializationListener(InitializationCompletedListener)} or {@link
	 * #isInitialized()} before using this method.
	 * @param listener listener which should be notified when download completed
	 * @param param search parameters
	 * @param page which should be loaded
	 * @param pageCount number of search result per page
	 * @return new AsyncTask which could be used to cancel page to download
	 */
	public AsyncTask loadParamSearch (ServerLoader.ResponseListListener<ParamSearchLensItem> listener, ParamSearchOptions param, int page, int pageCount)
	{
		return getLoader().loadSearchParam (listener, param, page, pageCount);
	}
	/**
	 * Load page for param search. You should ensure that server is initialized by using {@link #addInitializationListener(InitializationCompletedListener)} or {@link
	 * #isInitialized()} before using this method.
	 * @param listener listener which should be notified when download completed
	 * @param query search query
	 * @param page which should be loaded
	 * @param pageCount number of search result per page
	 * @return new AsyncTask which could be used to cancel page to download
	 */
	public AsyncTask loadPageSearch (ServerLoader.ResponseListListener<SearchLensItem> listener, String query, int page, int pageCount)
	{
		return getLoader().loadSearch (listener, query, page, pageCount);
	}
	/**
	 * Resolve relative path from uri-path
	 */
	public URI resolvePath (String relativePath)
	{
		return URI.create (mPrefix).resolve (relativePath);
	}
	/**
	 * Resolve relative URI and returns new resolved URI
	 */
	public URI resolvePath (URI relativePath)
	{
		return URI.create (mPrefix).resolve (relativePath);
	}

	/**
	 * Lookup tables sent by the server: code-to-name maps for brands, systems, formats, lens types
	 * and similar values. The derived maps at the end are built lazily and are not written to the
	 * Parcel.
	 */
	public static class ServerParams implements Parcelable
	{
		public final static Parcelable.Creator<ServerParams> CREATOR =
			new Creator<ServerParams>()
			{
				@Override
				public ServerParams[] newArray (int size)
				{
					return new ServerParams[size];
				}
				@Override
				public ServerParams createFromParcel (Parcel source)
				{
					return new ServerParams (source);
				}
			};


		ArrayList<String> mAutoFocus = new ArrayList<> ();
		TreeMap<String, String> mFormats = new TreeMap<> ();
		List<DiaphragmItem> mDiaphragm = new ArrayList<> ();
		TreeMap<String, String> mFocusDestination = new TreeMap<> ();
		LinkedHashMap<String, String> mTypeLenses1 = new LinkedHashMap<> ();
		LinkedHashMap<String, String> mTypeLenses2 = new LinkedHashMap<> ();
		LinkedHashMap<String, String> mTypeLenses3 = new LinkedHashMap<> ();
		TreeMap<Integer, String> mBrands = new TreeMap<> ();
		TreeMap<Integer, String> mBrandsOther = new TreeMap<> ();
		TreeMap<Integer, String> mSystems = new TreeMap<> ();
		TreeMap<Integer, String> mSystemsOther = new TreeMap<> ();
		Map<Integer, String> mAllBrands;
		List<FocalLengthItem> mFocalLength = new ArrayList<> ();
		Map<Integer, String> mAllSystems;
		LinkedHashMap<String, String> mTypeLenses;
		Map<Integer, String> mAutoFocusMap;
		TreeMap<Integer, String> mDiaphragmMap;
		Map<Integer, String> mFocalLengthMap;

		public ServerParams ()
		{
		}

		public ServerParams (Parcel src)
		{
			// Read order must match writeToParcel field by field. The maps travel as
			// Java-serialized objects and are cast back to their concrete types.
			src.readStringList (mAutoFocus);
			mFormats = (TreeMap<String, String>) src.readSerializable();
			// The creator adapters only forward to DiaphragmItem.CREATOR and
			// FocalLengthItem.CREATOR. The ClassLoader argument is ignored.
			src.readTypedList (mDiaphragm, new Parcelable.ClassLoaderCreator<DiaphragmItem> ()
									   {
										   @Override
										   public DiaphragmItem createFromParcel (Parcel source, ClassLoader loader)
										   {
											   return DiaphragmItem.CREATOR.createFromParcel (source);
										   }
										   @Override
										   public DiaphragmItem createFromParcel (Parcel source)
										   {
											   return DiaphragmItem.CREATOR.createFromParcel (source);
										   }
										   @Override
										   public DiaphragmItem[] newArray (int size)
										   {
											   return DiaphragmItem.CREATOR.newArray (size);
										   }
									   });
			mFocusDestination = (TreeMap<String, String>) src.readSerializable();
			mTypeLenses1 = (LinkedHashMap<String, String>) src.readSerializable();
			mTypeLenses2 = (LinkedHashMap<String, String>) src.readSerializable();
			mTypeLenses3 = (LinkedHashMap<String, String>) src.readSerializable();
			mBrands = (TreeMap<Integer, String>) src.readSerializable();
			mBrandsOther = (TreeMap<Integer, String>) src.readSerializable();
			mSystems = (TreeMap<Integer, String>) src.readSerializable();
			mSystemsOther = (TreeMap<Integer, String>) src.readSerializable();
			src.readTypedList (mFocalLength, new Parcelable.ClassLoaderCreator<FocalLengthItem> ()
									   {
										   @Override
										   public FocalLengthItem createFromParcel (Parcel source, ClassLoader loader)
										   {
											   return FocalLengthItem.CREATOR.createFromParcel (source);
										   }
										   @Override
										   public FocalLengthItem createFromParcel (Parcel source)
										   {
											   return FocalLengthItem.CREATOR.createFromParcel (source);
										   }
										   @Override
										   public FocalLengthItem[] newArray (int size)
										   {
											   return FocalLengthItem.CREATOR.newArray (size);
										   }
									   });

		}
		@Override
		public int describeContents ()
		{
			return 0;
		}

		/**
		 * Only the source collections are written. The cached merged maps are rebuilt on demand
		 * after unparcelling.
		 */
		@Override
		public void writeToParcel (Parcel dest, int flags)
		{
			dest.writeStringList (mAutoFocus);
			dest.writeSerializable (mFormats);
			dest.writeTypedList (mDiaphragm);
			dest.writeSerializable (mFocusDestination);
			dest.writeSerializable (mTypeLenses1);
			dest.writeSerializable (mTypeLenses2);
			dest.writeSerializable (mTypeLenses3);
			dest.writeSerializable (mBrands);
			dest.writeSerializable (mBrandsOther);
			dest.writeSerializable (mSystems);
			dest.writeSerializable (mSystemsOther);
			dest.writeTypedList (mFocalLength);
		}

		ArrayList<String> getAutoFocusTypes ()
		{
			return mAutoFocus;
		}

		public String getUserReadableFormat (String uniqueString)
		{
			return mFormats.get (uniqueString);
		}
		public String getUserReadableDiaphragm (int value)
		{
			return getDiaphragmSecIdMap().get (value);
		}
		public String getUserReadableFocusDestination (String uniqueString)
		{
			return mFocusDestination.get (uniqueString);
		}
		public String getUserReadableTypeLenses (String uniqueString)
		{
			return getTypeLenses().get (uniqueString);
		}
		public String getUserReadableBrands (int value)
		{
			return mBrands.get (value);
		}
		public String getUserReadableSystems (int value)
		{
			return mSystems.get (value);
		}
		public final Map<Integer, String> getBrandPopularMap ()
		{
			return mBrands;
		}
		public final Map<Integer, String> getBrandOtherMap ()
		{
			return mBrandsOther;
		}
		/**
		 * Built once and cached. If an id appears in both maps, the name from the "other" map wins
		 * because it is added last. Later changes to the source maps are not reflected.
		 */
		public final Map<Integer, String> getAllBrands ()
		{
			if (mAllBrands == null)
			{
				mAllBrands = new TreeMap<> ();
				mAllBrands.putAll (mBrands);
				mAllBrands.putAll (mBrandsOther);
			}
			return mAllBrands;
		}
		public final Map<Integer, String> getSystemPopularMap ()
		{
			return mSystems;
		}
		public final Map<Integer, String> getSystemsOtherMap ()
		{
			return mSystemsOther;
		}
		/**
		 * Merges the three groups in order into one insertion-ordered map. A key repeated in a
		 * later group keeps its first position but takes the later value.
		 */
		public final Map<String, String> getTypeLenses ()
		{
			if (mTypeLenses == null)
			{
				mTypeLenses = new LinkedHashMap<> ();
				mTypeLenses.putAll (mTypeLenses1);
				mTypeLenses.putAll (mTypeLenses2);
				mTypeLenses.putAll (mTypeLenses3);
			}
			return mTypeLenses;
		}
		public final Map<String, String> getTypeLenses1 ()
		{
			return mTypeLenses1;
		}
		public final Map<String, String> getTypeLenses2 ()
		{
			return mTypeLenses2;
		}
		public final Map<String, String> getTypeLenses3 ()
		{
			return mTypeLenses3;
		}
		public final Map<String, String> getFormatMap ()
		{
			return mFormats;
		}
		public final Map<String, String> getFocusDestinationMap ()
		{
			return mFocusDestination;
		}
		public final ArrayList<String> getAutoFocusValues ()
		{
			return mAutoFocus;
		}
		/**
		 * Keys are list positions. For example ["One", "Servo"] gives {0: "One", 1: "Servo"}.
		 */
		public final Map<Integer, String> getAutoFocusMap ()
		{
			if (mAutoFocusMap == null)
			{
				mAutoFocusMap = new TreeMap<> ();

				for (int i = 0; i < mAutoFocus.size(); ++i)
					mAutoFocusMap.put (i, mAutoFocus.get (i));
			}
			return mAutoFocusMap;
		}
		/**
		 * Maps sec_id to the diaphragm text. Because the result is a TreeMap, it is ordered by
		 * sec_id regardless of the sort. On a duplicate sec_id, the item sorted last wins.
		 */
		public final Map<Integer, String> getDiaphragmSecIdMap ()
		{
			if (mDiaphragmMap == null)
			{
				mDiaphragmMap = new TreeMap<> ();
				List<DiaphragmItem> dColl = new ArrayList<> ();
				SortUtils.sortCopy (mDiaphragm, dColl,new Comparator<DiaphragmItem> ()
				{
					@Override
					public int compare (DiaphragmItem lhs, DiaphragmItem rhs)
					{
						return lhs.getSecId() - rhs.getSecId();
					}
				});
				for (DiaphragmItem item: dColl)
					mDiaphragmMap.put (item.getSecId(), item.getF());
			}
			return mDiaphragmMap;
		}

		public final Map<String, String> getTypeLensesMap ()
		{
			return getTypeLenses();
		}
		/**
		 * The sort matters here: the LinkedHashMap keeps the sorted sec_id order when iterated. On
		 * a duplicate sec_id, the later item's value wins but keeps the first position.
		 */
		public final Map<Integer, String> getFocalLengthMap ()
		{
			if (mFocalLengthMap == null)
			{
				mFocalLengthMap = new LinkedHashMap<> ();
				List<FocalLengthItem> fColl = new ArrayList<> ();
				SortUtils.sortCopy (mFocalLength, fColl,new Comparator<FocalLengthItem> ()
				{
					@Override
					public int compare (FocalLengthItem lhs, FocalLengthItem rhs)
					{
						return lhs.getSecId() - rhs.getSecId();
					}
				});
				for (FocalLengthItem i: fColl)
					mFocalLengthMap.put (i.getSecId(), i.getFocalLength());
			}
			return mFocalLengthMap;
		}
		static class FocalLengthItem implements Parcelable
		{
			public final static Parcelable.Creator<FocalLengthItem> CREATOR =
				new Creator<FocalLengthItem>()
				{
					@Override
					public FocalLengthItem[] newArray (int size)
					{
						return new FocalLengthItem[size];
					}
					@Override
					public FocalLengthItem createFromParcel (Parcel source)
					{
						return new FocalLengthItem (source);
					}
				};


			@SerializedName ("focallength") private String f;
			@SerializedName ("id") private int id;
			@SerializedName ("sec_id") private int secId;

			public FocalLengthItem (int id, int secId, String fl)
			{
				f = fl;
				this.id = id;
				this.secId = secId;
			}

			/**
			 * Field order must match writeToParcel: string, id, then sec_id.
			 */
			public FocalLengthItem (Parcel p)
			{
				f = p.readString();
				id = p.readInt();
				secId = p.readInt();

			}
			String getFocalLength ()
			{
				return f;
			}
			int getId ()
			{
				return id;
			}
			int getSecId ()
			{
				return secId;
			}
			@Override
			public int describeContents ()
			{
				return 0;
			}
			@Override
			public void writeToParcel (Parcel dest, int flags)
			{
				dest.writeString (f);
				dest.writeInt (id);
				dest.writeInt (secId);
			}
		}

		static class DiaphragmItem implements Parcelable
		{
			public final static Parcelable.Creator<DiaphragmItem> CREATOR =
				new Creator<DiaphragmItem>()
				{
					@Override
					public DiaphragmItem[] newArray (int size)
					{
						return new DiaphragmItem[size];
					}
					@Override
					public DiaphragmItem createFromParcel (Parcel source)
					{
						return new DiaphragmItem (source);
					}
				};


			@SerializedName ("diaphragm") private String f;
			@SerializedName ("id") private int id;
			@SerializedName ("sec_id") private int secId;
			public DiaphragmItem (int id, int secId, String v)
			{
				f = v;
				this.id =id;
				this.secId =secId;
			}
			String getF ()
			{
				return f;
			}
			int getId ()
			{
				return id;
			}
			int getSecId ()
			{
				return secId;
			}
			/**
			 * Field order must match writeToParcel: string, id, then sec_id.
			 */
			public DiaphragmItem (Parcel p)
			{
				f = p.readString();
				id = p.readInt();
				secId = p.readInt();
			}

			@Override
			public int describeContents ()
			{
				return 0;
			}

			@Override
			public void writeToParcel (Parcel dest, int flags)
			{
				dest.writeString (f);
				dest.writeInt (id);
				dest.writeInt (secId);
			}
		}

	}

}
