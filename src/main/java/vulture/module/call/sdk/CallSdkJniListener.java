/*
 * Turns each engine callback into a typed call on CallModuleProcessor. onEvent picks a branch by
 * the function name, decodes the parameter into a small event class or a shared data class, and
 * posts a lambda to the Handler, so the processor always runs on that Handler's thread. Every
 * branch posts to the same Handler, so events are processed in the order they arrived. The only
 * state is the Handler and the processor, both fixed at construction. Unknown names are logged and
 * dropped.
 */
package vulture.module.call.sdk;

import android.os.Handler;
import android.support.annotation.Keep;

import com.valvirex.json.JsonUtils;
import com.valvirex.module.call.data.AiCaptionInfo;
import com.valvirex.module.call.data.AiFacesInfo;
import com.valvirex.module.call.data.BoardStateChanged;
import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.ConferenceManagement;
import com.valvirex.module.call.data.DualStreamState;
import com.valvirex.module.call.data.ExStreamVideoInfo;
import com.valvirex.module.call.data.InspectionInfo;
import com.valvirex.module.call.data.NetworkIndicatorLevel;
import com.valvirex.module.call.data.SDKLayoutInfo;
import com.valvirex.module.call.data.SdkCdrEvent;
import com.valvirex.module.call.data.SdkExStreamSessions;
import com.valvirex.module.call.data.SdkRecordingState;
import com.valvirex.module.call.data.SdkRosterInfo;
import com.valvirex.module.call.data.SurveillanceStatusList;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;

import vulture.module.call.CallModuleProcessor;

/**
 * Receives the call engine's events and hands each to the processor's handler on the call module
 * thread. The JSON parameter is decoded on the engine's thread first; the engine gets no answer
 * (null). The constructor registers this object as the engine's listener.
 *
 * Events and their parameters (JSON keys):
 * <ul>
 * <li>onCallStateChanged {callIndex, state, reason, sessionKey, remoteURI, vcNumber}</li>
 * <li>onIncomingCall {callIndex, isConferenceInvite, callInfo: {remoteName, remoteURI, peerType,
 * callMode, autoAnswer, append}}</li>
 * <li>onCallException {callIndex, uriList, reason}</li>
 * <li>onRecordStatus {callIndex, start, recordInfo}</li>
 * <li>onLayoutChanged {group, speech, webStream, layoutCount, layoutInfos: [SDKLayoutInfo]}</li>
 * <li>onNotifyStatus {handled, message}</li>
 * <li>onInspectionVideoInput {frozen, pureColor}, onVideoInputException {exception}</li>
 * <li>onAudioSourceRequested, onAudioSourceReleased, onAudioSinkRequested,
 * onAudioSinkReleased {sourceId, value}</li>
 * <li>onVideoRequested {type, width, height, fps}, onVideoSourceChanged {type}</li>
 * <li>onRecordingState, onRosterInfo, onConferenceManagement, onCaptionInfo, onFacesInfo,
 * onFacesInfoBroadcast, onBoardStateChanged, onDualStreamState, onExStreamVideo,
 * onExStreamVideoUpdated, onExStreamSessions, onInspectionInfo, onNetworkLevel, onCdrEvent,
 * onSurveillanceStatus: the JSON of the data class the handler takes</li>
 * </ul>
 */
public class CallSdkJniListener implements CallSdkJni.Listener {

    private static final Logger2 log = LoggerManager.getLogger("CallSdkJniListener");

    /**
     * Every processor call goes through this Handler; the processor is never called directly on
     * the engine's thread.
     */
    private final Handler executor;
    private final CallModuleProcessor processor;

    public CallSdkJniListener(Handler executor, CallModuleProcessor processor) {
        this.executor = executor;
        this.processor = processor;
        // Registration comes last so that executor and processor are already set if the engine
        // sends an event at once. This object reaches native code from inside its own constructor
        // and replaces any earlier listener.
        CallSdkJni.setListener(this);
    }

    /**
     * A generic wrapper over JsonUtils.fromJson so that each branch reads alike. Empty or
     * malformed input behaves as fromJson does.
     */
    private static <T> T parse(String param, Class<T> type) {
        return JsonUtils.fromJson(param, type);
    }

