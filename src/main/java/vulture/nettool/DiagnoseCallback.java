/*
 * Receives named callbacks from the native diagnosis library through NNTJni and decodes the JSON
 * of onResult and onException into DiagnoseResult and DiagnoseException. It posts them to the
 * EventBus as messages 11 and 12, and onComplete posts message 10 with no payload. Decoding runs
 * on one shared background thread and posting on the given Handler's thread, so events keep the
 * order in which they were reported.
 */
package vulture.nettool;

import android.os.Handler;

import java.util.concurrent.Executors;

import com.valvirex.json.JsonUtils;
import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;

public class DiagnoseCallback implements NNTJni.SdkCallback {
    /**
     * Shared by every instance; its single thread runs the decodes one at a time, in the order
     * handle was called.
     */
    private static final rx.Scheduler PARSE_SCHEDULER =
            rx.schedulers.Schedulers.from(Executors.newSingleThreadExecutor());
    private rx.android.schedulers.HandlerScheduler observeScheduler;
    private EventBus responder;

    /**
     * Registers itself with NNTJni, which holds only a weak reference, so the caller must keep
     * this object reachable or callbacks are dropped.
     */
    public DiagnoseCallback(EventBus responder, Handler executor) {
        observeScheduler = rx.android.schedulers.HandlerScheduler.from(executor);
        this.responder = responder;
        NNTJni.setCallback(this);
    }

    private static Object parseJson(Class type, String msg) {
        return JsonUtils.fromJson(msg, type);
    }

    private void sendException(DiagnoseException exception) {
        responder.post(Message2.obtain(12, exception));
    }

    private void sendResult(DiagnoseResult result) {
        responder.post(Message2.obtain(11, result));
    }

    <T> rx.Observable<T> parseAsync(String msg, Class<T> resultClass) {
        return rx.Observable.just(msg)
                .observeOn(PARSE_SCHEDULER)
                .map(s -> (T) parseJson(resultClass, s))
                .observeOn(observeScheduler);
    }

    @Override
    public String handle(String f, String msg) {
        rx.Observable observer = null;
        rx.functions.Action1 action = null;
        switch (f) {
            case "onResult":
                observer = parseAsync(msg, DiagnoseResult.class);
                action = (rx.functions.Action1<DiagnoseResult>) this::sendResult;
                break;
            case "onStat":
                break;
            case "onException":
                observer = parseAsync(msg, DiagnoseException.class);
                action = (rx.functions.Action1<DiagnoseException>) this::sendException;
                break;
            case "onComplete":
                // Queued behind any onResult or onException still being parsed in the background.
                observer = rx.Observable.just(f).observeOn(PARSE_SCHEDULER).observeOn(observeScheduler);
                action = (rx.functions.Action1<Object>) s -> responder.post(Message2.obtain(10));
                break;
            default:
                break;
        }
        // onStat and unknown names leave observer null, so nothing is subscribed and their payload
        // is ignored.
        if (observer != null) {
            observer.subscribe(action);
        }
        return null;
    }
}
