/*
 * Carries one detection request: ids, status, timing, three byte buffers, video length, action ids
 * and thresholds. Each alias setter below writes to one primary field, so a field can be set under
 * two names and whichever call comes last wins.
 */
package com.megvii.faceid.meglivepro.sdk.model;

public class DetectRequest {
  private int sessionType;
  private int status;
  private String requestId;
  /**
   * Defaults are timeout 60 and intervalMs 2000; all other fields start at 0 or null.
   */
  private int timeout = 60;
  private long intervalMs = 2000;
  private byte[] frameData;
  private byte[] cardData;
  private byte[] faceData;
  private int videoLength;
  private int[] actionIds;
  private Thresholds thresholds;

  public int getSessionType() {
    return sessionType;
  }

  public void setSessionType(int sessionType) {
    this.sessionType = sessionType;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getRequestId() {
    return requestId;
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public long getIntervalMs() {
    return intervalMs;
  }

  public void setIntervalMs(long intervalMs) {
    this.intervalMs = intervalMs;
  }

  public byte[] getFrameData() {
    return frameData;
  }

  /**
   * Byte arrays are kept by reference, not copied, so a caller that reuses its buffer changes what
   * this request holds.
   */
  public void setFrameData(byte[] frameData) {
    this.frameData = frameData;
  }

  public byte[] getCardData() {
    return cardData;
  }

  public void setCardData(byte[] cardData) {
    this.cardData = cardData;
  }

  public byte[] getFaceData() {
    return faceData;
  }

  public void setFaceData(byte[] faceData) {
    this.faceData = faceData;
  }

  public int getVideoLength() {
    return videoLength;
  }

  public void setVideoLength(int videoLength) {
    this.videoLength = videoLength;
  }

  public int[] getActionIds() {
    return actionIds;
  }

  public void setActionIds(int[] actionIds) {
    this.actionIds = actionIds;
  }

  public Thresholds getThresholds() {
    return thresholds;
  }

  public void setThresholds(Thresholds thresholds) {
    this.thresholds = thresholds;
  }

  // The silent screen's names for the fields above.
  public void setFaceRectModel(byte[] model) {
    // setFaceRectModel fills frameData, setLandmarkModel fills cardData and setActionModel fills
    // faceData.
    setFrameData(model);
  }

  public void setLandmarkModel(byte[] model) {
    setCardData(model);
  }

  public void setActionModel(byte[] model) {
    setFaceData(model);
  }

  public void setVerticalCheckType(int verticalCheckType) {
    setStatus(verticalCheckType);
  }

  public void setTimeoutSeconds(int timeoutSeconds) {
    setTimeout(timeoutSeconds);
  }

  public void setSessionId(String sessionId) {
    setRequestId(sessionId);
  }

  /**
   * Writes intervalMs, replacing its 2000 default, while setTimeout and setTimeoutSeconds both
   * write timeout.
   */
  public void setTimeoutMillis(long timeoutMillis) {
    setIntervalMs(timeoutMillis);
  }

  /**
   * setActionMode and setVerticalCheckType store their ints as sessionType and status.
   */
  public void setActionMode(int actionMode) {
    setSessionType(actionMode);
  }

  public void setBaseThresholds(Thresholds baseThresholds) {
    setThresholds(baseThresholds);
  }
}
