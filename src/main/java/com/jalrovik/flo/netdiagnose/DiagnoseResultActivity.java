/*
 * Shows the overall send and receive quality levels of a diagnosis and leads on to a rerun or to
 * the detail tables. The two levels and the two detail lists come in the starting intent. Each
 * level becomes an icon and a text on its TextView, while the lists are only forwarded, unchanged,
 * to DiagnoseDetailActivity when the detail button is tapped. A single click listener, this
 * activity, serves all three buttons and dispatches on the view id.
 */
package com.jalrovik.flo.netdiagnose;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalrovik.flo.R;

import rx.Observable;

import java.util.ArrayList;

import vulture.nettool.DiagnoseResult.DiagnoseContent.DiagnoseDetail;

public class DiagnoseResultActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the button-registration subscription so that it is released in onDestroy.
     */
    private rx.subscriptions.CompositeSubscription disposables;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new rx.subscriptions.CompositeSubscription();
        setContentView(R.layout.activity_diagnose_result);

        // A missing extra reads as 0, which matches no case in showQuality, so that view keeps the
        // text and icon from its layout.
        int sendQuality = getIntent().getIntExtra("sendQuality", 0);
        int receiveQuality = getIntent().getIntExtra("recvQuality", 0);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.net_diagnose_result));

        TextView net_send_quality = (TextView) findViewById(R.id.net_send_quality);
        TextView net_receive_quality = (TextView) findViewById(R.id.net_receive_quality);

        showQuality(sendQuality, net_send_quality);
        showQuality(receiveQuality, net_receive_quality);

        // Looks up each of the three button views and sets this activity as its listener; the
        // chain has no scheduler, so all three are registered before onCreate returns.
        disposables.add(Observable.just(R.id.rediagnose, R.id.diagnose_detail, R.id.back)
            .<View>map(this::findViewById)
            .subscribe(this::registerClickListener));
    }

    private void registerClickListener(View v) {
        v.setOnClickListener(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        disposables.unsubscribe();
    }

    private void showQuality(int level, TextView view) {
        // The view's tag picks the send or the receive artwork and text template; any tag other
        // than "send", including none, is treated as receive.
        boolean isSend = "send".equals((String) view.getTag());
        Drawable drawable = null;
        String qualityText = null;
        // Levels 1 to 5 each pick an icon and a label string; any other level leaves both null, so
        // the check below skips the view.
        switch (level) {
            case 1:
                drawable = getDrawable(isSend ? R.drawable.ic_net_diagnose_send_good : R.drawable.ic_net_diagnose_receive_good);
                qualityText = getString(R.string.net_diagnose_good);
                break;
            case 2: {
                drawable = getDrawable(isSend ? R.drawable.ic_net_diagnose_send_well : R.drawable.ic_net_diagnose_receive_well);
                qualityText = getString(R.string.net_diagnose_well);
            }
            break;

            case 3: {
                drawable = getDrawable(isSend ? R.drawable.ic_net_diagnose_send_normal : R.drawable.ic_net_diagnose_receive_well);
                qualityText = getString(R.string.net_diagnose_normal);
            }
            break;

            case 4: {
                drawable = getDrawable(isSend ? R.drawable.ic_net_diagnose_send_bad : R.drawable.ic_net_diagnose_receive_bad);
                qualityText = getString(R.string.net_diagnose_bad);
            }
            break;
            case 5: {
                drawable = getDrawable(isSend ? R.drawable.ic_net_diagnose_send_weak : R.drawable.ic_net_diagnose_receive_weak);
                qualityText = getString(R.string.net_diagnose_weak);
            }
            break;
        }

        if (drawable != null && !TextUtils.isEmpty(qualityText)) {
            // setCompoundDrawables draws with the bounds already on the drawable, so they are set
            // to its intrinsic size first; a fresh drawable has empty bounds and would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            view.setCompoundDrawables(null, drawable, null, null);

            // The quality label is inserted into the send or receive template chosen by the same
            // tag.
            view.setText(String.format(
                getString(isSend ? R.string.net_diagnose_send_result : R.string.net_diagnose_receive_result),
                qualityText));
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
            }
            break;
            case R.id.rediagnose: {
                // A rerun replaces this screen: the new diagnosis is started and this result is
                // finished.
                startActivity(new Intent(this, RealDiagnoseActivity.class));
                finish();
            }
            break;
            case R.id.diagnose_detail: {
                Intent intent = new Intent(this, DiagnoseDetailActivity.class);
                // The detail lists are read back from this activity's own intent and passed on
                // under the same keys that DiagnoseDetailActivity reads.
                ArrayList<DiagnoseDetail> sendResult = getIntent().getParcelableArrayListExtra("sendResult");
                ArrayList<DiagnoseDetail> recvResult = getIntent().getParcelableArrayListExtra("recvResult");
                intent.putExtra("sendResult", sendResult);
                intent.putExtra("recvResult", recvResult);
                startActivity(intent);
            }
            break;
        }
    }
}
