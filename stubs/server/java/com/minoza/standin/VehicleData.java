// Stand-in for the backend's vehicle catalog and media host (part of the stand-in server).
package com.minoza.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * The vehicle part of the stand-in server: the catalog of makes, models and trims (styles) with their
 * configuration, comparisons, galleries, reviews and colours, the database sync, and the media host that
 * draws placeholder images. Data comes from vehicle_catalog.txt and vehicle_details.txt in the data folder;
 * every answer is built from it, and ids or media paths it does not hold answer 404.
 */
public class VehicleData {

	static final String NS = "xmlns:ns0=\"urn:minoza:vehicle\"";

	static class Model {
		long id, divisionId;
		String year, name, image;
	}

	/** One trim, from a "style" line of the catalog. */
	static class Style {
		long id, modelId, evox;
		String name, drivetrain, classification, engine, displacement, fuelSystem, combined;
		int msrp, destination, hp, city, hwy;
		float tank, length, height;
	}

	final Map<Long, String> mMakes = new LinkedHashMap<Long, String>();
	final Map<Long, Model> mModels = new LinkedHashMap<Long, Model>();
	final Map<Long, Style> mStyles = new LinkedHashMap<Long, Style>();
	/** vehicle_details.txt rows: type, key, fields... */
	final List<String[]> mDetails = new ArrayList<String[]>();

	VehicleData(File dataDir) throws IOException {
		for (String[] f : read(new File(dataDir, "vehicle_catalog.txt"))) {
			if (f[0].equals("make")) {
				mMakes.put(Long.parseLong(f[1]), f[2]);
			} else if (f[0].equals("model")) {
				Model m = new Model();
				m.id = Long.parseLong(f[1]);
				m.year = f[2];
				m.divisionId = Long.parseLong(f[3]);
				m.name = f[4];
				m.image = f[5];
				mModels.put(m.id, m);
			} else if (f[0].equals("style")) {
				Style s = new Style();
				s.id = Long.parseLong(f[1]);
				s.modelId = Long.parseLong(f[2]);
				s.name = f[3];
				s.drivetrain = f[4];
				s.msrp = Integer.parseInt(f[5]);
				s.destination = Integer.parseInt(f[6]);
				s.evox = Long.parseLong(f[7]);
				s.classification = f[8];
				s.engine = f[9];
				s.displacement = f[10];
				s.fuelSystem = f[11];
				s.hp = Integer.parseInt(f[12]);
				s.city = Integer.parseInt(f[13]);
				s.hwy = Integer.parseInt(f[14]);
				s.combined = f[15];
				s.tank = Float.parseFloat(f[16]);
				s.length = Float.parseFloat(f[17]);
				s.height = Float.parseFloat(f[18]);
				mStyles.put(s.id, s);
			}
		}
		mDetails.addAll(read(new File(dataDir, "vehicle_details.txt")));
	}

