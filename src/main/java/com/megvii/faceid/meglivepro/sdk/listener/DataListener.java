package com.megvii.faceid.meglivepro.sdk.listener;

public interface DataListener {

    /**
     * Receives text messages. Image data arrives separately through onImageData.
     */
    void onMessage(String message);

    /**
     * 回传图片数据
     *
     * @param type  类型
     * @param image 图片字节
     */
    void onImageData(int type, byte[] image);
}
