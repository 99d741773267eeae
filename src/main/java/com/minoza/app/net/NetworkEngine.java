/*
 * Runs requests to the server on one worker thread, each under a text key that add checks against
 * mPending (queued or running) and mFinished (last finish time) to drop duplicates. submit runs
 * the Job, records the finish time, clears the static flags once nothing is pending, then sends
 * the broadcast. Jobs fetch JSON through get or XML through xml, turn each element into a model
 * with a Make callback via items or nodes, and write the rows through mDb. post uses a second
 * thread and never touches the flags; downloadCars runs on the caller's thread.
 */
package com.minoza.app.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.minoza.app.AppPreferences;
import com.minoza.app.MinoZa;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelChromeDivision;
import com.minoza.app.model.ModelChromeModel;
import com.minoza.app.model.ModelChromeYear;
import com.minoza.app.model.ModelColor;
import com.minoza.app.model.ModelComparison;
import com.minoza.app.model.ModelConsumerInfo;
import com.minoza.app.model.ModelDealer;
import com.minoza.app.model.ModelDivision;
import com.minoza.app.model.ModelEditorial;
import com.minoza.app.model.ModelExpert;
import com.minoza.app.model.ModelInventoryCar;
import com.minoza.app.model.ModelModel;
import com.minoza.app.model.ModelOption;
import com.minoza.app.model.ModelPromotion;
import com.minoza.app.model.ModelReview;
import com.minoza.app.model.ModelStandard;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.model.ModelStyleGallery;
import com.minoza.app.model.ModelTechSpec;
import com.minoza.app.model.ModelUserInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Talks to the server at MinoZa.getServerUrl() for NetService. Requests are queued and run one by
 * one on a worker thread; each stores its result through the tables, and one DOWNLOAD_FINISHED is
 * sent when the queue drains (findDealerBy* send DEALER_FOUND instead). A failed request stores
 * nothing and still ends in its broadcast.
 */
public class NetworkEngine {

	/**
	 * The broadcast action; the Intent built in submit carries no extras.
	 */
	static final String DOWNLOAD_FINISHED = "com.minoza.app.net.DOWNLOAD_FINISHED";
	/**
	 * Sent once per findDealer job, even while other jobs are still pending, with the extra
	 * "dealerId" only when the job set mDealerId.
	 */
	static final String DEALER_FOUND = "com.minoza.app.net.DEALER_FOUND";
	/**
	 * A download identical to one finished less than this long ago is dropped, so screens that
	 * re-ask from their receivers do not loop.
	 */
	static final long REPEAT_TIME = 10000;

	/** 0, or 1 when the last request failed. */
	public int mErrorCode;
	/**
	 * Written only by account: cleared on the caller's thread, then set on the worker when the
	 * answer holds a user.
	 */
	public ModelUserInfo mUserInfo;
	/** True while the worker runs a request. */
	public static volatile boolean mRequestInProgress;
	/** True from the moment a request is queued until the queue drains. */
	public static volatile boolean mQueryStarted;

	Context mCtx;
	MainDbInterface mDb;
	/**
	 * A single thread, so jobs run in submission order and never overlap; mDealerId, mErrorCode
	 * and mFinishPending depend on that.
	 */
	ExecutorService mWorker = Executors.newSingleThreadExecutor();
	/**
	 * Separate from mWorker, so password and event posts neither wait behind downloads nor change
	 * the flags.
	 */
	ExecutorService mFireAndForget = Executors.newSingleThreadExecutor();
	/**
	 * Keys queued or running. Also the lock that guards mFinished and the reset of both static
	 * flags.
	 */
	HashSet<String> mPending = new HashSet<String>();
	/**
	 * Key to the millis at which its job last ended, success or failure; a later run of the same
	 * key overwrites it.
	 */
	HashMap<String, Long> mFinished = new HashMap<String, Long>();
	/** Worker thread only: a finished request still waits for DOWNLOAD_FINISHED. */
	boolean mFinishPending;
	/** Worker thread only: the dealer id a findDealer request found, or null. */
	String mDealerId;

