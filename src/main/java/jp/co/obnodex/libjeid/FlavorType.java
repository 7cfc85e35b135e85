package jp.co.obnodex.libjeid;

public enum FlavorType {
    FULL
}
