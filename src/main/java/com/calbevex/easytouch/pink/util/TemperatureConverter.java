/*
 * Converts Fahrenheit to Celsius as (F − 32) × 5 / 9; for example, 212 gives 100.
 */
package com.calbevex.easytouch.pink.util;

/**
 * 温度转换
 */
public final class TemperatureConverter {

    /**
     * Fahrenheit to Celsius
     */
    public static float fahrenheitToCelsius(float temperatureInFahrenheit) {
        return (temperatureInFahrenheit - 32) * 5 / 9;
    }
}
