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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

	static final String DOWNLOAD_FINISHED = "com.minoza.app.net.DOWNLOAD_FINISHED";
	static final String DEALER_FOUND = "com.minoza.app.net.DEALER_FOUND";
	/**
	 * A download identical to one finished less than this long ago is dropped, so screens that
	 * re-ask from their receivers do not loop.
	 */
	static final long REPEAT_TIME = 10000;

	public int mErrorCode;
	public ModelUserInfo mUserInfo;
	/** True while the worker runs a request. */
	public static volatile boolean mRequestInProgress;
	/** True from the moment a request is queued until the queue drains. */
	public static volatile boolean mQueryStarted;

	Context mCtx;
	MainDbInterface mDb;
	ExecutorService mWorker = Executors.newSingleThreadExecutor();
	ExecutorService mFireAndForget = Executors.newSingleThreadExecutor();
	HashSet<String> mPending = new HashSet<String>();
	HashMap<String, Long> mFinished = new HashMap<String, Long>();
	/** Worker thread only: a finished request still waits for DOWNLOAD_FINISHED. */
	boolean mFinishPending;

	interface Job {
		/** Returns the found dealer id for DEALER_FOUND requests, null otherwise. */
		String run() throws Exception;
	}

	interface Make<S, T> {
		/** Returns null to drop the item. */
		T make(S src) throws Exception;
	}

	static class HttpError extends IOException {
		int mCode;

		HttpError(int code, String url) {
			super("HTTP " + code + " " + url);
			mCode = code;
		}
	}

	public NetworkEngine(Context ctx) {
		mCtx = ctx;
		mDb = new MainDbInterface(ctx);
	}

	// ---- account ----

	public void login(String uid, String pwd) {
		try {
			account("/sessions.json", new JSONObject().put("commit", "Sign in")
					.put("session", new JSONObject().put("em", uid).put("password", pwd)).toString());
		} catch (JSONException e) {
		}
	}

	public void fbLogin(String email, String firstName, String lastName) {
		try {
			account("/fb_sessions.json", new JSONObject().put("em", email).put("fn", firstName).put("ln", lastName).toString());
		} catch (JSONException e) {
		}
	}

	public void signup(String userinfoJSON) {
		account("/users.json", userinfoJSON);
	}

	/**
	 * mUserInfo is null from the call on, and becomes the server's user only when the answer is a
	 * JSON object with "_id".
	 */
	void account(final String path, final String body) {
		String key = path + " " + body;
		if (!add(key, false))
			return;
		mUserInfo = null;
		submit(key, DOWNLOAD_FINISHED, () -> {
			JSONObject o = new JSONObject(text(http(api() + path, body)));
			if (o.has(ModelUserInfo.JSON_ID))
				mUserInfo = new ModelUserInfo(o);
			else
				mErrorCode = 4;
			return null;
		});
	}

	public void requestPassword(String email) {
		try {
			post("/passwords.json", new JSONObject().put("em", email));
		} catch (JSONException e) {
		}
	}

	public void postEvent(int eventFlag, String eventText) {
		try {
			String uid = userId();
			post("/events.json", new JSONObject().put("user", uid == null ? JSONObject.NULL : uid)
					.put("ev", eventFlag).put("tx", eventText).put("ts", System.currentTimeMillis()));
		} catch (JSONException e) {
		}
	}

	// ---- makes and models ----

	public void syncDatabase() {
		enqueue("sync", () -> {
			JSONObject o = new JSONObject(text(http(api() + "/sync.json?user=" + enc(userId()), null)));
			Vector<ModelDivision> divs = items(o.getJSONArray("divisions"), s -> ModelDivision.fromCSV((String) s));
			Vector<ModelModel> models = items(o.getJSONArray("models"), s -> ModelModel.fromCSV((String) s));
			mDb.mTblDivision.deleteAll();
			mDb.mTblDivision.bulkInsert(divs);
			mDb.mTblModel.deleteAll();
			mDb.mTblModel.bulkInsert(models);
			mDb.mPrefs.setLong(AppPreferences.LAST_FULL_SYNC, System.currentTimeMillis());
			return null;
		});
	}

	public void downloadYears() {
		enqueue("years", () -> {
			mDb.mTblChromeYear.replace(nodes(xml(veh() + "/years"), "ns0:year", ModelChromeYear::new));
			return null;
		});
	}

	public void downloadDivisionsForYear(final String year) {
		enqueue("divisions " + year, () -> {
			mDb.mTblChromeDivision.replace(year, nodes(xml(veh() + "/divisions?year=" + enc(year)), "ns0:division", n -> {
				ModelChromeDivision d = new ModelChromeDivision(n);
				d.setYear(year);
				return d;
			}));
			return null;
		});
	}

	public void downloadModelsForYearDivision(final String year, final long divisionId) {
		enqueue("models " + year + " " + divisionId, () -> {
			mDb.mTblChromeModel.replace(year, divisionId, nodes(xml(veh() + "/models?year=" + enc(year) + "&divisionId=" + divisionId),
					"ns0:model", n -> {
						ModelChromeModel m = new ModelChromeModel(n);
						m.setYear(year);
						m.setDivisionId(divisionId);
						return m;
					}));
			return null;
		});
	}

	// ---- styles ----

	/**
	 * Each style keeps the evox id of its earlier row, and its other rows are removed, so there is
	 * one row per style id.
	 */
	public void downloadStyles(final long modelId) {
		enqueue("styles " + modelId, () -> {
			Vector<ModelStyle> styles = nodes(xml(veh() + "/styles?modelId=" + modelId), "ns0:style", ModelStyle::new);
			for (ModelStyle s : styles) {
				s.setModelId(modelId);
				keepEvox(s);
			}
			mDb.mTblStyle.replaceStyles(modelId, styles);
			return null;
		});
	}

	public void downloadStyle(final long styleId) {
		enqueue("style " + styleId, () -> {
			Vector<ModelStyle> styles = nodes(xml(veh() + "/style?styleId=" + styleId), "ns0:style", ModelStyle::new);
			if (styles.size() != 0) {
				keepEvox(styles.get(0));
				mDb.mTblStyle.commit(styles.get(0));
			}
			return null;
		});
	}

	void keepEvox(ModelStyle s) {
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
		enqueue("configuration " + styleId + " " + configInfoType, () -> {
			Document doc = xml(veh() + "/configuration?styleId=" + styleId + "&type=" + configInfoType);
			switch (configInfoType) {
			case 1:
				mDb.mTblTechSpec.replace(styleId, nodes(doc, "ns0:technicalSpecification", n -> {
					ModelTechSpec m = new ModelTechSpec(n);
					m.setStyleId(styleId);
					return m;
				}));
				break;
			case 2:
				mDb.mTblEditorial.replace(styleId, nodes(doc, "ns0:editorial", n -> {
					ModelEditorial m = new ModelEditorial(n);
					m.setStyleId(styleId);
					return m;
				}));
				break;
			case 3:
				mDb.mTblStandard.replace(styleId, nodes(doc, "ns0:standard", n -> {
					ModelStandard m = new ModelStandard(n);
					m.setStyleId(styleId);
					return m;
				}));
				break;
			case 4:
				// Each group names its type (e.g. "Warranty") once; its items become the rows.
				Vector<ModelConsumerInfo> infos = new Vector<ModelConsumerInfo>();
				NodeList groups = doc.getElementsByTagName("ns0:consumerInformation");
				for (int i = 0; i < groups.getLength(); i++) {
					Element group = (Element) groups.item(i);
					final String typeName = group.getElementsByTagName("ns0:typeName").item(0).getTextContent();
					infos.addAll(nodes(group.getElementsByTagName("ns0:item"), n -> {
						ModelConsumerInfo m = new ModelConsumerInfo(n);
						m.setStyleId(styleId);
						m.setTypeName(typeName);
						return m;
					}));
				}
				mDb.mTblConsumerInfo.replace(styleId, infos);
				break;
			case 5:
				mDb.mTblOption.replace(styleId, nodes(doc, "ns0:option", n -> {
					ModelOption m = new ModelOption(n);
					m.setStyleId(styleId);
					return m;
				}));
				break;
			}
			return null;
		});
	}

	public void downloadAdvantages(final long style1, final long style2) {
		enqueue("advantages " + style1 + " " + style2, () -> {
			mDb.mTblComparison.replace(style1, style2, nodes(xml(veh() + "/comparison?style1=" + style1 + "&style2=" + style2),
					"ns0:comparisonResult", n -> {
						ModelComparison m = new ModelComparison(n);
						m.setStyle1Id(style1);
						m.setStyle2Id(style2);
						return m;
					}));
			return null;
		});
	}

	/**
	 * Stores the exterior (type 0) and interior (type 1) file names, then commits the evox id on the
	 * style row.
	 */
	public void downloadStyleGallery(final long styleId) {
		enqueue("gallery " + styleId, () -> {
			JSONObject o = new JSONObject(text(http(api() + "/gallery.json?styleId=" + styleId, null)));
			final long evox = o.getLong("evoxId");
			Vector<ModelStyleGallery> items = new Vector<ModelStyleGallery>();
			for (final int type : new int[] { ModelStyleGallery.TYPE_EXTERIOR, ModelStyleGallery.TYPE_INTERIOR }) {
				items.addAll(items(o.getJSONArray(type == ModelStyleGallery.TYPE_EXTERIOR ? "exterior" : "interior"), s -> {
					ModelStyleGallery g = new ModelStyleGallery();
					g.setStyleId(styleId);
					g.setEvoxId(evox);
					g.setType(type);
					g.setImageUrl((String) s);
					return g;
				}));
			}
			mDb.mTblStyleGallery.replace(styleId, items);
			ModelStyle style = mDb.mTblStyle.get(styleId);
			if (style != null) {
				style.setEvoxId(evox);
				mDb.mTblStyle.commit(style);
			}
			return null;
		});
	}

	/**
	 * The second argument is the style's photo URL; only bytes that decode as an image are kept.
	 */
	public void downloadStyleImage(final long styleId, final String url) {
		enqueue("image " + styleId + " " + url, () -> {
			byte[] bytes = http(url, null);
			if (BitmapFactory.decodeByteArray(bytes, 0, bytes.length) != null)
				mDb.mTblStyleImageCache.commit(styleId, bytes);
			else
				mErrorCode = 3;
			return null;
		});
	}

	public void downloadReviews(final long styleId) {
		enqueue("reviews " + styleId, () -> {
			mDb.mTblReview.replace(styleId, items(new JSONArray(text(http(api() + "/reviews.json?styleId=" + styleId, null))), s -> {
				ModelReview r = ModelReview.decode((String) s);
				if (r != null)
					r.setStyleId(styleId);
				return r;
			}));
			return null;
		});
	}

	public void downloadColors(final long styleId) {
		enqueue("colors " + styleId, () -> {
			mDb.mTblColor.replace(styleId, items(new JSONArray(text(http(api() + "/colors.json?styleId=" + styleId, null))), o -> {
				try {
					return new ModelColor(styleId, (JSONObject) o);
				} catch (NumberFormatException e) {
					return null;
				}
			}));
			return null;
		});
	}

	// ---- experts, dealers, inventory ----

	public void downloadExperts() {
		enqueue("experts", () -> {
			mDb.mTblExpert.replace(items(new JSONArray(text(http(api() + "/experts.json", null))), o -> new ModelExpert((JSONObject) o)));
			return null;
		});
	}

	public void downloadDealersInArea(final double lat, final double lng) {
		enqueue("dealers " + lat + " " + lng, () -> {
			mDb.mTblDealer.replace(lat, lng, items(new JSONArray(text(http(api() + "/dealers.json?lat=" + lat + "&lon=" + lng, null))),
					o -> new ModelDealer((JSONObject) o)));
			return null;
		});
	}

	public void findDealerByLocation(double lat, double lng, String make, String carVin) {
		findDealer("lat=" + lat + "&lon=" + lng + "&ma=" + enc(make) + "&user=" + enc(carVin));
	}

	public void findDealerByZip(String zip, String make, String carVin) {
		findDealer("zip=" + enc(zip) + "&ma=" + enc(make) + "&user=" + enc(carVin));
	}

	/**
	 * Commits the dealer and hands its id to DEALER_FOUND; no match (404 or no "di") sends
	 * DEALER_FOUND without it.
	 */
	void findDealer(final String query) {
		String key = "dealer " + query;
		if (add(key, false))
			submit(key, DEALER_FOUND, () -> {
				ModelDealer d = new ModelDealer(new JSONObject(text(http(api() + "/dealers/find.json?" + query, null))));
				if (d.getDealerId() == null) {
					mErrorCode = 5;
					return null;
				}
				mDb.mTblDealer.commit(d);
				return d.getDealerId();
			});
	}

	/**
	 * Stores the car and the dealer given in its "dealership".
	 */
	public void downloadInventoryCar(final String vin) {
		enqueue("inventory " + vin, () -> {
			JSONObject o = new JSONObject(text(http(api() + "/inventory.json?vin=" + enc(vin), null)));
			Vector<ModelInventoryCar> cars = new Vector<ModelInventoryCar>();
			cars.add(new ModelInventoryCar(o));
			if (o.optJSONObject("dealership") != null)
				mDb.mTblDealer.commit(new ModelDealer(o.getJSONObject("dealership")));
			mDb.mTblInventoryCar.replace(vin, cars);
			return null;
		});
	}

	public void downloadPromotions(final String vin, final String postcode) {
		enqueue("promotions " + vin + " " + postcode, () -> {
			mDb.mTblPromotion.replace(vin, postcode, nodes(xml(api() + "/promotions.xml?vin=" + enc(vin) + "&zip=" + enc(postcode)),
					"Promotion", n -> {
						try {
							ModelPromotion p = new ModelPromotion(n);
							p.setVin(vin);
							p.setZip(postcode);
							return p;
						} catch (NumberFormatException e) {
							return null;
						}
					}));
			return null;
		});
	}

	/**
	 * Synchronous: the body of API + searchCriteria as it comes, or null on failure. The criteria
	 * are not encoded by the caller; only spaces (in model names) would break the request line.
	 */
	public String downloadCars(String searchCriteria) {
		try {
			return text(http(api() + searchCriteria.replace(" ", "%20"), null));
		} catch (Exception e) {
			fail(e);
			return null;
		}
	}

	// ---- queue ----

	void enqueue(String key, Job job) {
		if (add(key, true))
			submit(key, DOWNLOAD_FINISHED, job);
	}

	/**
	 * Returns false, touching nothing, when the same request is queued or running, or (for
	 * throttled ones) finished less than REPEAT_TIME ago. Otherwise marks the query started.
	 */
	boolean add(String key, boolean throttle) {
		synchronized (mPending) {
			Long finished = mFinished.get(key);
			if (mPending.contains(key) || (throttle && finished != null && System.currentTimeMillis() - finished < REPEAT_TIME))
				return false;
			mPending.add(key);
			mQueryStarted = true;
			return true;
		}
	}

	void submit(final String key, final String action, final Job job) {
		mWorker.execute(() -> {
			mRequestInProgress = true;
			String dealerId = null;
			mErrorCode = 0;
			try {
				dealerId = job.run();
			} catch (Exception e) {
				MinoZa.log.info("NetworkEngine: " + e);
				fail(e);
			}
			boolean drained;
			synchronized (mPending) {
				mPending.remove(key);
				mFinished.put(key, System.currentTimeMillis());
				drained = mPending.isEmpty();
				if (drained)
					mRequestInProgress = mQueryStarted = false;
			}
			if (DEALER_FOUND.equals(action)) {
				Intent i = new Intent(DEALER_FOUND);
				if (dealerId != null)
					i.putExtra("dealerId", dealerId);
				mCtx.sendBroadcast(i);
			} else {
				mFinishPending = true;
			}
			if (drained && mFinishPending) {
				mFinishPending = false;
				mCtx.sendBroadcast(new Intent(DOWNLOAD_FINISHED));
			}
		});
	}

	/**
	 * 0 OK, 1 no network / IO, 2 HTTP error, 3 parse error, 4 authentication rejected, 5 not found.
	 */
	void fail(Exception e) {
		int code = e instanceof HttpError ? ((HttpError) e).mCode : 0;
		mErrorCode = code == 404 ? 5 : (code == 401 || code == 403) ? 4 : code != 0 ? 2 : e instanceof IOException ? 1 : 3;
	}

	/**
	 * Fire and forget: no flags, no broadcast, the answer is ignored.
	 */
	void post(final String path, final JSONObject body) {
		mFireAndForget.execute(() -> {
			try {
				http(api() + path, body.toString());
			} catch (Exception e) {
			}
		});
	}

	// ---- http and parsing ----

	static String api() {
		return MinoZa.getServerUrl();
	}

	static String veh() {
		return MinoZa.getServerUrl() + "/vehicle";
	}

	String userId() {
		ModelUserInfo u = mDb.mPrefs.getUserInfo();
		return u == null ? null : u.getUserId();
	}

	static String enc(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	static String text(byte[] bytes) throws IOException {
		return new String(bytes, "UTF-8");
	}

	/**
	 * GET, or POST of a JSON body when body is not null. Any status other than 2xx throws.
	 */
	static byte[] http(String url, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			c.setRequestProperty("Accept", "application/json");
			if (body != null) {
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream os = c.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			int code = c.getResponseCode();
			if (code / 100 != 2)
				throw new HttpError(code, url);
			InputStream is = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1; )
				out.write(buf, 0, n);
			is.close();
			return out.toByteArray();
		} finally {
			c.disconnect();
		}
	}

	static Document xml(String url) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(http(url, null)));
	}

	static <T> Vector<T> nodes(Document doc, String tag, Make<Node, T> make) throws Exception {
		return nodes(doc.getElementsByTagName(tag), make);
	}

	static <T> Vector<T> nodes(NodeList list, Make<Node, T> make) throws Exception {
		Vector<T> retVal = new Vector<T>();
		for (int i = 0; i < list.getLength(); i++) {
			T item = make.make(list.item(i));
			if (item != null)
				retVal.add(item);
		}
		return retVal;
	}

	static <T> Vector<T> items(JSONArray array, Make<Object, T> make) throws Exception {
		Vector<T> retVal = new Vector<T>();
		for (int i = 0; i < array.length(); i++) {
			T item = make.make(array.get(i));
			if (item != null)
				retVal.add(item);
		}
		return retVal;
	}
}