	/**
	 * Any exception thrown here is logged by submit and sets mErrorCode to 1.
	 */
	interface Job {
		void run() throws Exception;
	}

	/**
	 * S is a DOM Node for nodes or a JSONArray entry for items.
	 */
	interface Make<S, T> {
		/** Returns null to drop the item. */
		T make(S src);
	}

	public NetworkEngine(Context ctx) {
		mCtx = ctx;
		mDb = new MainDbInterface(ctx);
	}

	public void login(String uid, String pwd) {
		try {
			// The body nests the credentials: {"commit":"Sign
			// in","session":{"em":uid,"password":pwd}}.
			account("/sessions.json", new JSONObject().put("commit", "Sign in")
					.put("session", new JSONObject().put("em", uid).put("password", pwd)).toString());
		} catch (JSONException e) {
		}
	}

	public void fbLogin(String email, String firstName, String lastName) {
		try {
			// Unlike login, the fields are sent flat, not nested under "session".
			account("/fb_sessions.json", new JSONObject().put("em", email).put("fn", firstName).put("ln", lastName).toString());
		} catch (JSONException e) {
		}
	}

	public void signup(String userinfoJSON) {
		// The caller's text is sent unchanged as the POST body.
		account("/users.json", userinfoJSON);
	}

	/**
	 * mUserInfo is null from the call on, and becomes the server's user only when the answer is a
	 * JSON object with "_id".
	 */
	void account(final String path, final String body) {
		// The body is part of the key, so only an identical request is seen as a duplicate.
		String key = path + " " + body;
		// Not throttled: after a failed login the same credentials can be sent again at once. Only
		// a copy still pending is dropped.
		if (!add(key, false))
			return;
		mUserInfo = null;
		submit(key, DOWNLOAD_FINISHED, new Job() {
			public void run() throws Exception {
				// A non-null body makes http send a POST. A non-2xx status or an answer that is
				// not a JSON object throws here.
				JSONObject o = new JSONObject(text(http(api() + path, body)));
				if (o.has(ModelUserInfo.JSON_ID))
					mUserInfo = new ModelUserInfo(o);
				else
					mErrorCode = 1;
			}
		});
	}

	public void requestPassword(String email) {
		try {
			// Goes through post, so no flag, no mErrorCode and no broadcast.
			post("/passwords.json", new JSONObject().put("em", email));
		} catch (JSONException e) {
		}
	}

	public void postEvent(int eventFlag, String eventText) {
		try {
			String uid = userId();
			// With no saved user, "user" is sent as JSON null rather than left out; "ts" is the
			// device clock in epoch millis.
			post("/events.json", new JSONObject().put("user", uid == null ? JSONObject.NULL : uid)
					.put("ev", eventFlag).put("tx", eventText).put("ts", System.currentTimeMillis()));
		} catch (JSONException e) {
		}
	}

	public void syncDatabase() {
		enqueue("sync", new Job() {
			public void run() throws Exception {
				// enc(null) gives "", so with no saved user the query ends in "user=".
				JSONObject o = new JSONObject(get("/sync.json?user=" + enc(userId())));
				// Each division and each model arrives as one CSV text line; fromCSV builds the
				// model from it.
				Vector<ModelDivision> divs = items(o.getJSONArray("divisions"), new Make<Object, ModelDivision>() {
					public ModelDivision make(Object s) {
						return ModelDivision.fromCSV((String) s);
					}
				});
				Vector<ModelModel> models = items(o.getJSONArray("models"), new Make<Object, ModelModel>() {
					public ModelModel make(Object s) {
						return ModelModel.fromCSV((String) s);
					}
				});
				// Both arrays are parsed before either delete, so an answer missing "models"
				// throws while both tables still hold their old rows.
				mDb.mTblDivision.deleteAll();
				mDb.mTblDivision.bulkInsert(divs);
				mDb.mTblModel.deleteAll();
				mDb.mTblModel.bulkInsert(models);
				// Written last, after both inserts. The service connection in MinoZa starts a sync
				// while this is still 0.
				mDb.mPrefs.setLong(AppPreferences.LAST_FULL_SYNC, System.currentTimeMillis());
			}
		});
	}

