package com.velverio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velverio.map.ar.ui.LayoutMarker;
import com.velverio.map.core.Graphic;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.quadtree.QuadNode;
import com.velverio.map.utils.JSONTool;
import com.zaldeto.karst.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapLibraryTest {

	/** Nine graphics at one point are all kept and found; deleting a graphic the node never held, spanning its quadrants, ends. */
	@Test
	public void quadNodeKeepsGraphicsAtOnePointAndDeletesWhatItLacks() {
		QuadNode node = new QuadNode(0, 0, 1000, 1000);
		for (int i = 0; i < 18; i++) {
			double at = i < 9 ? 0 : 500;
			node.insert(new Graphic(new Envelop(at, at, at, at), null, null));
		}
		List<Graphic> found = new ArrayList<Graphic>();
		node.search(new Envelop(0, 0, 1000, 1000), 0, 20, found);
		assertEquals(18, found.size());

		node.delete(new Graphic(new Envelop(200, 200, 800, 800), null, null));
		assertTrue(node.fastContainsCheck(500, 500));
	}

	public static class Req implements JSONTool.JSONObjectImp {
		public String text = "C:\\maps\\\n\t\"x\"\\";
		public List<Object> names = new ArrayList<Object>(Arrays.asList("say \"hi\"\\", null));
		public Map<String, String> extra = new HashMap<String, String>();
	}

	/** The written object parses: strings and list elements escaped, a null element kept, no comma after a skipped last field. */
	@Test
	public void jsonToolWritesValidJson() throws Exception {
		JSONObject json = new JSONObject(JSONTool.convertSingleObjectToJson(new Req()));
		assertEquals(new Req().text, json.getString("text"));
		JSONArray names = json.getJSONArray("names");
		assertEquals("say \"hi\"\\", names.getString(0));
		assertTrue(names.isNull(1));
	}

	/** The height adjustment moves the marker's view down by that many pixels. */
	@Test
	public void layoutMarkerKeepsItsHeightAdjustment() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutMarker marker = new LayoutMarker("a", 0, 0, 0, 40, 0, 0, activity, R.layout.marker_route_plus);
		marker.draw(null);
		assertEquals(40f, marker.getLayout().getY(), 0.01);
	}
}
