package com.calbevex.easytouch.pink.bean;

import java.util.ArrayList;

/**
 * One weather answer, as WeatherManager.parseWeatherJson reads it. status "200" marks a usable
 * answer; temperatures are in Fahrenheit, and an icon is loaded from iconPrefix + code + ".png".
 */
public final class WeatherInfo {
	public String status;
	public Location location;
	/** Icon code of the current weather. */
	public String code;
	public String iconPrefix;
	public String temperature;
	public String airDescription;
	public String humidity;
	public String rainProbability;
	public Uv uv;
	public String windDirection;
	public String windSpeed;
	public Units units;
	/** Chance of rain, in percent, for the coming hours. */
	public ArrayList<Float> rainChartData;
	public ArrayList<Forecast> forecasts;

	public static final class Location {
		public String code;
		public String name;
		public String region;
	}

	public static final class Uv {
		public String index;
	}

	public static final class Units {
		public String speed;
	}

	/**
	 * One day of the forecast. dateInfo holds "date,shown date,weekday".
	 */
	public static final class Forecast {
		public String dateInfo;
		public String maxTemperature;
		public String minTemperature;
		public String iconCode;
	}
}