	public void downloadYears() {
		enqueue("years", new Job() {
			public void run() throws Exception {
				// The DocumentBuilderFactory default is not namespace aware, so the tag is matched
				// by its literal qualified name "ns0:year".
				mDb.mTblChromeYear.replace(nodes(xml(veh() + "/years"), "ns0:year", new Make<Node, ModelChromeYear>() {
					public ModelChromeYear make(Node n) {
						return new ModelChromeYear(n);
					}
				}));
			}
		});
	}

	public void downloadDivisionsForYear(final String year) {
		enqueue("divisions " + year, new Job() {
			public void run() throws Exception {
				// The year is not taken from the XML: each row is stamped with the requested year,
				// which replace also receives.
				mDb.mTblChromeDivision.replace(year, nodes(xml(veh() + "/divisions?year=" + enc(year)), "ns0:division", new Make<Node, ModelChromeDivision>() {
					public ModelChromeDivision make(Node n) {
						ModelChromeDivision d = new ModelChromeDivision(n);
						d.setYear(year);
						return d;
					}
				}));
			}
		});
	}

	public void downloadModelsForYearDivision(final String year, final long divisionId) {
		// Both year and divisionId are in the key, so each division of a year is throttled on its
		// own.
		enqueue("models " + year + " " + divisionId, new Job() {
			public void run() throws Exception {
				mDb.mTblChromeModel.replace(year, divisionId, nodes(xml(veh() + "/models?year=" + enc(year) + "&divisionId=" + divisionId),
						"ns0:model", new Make<Node, ModelChromeModel>() {
					public ModelChromeModel make(Node n) {
						ModelChromeModel m = new ModelChromeModel(n);
						m.setYear(year);
						m.setDivisionId(divisionId);
						return m;
					}
				}));
			}
		});
	}

	/**
	 * Each style keeps the evox id of its earlier row, and its other rows are removed, so there is
	 * one row per style id.
	 */
	public void downloadStyles(final long modelId) {
		enqueue("styles " + modelId, new Job() {
			public void run() throws Exception {
				// modelId is a long, so it is put into the URL without encoding.
				Vector<ModelStyle> styles = styles(veh() + "/styles?modelId=" + modelId);
				for (ModelStyle s : styles) {
					s.setModelId(modelId);
					// Must run before replaceStyles, while the old row can still be read and its
					// evox id copied.
					keepEvox(s);
				}
				mDb.mTblStyle.replaceStyles(modelId, styles);
			}
		});
	}

	public void downloadStyle(final long styleId) {
		enqueue("style " + styleId, new Job() {
			public void run() throws Exception {
				Vector<ModelStyle> styles = styles(veh() + "/style?styleId=" + styleId);
				// An answer with no style stores nothing yet counts as success: mErrorCode stays
				// 0.
				if (styles.size() != 0) {
					keepEvox(styles.get(0));
					mDb.mTblStyle.commit(styles.get(0));
				}
			}
		});
	}

	/**
	 * Shared by downloadStyles and downloadStyle.
	 */
	static Vector<ModelStyle> styles(String url) throws Exception {
		return nodes(xml(url), "ns0:style", new Make<Node, ModelStyle>() {
			public ModelStyle make(Node n) {
				return new ModelStyle(n);
			}
		});
	}

	void keepEvox(ModelStyle s) {
		// Reads the stored row under the same style id before the new one replaces it.
		ModelStyle old = mDb.mTblStyle.get(s.getStyleId());
		if (old != null) {
			s.setEvoxId(old.getEvoxId());
			mDb.mTblStyle.delete(s.getStyleId());
		}
	}