	static List<String[]> read(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.length() != 0 && !line.startsWith("#"))
				rows.add(line.split("\\|", -1));
		}
		return rows;
	}

	/** Adds the vehicle contexts to the server; the data is read once, here. */
	public static void register(HttpServer server, File dataDir) {
		final VehicleData data;
		try {
			data = new VehicleData(dataDir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/vehicle/", ex -> data.answer(ex, data.vehicle(ex)));
		server.createContext("/sync.json", ex -> data.answer(ex, data.json(ex)));
		server.createContext("/gallery.json", ex -> data.answer(ex, data.json(ex)));
		server.createContext("/reviews.json", ex -> data.answer(ex, data.json(ex)));
		server.createContext("/colors.json", ex -> data.answer(ex, data.json(ex)));
		server.createContext("/gc_media/", ex -> data.answer(ex, data.media(ex)));
	}

	/** A response: content type and body, or null for 404. */
	static class Reply {
		String type;
		byte[] body;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		Reply(String type, String body) {
			this(type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	void answer(HttpExchange ex, Reply reply) throws IOException {
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(200, reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		}
		ex.close();
	}

	static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	static long id(Map<String, String> q, String name) {
		return parse(q.get(name));
	}

	static long parse(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- lookups

	Model model(Style s) {
		return mModels.get(s.modelId);
	}

	String make(Style s) {
		return mMakes.get(model(s).divisionId);
	}

	/** The detail rows of a type that apply to the style (key "*", make, model name, drivetrain, model id or style id). */
	List<String[]> details(String type, Style s) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] f : mDetails) {
			String key = f[1];
			if (f[0].equals(type) && (key.equals("*") || key.equals(make(s)) || key.equals(model(s).name)
					|| key.equals(s.drivetrain) || key.equals(String.valueOf(s.modelId)) || key.equals(String.valueOf(s.id))))
				rows.add(f);
		}
		return rows;
	}

	/** The style whose evox id this is, or null. */
	Style byEvox(String evox) {
		for (Style s : mStyles.values())
			if (String.valueOf(s.evox).equals(evox))
				return s;
		return null;
	}

	// ---------------------------------------------------------------- XML

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void el(StringBuilder sb, String name, Object value) {
		sb.append("<ns0:").append(name).append('>').append(esc(String.valueOf(value))).append("</ns0:").append(name).append('>');
	}

	static Reply xml(String root, StringBuilder content) {
		return new Reply("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns0:" + root + " " + NS + ">"
				+ content + "</ns0:" + root + ">");
	}

	Reply vehicle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex);
		StringBuilder sb = new StringBuilder();
		if (path.equals("/vehicle/years")) {
			TreeSet<String> years = new TreeSet<String>();
			for (Model m : mModels.values())
				years.add(m.year);
			for (String year : years.descendingSet())
				el(sb, "year", year);
			return xml("YearsResponse", sb);
		}
		if (path.equals("/vehicle/divisions")) {
			for (Map.Entry<Long, String> make : mMakes.entrySet()) {
				for (Model m : mModels.values()) {
					if (m.divisionId == make.getKey() && m.year.equals(q.get("year"))) {
						sb.append("<ns0:division>");
						el(sb, "divisionId", make.getKey());
						el(sb, "divisionName", make.getValue());
						sb.append("</ns0:division>");
						break;
					}
				}
			}
			return xml("DivisionsResponse", sb);
		}
		if (path.equals("/vehicle/models")) {
			for (Model m : mModels.values()) {
				if (m.divisionId == id(q, "divisionId") && m.year.equals(q.get("year"))) {
					sb.append("<ns0:model>");
					el(sb, "modelId", m.id);
					el(sb, "divisionId", m.divisionId);
					el(sb, "modelYear", m.year);
					el(sb, "modelName", m.name);
					sb.append("</ns0:model>");
				}
			}
			return xml("ModelsResponse", sb);
		}
		if (path.equals("/vehicle/styles")) {
			for (Style s : mStyles.values())
				if (s.modelId == id(q, "modelId"))
					style(sb, s, ex);
			return xml("StylesResponse", sb);
		}
		if (path.equals("/vehicle/style")) {
			Style s = mStyles.get(id(q, "styleId"));
			if (s == null)
				return null;
			style(sb, s, ex);
			return xml("StylesResponse", sb);
		}
		if (path.equals("/vehicle/configuration")) {
			Style s = mStyles.get(id(q, "styleId"));
			if (s == null)
				return null;
			String type = q.get("type");
			boolean all = "all".equals(type);
			if (all || "1".equals(type))
				techSpecs(sb, s);
			if (all || "2".equals(type))
				for (String[] f : details("editorial", s)) {
					sb.append("<ns0:editorial>");
					el(sb, "description", f[2]);
					el(sb, "value", f[3]);
					el(sb, "mimeType", "text/html");
					sb.append("</ns0:editorial>");
				}
			if (all || "3".equals(type))
				for (String[] f : details("standard", s)) {
					sb.append("<ns0:standard>");
					el(sb, "headerId", f[2]);
					el(sb, "headerName", f[3]);
					el(sb, "description", f[4]);
					el(sb, "upgrade", f[5]);
					sb.append("</ns0:standard>");
				}
			if (all || "4".equals(type)) {
				sb.append("<ns0:consumerInformation>");
				el(sb, "typeName", "Warranty");
				for (String[] f : details("warranty", s)) {
					sb.append("<ns0:item>");
					el(sb, "name", f[2]);
					el(sb, "value", f[3]);
					sb.append("</ns0:item>");
				}
				sb.append("</ns0:consumerInformation>");
			}
			if (all || "5".equals(type))
				for (String[] f : details("option", s)) {
					sb.append("<ns0:option>");
					el(sb, "chromeOptionCode", f[2]);
					el(sb, "headerId", f[3]);
					el(sb, "headerName", f[4]);
					sb.append("<ns0:descriptions>");
					el(sb, "description", f[5]);
					el(sb, "type", "PrimaryName");
					sb.append("</ns0:descriptions>");
					el(sb, "msrp", f[6]);
					el(sb, "uniqueTypeFilter", f[7]);
					sb.append("</ns0:option>");
				}
			return xml("ConfigurationResponse", sb);
		}
		if (path.equals("/vehicle/comparison")) {
			Style a = mStyles.get(id(q, "style1"));
			Style b = mStyles.get(id(q, "style2"));
			if (a == null || b == null)
				return null;
			for (String[] line : compare(a, b)) {
				sb.append("<ns0:comparisonResult>");
				el(sb, "comparisonResultType", line[0]);
				el(sb, "naturalLanguageDescription", line[1]);
				sb.append("</ns0:comparisonResult>");
			}
			return xml("ComparisonResponse", sb);
		}
		return null;
	}

	static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host != null ? host : "localhost:" + ex.getLocalAddress().getPort();
	}

	void style(StringBuilder sb, Style s, HttpExchange ex) {
		sb.append("<ns0:style>");
		el(sb, "styleId", s.id);
		el(sb, "modelId", s.modelId);
		el(sb, "styleName", s.name);
		el(sb, "consumerFriendlyDrivetrain", s.drivetrain);
		el(sb, "stockPhotoUrl", "http://" + host(ex) + "/gc_media/stock/" + s.id + ".jpg");
		el(sb, "baseMsrp", s.msrp + ".00");
		el(sb, "destination", s.destination + ".00");
		sb.append("</ns0:style>");
	}

	static void spec(StringBuilder sb, int group, String groupName, int title, String titleName, Object value, String unit) {
		sb.append("<ns0:technicalSpecification>");
		el(sb, "groupId", group);
		el(sb, "groupName", groupName);
		el(sb, "headerId", group * 10);
		el(sb, "headerName", groupName);
		el(sb, "titleId", title);
		el(sb, "titleName", titleName);
		el(sb, "value", value);
		el(sb, "measurementUnit", unit);
		sb.append("</ns0:technicalSpecification>");
	}

	/** Tech specs with the title ids the screens read (6, 7, 25-29, 41-43, 206, 304, 306). */
	void techSpecs(StringBuilder sb, Style s) {
		spec(sb, 1, "Engine", 41, "Engine Type", s.engine, "");
		spec(sb, 1, "Engine", 42, "Displacement", s.displacement, "L");
		spec(sb, 1, "Engine", 43, "Fuel System", s.fuelSystem, "");
		spec(sb, 2, "Drivetrain", 6, "Drivetrain", s.drivetrain, "");
		spec(sb, 3, "EPA Classification", 7, "EPA Classification", s.classification, "");
		spec(sb, 4, "Fuel Economy", 25, "EPA Fuel Economy Est - Combined", s.combined, "MPG");
		spec(sb, 4, "Fuel Economy", 26, "EPA Fuel Economy Est - City", s.city, "MPG");
		spec(sb, 4, "Fuel Economy", 27, "EPA Fuel Economy Est - Hwy", s.hwy, "MPG");
		spec(sb, 4, "Fuel Economy", 28, "Cruising Range - City", Math.round(s.city * s.tank), "miles");
		spec(sb, 4, "Fuel Economy", 29, "Cruising Range - Hwy", Math.round(s.hwy * s.tank), "miles");
		spec(sb, 5, "Fuel Tank", 206, "Fuel Tank Capacity, Approx", s.tank, "gal");
		spec(sb, 6, "Exterior Dimensions", 304, "Length, Overall", s.length, "in");
		spec(sb, 6, "Exterior Dimensions", 306, "Height, Overall", s.height, "in");
	}

	// ---------------------------------------------------------------- comparison

	int basicWarrantyYears(Style s) {
		for (String[] f : details("warranty", s))
			if (f[2].equals("Basic Years"))
				return Integer.parseInt(f[3]);
		return 0;
	}

	/** Adds a line when the values differ; "better" is the first style's value being the higher one (or the lower one with lowerIsBetter). */
	static void line(List<String[]> lines, long a, long b, boolean lowerIsBetter, String better, String worse, String format) {
		if (a == b)
			return;
		boolean adv = (a > b) != lowerIsBetter;
		lines.add(new String[] { adv ? "Advantage" : "Disadvantage",
				(adv ? better : worse) + ": <b>" + String.format(Locale.US, format, a) + "</b> vs " + String.format(Locale.US, format, b) });
	}

	/** Advantages and disadvantages of style a against style b, computed from their data. */
	List<String[]> compare(Style a, Style b) {
		List<String[]> lines = new ArrayList<String[]>();
		line(lines, a.msrp + a.destination, b.msrp + b.destination, true, "Lower price", "Higher price", "$%,d");
		line(lines, a.city, b.city, false, "Better city fuel economy", "Worse city fuel economy", "%d MPG");
		line(lines, a.hwy, b.hwy, false, "Better highway fuel economy", "Worse highway fuel economy", "%d MPG");
		line(lines, a.hp, b.hp, false, "More power", "Less power", "%d hp");
		line(lines, Math.round(a.hwy * a.tank), Math.round(b.hwy * b.tank), false, "Longer highway range", "Shorter highway range", "%d miles");
		line(lines, basicWarrantyYears(a), basicWarrantyYears(b), false, "Longer basic warranty", "Shorter basic warranty", "%d years");
		boolean awdA = a.drivetrain.startsWith("All"), awdB = b.drivetrain.startsWith("All");
		if (awdA != awdB)
			lines.add(new String[] { awdA ? "Advantage" : "Disadvantage",
					awdA ? "All-wheel drive for better traction" : "No all-wheel drive (" + esc(a.drivetrain) + ")" });
		return lines;
	}

	// ---------------------------------------------------------------- JSON endpoints

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	Reply json(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		StringBuilder sb = new StringBuilder();
		if (path.equals("/sync.json")) {
			String sep = "";
			sb.append("{\"divisions\":[");
			for (Map.Entry<Long, String> make : mMakes.entrySet()) {
				sb.append(sep).append(str(make.getKey() + "|" + make.getValue()));
				sep = ",";
			}
			sb.append("],\"models\":[");
			sep = "";
			for (Model m : mModels.values()) {
				sb.append(sep).append(str(m.id + "|" + m.year + "|" + m.name + "|" + m.divisionId + "|" + m.image));
				sep = ",";
			}
			return new Reply("application/json; charset=utf-8", sb.append("]}").toString());
		}
		Style s = mStyles.get(id(query(ex), "styleId"));
		if (s == null)
			return null;
		if (path.equals("/gallery.json")) {
			sb.append("{\"styleId\":").append(s.id).append(",\"evoxId\":").append(s.evox);
			for (String type : new String[] { "exterior", "interior" }) {
				sb.append(",\"").append(type).append("\":[");
				String sep = "";
				for (String[] f : details("gallery", s)) {
					if (f[2].equals(type)) {
						sb.append(sep).append(str(s.evox + "_" + f[3]));
						sep = ",";
					}
				}
				sb.append(']');
			}
			sb.append('}');
		} else if (path.equals("/reviews.json")) {
			sb.append('[');
			for (String[] f : details("review", s)) {
				// id|style_id|origin|zip|stars|review|fin_down|fin_monthly|units|status|updated|options
				sb.append(sb.length() > 1 ? "," : "").append(str(f[2] + "|" + s.id + "|" + f[3] + "|" + f[4] + "|" + f[5] + "|"
						+ f[6] + "|0|0|mi|approved|" + f[7] + "|none"));
			}
			sb.append(']');
		} else if (path.equals("/colors.json")) {
			sb.append('[');
			for (String[] f : details("color", s)) {
				sb.append(sb.length() > 1 ? "," : "").append("{\"name\":").append(str(f[2])).append(",\"rgb_hex\":").append(str(f[3]))
						.append(",\"imageId\":").append(str(f[4])).append(",\"file_name\":").append(str(f[5])).append('}');
			}
			sb.append(']');
		} else {
			return null;
		}
		return new Reply("application/json; charset=utf-8", sb.toString());
	}

	// ---------------------------------------------------------------- media host (placeholder images)

	Reply media(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		// p[0] "", p[1] "gc_media", p[2] kind, then the kind's parts
		if (p.length == 4 && p[2].equals("Imagesv2_US_EN")) {
			for (Model m : mModels.values())
				if (m.image.equals(p[3]))
					return image(p[3], 320, 160, car(320, 160, 0), color(m.divisionId * 97 + m.id));
		} else if (p.length == 4 && p[2].equals("stock") && p[3].endsWith(".jpg")) {
			Style s = mStyles.get(parse(p[3].substring(0, p[3].length() - 4)));
			if (s != null)
				return image(p[3], 320, 200, car(320, 200, 0), color(s.id));
		} else if (p.length == 5 && (p[2].equals("thumbs") || p[2].equals("white_0640"))) {
			Style s = byEvox(p[3]);
			String file = p[4].replace("st0640", "thumb");
			if (s != null && (p[2].equals("thumbs") || !file.equals(p[4]))) {
				for (String[] f : details("gallery", s)) {
					if (file.equals(s.evox + "_" + f[3])) {
						int w = p[2].equals("thumbs") ? 160 : 640, h = w * 3 / 4;
						Shape shape = f[2].equals("exterior") ? car(w, h, 0) : new Ellipse2D.Float(w / 4f, h / 6f, w / 2f, h * 2 / 3f);
						return image(file, w, h, shape, color(s.evox + f[3].hashCode()));
					}
				}
			}
		} else if (p.length == 5 && p[2].equals("exterior_036_spinframes_0640")) {
			Style s = byEvox(p[3]);
			for (int i = 1; s != null && i <= 36; i++)
				if (p[4].equals(String.format("%d_sp0640_%03d.jpg", s.evox, i)))
					return image(p[4], 640, 480, car(640, 480, i), color(s.id));
		} else if (p.length == 5 && p[2].equals("color")) {
			for (String[] f : mDetails)
				if (f[0].equals("color") && f[4].equals(p[3]) && f[5].equals(p[4]))
					return image(p[4], 320, 160, car(320, 160, 0), new Color(Integer.parseInt(f[3], 16)));
		}
		return null;
	}

	static Color color(long seed) {
		return Color.getHSBColor((seed % 360) / 360f, 0.6f, 0.75f);
	}

	/**
	 * One solid car shape. Frame 0 is a side view; frames 1..36 are a top view turned by 10 degrees a frame
	 * (the nose marked by a round bump), so the 360 view visibly turns when dragged.
	 */
	static Shape car(int w, int h, int frame) {
		if (frame == 0) {
			Area body = new Area(new RoundRectangle2D.Float(w * 0.08f, h * 0.45f, w * 0.84f, h * 0.28f, h * 0.15f, h * 0.15f));
			body.add(new Area(new RoundRectangle2D.Float(w * 0.28f, h * 0.22f, w * 0.42f, h * 0.3f, h * 0.2f, h * 0.2f)));
			body.add(new Area(new Ellipse2D.Float(w * 0.18f, h * 0.6f, h * 0.26f, h * 0.26f)));
			body.add(new Area(new Ellipse2D.Float(w * 0.82f - h * 0.26f, h * 0.6f, h * 0.26f, h * 0.26f)));
			return body;
		}
		Area body = new Area(new RoundRectangle2D.Float(w / 2f - h * 0.4f, h * 0.38f, h * 0.8f, h * 0.24f, h * 0.08f, h * 0.08f));
		body.add(new Area(new Ellipse2D.Float(w / 2f + h * 0.32f, h * 0.44f, h * 0.12f, h * 0.12f)));
		body.transform(AffineTransform.getRotateInstance(Math.toRadians((frame - 1) * 10), w / 2f, h / 2f));
		return body;
	}

	static Reply image(String file, int w, int h, Shape shape, Color color) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(color);
		g.fill(shape);
		g.setColor(Color.GRAY);
		g.draw(shape);
		g.dispose();
		boolean png = file.endsWith(".png");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, png ? "png" : "jpg", out);
		return new Reply(png ? "image/png" : "image/jpeg", out.toByteArray());
	}
}
