package com.megvii.faceid.meglivepro.sdk.base;

import android.content.Context;

/**
 * The screen side of a presenter.
 */
public interface BaseView {

    Context getContext();
}