	/**
	 * Types: 1 tech specs, 2 editorial, 3 standard equipment, 4 consumer info, 5 options.
	 */
	public void downloadConfigurationForStyle(final long styleId, final int configInfoType) {
		// Each type has its own key, so the five types of one style are queued and throttled
		// separately.
		enqueue("configuration " + styleId + " " + configInfoType, new Job() {
			public void run() throws Exception {
				// The document is fetched for any type; a type outside 1 to 5 fetches it and
				// stores nothing.
				Document doc = xml(veh() + "/configuration?styleId=" + styleId + "&type=" + configInfoType);
				switch (configInfoType) {
				case 1:
					mDb.mTblTechSpec.replace(styleId, nodes(doc, "ns0:technicalSpecification", new Make<Node, ModelTechSpec>() {
						public ModelTechSpec make(Node n) {
							ModelTechSpec m = new ModelTechSpec(n);
							m.setStyleId(styleId);
							return m;
						}
					}));
					break;
				case 2:
					mDb.mTblEditorial.replace(styleId, nodes(doc, "ns0:editorial", new Make<Node, ModelEditorial>() {
						public ModelEditorial make(Node n) {
							ModelEditorial m = new ModelEditorial(n);
							m.setStyleId(styleId);
							return m;
						}
					}));
					break;
				case 3:
					mDb.mTblStandard.replace(styleId, nodes(doc, "ns0:standard", new Make<Node, ModelStandard>() {
						public ModelStandard make(Node n) {
							ModelStandard m = new ModelStandard(n);
							m.setStyleId(styleId);
							return m;
						}
					}));
					break;
				case 4:
					// Each group names its type (e.g. "Warranty") once; its items become the rows.
					Vector<ModelConsumerInfo> infos = new Vector<ModelConsumerInfo>();
					NodeList groups = doc.getElementsByTagName("ns0:consumerInformation");
					for (int i = 0; i < groups.getLength(); i++) {
						Element group = (Element) groups.item(i);
						// item(0) is null when a group has no typeName, and the call throws, so
						// the whole request stores nothing.
						final String typeName = group.getElementsByTagName("ns0:typeName").item(0).getTextContent();
						// Searching the group element, not the document, keeps each item with its
						// own group's type name.
						infos.addAll(nodes(group.getElementsByTagName("ns0:item"), new Make<Node, ModelConsumerInfo>() {
							public ModelConsumerInfo make(Node n) {
								ModelConsumerInfo m = new ModelConsumerInfo(n);
								m.setStyleId(styleId);
								m.setTypeName(typeName);
								return m;
							}
						}));
					}
					// Rows of all groups are gathered first and written in one replace.
					mDb.mTblConsumerInfo.replace(styleId, infos);
					break;
				case 5:
					mDb.mTblOption.replace(styleId, nodes(doc, "ns0:option", new Make<Node, ModelOption>() {
						public ModelOption make(Node n) {
							ModelOption m = new ModelOption(n);
							m.setStyleId(styleId);
							return m;
						}
					}));
					break;
				}
			}
		});
	}

	public void downloadAdvantages(final long style1, final long style2) {
		// The order is part of the key: (a, b) and (b, a) are separate requests and separate rows.
		enqueue("advantages " + style1 + " " + style2, new Job() {
			public void run() throws Exception {
				mDb.mTblComparison.replace(style1, style2, nodes(xml(veh() + "/comparison?style1=" + style1 + "&style2=" + style2),
						"ns0:comparisonResult", new Make<Node, ModelComparison>() {
					public ModelComparison make(Node n) {
						ModelComparison m = new ModelComparison(n);
						m.setStyle1Id(style1);
						m.setStyle2Id(style2);
						return m;
					}
				}));
			}
		});
	}

	/**
	 * Stores the exterior (type 0) and interior (type 1) file names, then commits the evox id on the
	 * style row.
	 */
	public void downloadStyleGallery(final long styleId) {
		enqueue("gallery " + styleId, new Job() {
			public void run() throws Exception {
				JSONObject o = new JSONObject(get("/gallery.json?styleId=" + styleId));
				// getLong throws when "evoxId" is absent, before any row is written.
				final long evox = o.getLong("evoxId");
				Vector<ModelStyleGallery> items = new Vector<ModelStyleGallery>();
				// For example, exterior ["a.jpg","b.jpg"] and interior ["c.jpg"] give three rows,
				// two of type TYPE_EXTERIOR.
				for (final int type : new int[] { ModelStyleGallery.TYPE_EXTERIOR, ModelStyleGallery.TYPE_INTERIOR }) {
					items.addAll(items(o.getJSONArray(type == ModelStyleGallery.TYPE_EXTERIOR ? "exterior" : "interior"), new Make<Object, ModelStyleGallery>() {
						public ModelStyleGallery make(Object s) {
							ModelStyleGallery g = new ModelStyleGallery();
							g.setStyleId(styleId);
							g.setEvoxId(evox);
							g.setType(type);
							g.setImageUrl((String) s);
							return g;
						}
					}));
				}
				mDb.mTblStyleGallery.replace(styleId, items);
				// Only an existing style row gets the evox id; no row is created here.
				ModelStyle style = mDb.mTblStyle.get(styleId);
				if (style != null) {
					style.setEvoxId(evox);
					mDb.mTblStyle.commit(style);
				}
			}
		});
	}

