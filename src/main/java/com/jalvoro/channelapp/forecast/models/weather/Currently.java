package com.jalvoro.channelapp.forecast.models.weather;

/**
 * Current conditions. Temperatures in °F, pressure in hPa (mbar), precipIntensity in inches per
 * hour, wind speed in mph, cloudCover/humidity/precipProbability as fractions 0..1, time in epoch
 * seconds. precipProbability is kept as text; callers parse it and allow null.
 */
public class Currently {
    private long time;
    private String summary;
    private String icon;
    private double precipIntensity;
    private String precipProbability;
    private String precipType;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }
}