    @Override
    public String onEvent(String function, String param) {
        // The raw parameter is logged before decoding, so a payload that fails to parse still
        // shows in the log.
        log.debug(String.format("event f=%s, msg=%s", function, param));
        // A String switch matches names exactly and case-sensitively; any other name falls through
        // to default.
        switch (function) {
            case "onCallStateChanged": {
                // Decoding happens here, before the post, so the lambda captures a ready object
                // and the Handler thread does no JSON work.
                CallStateEvent e = parse(param, CallStateEvent.class);
                // The six fields are passed as separate arguments in the order of the processor's
                // signature.
                executor.post(() -> processor.onCallStateUpdated(e.callIndex, e.state, e.reason,
                        e.sessionKey, e.remoteURI, e.vcNumber));
                break;
            }
            case "onIncomingCall": {
                IncomingCallEvent e = parse(param, IncomingCallEvent.class);
                // The argument order is callInfo before isConferenceInvite, the reverse of their
                // order in IncomingCallEvent.
                executor.post(() -> processor.handleIncomingCallCheck(e.callIndex, e.callInfo,
                        e.isConferenceInvite));
                break;
            }
            case "onCallException": {
                CallExceptionEvent e = parse(param, CallExceptionEvent.class);
                executor.post(() -> processor.onCallException(e.callIndex, e.uriList, e.reason));
                break;
            }
            case "onRecordStatus": {
                RecordStatusEvent e = parse(param, RecordStatusEvent.class);
                executor.post(() -> processor.onRecordStatus(e.callIndex, e.start, e.recordInfo));
                break;
            }
            case "onLayoutChanged": {
                LayoutEvent e = parse(param, LayoutEvent.class);
                executor.post(() -> processor.onLayoutChanged(e.group, e.speech, e.webStream,
                        e.layoutCount, e.layoutInfos));
                break;
            }
            case "onNotifyStatus": {
                NotifyStatusEvent e = parse(param, NotifyStatusEvent.class);
                executor.post(() -> processor.onNotifyStatus(e.handled, e.message));
                break;
            }
            case "onInspectionVideoInput": {
                // VideoInputEvent serves two events: this branch reads only frozen and pureColor,
                // and the onVideoInputException branch reads only exception.
                VideoInputEvent e = parse(param, VideoInputEvent.class);
                executor.post(() -> processor.onInspectionVideoInput(e.frozen, e.pureColor));
                break;
            }
            case "onVideoInputException": {
                VideoInputEvent e = parse(param, VideoInputEvent.class);
                executor.post(() -> processor.onVideoInputException(e.exception));
                break;
            }
            case "onAudioSourceRequested": {
                // The four audio events share AudioEvent, and each forwards sourceId and value to
                // a different processor method. Source requested goes to setAudioProperty, source
                // released to setAudioInt, sink requested to setAudioIntOption and sink released
                // to setAudioFloat.
                AudioEvent e = parse(param, AudioEvent.class);
                executor.post(() -> processor.setAudioProperty(e.sourceId, e.value));
                break;
            }
            case "onAudioSourceReleased": {
                AudioEvent e = parse(param, AudioEvent.class);
                executor.post(() -> processor.setAudioInt(e.sourceId, e.value));
                break;
            }
            case "onAudioSinkRequested": {
                AudioEvent e = parse(param, AudioEvent.class);
                executor.post(() -> processor.setAudioIntOption(e.sourceId, e.value));
                break;
            }
            case "onAudioSinkReleased": {
                AudioEvent e = parse(param, AudioEvent.class);
                executor.post(() -> processor.setAudioFloat(e.sourceId, e.value));
                break;
            }
            case "onVideoRequested": {
                // VideoEvent also serves onVideoSourceChanged, which reads only type. Here all
                // four fields go to setMediaParam, with fps as a float.
                VideoEvent e = parse(param, VideoEvent.class);
                executor.post(() -> processor.setMediaParam(e.type, e.width, e.height, e.fps));
                break;
            }
            case "onVideoSourceChanged": {
                VideoEvent e = parse(param, VideoEvent.class);
                executor.post(() -> processor.setMediaSource(e.type));
                break;
            }
            case "onRecordingState": {
                // From here on the JSON is the data class itself, so it is decoded straight into
                // the type the processor takes, with no event wrapper.
                SdkRecordingState state = parse(param, SdkRecordingState.class);
                executor.post(() -> processor.onRecordingState(state));
                break;
            }
            case "onRosterInfo": {
                SdkRosterInfo info = parse(param, SdkRosterInfo.class);
                executor.post(() -> processor.onRosterInfo(info));
                break;
            }
            case "onConferenceManagement": {
                ConferenceManagement info = parse(param, ConferenceManagement.class);
                executor.post(() -> processor.onConferenceManagement(info));
                break;
            }
            case "onCaptionInfo": {
                AiCaptionInfo info = parse(param, AiCaptionInfo.class);
                executor.post(() -> processor.onCaptionInfo(info));
                break;
            }
            case "onFacesInfo": {
                AiFacesInfo info = parse(param, AiFacesInfo.class);
                executor.post(() -> processor.onFacesInfo(info));
                break;
            }
            case "onFacesInfoBroadcast": {
                // Decodes the same AiFacesInfo shape as onFacesInfo and differs only in the
                // processor method it reaches.
                AiFacesInfo info = parse(param, AiFacesInfo.class);
                executor.post(() -> processor.onFacesInfoBroadcast(info));
                break;
            }
            case "onBoardStateChanged": {
                BoardStateChanged info = parse(param, BoardStateChanged.class);
                executor.post(() -> processor.onBoardStateChanged(info));
                break;
            }
            case "onDualStreamState": {
                DualStreamState state = parse(param, DualStreamState.class);
                executor.post(() -> processor.onDualStreamState(state));
                break;
            }
            case "onExStreamVideo": {
                ExStreamVideoInfo info = parse(param, ExStreamVideoInfo.class);
                executor.post(() -> processor.onExStreamVideo(info));
                break;
            }
            case "onExStreamVideoUpdated": {
                // Uses the same ExStreamVideoInfo shape as onExStreamVideo, but goes to
                // updateExStreamVideo instead.
                ExStreamVideoInfo info = parse(param, ExStreamVideoInfo.class);
                executor.post(() -> processor.updateExStreamVideo(info));
                break;
            }
            case "onExStreamSessions": {
                SdkExStreamSessions sessions = parse(param, SdkExStreamSessions.class);
                executor.post(() -> processor.onExStreamSessions(sessions));
                break;
            }
            case "onInspectionInfo": {
                InspectionInfo info = parse(param, InspectionInfo.class);
                executor.post(() -> processor.onInspectionInfo(info));
                break;
            }
            case "onNetworkLevel": {
                NetworkIndicatorLevel level = parse(param, NetworkIndicatorLevel.class);
                executor.post(() -> processor.onNetworkLevel(level));
                break;
            }
            case "onCdrEvent": {
                SdkCdrEvent event = parse(param, SdkCdrEvent.class);
                executor.post(() -> processor.onCdrEvent(event));
                break;
            }
            case "onSurveillanceStatus": {
                SurveillanceStatusList list = parse(param, SurveillanceStatusList.class);
                executor.post(() -> processor.onSurveillanceStatus(list));
                break;
            }
            default:
                // An unknown event is not treated as an error: it is logged at warn level and the
                // engine still gets null back.
                log.warn("unhandled event " + function);
                break;
        }
        // Every path answers null. Processing happens later on the Handler thread, so no result
        // exists yet to return.
        return null;
    }

