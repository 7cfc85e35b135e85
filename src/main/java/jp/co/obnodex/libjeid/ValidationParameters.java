/*
 * Holds the moment of construction as the validation date and fixes the country to "JP"; neither
 * value can be changed afterwards.
 */
package jp.co.obnodex.libjeid;

import java.util.Date;

/**
 * 検証に用いるパラメータ(検証日時、国)。
 */
public class ValidationParameters {
    private final Date date = new Date();
    private final String country = "JP";

    public Date getDate() {
        return date;
    }

    public String getCountry() {
        return country;
    }
}
