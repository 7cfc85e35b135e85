/*
 * Reads the individual-number file of the visual application with the same TLV rules and
 * twelve-digit check as INTextMyNumber, and throws IOException on bad data.
 */
package jp.co.obnodex.libjeid.in;

import java.io.IOException;

/**
 * 券面AP EF0005: 個人番号(テキストAPのEF0001と同じ形式)。
 */
public class INVisualMyNumber {
    private final String myNumber;

    public INVisualMyNumber(byte[] data) throws IOException {
        myNumber = INTextMyNumber.parseMyNumber(data);
    }

    public String getMyNumber() {
        return myNumber;
    }
}
