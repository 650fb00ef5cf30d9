// Part of the stand-in for the Baidu search SDK (no search server here): the places that GeoCoder and
// PoiSearch answer from, read once from com/baidu/mapapi/search/places.txt (name,address,city,lat,lng a line).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceList {

	private static ArrayList<String> sCities;
	private static ArrayList<PoiInfo> sPlaces;

	/** Up to max places in city (with or without its trailing 市) whose name or address holds keyword. */
	public static List<PoiInfo> search(String city, String keyword, int max) {
		load();
		String wanted = trimCity(city);
		String key = keyword.trim();
		ArrayList<PoiInfo> found = new ArrayList<PoiInfo>();
		for (int i = 0; i < sPlaces.size() && found.size() < max; i++) {
			PoiInfo place = sPlaces.get(i);
			if (trimCity(sCities.get(i)).equals(wanted)
					&& (place.name.contains(key) || place.address.contains(key))) {
				found.add(place);
			}
		}
		return found;
	}

	/** Up to max places within radius metres of point, the nearest first. */
	public static List<PoiInfo> near(final LatLng point, double radius, int max) {
		load();
		ArrayList<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo place : sPlaces) {
			if (distance(point, place.location) <= radius) {
				found.add(place);
			}
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(point, a.location), distance(point, b.location));
			}
		});
		return (found.size() > max) ? found.subList(0, max) : found;
	}

	/** Metres between two points (equirectangular approximation, good at city scale). */
	private static double distance(LatLng a, LatLng b) {
		double x = Math.toRadians(b.longitude - a.longitude)
				* Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
		double y = Math.toRadians(b.latitude - a.latitude);
		return Math.sqrt(x * x + y * y) * 6371000;
	}

	private static String trimCity(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	private static synchronized void load() {
		if (sPlaces != null) {
			return;
		}
		ArrayList<String> cities = new ArrayList<String>();
		ArrayList<PoiInfo> places = new ArrayList<PoiInfo>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				PlaceList.class.getResourceAsStream("/com/baidu/mapapi/search/places.txt"), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(",");
				PoiInfo place = new PoiInfo();
				place.name = f[0];
				place.address = f[1];
				place.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
				cities.add(f[2]);
				places.add(place);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		sCities = cities;
		sPlaces = places;
	}
}
