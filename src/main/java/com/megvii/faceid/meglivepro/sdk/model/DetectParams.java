/*
 * Groups detection settings with defaults and, through its own DetectSession, the inputs of an
 * ID-card check. Plain fields keep rounds, captures, timeout, action order, retries and frame
 * interval; the model, token, config and threshold setters write straight into the session, which
 * getSession exposes.
 */
package com.megvii.faceid.meglivepro.sdk.model;

public class DetectParams {
  private int livenessRounds = 2;
  private int minCaptures = 3;
  private int timeoutSeconds = 60;
  /**
   * Each instance gets its own array, but the getter and setter pass the array itself, so editing
   * the returned array changes this object's sequence.
   */
  private int[] actionSequence = new int[]{1, 2, 3};
  private int maxRetries = 2;
  private int frameInterval = 20;
  /**
   * Both threshold fields stay null until their setters run.
   */
  private Thresholds baseThresholds;
  private AdvancedThresholds advancedThresholds;

  public int getLivenessRounds() {
    return livenessRounds;
  }

  /**
   * livenessRounds also backs getLivenessType, so setLivenessRounds(1) makes both getters return
   * 1.
   */
  public void setLivenessRounds(int livenessRounds) {
    this.livenessRounds = livenessRounds;
  }

  public int getMinCaptures() {
    return minCaptures;
  }

  public void setMinCaptures(int minCaptures) {
    this.minCaptures = minCaptures;
  }

  public int getTimeoutSeconds() {
    return timeoutSeconds;
  }

  public void setTimeoutSeconds(int timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds;
  }

  public int[] getActionSequence() {
    return actionSequence;
  }

  public void setActionSequence(int[] actionSequence) {
    this.actionSequence = actionSequence;
  }

  public int getMaxRetries() {
    return maxRetries;
  }

  public void setMaxRetries(int maxRetries) {
    this.maxRetries = maxRetries;
  }

  public void setFrameInterval(int frameInterval) {
    this.frameInterval = frameInterval;
  }

  public Thresholds getBaseThresholds() {
    return baseThresholds;
  }

  public void setBaseThresholds(Thresholds baseThresholds) {
    this.baseThresholds = baseThresholds;
  }

  public AdvancedThresholds getAdvancedThresholds() {
    return advancedThresholds;
  }

  public void setAdvancedThresholds(AdvancedThresholds advancedThresholds) {
    this.advancedThresholds = advancedThresholds;
  }

  /**
   * liveness_type of the stored config (1 silent, 2 action), kept in livenessRounds.
   */
  public int getLivenessType() {
    return livenessRounds;
  }

  /**
   * The ID-card check's inputs go into a DetectSession: models as face, card and video data,
   * the card-face thresholds as its thresholds.
   */
  private final DetectSession session = new DetectSession();
  private int detectType;

  public DetectSession getSession() {
    return session;
  }

  public void setConfig(com.megvii.faceid.meglivepro.sdk.config.IDCardCheckConfig config) {
    session.setConfig(config);
  }

  public void setFaceRectModel(byte[] model) {
    session.setFaceImage(model);
  }

  public void setLandmarkModel(byte[] model) {
    session.setCardImage(model);
  }

  public void setActionModel(byte[] model) {
    session.setVideoData(model);
  }

  public void setBizToken(String bizToken) {
    session.setBizToken(bizToken);
  }

  /**
   * This writes the session's thresholds, not the advancedThresholds field, so
   * getAdvancedThresholds does not return what was stored here.
   */
  public void setModelInfo(AdvancedThresholds modelInfo) {
    session.setThresholds(modelInfo);
  }

  public void setDetectType(int detectType) {
    this.detectType = detectType;
  }
}
