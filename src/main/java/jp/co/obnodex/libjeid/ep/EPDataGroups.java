package jp.co.obnodex.libjeid.ep;

import java.util.Map;
import java.util.TreeMap;

/**
 * パスポートICから読み取ったデータグループの一覧(番号 → ファイルの内容)です。
 *
 */
public class EPDataGroups extends TreeMap<Integer, byte[]> {
    /**
     * Keys are the numbers EPFiles.getDataGroupBySFID takes: 1 to 15 for DG1 to DG15, 29 for the
     * SOD and 30 for the common data. Each is stored under its LDS file ID, for example 13 as
     * "A0000002471001/010D".
     */
    public EPFiles toFiles() {
        EPFiles files = new EPFiles();
        for (Map.Entry<Integer, byte[]> entry : entrySet()) {
            files.put(String.format("A0000002471001/01%02X", entry.getKey()), entry.getValue());
        }
        return files;
    }
}
