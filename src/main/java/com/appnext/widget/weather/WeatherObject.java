/*
 * Holds one weather reading built from a JSON response: temperature, city, country, a text
 * description, an icon code and the time the reading was stored. The constructor reads every field
 * at once and throws JSONException if any of main.temp, name, sys.country, weather[0].description,
 * weather[0].icon or time is missing.
 */
package com.appnext.widget.weather;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherObject {

    private int localTemp;
    private String country;
    private String city;
    private String weatherStatus;
    private String icon;
    private String timeStamp;

    public WeatherObject(JSONObject obj) throws JSONException {
        // getInt truncates a decimal temperature, so 21.7 becomes 21.
        int temp = obj.getJSONObject("main").getInt("temp");
        String cityName = obj.getString("name");
        String country = obj.getJSONObject("sys").getString("country");
        String weatherStatus = ((JSONObject) obj.getJSONArray("weather").get(0)).getString("description");
        String weatherIcon = ((JSONObject) obj.getJSONArray("weather").get(0)).getString("icon");
        // The time field is put into the JSON by WeatherProvider before this constructor runs.
        String time = obj.getString("time");
        setLocalTemp(temp);
        setCountry(country);
        setCity(cityName);
        setWeatherStatus(weatherStatus);
        setIcon(weatherIcon);
        setTimeStamp(time);
    }

    /**
     * The int is returned as text, so 21 becomes "21".
     */
    public String getLocalTemp() {
        return String.valueOf(localTemp);
    }

    public void setLocalTemp(int localTemp) {
        this.localTemp = localTemp;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWeatherStatus() {
        // Uppercases the first character and writes the result back into the field, so later calls
        // see the capitalised text. An empty status makes substring(0, 1) throw.
        String capitalize = weatherStatus.substring(0, 1);
        weatherStatus = weatherStatus.substring(1);
        capitalize = capitalize.toUpperCase();
        capitalize += weatherStatus;
        weatherStatus = capitalize;
        return weatherStatus;
    }

    public void setWeatherStatus(String weatherStatus) {
        this.weatherStatus = weatherStatus;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
