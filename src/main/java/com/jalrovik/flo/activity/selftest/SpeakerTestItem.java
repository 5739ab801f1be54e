package com.jalrovik.flo.activity.selftest;

import android.view.View;

import com.jalrovik.flo.R;

/**
 * Speaker self test item.
 *
 * <p>Default test stage is simple enough, so do nothing more for a {@link SelfTestItem}.</p>
 *
 */
public class SpeakerTestItem extends SelfTestItem {

  public SpeakerTestItem(View parent) {
    super(parent);
  }

  @Override
  String getTitle() {
    return context.getString(R.string.speaker);
  }
}