	/**
	 * The second argument is the style's photo URL; only bytes that decode as an image are kept.
	 */
	public void downloadStyleImage(final long styleId, final String url) {
		// The URL is in the key, so a new photo URL for the same style is a new request.
		enqueue("image " + styleId + " " + url, new Job() {
			public void run() throws Exception {
				// The URL is used as given, without the api() prefix.
				byte[] bytes = http(url, null);
				// decodeByteArray returns null for bytes that are not an image, so a 2xx answer
				// carrying text is not stored.
				if (BitmapFactory.decodeByteArray(bytes, 0, bytes.length) != null)
					mDb.mTblStyleImageCache.commit(styleId, bytes);
				else
					mErrorCode = 1;
			}
		});
	}

	public void downloadReviews(final long styleId) {
		enqueue("reviews " + styleId, new Job() {
			public void run() throws Exception {
				mDb.mTblReview.replace(styleId, items(new JSONArray(get("/reviews.json?styleId=" + styleId)), new Make<Object, ModelReview>() {
					public ModelReview make(Object s) {
						// decode may return null; items drops those entries.
						ModelReview r = ModelReview.decode((String) s);
						if (r != null)
							r.setStyleId(styleId);
						return r;
					}
				}));
			}
		});
	}

	public void downloadColors(final long styleId) {
		enqueue("colors " + styleId, new Job() {
			public void run() throws Exception {
				mDb.mTblColor.replace(styleId, items(new JSONArray(get("/colors.json?styleId=" + styleId)), new Make<Object, ModelColor>() {
					public ModelColor make(Object o) {
						// An array entry that is not a JSON object throws ClassCastException and
						// fails the request.
						return new ModelColor(styleId, (JSONObject) o);
					}
				}));
			}
		});
	}

	public void downloadExperts() {
		enqueue("experts", new Job() {
			public void run() throws Exception {
				mDb.mTblExpert.replace(items(new JSONArray(get("/experts.json")), new Make<Object, ModelExpert>() {
					public ModelExpert make(Object o) {
						return new ModelExpert((JSONObject) o);
					}
				}));
			}
		});
	}

	public void downloadDealersInArea(final double lat, final double lng) {
		// The doubles appear in the key as Java prints them, e.g. 40.5 as "40.5", so only the same
		// coordinates are throttled.
		enqueue("dealers " + lat + " " + lng, new Job() {
			public void run() throws Exception {
				mDb.mTblDealer.replace(lat, lng, items(new JSONArray(get("/dealers.json?lat=" + lat + "&lon=" + lng)),
						new Make<Object, ModelDealer>() {
					public ModelDealer make(Object o) {
						return new ModelDealer((JSONObject) o);
					}
				}));
			}
		});
	}

	public void findDealerByLocation(double lat, double lng, String make, String userId) {
		// make and userId are URL-encoded; null becomes an empty value.
		findDealer("lat=" + lat + "&lon=" + lng + "&ma=" + enc(make) + "&user=" + enc(userId));
	}

	public void findDealerByZip(String zip, String make, String userId) {
		findDealer("zip=" + enc(zip) + "&ma=" + enc(make) + "&user=" + enc(userId));
	}

