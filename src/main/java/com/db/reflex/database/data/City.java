/*
 * Mutable bean holding one city's static data, filled one field at a time through setters after
 * the no-argument constructor. It has no logic of its own: each getter returns whatever the
 * matching setter last stored, and nothing checks or links fields to each other.
 */
package com.db.reflex.database.data;

/**
 * Class which stores the static data which is input for City.
 */
public class City {

    private String cityID;
    /**
     * The three YN-style and season fields are plain strings with no format check, so any value a
     * caller sets is kept as given.
     */
    private String cityName;
    private String country;
    private String orderExpirationCityYN;
    /**
     * The three GMT adjustments are plain ints with no range check; this class never combines
     * them, so any conversion is left to callers.
     */
    private int gmtAdjustment;
    private int londonWinterGMTAdjustment;
    private int londonSummerGMTAdjustment;
    private String onWinterOrSummerGMTAdjustment;
    private String seasonChangesWithCityID;

    /**
     * Leaves every String field null and every int field zero until the matching setter runs, so
     * callers reading an unset field get null or 0, not an error.
     */
    public City() {
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOrderExpirationCityYN() {
        return orderExpirationCityYN;
    }

    public void setOrderExpirationCityYN(String orderExpirationCityYN) {
        this.orderExpirationCityYN = orderExpirationCityYN;
    }

    public int getGmtAdjustment() {
        return gmtAdjustment;
    }

    public void setGmtAdjustment(int gmtAdjustment) {
        this.gmtAdjustment = gmtAdjustment;
    }

    public int getLondonWinterGMTAdjustment() {
        return londonWinterGMTAdjustment;
    }

    public void setLondonWinterGMTAdjustment(int londonWinterGMTAdjustment) {
        this.londonWinterGMTAdjustment = londonWinterGMTAdjustment;
    }

    public int getLondonSummerGMTAdjustment() {
        return londonSummerGMTAdjustment;
    }

    public void setLondonSummerGMTAdjustment(int londonSummerGMTAdjustment) {
        this.londonSummerGMTAdjustment = londonSummerGMTAdjustment;
    }

    public String getOnWinterOrSummerGMTAdjustment() {
        return onWinterOrSummerGMTAdjustment;
    }

    public void setOnWinterOrSummerGMTAdjustment(String onWinterOrSummerGMTAdjustment) {
        this.onWinterOrSummerGMTAdjustment = onWinterOrSummerGMTAdjustment;
    }

    public String getSeasonChangesWithCityID() {
        return seasonChangesWithCityID;
    }

    public void setSeasonChangesWithCityID(String seasonChangesWithCityID) {
        this.seasonChangesWithCityID = seasonChangesWithCityID;
    }
}
