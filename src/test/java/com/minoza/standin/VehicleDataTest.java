package com.minoza.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class VehicleDataTest {

	HttpServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		VehicleData.register(mServer, new File("stubs/server/data"));
		mServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	HttpURLConnection get(String path) throws Exception {
		return (HttpURLConnection) new URL("http://localhost:" + mServer.getAddress().getPort() + path).openConnection();
	}

	Document xml(String path) throws Exception {
		try (InputStream in = get(path).getInputStream()) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
	}

	/** "type: text" of each comparison line, as the engine reads them. */
	List<String> comparison(long style1, long style2) throws Exception {
		Document doc = xml("/vehicle/comparison?style1=" + style1 + "&style2=" + style2);
		NodeList types = doc.getElementsByTagName("ns0:comparisonResultType");
		NodeList texts = doc.getElementsByTagName("ns0:naturalLanguageDescription");
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < types.getLength(); i++)
			lines.add(types.item(i).getTextContent() + ": " + texts.item(i).getTextContent());
		return lines;
	}

	@Test
	public void comparisonIsComputedFromBothTrims() throws Exception {
		// 2014 Focus SE (FWD, $18,960 + $825, 27/37 MPG, 160 hp) against 2014 Escape Titanium (AWD, $31,250 + $895, 21/28 MPG, 240 hp)
		List<String> lines = comparison(260011, 260022);
		assertEquals("Advantage: Lower price: <b>$19,785</b> vs $32,145", lines.get(0));
		assertEquals("Advantage: Better city fuel economy: <b>27 MPG</b> vs 21 MPG", lines.get(1));
		assertEquals("Disadvantage: Less power: <b>160 hp</b> vs 240 hp", lines.get(3));
		assertEquals("Disadvantage: No all-wheel drive (Front Wheel Drive)", lines.get(5));
		assertEquals(6, lines.size());
		// the warranty comes from the make's warranty rows; equal values give no line (2014 against 2015 Elantra SE)
		assertEquals("Advantage: Longer basic warranty: <b>5 years</b> vs 3 years", comparison(260411, 260011).get(5));
		assertEquals("[Advantage: Lower price: <b>$18,060</b> vs $18,075]", comparison(260411, 270411).toString());
	}

	@Test
	public void modelsAnswerFromTheCatalog() throws Exception {
		NodeList models = xml("/vehicle/models?year=2015&divisionId=13").getElementsByTagName("ns0:modelId");
		assertEquals(2, models.getLength());
		assertEquals("27001", models.item(0).getTextContent());
		assertEquals("27002", models.item(1).getTextContent());
	}

	@Test
	public void mediaServesKnownPathsOnly() throws Exception {
		assertNotNull(ImageIO.read(get("/gc_media/white_0640/9101/9101_cc0640_001_st0640.jpg").getInputStream()));
		assertEquals(404, get("/gc_media/thumbs/9101/9101_unknown_thumb.jpg").getResponseCode());
		assertEquals(404, get("/gc_media/exterior_036_spinframes_0640/9101/9101_sp0640_037.jpg").getResponseCode());
	}
}
