package jp.co.obnodex.libjeid.in;

import jp.co.obnodex.libjeid.CardFiles;

/**
 * 券面APから読み取ったファイル。
 */
public class INVisualFiles extends CardFiles {
}
