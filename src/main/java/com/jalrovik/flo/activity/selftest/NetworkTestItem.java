/*
 * Extends the shared self test row with a network panel that reports send and receive quality as
 * two colored lines in place of the single result text and status icon. The constructor inflates
 * the panel once from its stub. showQuality reveals the panel and hides the base result text and
 * icon, and showLoading hides the panel again and brings the spinning icon back.
 */
package com.jalrovik.flo.activity.selftest;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.jalrovik.flo.R;

/**
 * Network test item.
 *
 * <p>Special case for {@link SelfTestItem} which show quality of send and receive data,
 * so override the related method.</p>
 *
 */
public class NetworkTestItem extends SelfTestItem {

  private View networkView;
  private TextView sendQualityView;
  private TextView receiveQualityView;

  public NetworkTestItem(View parent) {
    super(parent);
    // A ViewStub can be inflated only once, so this item must be built once per parent view; the
    // inflated panel takes the stub's place, and its visibility is what the other methods toggle.
    networkView = ((ViewStub) parent.findViewById(R.id.network_diagnose)).inflate();

    sendQualityView = (TextView) networkView.findViewById(R.id.send_quality);
    receiveQualityView = (TextView) networkView.findViewById(R.id.receive_quality);
  }

  void showQuality(int sendQuality, int receiveQuality) {
    networkView.setVisibility(View.VISIBLE);
    // Stops the spin started by showLoading, because this path hides the icon without going
    // through showResult.
    statusView.clearAnimation();

    resultView.setVisibility(View.GONE);
    statusView.setVisibility(View.GONE);

    sendQualityView.setText(String.format(context.getString(R.string.network_diagnose_send), qualityText(sendQuality)));
    receiveQualityView
        .setText(String.format(context.getString(R.string.network_diagnose_receive), qualityText(receiveQuality)));

    // Codes 4 and 5 are the ones qualityText maps to the bad and weak strings, and they turn the
    // line red; any other value stays blue. For example, send 2 and receive 5 give a blue send
    // line and a red receive line.
    final boolean sendIsWeak = sendQuality == 4 || sendQuality == 5;

    sendQualityView.setTextColor(sendIsWeak ? context.getResources().getColor(R.color.red) : context.getResources()
        .getColor(R.color.blue));

    final boolean receiveIsWeak = receiveQuality == 4 || receiveQuality == 5;
    receiveQualityView.setTextColor(receiveIsWeak ? context.getResources().getColor(R.color.red) : context
        .getResources().getColor(R.color.blue));
  }

  /**
   * Maps codes 1 to 5 onto their strings; any other value, such as 0 or a negative, falls through
   * the switch and returns the empty string, so the line shows its label with a blank value.
   */
  String qualityText(int quality) {
    String text = "";
    switch (quality) {
      case 1:
        text = context.getString(R.string.net_diagnose_good);
        break;
      case 2:
        text = context.getString(R.string.net_diagnose_well);
        break;
      case 3:
        text = context.getString(R.string.net_diagnose_normal);
        break;
      case 4:
        text = context.getString(R.string.net_diagnose_bad);
        break;
      case 5:
        text = context.getString(R.string.net_diagnose_weak);
        break;

    }
    return text;
  }

  @Override
  public void showLoading() {
    super.showLoading();
    // The status icon is made visible again because showQuality set it to GONE; hiding the panel
    // makes a retest show only the spinner and the diagnosing text.
    networkView.setVisibility(View.GONE);
    statusView.setVisibility(View.VISIBLE);
  }

  @Override
  String getTitle() {
    return context.getString(R.string.network_diagnose);
  }

}
