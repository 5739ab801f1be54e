package vulture.nettool;

import android.os.Handler;

import com.valvirex.json.JsonUtils;
import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;

/**
 * Registers itself as the single native callback on construction; a newer instance replaces the
 * older one.
 */
public class DiagnoseCallback implements NNTJni.SdkCallback {
    private f.a.b.b_2 observeScheduler;
    private EventBus responder;

    public DiagnoseCallback(EventBus responder, Handler executor) {
        observeScheduler = f.a.b.b_2.a(executor);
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

    <T> f.f_2<T> parseAsync(String msg, Class<T> resultClass) {
        return f.f_2.b(msg)
                .a(f.h.a_2.d())
                .e(s -> (T) parseJson(resultClass, s))
                .a(observeScheduler);
    }

    /**
     * Always returns null to the native caller; onStat is ignored, and unknown names are dropped
     * too.
     */
    @Override
    public String handle(String f, String msg) {
        f.f_2 observer = null;
        f.c.b_2 action = null;
        switch (f) {
            case "onResult":
                observer = parseAsync(msg, DiagnoseResult.class);
                action = (f.c.b_2<DiagnoseResult>) this::sendResult;
                break;
            case "onStat":
                break;
            case "onException":
                observer = parseAsync(msg, DiagnoseException.class);
                action = (f.c.b_2<DiagnoseException>) this::sendException;
                break;
            case "onComplete":
                // Posted at once, so it may reach the bus before any onResult or onException still
                // being parsed in the background.
                responder.post(Message2.obtain(10));
                break;
            default:
                break;
        }
        if (observer != null) {
            observer.d(action);
        }
        return null;
    }
}
