package com.megvii.faceid.meglivepro.sdk.detect;

/**
 * The silent (FMP) detect screen as its presenter sees it.
 */
public interface PreviewView extends DetectViewContracts.PreviewView {
}
