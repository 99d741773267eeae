// Stand-in for the backend's vehicle catalog and media host (part of the stand-in server).
package com.minoza.standin;

import static com.minoza.standin.StandInServer.*;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * The vehicle part of the stand-in server: the catalog of makes, models and trims (styles) with their
 * configuration, comparisons, galleries, reviews and colours, the database sync, and the media host's
 * vehicle images; StandInServer routes these here. Data comes from vehicle_catalog.txt and vehicle_details.txt
 * in the data folder; every answer is built from it, and ids or media paths it does not hold answer 404.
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
		for (String[] f : read(dataDir, "vehicle_catalog.txt")) {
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
		mDetails.addAll(read(dataDir, "vehicle_details.txt"));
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

	static void el(StringBuilder sb, String name, Object value) {
		sb.append("<ns0:").append(name).append('>').append(esc(String.valueOf(value))).append("</ns0:").append(name).append('>');
	}

	static void xml(HttpExchange ex, String root, StringBuilder content) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns0:" + root + " " + NS + ">"
				+ content + "</ns0:" + root + ">").getBytes(StandardCharsets.UTF_8));
	}

	void vehicle(HttpExchange ex, Map<String, String> q) throws IOException {
		String path = ex.getRequestURI().getPath();
		StringBuilder sb = new StringBuilder();
		if (path.equals("/vehicle/years")) {
			TreeSet<String> years = new TreeSet<String>();
			for (Model m : mModels.values())
				years.add(m.year);
			for (String year : years.descendingSet())
				el(sb, "year", year);
			xml(ex, "YearsResponse", sb);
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
			xml(ex, "DivisionsResponse", sb);
		}
		if (path.equals("/vehicle/models")) {
			for (Model m : mModels.values()) {
				if (m.divisionId == (long) num(q.get("divisionId")) && m.year.equals(q.get("year"))) {
					sb.append("<ns0:model>");
					el(sb, "modelId", m.id);
					el(sb, "divisionId", m.divisionId);
					el(sb, "modelYear", m.year);
					el(sb, "modelName", m.name);
					sb.append("</ns0:model>");
				}
			}
			xml(ex, "ModelsResponse", sb);
		}
		if (path.equals("/vehicle/styles")) {
			for (Style s : mStyles.values())
				if (s.modelId == (long) num(q.get("modelId")))
					style(sb, s, ex);
			xml(ex, "StylesResponse", sb);
		}
		if (path.equals("/vehicle/style")) {
			Style s = mStyles.get((long) num(q.get("styleId")));
			if (s == null)
				return;
			style(sb, s, ex);
			xml(ex, "StylesResponse", sb);
		}
		if (path.equals("/vehicle/configuration")) {
			Style s = mStyles.get((long) num(q.get("styleId")));
			if (s == null)
				return;
			String type = q.get("type");
			if ("1".equals(type))
				techSpecs(sb, s);
			if ("2".equals(type))
				for (String[] f : details("editorial", s)) {
					sb.append("<ns0:editorial>");
					el(sb, "description", f[2]);
					el(sb, "value", f[3]);
					el(sb, "mimeType", "text/html");
					sb.append("</ns0:editorial>");
				}
			if ("3".equals(type))
				for (String[] f : details("standard", s)) {
					sb.append("<ns0:standard>");
					el(sb, "headerId", f[2]);
					el(sb, "headerName", f[3]);
					el(sb, "description", f[4]);
					el(sb, "upgrade", f[5]);
					sb.append("</ns0:standard>");
				}
			if ("4".equals(type)) {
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
			if ("5".equals(type))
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
			xml(ex, "ConfigurationResponse", sb);
		}
		if (path.equals("/vehicle/comparison")) {
			Style a = mStyles.get((long) num(q.get("style1")));
			Style b = mStyles.get((long) num(q.get("style2")));
			if (a == null || b == null)
				return;
			for (String[] line : compare(a, b)) {
				sb.append("<ns0:comparisonResult>");
				el(sb, "comparisonResultType", line[0]);
				el(sb, "naturalLanguageDescription", line[1]);
				sb.append("</ns0:comparisonResult>");
			}
			xml(ex, "ComparisonResponse", sb);
		}
	}

	void style(StringBuilder sb, Style s, HttpExchange ex) {
		sb.append("<ns0:style>");
		el(sb, "styleId", s.id);
		el(sb, "modelId", s.modelId);
		el(sb, "styleName", s.name);
		el(sb, "consumerFriendlyDrivetrain", s.drivetrain);
		el(sb, "stockPhotoUrl", host(ex) + "/gc_media/stock/" + s.id + ".jpg");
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

	void json(HttpExchange ex, Map<String, String> q) throws IOException {
		String path = ex.getRequestURI().getPath();
		StringBuilder sb = new StringBuilder();
		if (path.equals("/sync.json")) {
			String sep = "";
			sb.append("{\"divisions\":[");
			for (Map.Entry<Long, String> make : mMakes.entrySet()) {
				sb.append(sep).append(Json.q(make.getKey() + "|" + make.getValue()));
				sep = ",";
			}
			sb.append("],\"models\":[");
			sep = "";
			for (Model m : mModels.values()) {
				sb.append(sep).append(Json.q(m.id + "|" + m.year + "|" + m.name + "|" + m.divisionId + "|" + m.image));
				sep = ",";
			}
			send(ex, 200, sb.append("]}").toString());
			return;
		}
		Style s = mStyles.get((long) num(q.get("styleId")));
		if (s == null)
			return;
		if (path.equals("/gallery.json")) {
			sb.append("{\"styleId\":").append(s.id).append(",\"evoxId\":").append(s.evox);
			for (String type : new String[] { "exterior", "interior" }) {
				sb.append(",\"").append(type).append("\":[");
				String sep = "";
				for (String[] f : details("gallery", s)) {
					if (f[2].equals(type)) {
						sb.append(sep).append(Json.q(s.evox + "_" + f[3]));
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
				sb.append(sb.length() > 1 ? "," : "").append(Json.q(f[2] + "|" + s.id + "|" + f[3] + "|" + f[4] + "|" + f[5] + "|"
						+ f[6] + "|0|0|mi|approved|" + f[7] + "|none"));
			}
			sb.append(']');
		} else if (path.equals("/colors.json")) {
			sb.append('[');
			for (String[] f : details("color", s)) {
				sb.append(sb.length() > 1 ? "," : "").append("{\"name\":").append(Json.q(f[2])).append(",\"rgb_hex\":").append(Json.q(f[3]))
						.append(",\"imageId\":").append(Json.q(f[4])).append(",\"file_name\":").append(Json.q(f[5])).append('}');
			}
			sb.append(']');
		} else {
			return;
		}
		send(ex, 200, sb.toString());
	}

	// ---------------------------------------------------------------- media host (placeholder images)

	void media(HttpExchange ex, Map<String, String> q) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		// p[0] "", p[1] "gc_media", p[2] kind, then the kind's parts
		if (p.length == 4 && p[2].equals("Imagesv2_US_EN")) {
			for (Model m : mModels.values())
				if (m.image.equals(p[3]))
					image(ex, 320, 160, color(m.divisionId * 97 + m.id), 0);
		} else if (p.length == 4 && p[2].equals("stock") && p[3].endsWith(".jpg")) {
			Style s = mStyles.get((long) num(p[3].substring(0, p[3].length() - 4)));
			if (s != null)
				image(ex, 320, 200, color(s.id), 0);
		} else if (p.length == 5 && (p[2].equals("thumbs") || p[2].equals("white_0640"))) {
			Style s = byEvox(p[3]);
			String file = p[4].replace("st0640", "thumb");
			int w = p[2].equals("thumbs") ? 160 : 640;
			if (s != null && (w == 160 || !file.equals(p[4])))
				for (String[] f : details("gallery", s))
					if (file.equals(s.evox + "_" + f[3]))
						image(ex, w, w * 3 / 4, color(s.evox + f[3].hashCode()), 0);
		} else if (p.length == 5 && p[2].equals("exterior_036_spinframes_0640")) {
			Style s = byEvox(p[3]);
			for (int i = 1; s != null && i <= 36; i++)
				if (p[4].equals(String.format("%d_sp0640_%03d.jpg", s.evox, i)))
					image(ex, 640, 480, color(s.id), i);
		} else if (p.length == 5 && p[2].equals("color")) {
			for (String[] f : mDetails)
				if (f[0].equals("color") && f[4].equals(p[3]) && f[5].equals(p[4]))
					image(ex, 320, 160, new Color(Integer.parseInt(f[3], 16)), 0);
		}
	}
}
