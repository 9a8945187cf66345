package com.calbevex.easytouch.pink.assistive;

import com.calbevex.easytouch.pink.bean.Config;

import java.util.List;

/**
 * Searches the weather server for cities matching the words, off the calling thread, and reports
 * to the callback on this thread.
 */
public final class WeatherLocationTask extends Thread {
	private final WeatherManager weatherManager;
	private final String words;
	private final WeatherManager.LocationCallback callback;

	public WeatherLocationTask(WeatherManager weatherManager, String words, WeatherManager.LocationCallback callback) {
		this.weatherManager = weatherManager;
		this.words = words;
		this.callback = callback;
	}

	@Override
	public void run() {
		List<Config> locations = weatherManager.searchLocations(words);
		if (locations == null) {
			callback.onFailure();
		} else {
			callback.onLocationsFound(locations);
		}
	}
}