	/**
	 * Commits the dealer and hands its id to DEALER_FOUND; no match (404 or no "di") sends
	 * DEALER_FOUND without it.
	 */
	void findDealer(final String query) {
		String key = "dealer " + query;
		// Not throttled: a repeated search runs again once the first has left mPending.
		if (add(key, false))
			submit(key, DEALER_FOUND, new Job() {
				public void run() throws Exception {
					// A 404 throws in http, so mDealerId stays null from the reset in submit and
					// DEALER_FOUND goes out without "dealerId".
					ModelDealer d = new ModelDealer(new JSONObject(get("/dealers/find.json?" + query)));
					mDealerId = d.getDealerId();
					if (mDealerId == null)
						mErrorCode = 1;
					else
						mDb.mTblDealer.commit(d);
				}
			});
	}

	/**
	 * Stores the car and the dealer given in its "dealership".
	 */
	public void downloadInventoryCar(final String vin) {
		enqueue("inventory " + vin, new Job() {
			public void run() throws Exception {
				JSONObject o = new JSONObject(get("/inventory.json?vin=" + enc(vin)));
				Vector<ModelInventoryCar> cars = new Vector<ModelInventoryCar>();
				// One VIN gives one car, but replace takes a Vector, so it is wrapped.
				cars.add(new ModelInventoryCar(o));
				// The dealer is committed before the car is replaced, so the car's dealer row can
				// be read once the car is stored.
				if (o.optJSONObject("dealership") != null)
					mDb.mTblDealer.commit(new ModelDealer(o.getJSONObject("dealership")));
				mDb.mTblInventoryCar.replace(vin, cars);
			}
		});
	}

	public void downloadPromotions(final String vin, final String postcode) {
		enqueue("promotions " + vin + " " + postcode, new Job() {
			public void run() throws Exception {
				mDb.mTblPromotion.replace(vin, postcode, nodes(xml(api() + "/promotions.xml?vin=" + enc(vin) + "&zip=" + enc(postcode)),
						"Promotion", new Make<Node, ModelPromotion>() {
					public ModelPromotion make(Node n) {
						ModelPromotion p = new ModelPromotion(n);
						p.setVin(vin);
						p.setZip(postcode);
						return p;
					}
				}));
			}
		});
	}

	/**
	 * Synchronous: the body of API + searchCriteria as it comes, or null on failure. The criteria
	 * are not encoded by the caller; only spaces (in model names) would break the request line.
	 */
	public String downloadCars(String searchCriteria) {
		try {
			// Runs and blocks on the calling thread. For example "/search?model=Grand Cherokee" is
			// sent as ".../search?model=Grand%20Cherokee".
			return get(searchCriteria.replace(" ", "%20"));
		} catch (Exception e) {
			// Sets no flag and sends no broadcast; the caller checks the null return.
			mErrorCode = 1;
			return null;
		}
	}

	void enqueue(String key, Job job) {
		// Downloads are throttled by REPEAT_TIME and end in DOWNLOAD_FINISHED.
		if (add(key, true))
			submit(key, DOWNLOAD_FINISHED, job);
	}

	/**
	 * Returns false, touching nothing, when the same request is queued or running, or (for
	 * throttled ones) finished less than REPEAT_TIME ago. Otherwise marks the query started.
	 */
	boolean add(String key, boolean throttle) {
		// One lock covers both collections, so the test and the add are atomic against submit's
		// removal.
		synchronized (mPending) {
			Long finished = mFinished.get(key);
			// Example: "years" finished at 100000 ms; a call at 105000 is dropped (5000 < 10000),
			// one at 110000 runs.
			if (mPending.contains(key) || (throttle && finished != null && System.currentTimeMillis() - finished < REPEAT_TIME))
				return false;
			mPending.add(key);
			// Set on the caller's thread, so a screen sees it true as soon as the call returns,
			// before the worker starts the job.
			mQueryStarted = true;
			return true;
		}
	}