    @Keep
    private static class CallStateEvent {
        int callIndex;
        String state;
        String reason;
        String sessionKey;
        String remoteURI;
        String vcNumber;
    }

    @Keep
    private static class IncomingCallEvent {
        int callIndex;
        boolean isConferenceInvite;
        CallInfo callInfo;
    }

    @Keep
    private static class CallExceptionEvent {
        int callIndex;
        String[] uriList;
        String reason;
    }

    @Keep
    private static class RecordStatusEvent {
        int callIndex;
        boolean start;
        String recordInfo;
    }

    @Keep
    private static class LayoutEvent {
        boolean group;
        boolean speech;
        boolean webStream;
        /**
         * layoutCount is forwarded as sent; nothing here checks it against the size of
         * layoutInfos.
         */
        int layoutCount;
        ArrayList<SDKLayoutInfo> layoutInfos;
    }

    @Keep
    private static class NotifyStatusEvent {
        boolean handled;
        String message;
    }

    @Keep
    private static class VideoInputEvent {
        boolean frozen;
        boolean pureColor;
        /**
         * Only the onVideoInputException branch reads this field.
         */
        boolean exception;
    }

    @Keep
    private static class AudioEvent {
        String sourceId;
        int value;
    }

    @Keep
    private static class VideoEvent {
        String type;
        int width;
        int height;
        /**
         * Read as a float, so a fractional frame rate from the engine is kept.
         */
        float fps;
    }
}