	void submit(final String key, final String action, final Job job) {
		mWorker.execute(new Runnable() {
			public void run() {
				mRequestInProgress = true;
				// Reset per job, so each broadcast reflects only the job just run.
				mDealerId = null;
				mErrorCode = 0;
				try {
					job.run();
				} catch (Exception e) {
					MinoZa.log.info("NetworkEngine: " + e);
					mErrorCode = 1;
				}
				boolean drained;
				synchronized (mPending) {
					mPending.remove(key);
					// The time is recorded on failure too, so a failed download also waits
					// REPEAT_TIME before it can repeat.
					mFinished.put(key, System.currentTimeMillis());
					// Tested under the same lock as the removal, so a job added meanwhile keeps
					// both flags set.
					drained = mPending.isEmpty();
					if (drained)
						mRequestInProgress = mQueryStarted = false;
				}
				if (DEALER_FOUND.equals(action)) {
					Intent i = new Intent(DEALER_FOUND);
					if (mDealerId != null)
						i.putExtra("dealerId", mDealerId);
					mCtx.sendBroadcast(i);
				} else {
					// Other jobs only mark the finish. Example: three downloads queued together
					// give one DOWNLOAD_FINISHED, after the third.
					mFinishPending = true;
				}
				// A findDealer job that empties the queue also sends a DOWNLOAD_FINISHED left over
				// from earlier downloads.
				if (drained && mFinishPending) {
					mFinishPending = false;
					mCtx.sendBroadcast(new Intent(DOWNLOAD_FINISHED));
				}
			}
		});
	}

	/**
	 * Fire and forget: no flags, no broadcast, the answer is ignored.
	 */
	void post(final String path, final JSONObject body) {
		mFireAndForget.execute(new Runnable() {
			public void run() {
				try {
					// Any failure, including a non-2xx status, is dropped.
					http(api() + path, body.toString());
				} catch (Exception e) {
				}
			}
		});
	}

	static String api() {
		return MinoZa.getServerUrl();
	}

	static String veh() {
		return MinoZa.getServerUrl() + "/vehicle";
	}

	String userId() {
		// Read when the job runs, so the query names the user saved at that time.
		ModelUserInfo u = mDb.mPrefs.getUserInfo();
		return u == null ? null : u.getUserId();
	}

	static String enc(String value) {
		try {
			// UTF-8 is always supported. Example: "a b&c" gives "a+b%26c".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	static String get(String path) throws IOException {
		return text(http(api() + path, null));
	}

	static String text(byte[] bytes) throws IOException {
		return new String(bytes, "UTF-8");
	}

	/**
	 * GET, or POST of a JSON body when body is not null. Any status other than 2xx throws.
	 */
	static byte[] http(String url, String body) throws IOException {
		// A new client per call, shut down in the finally block, so no connection is shared
		// between requests.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// 15 seconds to connect and 30 seconds of silence on the socket before a timeout.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 30000);
		HttpRequestBase request = new HttpGet(url);
		if (body != null) {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(body, "UTF-8"));
			post.setHeader("Content-Type", "application/json; charset=utf-8");
			request = post;
		}
		request.setHeader("Accept", "application/json");
		try {
			HttpResponse response = httpclient.execute(request);
			// Integer division keeps the first digit: 204 gives 2 and passes, 301 gives 3 and
			// throws.
			if (response.getStatusLine().getStatusCode() / 100 != 2)
				throw new IOException(response.getStatusLine() + " " + url);
			// A 204 has no entity: an empty body.
			return response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	static Document xml(String url) throws Exception {
		// Bytes are read fully first; malformed XML makes parse throw, which fails the job.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(http(url, null)));
	}

	static <T> Vector<T> nodes(Document doc, String tag, Make<Node, T> make) {
		return nodes(doc.getElementsByTagName(tag), make);
	}

	static <T> Vector<T> nodes(NodeList list, Make<Node, T> make) {
		Vector<T> retVal = new Vector<T>();
		for (int i = 0; i < list.getLength(); i++) {
			// A null from make drops the node, so callbacks can filter.
			T item = make.make(list.item(i));
			if (item != null)
				retVal.add(item);
		}
		return retVal;
	}

	static <T> Vector<T> items(JSONArray array, Make<Object, T> make) throws JSONException {
		Vector<T> retVal = new Vector<T>();
		for (int i = 0; i < array.length(); i++) {
			// Entries are passed as JSONArray returns them (text, JSONObject or number); null
			// results are skipped.
			T item = make.make(array.get(i));
			if (item != null)
				retVal.add(item);
		}
		return retVal;
	}
}
